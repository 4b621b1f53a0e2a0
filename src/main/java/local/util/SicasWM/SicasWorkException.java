/*
 * Checked exception that SicasWorkManager throws, with the job's runtime failure as its cause.
 */
package local.util.SicasWM;

public class SicasWorkException extends Exception {

	private static final long serialVersionUID = 1L;

	public SicasWorkException(String mensaje, Throwable causa) {
		super(mensaje, causa);
	}
}
