/* Stand-in de las tablas de equivalencias de codigos SICAS - SISPE. Codigos propios de SICAS (sin equivalente en SISPE):
   en CONDESPE, los que empiezan por "9" salvo el "99"; el resto de codigos es igual en los dos sistemas. */
package net.zenremex.comunicaciones;

import java.util.HashMap;
import java.util.Map;

public class EquivalenciasSispeSicas {

	private static final EquivalenciasSispeSicas instancia = new EquivalenciasSispeSicas();

	private static final Map<String, String> tablas = new HashMap<String, String>();
	static {
		tablas.put("CAM_PFS_COD_COL_PRO", "CONDESPE");
		tablas.put("CAM_PFS_NIV_ACA", "NIVACADE");
		tablas.put("CAM_PFS_TIP_VIA_RES", "TIPOVIA");
		tablas.put("CAM_PFS_TIP_VIA_NOT", "TIPOVIA");
		tablas.put("CAM_PFS_NAC", "PAIS");
		tablas.put("CAM_PFS_PAI_RES", "PAIS");
		tablas.put("CAM_PFS_PAI_NOT", "PAIS");
		tablas.put("CAM_PFS_MUN_RES", "MUNICIPIO");
		tablas.put("CAM_PFS_MUN_NOT", "MUNICIPIO");
		tablas.put("CAM_PFS_SEX", "SEXO");
		tablas.put("CAM_PFS_BIS_DUP_RES", "BISDUP");
		tablas.put("CAM_PFS_BIS_DUP_NOT", "BISDUP");
		tablas.put("CAM_PFS_TIP_AUT_ADM", "TIPAUTADM");
		tablas.put("CAM_PFS_SEC_AUT_ADM", "SECAUTADM");
	}

	public static EquivalenciasSispeSicas getInstancia() {
		return instancia;
	}

	public String EsDatoSicasReferencia(String campo) {
		return tablas.get(campo);
	}

	public String EsDatoSispeReferencia(String campo) {
		return tablas.get(campo);
	}

	/** Codigo SISPE del codigo SICAS; null si es propio de SICAS. */
	public String traduceEquivalenciaSicasSispe(String tabla, String valorSicas) {
		if ("CONDESPE".equals(tabla) && valorSicas != null && valorSicas.startsWith("9") && !"99".equals(valorSicas)) {
			return null;
		}
		return valorSicas;
	}
}
