package net.servidor.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoPfs;
import net.util.datos.TablaHija;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;
import net.zenremex.comunicaciones.EquivalenciasSispeSicas;

import org.apache.log4j.Logger;

/**
 * Utilidades del servidor de SICAS.
 */
public final class UtilsServidor {

	static Logger myLog = Logger.getLogger(UtilsServidor.class);

	private static final String[] FECHAS_COL_PRO = { "CAM_PFS_FEC_INI_COL_PRO", "CAM_PFS_FEC_REAL_COL_PRO" };

	private UtilsServidor() {
	}

	/**
	 * Une los colectivos protegidos de SISPE con los locales de la PFS y marca cada fila con el
	 * estado a aplicar: solo en SISPE "3"; en los dos "1" si cambian las fechas, si no "0"; solo
	 * local "2", salvo los colectivos propios de SICAS (sin equivalencia en SISPE), que se quedan "0".
	 */
	public static ArrayList tratamientoCollectiusProtegits(InterfaceSesionUsuario isu, String indConfRemoto,
			ArrayList condEspRemotas, InfoPfs infoLocal) throws DatosException {
		ArrayList resultado = new ArrayList();
		List locales = infoLocal == null ? null : infoLocal.getCondicionesEspeciales();
		// Remote rows keyed by code; each match is removed, so whatever remains afterwards exists
		// only in SISPE.
		Map<String, Map<String, Object>> remotas = listToMap(condEspRemotas, "CAM_PFS_COD_COL_PRO");
		for (int i = 0; locales != null && i < locales.size(); i++) {
			// Rows are copied, so the PFS's own list is left unchanged.
			HashMap fila = new HashMap((Map) locales.get(i));
			String codigo = (String) fila.get("CAM_PFS_COD_COL_PRO");
			Map remota = remotas.remove(codigo);
			if (remota != null) {
				boolean cambia = false;
				for (String campo : FECHAS_COL_PRO) {
					// Dates are compared before being overwritten with the SISPE values, which
					// always win; |= keeps both dates copied.
					cambia |= fechaDistinta((String) fila.get(campo), (String) remota.get(campo));
					fila.put(campo, remota.get(campo));
				}
				fila.put("CAM_ESTADO", cambia ? TablaHija.MODIFICADO : TablaHija.SIN_CAMBIOS);
			} else {
				fila.put("CAM_ESTADO", isValorPropio("CAM_PFS_COD_COL_PRO", codigo) ? TablaHija.SIN_CAMBIOS : TablaHija.BORRADO);
			}
			resultado.add(fila);
		}
		// LinkedHashMap keeps the new rows in SISPE order, after all local rows.
		for (Map<String, Object> remota : remotas.values()) {
			HashMap fila = new HashMap(remota);
			fila.put("CAM_ESTADO", TablaHija.NUEVO);
			resultado.add(fila);
		}
		return resultado;
	}

	private static boolean fechaDistinta(String local, String remota) throws DatosException {
		try {
			return new Fecha(local).comparaFechas(new Fecha(remota), false) != 0;
		} catch (FechaException fe) {
			// Only the message is kept; the FechaException is not attached as cause.
			throw new DatosException(fe.getMessage());
		}
	}

	public static String stackTraceToString(Throwable t) {
		StringWriter texto = new StringWriter();
		t.printStackTrace(new PrintWriter(texto));
		String traza = texto.toString();
		// Capped at 4000 characters, e.g. a 6500-character trace keeps only its first 4000.
		return traza.length() > 4000 ? traza.substring(0, 4000) : traza;
	}

	/** Libera un EJB remoto; los errores solo se registran. */
	public static void removeEJB(EJBObject ejb, Logger log) {
		try {
			if (ejb != null) {
				ejb.remove();
			}
		} catch (Exception e) {
			(log == null ? myLog : log).warn("Error al liberar el EJB", e);
		}
	}

	/** Valor propio de SICAS: codigo sin equivalencia en SISPE. */
	public static boolean isValorPropio(String campo, String valor) throws DatosException {
		EquivalenciasSispeSicas equivalencias = EquivalenciasSispeSicas.getInstancia();
		String tabla = equivalencias.EsDatoSicasReferencia(campo);
		// Fields without a reference table, and null values, are never own values.
		return tabla != null && valor != null && equivalencias.traduceEquivalenciaSicasSispe(tabla, valor) == null;
	}

	public static Map<String, Map<String, Object>> listToMap(List<Map<String, Object>> filas, String campo) {
		Map<String, Map<String, Object>> mapa = new LinkedHashMap<String, Map<String, Object>>();
		for (int i = 0; filas != null && i < filas.size(); i++) {
			// Duplicate codes keep the last row; a null list gives an empty map.
			mapa.put((String) filas.get(i).get(campo), filas.get(i));
		}
		return mapa;
	}

	/** Final de una condicion "IN (...)" de valores entrecomillados, en bloques de 1000 (ORA-01795). */
	public static String arrayList2orIncsv(List valores, String columna) {
		if (valores == null || valores.isEmpty()) {
			// IN (NULL) matches no row, yet gives a valid clause for an empty list.
			return "IN (NULL)";
		}
		StringBuilder sb = new StringBuilder("IN (");
		for (int i = 0; i < valores.size(); i++) {
			if (i > 0) {
				// A new IN list every 1000 values: 2500 values give IN (1..1000) OR col IN
				// (1001..2000) OR col IN (2001..2500).
				sb.append(i % 1000 == 0 ? ") OR " + columna + " IN (" : ",");
			}
			// Quotes are doubled, so it's becomes 'it''s'.
			sb.append('\'').append(String.valueOf(valores.get(i)).replace("'", "''")).append('\'');
		}
		return sb.append(')').toString();
	}
}
