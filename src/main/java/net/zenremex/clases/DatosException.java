package net.zenremex.clases;

/**
 * Excepcion de datos de SICAS: su mensaje es el codigo de error que recibe el cliente
 * (por ejemplo "ERROR GENERAL DATOS" o "NO_EXISTE_PFS").
 */
public class DatosException extends Exception {

	private static final long serialVersionUID = 1L;

	public DatosException(String codigo) {
		super(codigo);
	}

	/**
	 * Any wrapped cause gets the generic code "ERROR GENERAL DATOS"; the cause's own message is
	 * not the code.
	 */
	public DatosException(Throwable causa) {
		super("ERROR GENERAL DATOS", causa);
	}

	public String getMensaje() {
		return getMessage();
	}
}
