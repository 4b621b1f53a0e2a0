package net.util.datos;

import java.util.Map;

/**
 * Crea el mapa en el que se guarda cada fila de una consulta.
 */
public interface FactoriaMap {

	/**
	 * Called once per row, so each call must return a new map.
	 */
	Map crearMap();
}
