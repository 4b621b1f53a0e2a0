/*
 * Map factory that returns a new, empty InfoAgrupacionPFS on each call.
 */
package net.zenremex.personaFisica.agrupacion.local;

import java.util.Map;

import net.obj.InfoAgrupacionPFS;
import net.util.datos.FactoriaMap;

public class FactoriaInfoAgrupacionPFS implements FactoriaMap{

	@Override
	public Map crearMap() {
		return new InfoAgrupacionPFS();
	}

}
