/*
 * Document of the person whose itineraries are queried, set part by part after
 * ItinerarisDemFactory builds it empty.
 */
package net.obj;

import java.io.Serializable;

/**
 * Consulta de itinerarios de una persona por su documento.
 */
public class InfoItinServer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tipDoc;
	private String numDoc;
	private String letDoc;

	public void setTipDoc(String tipDoc) {
		this.tipDoc = tipDoc;
	}

	public void setNumDoc(String numDoc) {
		this.numDoc = numDoc;
	}

	public void setLetDoc(String letDoc) {
		this.letDoc = letDoc;
	}

	/**
	 * Joins the three parts with no separator, and any unset part prints as null.
	 */
	public String toString() {
		return tipDoc + numDoc + letDoc;
	}
}
