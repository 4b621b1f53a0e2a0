/*
 * Default row factory: each query row becomes a plain HashMap.
 */
package net.util.datos;

import java.util.HashMap;
import java.util.Map;

public class DefaultFactoriaMap implements FactoriaMap {

	public Map crearMap() {
		return new HashMap();
	}
}
