// Stand-in: factoria de la fachada del modulo de Demanda; entrega la implementacion en memoria y en SI_DEMA_G1.
package net.zenremex.demanda;

import net.util.SicasException;

public class FactoriaDemanda {

	public static EJBFachadaDemanda getFachadaDemanda() throws SicasException {
		return FachadaDemandaLocal.getInstancia();
	}
}
