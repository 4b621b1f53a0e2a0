package net.servidor.util.eecc;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoPfs;
import net.zenremex.personaFisica.local.PersonaFisicaConsultas;

/**
 * Consultas de personas fisicas del servidor.
 */
public class ConsultasPfs {

	/** Ya existe la persona: su documento, su codigo de la Seguridad Social, o una posible duplicada (con fecha de nacimiento). */
	public boolean existenDuplicadosPfs(InfoPfs datos, InterfaceSesionUsuario isu) throws Exception {
		PersonaFisicaConsultas consultas = new PersonaFisicaConsultas(isu);
		// -1 from existePerCod means no person with that document; the near-duplicate search runs
		// only when a birth date is present.
		return !"-1".equals(consultas.existePerCod((String) datos.get("CAM_PFS_TIP_DOC"),
				(String) datos.get("CAM_PFS_NUM_DOC"), (String) datos.get("CAM_PFS_LET_DOC")))
				|| consultas.existeCodigoSeguridadSocial(datos)
				|| (datos.get("CAM_PFS_FEC_NAC") != null && consultas.existenDuplicadosPFS(datos));
	}
}
