package local.util;

import org.apache.log4j.Logger;

/**
 * Mensajes de depuracion de SICAS (categoria "SICAS.Debug" de log4j).
 */
public final class Debug {

	private static final Logger myLog = Logger.getLogger("SICAS.Debug");

	private Debug() {
	}

	/**
	 * Lets callers skip building a message string when debug logging is off.
	 */
	public static boolean isMensajeEnabled() {
		return myLog.isDebugEnabled();
	}

	public static void mensaje(String mensaje) {
		myLog.debug(mensaje);
	}
}
