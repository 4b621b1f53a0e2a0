// Stand-in: interfaz remota de la fachada del modulo de Candidatos (el modulo PFS solo la libera).
package net.zenremex.candidato;

import javax.ejb.EJBObject;

public interface FachadaCandidato extends EJBObject {
}
