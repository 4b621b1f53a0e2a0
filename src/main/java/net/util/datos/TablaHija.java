/*
 * Status codes for child rows plus helpers that select rows by status, drop deleted rows, and
 * reset inserted or modified rows back to 0.
 */
package net.util.datos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Filas hijas de una entidad con su estado CAM_ESTADO: "0" sin cambios, "1" modificada,
 * "2" borrada, "3" nueva.
 */
public abstract class TablaHija {

	public static final String SIN_CAMBIOS = "0";
	public static final String MODIFICADO = "1";
	public static final String BORRADO = "2";
	public static final String NUEVO = "3";

	public List obtenerBorrados(List filas) {
		return obtener(filas, BORRADO);
	}

	public void borrarBorrados(List filas) {
		// Removes through the iterator so the list can shrink during the loop; the list must
		// support remove, and a null list is skipped.
		for (Iterator it = filas == null ? null : filas.iterator(); it != null && it.hasNext();) {
			if (BORRADO.equals(((Map) it.next()).get("CAM_ESTADO"))) {
				it.remove();
			}
		}
	}

	public List obtenerInsertados(List filas) {
		return obtener(filas, NUEVO);
	}

	public void cambiarEstadoInsertados(List filas) {
		cambiarEstado(filas, NUEVO);
	}

	public List obtenerModificados(List filas) {
		return obtener(filas, MODIFICADO);
	}

	public void cambiarEstadoModificados(List filas) {
		cambiarEstado(filas, MODIFICADO);
	}

	/** Filas con el CAM_ESTADO indicado. */
	public static List obtener(List filas, String estado) {
		List retorno = new ArrayList();
		for (int i = 0; filas != null && i < filas.size(); i++) {
			if (estado.equals(((Map) filas.get(i)).get("CAM_ESTADO"))) {
				retorno.add(filas.get(i));
			}
		}
		return retorno;
	}

	private static void cambiarEstado(List filas, String estado) {
		// Iterates over a separate filtered copy, so changing CAM_ESTADO can't disturb the
		// selection; with cambiarEstadoInsertados, rows 3,0,3 end as 0,0,0.
		for (Object fila : obtener(filas, estado)) {
			((Map) fila).put("CAM_ESTADO", SIN_CAMBIOS);
		}
	}
}
