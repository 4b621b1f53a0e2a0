package net.obj;

import java.util.Map;

/**
 * Mensaje con SISPE (peticion y respuesta de los servicios Tuxedo).
 */
public class InfoComunicaciones extends InfoBase {

	private static final long serialVersionUID = 1L;

	/**
	 * The map is stored as given, not copied, under INDICADORES_NIVEL.
	 */
	public void setIndicadoresNivel(Map indicadores) {
		put("INDICADORES_NIVEL", indicadores);
	}
}
