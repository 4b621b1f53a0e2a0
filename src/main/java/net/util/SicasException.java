/*
 * Checked exception with a message and, optionally, a cause.
 */
package net.util;

public class SicasException extends Exception {

	private static final long serialVersionUID = 1L;

	public SicasException(String mensaje) {
		super(mensaje);
	}

	public SicasException(String mensaje, Throwable causa) {
		super(mensaje, causa);
	}
}
