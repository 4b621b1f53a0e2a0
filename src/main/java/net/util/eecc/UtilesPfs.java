package net.util.eecc;

import net.util.StringUtils;

public final class UtilesPfs {

	private UtilesPfs() {
	}

	/** El correo electronico cambia, por lo que su fecha de validacion deja de valer. */
	public static boolean borraFechaValEmail(String emailNuevo, String emailActual) {
		// Only a change beyond letter case and surrounding blanks returns true.
		return !StringUtils.areStringsEqual(emailNuevo == null ? null : emailNuevo.trim().toLowerCase(),
				emailActual == null ? null : emailActual.trim().toLowerCase());
	}
}
