// Stand-in: sesion de usuario del sistema de acceso (sign-in) de SICAS; la rellena el llamante.
package local.seguridad;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.util.FactoriaConexiones;
import net.util.datos.DefaultFactoriaMap;
import net.util.datos.UtilesConsultas;
import net.zenremex.clases.DatosException;

import org.apache.log4j.Logger;

public class SesionUsuario implements InterfaceSesionUsuario {

	private static final long serialVersionUID = 1L;
	static Logger myLog = Logger.getLogger(SesionUsuario.class);

	private String idUsuario;
	private String codigoComunidadOrigen;
	private String codigoEntidadGestora;
	private String idEntidadGestora;
	private String codigoUAGEntidadGestora;
	private String modulo;
	private String proceso;
	private String clave;
	private boolean tutor;
	private ArrayList colectivosTotal = new ArrayList();
	private ArrayList colectivosGeneral = new ArrayList();
	private ArrayList colectiusNoProtegides = new ArrayList();
	/** Tablas de codigos: tabla|filtro -> (codigo -> descripcion). */
	private HashMap<String, Map> elementos = new HashMap<String, Map>();

	public String getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getCodigoComunidadOrigen() {
		return codigoComunidadOrigen;
	}

	public void setCodigoComunidadOrigen(String codigoComunidadOrigen) {
		this.codigoComunidadOrigen = codigoComunidadOrigen;
	}

	public String getCodigoEntidadGestora() {
		return codigoEntidadGestora;
	}

	public void setCodigoEntidadGestora(String codigoEntidadGestora) {
		this.codigoEntidadGestora = codigoEntidadGestora;
	}

	public String getIdEntidadGestora() {
		return idEntidadGestora;
	}

	public void setIdEntidadGestora(String idEntidadGestora) {
		this.idEntidadGestora = idEntidadGestora;
	}

	public String getCodigoUAGEntidadGestora() {
		return codigoUAGEntidadGestora;
	}

	public void setCodigoUAGEntidadGestora(String codigoUAGEntidadGestora) {
		this.codigoUAGEntidadGestora = codigoUAGEntidadGestora;
	}

	public String getModulo() {
		return modulo;
	}

	public void putModulo(String modulo) {
		this.modulo = modulo;
	}

	public String getProceso() {
		return proceso;
	}

	public void putProceso(String proceso) {
		this.proceso = proceso;
	}

	public String getClave() {
		return clave;
	}

	public void putClave(String clave) {
		this.clave = clave;
	}

	public boolean esTutor() {
		return tutor;
	}

	public void setTutor(boolean tutor) {
		this.tutor = tutor;
	}

	/** Filas HashMap con la clave CAM_SEG_USR_COD_COL_PRO_CAR. */
	public List getColectivosTotal() {
		return colectivosTotal;
	}

	public void setColectivosTotal(ArrayList colectivos) {
		this.colectivosTotal = colectivos;
	}

	public List getColectivosGeneral() {
		return colectivosGeneral;
	}

	public void setColectivosGeneral(ArrayList colectivos) {
		this.colectivosGeneral = colectivos;
	}

	public List getColectiusNoProtegides() {
		return colectiusNoProtegides;
	}

	public void setColectiusNoProtegides(ArrayList colectius) {
		this.colectiusNoProtegides = colectius;
	}

	/** Parametro funcional de SEG_PARM_FUNC: {"VALOR": PAR_VAL}, o null si no existe. */
	public Map getDatosParametro(String nombre) {
		try (Connection con = FactoriaConexiones.getConnectionJTA(false, this)) {
			List filas = UtilesConsultas.getInstancia().consulta(con, "SELECT PAR_VAL FROM SEG_PARM_FUNC WHERE PAR_ID = ?",
					new Object[] { nombre }, null, new DefaultFactoriaMap(), null);
			if (filas == null) {
				return null;
			}
			HashMap parametro = new HashMap();
			parametro.put("VALOR", ((Map) filas.get(0)).get("PAR_VAL"));
			return parametro;
		} catch (DatosException | SQLException e) {
			myLog.error("Error al leer el parametro " + nombre, e);
			return null;
		}
	}

	/** Elementos (codigo -> descripcion) de la tabla de codigos con ese filtro; el orden no se usa. */
	public Map getElementos(String tabla, String filtro, String orden) {
		return elementos.get(tabla + "|" + (filtro == null ? "" : filtro));
	}

	public void setElementos(String tabla, String filtro, Map elementosTabla) {
		elementos.put(tabla + "|" + (filtro == null ? "" : filtro), elementosTabla);
	}

	public String getElemento(String tabla, String codigo, String filtro) {
		Map tablaCodigos = getElementos(tabla, filtro, null);
		return tablaCodigos == null ? null : (String) tablaCodigos.get(codigo);
	}
}
