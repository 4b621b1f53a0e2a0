/*
 * Compares row maps by the value each holds under one key. Nulls are placed first. Other values
 * are compared as their toString text, or as a leading prefix of it. Subclasses override
 * comparaValorCampo to compare that same text as numbers or dates.
 */
package net.util.datos.ordenacion;

import java.util.Comparator;
import java.util.Map;

/**
 * Ordena filas (mapas) por el texto de un campo; los nulos al final si nullMaximo.
 */
public class OrdenadorString implements Comparator {

	protected final String campo;
	protected final boolean nullMaximo;
	private final boolean comparaInicio;
	private final int nChars;

	public OrdenadorString(String campo, boolean nullMaximo) {
		this(campo, nullMaximo, false, 0);
	}

	public OrdenadorString(String campo, boolean nullMaximo, boolean comparaInicio, int nChars) {
		this.campo = campo;
		this.nullMaximo = nullMaximo;
		this.comparaInicio = comparaInicio;
		this.nChars = nChars;
	}

	public int compare(Object o1, Object o2) {
		Object v1 = ((Map) o1).get(campo);
		Object v2 = ((Map) o2).get(campo);
		if (v1 == null || v2 == null) {
			// Two nulls are equal. With nullMaximo true a null sorts after any value, e.g. v1 null
			// gives 1; with false it sorts before.
			return v1 == v2 ? 0 : (v1 == null) == nullMaximo ? 1 : -1;
		}
		String s1 = v1.toString();
		String s2 = v2.toString();
		if (comparaInicio) {
			// A value shorter than nChars is kept whole, e.g. with nChars 3, "AB" and "ABCD"
			// compare as "AB" and "ABC".
			s1 = s1.substring(0, Math.min(nChars, s1.length()));
			s2 = s2.substring(0, Math.min(nChars, s2.length()));
		}
		return comparaValorCampo(s1, s2);
	}

	protected int comparaValorCampo(String valor, String valor1) {
		return valor.compareTo(valor1);
	}
}
