package net.obj;

import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import net.util.datos.TablaHija;

/**
 * Datos de una persona fisica (PFS).
 */
public class InfoPfs extends InfoBase {

	private static final long serialVersionUID = 1L;

	private static final String[] DOMICILIO_NOTIFICACION = { "CAM_PFS_PAI_NOT", "CAM_PFS_TIP_VIA_NOT",
			"CAM_PFS_NOM_VIA_NOT", "CAM_PFS_MUN_NOT", "CAM_PFS_DOM_NOT_EXT_1", "CAM_PFS_AP_CORREOS" };

	/**
	 * Transient: serialization drops the session, so DeepClone copies of a PFS come back without
	 * it.
	 */
	private transient InterfaceSesionUsuario interfaceTV;

	/** Hay errores reales: la inexistencia de la PFS no cuenta como error. */
	public boolean isErrores() {
		// A list holding only the not-found codes gives false, as does an empty list.
		for (Object error : getErrores()) {
			if (!"NO_EXISTE_PFS".equals(error) && !"NO_EXISTE".equals(error)) {
				return true;
			}
		}
		return false;
	}

	public boolean getExiste() {
		return !getErrores().contains("NO_EXISTE_PFS") && !getErrores().contains("NO_EXISTE");
	}

	/** SISPE ha devuelto el identificador nuevo de una PFS que cambio de identificador. */
	public boolean getExisteConIdNuevo() {
		// All three parts of the new document must be present; with one missing there is no new
		// identifier.
		return get("TIPO_DOCUMENTO_IDENTIDAD_NUEVO") != null && get("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO") != null
				&& get("LETRA_DOCUMENTO_IDENTIDAD_NUEVO") != null;
	}

	public boolean getActivada() {
		// A blank or whitespace-only deactivation date counts as unset, so the PFS is still
		// active.
		return relleno("CAM_PFS_FEC_DES") == null;
	}

	public String getProcedencia() {
		return (String) get("PROCEDENCIA");
	}

	public void setProcedencia(String procedencia) {
		put("PROCEDENCIA", procedencia);
	}

	public List getCondicionesEspeciales() {
		return (List) get("AGR_PFS_COL_PRO");
	}

	public void setCondicionesEspeciales(List condiciones) {
		put("AGR_PFS_COL_PRO", condiciones);
	}

	public void setLlenguatges(List llenguatges) {
		put("AGR_PFS_SORD_MUTS", llenguatges);
	}

	public InterfaceSesionUsuario getInterfaceTV() {
		return interfaceTV;
	}

	public void setInterfaceTV(InterfaceSesionUsuario interfaceTV) {
		this.interfaceTV = interfaceTV;
	}

	/** PFS protegida (confidencial) en SISPE o en la comunidad. */
	public boolean getConfidencialidad() {
		return getConfidencialidadRemoto() || "S".equals(get("CAM_CCAA_PFS_IND_CONF"));
	}

	/** PFS protegida segun los datos de SISPE. */
	public boolean getConfidencialidadRemoto() {
		return "S".equals(get("CAM_PFS_IND_CONF"));
	}

	/** Tiene una condicion especial vigente de un colectivo protegido (99 = ninguno). */
	public boolean tieneCondicionesEspeciales_Si_Protegidas() {
		return tieneCondicion(null);
	}

	/** Tiene la condicion especial 41, Programa de Garantia Juvenil. */
	public boolean isPGJ() {
		return tieneCondicion("41");
	}

	private boolean tieneCondicion(String codigo) {
		List condiciones = getCondicionesEspeciales();
		if (condiciones != null) {
			for (Object fila : condiciones) {
				Map condicion = (Map) fila;
				Object cod = condicion.get("CAM_PFS_COD_COL_PRO");
				// Deleted rows and rows without a code are ignored; with no code requested, any
				// code except 99 matches.
				if (cod != null && !TablaHija.BORRADO.equals(condicion.get("CAM_ESTADO"))
						&& (codigo == null ? !"99".equals(cod) : codigo.equals(cod))) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean esRellenoDomNot() {
		for (String clave : DOMICILIO_NOTIFICACION) {
			if (relleno(clave) != null) {
				return true;
			}
		}
		return false;
	}

	private Object relleno(String clave) {
		Object valor = get(clave);
		// Checked through toString, so non-string values that print as blanks also count as empty.
		return valor == null || "".equals(valor.toString().trim()) ? null : valor;
	}
}
