/*
 * Static helpers over child rows, which are Maps keyed by field name and carry a CAM_ESTADO
 * status: a debug dump, a bulk status change, filtering out deleted rows and searching rows by
 * field value. The searches all go through the private contieneValorFilas, which returns the
 * matching indices or null.
 */
package net.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.util.datos.TablaHija;

import org.apache.log4j.Logger;

/**
 * Utilidades sobre los Info y sus filas hijas (filas con estado CAM_ESTADO).
 */
public final class UtilesInfo {

	private static final Logger myLog = Logger.getLogger(UtilesInfo.class);

	private UtilesInfo() {
	}

	public static void mostrar(Map datos) {
		// Checked first so the message string is only built when debug logging is on.
		if (myLog.isDebugEnabled()) {
			myLog.debug("Datos: " + datos + (datos instanceof InfoBase ? " Errores: " + ((InfoBase) datos).getErrores() : ""));
		}
	}

	public static void cambiarEstadoFilasHijas(List filas, String estado) {
		if (filas != null) {
			for (Object fila : filas) {
				((Map) fila).put("CAM_ESTADO", estado);
			}
		}
	}

	public static List obtenerItemsNoBorrados(List filas) {
		List retorno = new ArrayList();
		if (filas != null) {
			for (Object fila : filas) {
				// Keeps each row whose status is anything but 2, rows with no status included; the
				// result is always a new list, empty for null input.
				if (!TablaHija.BORRADO.equals(((Map) fila).get("CAM_ESTADO"))) {
					retorno.add(fila);
				}
			}
		}
		return retorno;
	}

	public static boolean contieneValor(List lista, String valor, String campo, boolean ignorarMayusculas) {
		return contieneValorFilas(lista, valor, campo, ignorarMayusculas) != null;
	}

	/** Indices de las filas cuyo campo tiene el valor, o null si no hay ninguna. */
	public static ArrayList contieneValorFilas(List lista, String valor, String campo) {
		return contieneValorFilas(lista, valor, campo, false);
	}

	private static ArrayList contieneValorFilas(List lista, String valor, String campo, boolean ignorarMayusculas) {
		ArrayList indices = new ArrayList();
		for (int i = 0; lista != null && i < lista.size(); i++) {
			Object v = ((Map) lista.get(i)).get(campo);
			// A null valor matches only rows where the field is null or absent; when ignoring
			// case, the row value is compared through toString.
			if (valor == null ? v == null
					: v != null && (ignorarMayusculas ? valor.equalsIgnoreCase(v.toString()) : valor.equals(v))) {
				indices.add(Integer.valueOf(i));
			}
		}
		return indices.isEmpty() ? null : indices;
	}

	public static Object buscaRegistro(List lista, String campo, String valor) {
		ArrayList indices = contieneValorFilas(lista, valor, campo);
		// Takes the first match only: field values A,B,A searched for A give indices [0,2] and
		// return row 0.
		return indices == null ? null : lista.get(((Integer) indices.get(0)).intValue());
	}
}
