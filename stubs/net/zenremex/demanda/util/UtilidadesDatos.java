// Stand-in: utilidades de datos del modulo de Demanda.
package net.zenremex.demanda.util;

import java.util.HashMap;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;

public class UtilidadesDatos extends net.util.datos.UtilidadesDatos {

	static UtilidadesDatos instancia = null;

	public static synchronized UtilidadesDatos getInstancia() {
		if (instancia == null) {
			instancia = new UtilidadesDatos();
		}
		return instancia;
	}

	protected UtilidadesDatos() {
		super("DEM");
	}

	public HashMap rellenarAuditoria(InterfaceSesionUsuario isu) throws DatosException {
		HashMap auditoria = new HashMap();
		try {
			auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());
		} catch (FechaException fe) {
			throw new DatosException(fe.getMessage());
		}
		auditoria.put("AUD_CMA_ORI", isu == null ? "1" : isu.getCodigoComunidadOrigen());
		auditoria.put("AUD_USR_ID", isu == null ? "1" : isu.getIdUsuario());
		return auditoria;
	}

	/** La oficina de inscripcion (UAG) es de la comunidad del usuario. */
	public boolean estaInscritaCA(InterfaceSesionUsuario isu, String uagIns) {
		String comunidad = isu.getCodigoComunidadOrigen();
		return uagIns != null && comunidad != null && uagIns.startsWith(comunidad);
	}

	/** Suma de los indicadores de nivel numericos; el segundo parametro no se usa (todos los bloques). */
	public long sumarIndicadores(Map indicadores, Object bloques) {
		long suma = 0;
		if (indicadores != null) {
			for (Object valor : indicadores.values()) {
				String s = String.valueOf(valor).trim();
				if (s.matches("-?\\d+")) {
					suma += Long.parseLong(s);
				}
			}
		}
		return suma;
	}
}
