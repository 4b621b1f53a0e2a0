/*
 * Runs as a standalone program that registers one person through the remote facade and prints it
 * back. It points JNDI at an OpenEJB remote server and fills a session by hand. It then calls
 * altaPersonaFisica and consultaPersonaFisicaCompleta with the same document, and finally calls
 * remove() on the facade.
 */
package net.zenremex.personaFisica;

import local.seguridad.SesionUsuario;
import net.obj.InfoPfs;

/**
 * Ejemplo de cliente remoto: registra una persona en el servidor arrancado y la lee.
 * Servidor en ejbd://127.0.0.1:4201 salvo que se indique otro con -Djava.naming.provider.url.
 */
public class EjemploClienteRemoto {

	public static void main(String[] args) throws Exception {
		System.setProperty("java.naming.factory.initial", "org.apache.openejb.client.RemoteInitialContextFactory");
		// Keeps a provider URL given with -D and otherwise falls back to the local one. Both
		// properties must be set before the facade is obtained on the next line.
		System.setProperty("java.naming.provider.url", System.getProperty("java.naming.provider.url", "ejbd://127.0.0.1:4201"));
		EJBFachadaPersonaFisica fachada = FactoriaPersonaFisica.getFachadaPfs();

		SesionUsuario isu = new SesionUsuario();
		isu.setIdUsuario("1001");
		isu.setCodigoComunidadOrigen("09");
		isu.setCodigoEntidadGestora("0801");
		isu.setIdEntidadGestora("801");
		isu.setCodigoUAGEntidadGestora("09081");

		InfoPfs datos = new InfoPfs();
		datos.put("CAM_PFS_TIP_DOC", "D");
		// Without an argument, the number is the current time in milliseconds modulo 100000000,
		// zero-padded to eight digits: 1700000012345 gives "00012345".
		datos.put("CAM_PFS_NUM_DOC", args.length > 0 ? args[0] : String.format("%08d", System.currentTimeMillis() % 100000000));
		datos.put("CAM_PFS_LET_DOC", "X");
		datos.put("CAM_PFS_NOM", "MONTSERRAT");
		datos.put("CAM_PFS_APE_1", "PUIG");
		datos.put("CAM_PFS_APE_2", "FERRER");
		datos.put("CAM_PFS_FEC_NAC", "21-09-1979");
		datos.put("CAM_PFS_SEX", "2");
		datos.put("CAM_PFS_PAI_RES", "108");
		datos.put("CAM_PFS_MUN_RES", "08019");
		datos.put("CAM_PFS_CAF", "MPF");
		datos.put("CAM_PFS_IDI_COM", "C");

		// Registration problems come back in getErrores and are only printed; the read below uses
		// the same document regardless.
		InfoPfs alta = fachada.altaPersonaFisica(isu, datos);
		System.out.println("Alta: PER_COD=" + alta.get("CAM_PFS_COD") + " errores=" + alta.getErrores());
		InfoPfs leida = fachada.consultaPersonaFisicaCompleta(isu, (String) datos.get("CAM_PFS_TIP_DOC"),
				(String) datos.get("CAM_PFS_NUM_DOC"), (String) datos.get("CAM_PFS_LET_DOC"));
		System.out.println("Persona: " + leida.get("CAM_PFS_COD") + " " + leida.get("CAM_PFS_TIP_DOC")
				+ leida.get("CAM_PFS_NUM_DOC") + leida.get("CAM_PFS_LET_DOC") + " " + leida.get("CAM_PFS_NOM") + " "
				+ leida.get("CAM_PFS_APE_1") + " " + leida.get("CAM_PFS_APE_2") + ", nacida el " + leida.get("CAM_PFS_FEC_NAC"));
		fachada.remove();
	}
}
