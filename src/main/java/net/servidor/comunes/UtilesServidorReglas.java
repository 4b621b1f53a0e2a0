package net.servidor.comunes;

import net.zenremex.clases.fecha.Fecha;

public final class UtilesServidorReglas {

	private UtilesServidorReglas() {
	}

	/** Fecha del sistema para las reglas de negocio. */
	public static Fecha getFechaSistema() {
		// Built on each call, so each rule sees the date at that moment.
		return new Fecha();
	}
}
