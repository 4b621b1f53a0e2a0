/*
 * Describes the running process with final fields plus the session that launched it; only proceso
 * is exposed through InterfaceInfoProceso, and the rest only feeds toString.
 */
package net.obj;

import local.seguridad.InterfaceSesionUsuario;
import net.interfaces.InterfaceInfoProceso;

/**
 * Proceso en curso (modulo, proceso, clave, descripcion) con la sesion que lo lanza.
 */
public class InfoProceso implements InterfaceInfoProceso {

	private static final long serialVersionUID = 1L;

	private final String modulo;
	private final String proceso;
	private final String clave;
	private final String descripcion;
	private final InterfaceSesionUsuario isu;

	public InfoProceso(String modulo, String proceso, String clave, String descripcion, InterfaceSesionUsuario isu) {
		this.modulo = modulo;
		this.proceso = proceso;
		this.clave = clave;
		this.descripcion = descripcion;
		this.isu = isu;
	}

	public String getProceso() {
		return proceso;
	}

	public String toString() {
		// Gives modulo/proceso/clave descripcion (user), for example DEM/ALTA/7 Alta (u1); without
		// a session the user shows as null.
		return modulo + "/" + proceso + "/" + clave + " " + descripcion + " (" + (isu == null ? null : isu.getIdUsuario()) + ")";
	}
}
