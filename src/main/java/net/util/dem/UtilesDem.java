package net.util.dem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class UtilesDem {

	private UtilesDem() {
	}

	/**
	 * Une las filas de la principal, la secundaria y remoto sin repetir las iguales (iguales
	 * cuando todos los comparadores de camposIgualdad dan 0).
	 */
	public static List fusionarDatosPropiosTablasAgrup(List prin, List sec, List remoto, List camposIgualdad) {
		// Order is kept: prin rows first, then sec, then remoto. The first of equal rows wins,
		// also within one list, and null lists are skipped.
		List resultado = new ArrayList();
		for (List filas : new List[] { prin, sec, remoto }) {
			for (int i = 0; filas != null && i < filas.size(); i++) {
				if (!contiene(resultado, filas.get(i), camposIgualdad)) {
					resultado.add(filas.get(i));
				}
			}
		}
		return resultado;
	}

	private static boolean contiene(List filas, Object fila, List camposIgualdad) {
		for (Object otra : filas) {
			boolean iguales = true;
			// With no comparators every row counts as equal, so only the first row survives.
			for (int i = 0; iguales && i < camposIgualdad.size(); i++) {
				iguales = ((Comparator) camposIgualdad.get(i)).compare(otra, fila) == 0;
			}
			if (iguales) {
				return true;
			}
		}
		return false;
	}
}
