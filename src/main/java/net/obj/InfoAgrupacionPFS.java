/*
 * Holds the parts of a merge of two duplicate natural persons: the principal, secondary and
 * resulting PFS, the principal demand and a list of warnings, all kept in fields. The error log is
 * the one exception and goes into the map itself.
 */
package net.obj;

import java.util.List;

/**
 * Agrupacion de dos personas fisicas duplicadas.
 */
public class InfoAgrupacionPFS extends InfoBase {

	private static final long serialVersionUID = 1L;

	private InfoPfs pfsPrincipal;
	private InfoPfs pfsSecundaria;
	private InfoPfs pfsResultante;
	private InfoDem demandaPrincipal;
	private List avisos;

	/**
	 * Stored as a map entry rather than a field, so map-based output such as UtilesInfo.mostrar
	 * shows it.
	 */
	public void setErrorLog(String log) {
		put("CAM_ERR_LOG_AGRU_PFS", log);
	}

	public InfoPfs getPfsPrincipal() {
		return pfsPrincipal;
	}

	public void setPfsPrincipal(InfoPfs pfsPrincipal) {
		this.pfsPrincipal = pfsPrincipal;
	}

	public InfoPfs getPfsSecundaria() {
		return pfsSecundaria;
	}

	public void setPfsSecundaria(InfoPfs pfsSecundaria) {
		this.pfsSecundaria = pfsSecundaria;
	}

	public void setPfsResultante(InfoPfs pfsResultante) {
		this.pfsResultante = pfsResultante;
	}

	public InfoDem getDemandaPrincipal() {
		return demandaPrincipal;
	}

	public void setDemandaPrincipal(InfoDem demandaPrincipal) {
		this.demandaPrincipal = demandaPrincipal;
	}

	public List getAvisos() {
		return avisos;
	}

	public void setAvisos(List avisos) {
		this.avisos = avisos;
	}
}
