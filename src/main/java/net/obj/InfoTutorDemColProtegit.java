package net.obj;

/**
 * Fila de la lista de tutores de personas de colectivos protegidos.
 */
public class InfoTutorDemColProtegit extends java.util.HashMap {

	/**
	 * Plain HashMap row, without the error list that InfoBase adds.
	 */
	private static final long serialVersionUID = 1L;
}
