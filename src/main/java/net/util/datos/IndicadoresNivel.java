/*
 * Static registry shared by all subclasses and threads that maps each entity to its own
 * field-to-level-indicator map. Every access synchronizes on the class, so a load never
 * interleaves with lookups.
 */
package net.util.datos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registro, por entidad, del indicador de nivel (bloque "00", "01"...) de cada campo.
 */
public abstract class IndicadoresNivel {

	private static final Map<String, Map> registro = new HashMap<String, Map>();

	protected static synchronized boolean datosCargados(String entidad) {
		return registro.containsKey(entidad);
	}

	protected static synchronized void cargaDatos(Map campos, String entidad) {
		// Stores a copy, so later changes to the caller's map don't leak in; reloading an entity
		// replaces its previous map.
		registro.put(entidad, new HashMap(campos));
	}

	protected static synchronized String getIndicadorNivel(String campo, String entidad) {
		Map campos = registro.get(entidad);
		return campos == null ? null : (String) campos.get(campo);
	}

	protected static synchronized List getCampos(String indicadorNivel, String entidad) {
		List retorno = new ArrayList();
		Map<Object, Object> campos = registro.get(entidad);
		if (campos != null) {
			for (Map.Entry<Object, Object> e : campos.entrySet()) {
				if (e.getValue().equals(indicadorNivel)) {
					retorno.add(e.getKey());
				}
			}
		}
		return retorno;
	}
}
