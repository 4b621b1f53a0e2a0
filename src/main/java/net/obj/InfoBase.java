package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Mapa de datos con su lista de errores, base de los Info que son mapas. La lista es
 * viva (se devuelve la misma), nunca nula, y cada copia tiene la suya.
 */
public abstract class InfoBase extends HashMap {

	private static final long serialVersionUID = 1L;

	private List errores = new ArrayList();

	public List getErrores() {
		return errores;
	}

	public void setErrores(List errores) {
		this.errores = errores == null ? new ArrayList() : errores;
	}

	public void addError(String error) {
		errores.add(error);
	}

	public Object clone() {
		InfoBase copia = (InfoBase) super.clone();
		// HashMap.clone would share the errors list; a new list keeps errors added to the copy out
		// of the original.
		copia.errores = new ArrayList(errores);
		return copia;
	}
}
