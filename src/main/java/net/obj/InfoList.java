/*
 * Pairs a result list with an error list, like InfoBase does, but without being a map.
 */
package net.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lista de resultados con su lista de errores.
 */
public class InfoList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, and setErrores replaces a null with a new list, so addError never meets null.
	 */
	private List errores = new ArrayList();
	private List lista;

	public List getErrores() {
		return errores;
	}

	public void setErrores(List errores) {
		this.errores = errores == null ? new ArrayList() : errores;
	}

	public void addError(String error) {
		errores.add(error);
	}

	public List getLista() {
		return lista;
	}

	public void setLista(List lista) {
		this.lista = lista;
	}
}
