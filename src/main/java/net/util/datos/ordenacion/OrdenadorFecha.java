package net.util.datos.ordenacion;

import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;

/**
 * Ordena filas por la fecha (texto de Fecha) de un campo, con o sin la hora.
 */
public class OrdenadorFecha extends OrdenadorString {

	private final boolean conHora;

	public OrdenadorFecha(String campo, boolean nullMaximo, boolean conHora) {
		super(campo, nullMaximo);
		this.conHora = conHora;
	}

	/**
	 * Blank text becomes the null Fecha, which sorts lowest whatever nullMaximo says; unparseable
	 * text throws IllegalArgumentException.
	 */
	protected int comparaValorCampo(String valor, String valor1) {
		try {
			return new Fecha(valor).comparaFechas(new Fecha(valor1), conHora);
		} catch (FechaException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
