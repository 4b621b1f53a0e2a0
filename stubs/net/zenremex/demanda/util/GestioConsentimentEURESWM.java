// Stand-in: trabajo del modulo de Demanda que guarda el consentimiento EURES de una demanda.
package net.zenremex.demanda.util;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoDem;
import net.zenremex.demanda.FactoriaDemanda;

public class GestioConsentimentEURESWM implements Runnable {

	private InterfaceSesionUsuario isu;
	private InfoDem infoDem;

	public void setIsu(InterfaceSesionUsuario isu) {
		this.isu = isu;
	}

	public void setInfoDem(InfoDem infoDem) {
		this.infoDem = infoDem;
	}

	public InfoDem getInfoDem() {
		return infoDem;
	}

	public void run() {
		try {
			infoDem = FactoriaDemanda.getFachadaDemanda().gestioConsentimentEURES(isu, infoDem);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
