/*
 * Reverses another comparator by negating its result, so ascending order becomes descending.
 */
package net.util.datos.ordenacion;

import java.util.Comparator;

public class OrdenadorInverso implements Comparator {

	private final Comparator ordenador;

	public OrdenadorInverso(Comparator ordenador) {
		this.ordenador = ordenador;
	}

	public int compare(Object o1, Object o2) {
		return -ordenador.compare(o1, o2);
	}
}
