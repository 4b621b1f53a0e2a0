package net.util.comunes;

/**
 * Reglas de configuracion del servidor.
 */
public final class UtilesReglas {

	private UtilesReglas() {
	}

	/** Enlace Tuxedo con SISPE activo (setting sicas.conexion.tuxedo, S por defecto). */
	public static boolean conexionTuxedo() {
		// Only N, in any case, disables the link; unset or any other value enables it.
		return !"N".equalsIgnoreCase(System.getProperty("sicas.conexion.tuxedo", "S"));
	}
}
