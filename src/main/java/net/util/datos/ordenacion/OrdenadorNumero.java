package net.util.datos.ordenacion;

import java.math.BigDecimal;

/**
 * Ordena filas por el valor numerico de un campo.
 */
public class OrdenadorNumero extends OrdenadorString {

	public OrdenadorNumero(String campo, boolean nullMaximo) {
		super(campo, nullMaximo);
	}

	/**
	 * Surrounding blanks are ignored; text that is not a number throws NumberFormatException.
	 */
	protected int comparaValorCampo(String valor, String valor1) {
		return new BigDecimal(valor.trim()).compareTo(new BigDecimal(valor1.trim()));
	}
}
