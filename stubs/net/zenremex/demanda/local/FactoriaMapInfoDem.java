// Stand-in: factoria de filas InfoDem del modulo de Demanda.
package net.zenremex.demanda.local;

import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoDem;
import net.util.datos.FactoriaMap;

public class FactoriaMapInfoDem implements FactoriaMap {

	/** InfoDem no guarda la sesion: los parametros no cambian la fila. */
	public FactoriaMapInfoDem(boolean conSesion, InterfaceSesionUsuario isu) {
	}

	public Map crearMap() {
		return new InfoDem();
	}
}
