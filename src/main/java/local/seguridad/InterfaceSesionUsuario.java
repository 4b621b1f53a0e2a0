/*
 * Contract for the session the caller hands in: ids of the user, origin community and managing
 * entity, a module/process/key triple that can also be set, the tutor flag, collective lists, and
 * lookups of parameters and table elements.
 */
package local.seguridad;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Sesion del usuario que firma la peticion: la entrega el llamante.
 */
public interface InterfaceSesionUsuario extends Serializable {

	/**
	 * FactoriaConexiones sets this as the Oracle client identifier, and InfoProceso prints it as
	 * the user.
	 */
	String getIdUsuario();

	String getCodigoComunidadOrigen();

	String getCodigoEntidadGestora();

	String getIdEntidadGestora();

	String getCodigoUAGEntidadGestora();

	String getModulo();

	String getProceso();

	String getClave();

	void putModulo(String modulo);

	void putProceso(String proceso);

	void putClave(String clave);

	boolean esTutor();

	List getColectivosTotal();

	List getColectivosGeneral();

	List getColectiusNoProtegides();

	Map getDatosParametro(String nombre);

	Map getElementos(String tabla, String filtro, String orden);

	String getElemento(String tabla, String codigo, String filtro);
}
