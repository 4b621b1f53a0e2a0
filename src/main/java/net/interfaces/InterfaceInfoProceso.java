package net.interfaces;

import java.io.Serializable;

/**
 * Contexto del proceso en curso (modulo y proceso) que acompana a una peticion.
 */
public interface InterfaceInfoProceso extends Serializable {

	/**
	 * Only the process name is exposed here; module and key stay in implementations.
	 */
	String getProceso();
}
