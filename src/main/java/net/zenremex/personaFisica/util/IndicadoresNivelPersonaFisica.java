/*
 * Assigns each physical-person field key a level code, "00" or "01", and registers that table with
 * the IndicadoresNivel base class under the entity code "PFS". The static block fills hmcampos
 * once, when the class loads. Each public lookup first calls inicializarDatos, which passes the
 * map to cargaDatos only while datosCargados reports nothing loaded for "PFS", and then delegates
 * to the inherited two-argument method with that entity code. The keys are literals equal to
 * IND_NIV_ and CAM_PFS_ values in CtesPersonaFisica, so a value changed there does not change them
 * here.
 */
package net.zenremex.personaFisica.util;

import java.util.HashMap;
import java.util.List;

import local.util.Debug;

import net.util.datos.IndicadoresNivel;

public class IndicadoresNivelPersonaFisica extends IndicadoresNivel {
	private static final String ENTIDAD = "PFS";
	/**
	 * Raw-typed map from field key to level code, filled only in the static block; the lookups
	 * here never read it directly and reach it only through what cargaDatos registers.
	 */
	private static HashMap hmcampos = new HashMap();

	static {

		// Level "00" holds the indicator key itself plus the three document fields.
		hmcampos.put("IND_NIV_00", "00");
		hmcampos.put("CAM_PFS_TIP_DOC", "00");
		hmcampos.put("CAM_PFS_NUM_DOC", "00");
		hmcampos.put("CAM_PFS_LET_DOC", "00");

		// Level "01" holds its indicator key plus every field put below.
		hmcampos.put("IND_NIV_01", "01");
		hmcampos.put("CAM_PFS_NAC", "01");
		hmcampos.put("CAM_PFS_NOM", "01");
		hmcampos.put("CAM_PFS_APE_1", "01");
		hmcampos.put("CAM_PFS_FEC_NAC", "01");
		hmcampos.put("CAM_PFS_SEX", "01");
		hmcampos.put("CAM_PFS_APE_2", "01");
		hmcampos.put("CAM_PFS_PAI_RES", "01");
		hmcampos.put("CAM_PFS_SSO_PRO", "01");
		hmcampos.put("CAM_PFS_SSO_NUM", "01");
		hmcampos.put("CAM_PFS_SSO_DIG", "01");
		hmcampos.put("CAM_PFS_NIV_ACA", "01");
		hmcampos.put("CAM_PFS_TIP_VIA_RES", "01");
		hmcampos.put("CAM_PFS_NOM_VIA_RES", "01");
		hmcampos.put("CAM_PFS_NUM_VIA_RES", "01");
		hmcampos.put("CAM_PFS_BIS_DUP_RES", "01");
		hmcampos.put("CAM_PFS_ESC_RES", "01");
		hmcampos.put("CAM_PFS_PIS_RES", "01");
		hmcampos.put("CAM_PFS_LET_NUM_PUE_RES", "01");
		hmcampos.put("CAM_PFS_MUN_RES", "01");
		hmcampos.put("CAM_PFS_CPS_RES", "01");
		hmcampos.put("CAM_PFS_DOM_RES_EXT_1", "01");
		hmcampos.put("CAM_PFS_DOM_RES_EXT_2", "01");
		hmcampos.put("CAM_PFS_CPS_RES_EXT", "01");
		hmcampos.put("CAM_PFS_PAI_NOT", "01");
		hmcampos.put("CAM_PFS_TIP_VIA_NOT", "01");
		hmcampos.put("CAM_PFS_NOM_VIA_NOT", "01");
		hmcampos.put("CAM_PFS_NUM_VIA_NOT", "01");
		hmcampos.put("CAM_PFS_BIS_DUP_NOT", "01");
		hmcampos.put("CAM_PFS_ESC_NOT", "01");
		hmcampos.put("CAM_PFS_PIS_NOT", "01");
		hmcampos.put("CAM_PFS_LET_NUM_PUE_NOT", "01");
		hmcampos.put("CAM_PFS_MUN_NOT", "01");
		hmcampos.put("CAM_PFS_CPS_NOT", "01");
		hmcampos.put("CAM_PFS_DOM_NOT_EXT_1", "01");
		hmcampos.put("CAM_PFS_DOM_NOT_EXT_2", "01");
		hmcampos.put("CAM_PFS_CPS_NOT_EXT", "01");
		hmcampos.put("CAM_PFS_TLF_CON_1", "01");
		hmcampos.put("CAM_PFS_TLF_CON_2", "01");
		hmcampos.put("CAM_PFS_TLF_CON_3", "01");
		hmcampos.put("CAM_PFS_TLF_CON_4", "01");
		hmcampos.put("CAM_PFS_COR_ELE", "01");
		hmcampos.put("CAM_PFS_CON_POL", "01");
		hmcampos.put("CAM_PFS_CON_TGS", "01");
		hmcampos.put("CAM_PFS_UBI_HIS_DEM", "01");
		hmcampos.put("CAM_PFS_REG_DAT_INT", "01");
		hmcampos.put("CAM_PFS_NUM_ULT_AGR", "01");
		hmcampos.put("CAM_PFS_FEC_IND_MIN", "01");
		hmcampos.put("CAM_PFS_GRA_MIN", "01");
		hmcampos.put("CAM_PFS_FEC_FIN_DIS", "01");
		hmcampos.put("CAM_PFS_CLA_ACC_DAT_INT", "01");
		hmcampos.put("CAM_PFS_FEC_DES", "01");
		// These nine puts repeat keys added just above with the same "01" value; a HashMap keeps
		// one entry per key, so they leave the map unchanged.
		hmcampos.put("CAM_PFS_CON_TGS", "01");
		hmcampos.put("CAM_PFS_UBI_HIS_DEM", "01");
		hmcampos.put("CAM_PFS_REG_DAT_INT", "01");
		hmcampos.put("CAM_PFS_NUM_ULT_AGR", "01");
		hmcampos.put("CAM_PFS_FEC_IND_MIN", "01");
		hmcampos.put("CAM_PFS_GRA_MIN", "01");
		hmcampos.put("CAM_PFS_FEC_FIN_DIS", "01");
		hmcampos.put("CAM_PFS_CLA_ACC_DAT_INT", "01");
		hmcampos.put("CAM_PFS_FEC_DES", "01");
		hmcampos.put("CAM_PFS_TIP_AUT_ADM", "01");
		hmcampos.put("CAM_PFS_FEC_CAD_AUT_ADM", "01");
		hmcampos.put("CAM_PFS_SEC_AUT_ADM", "01");
		hmcampos.put("CAM_PFS_OCU_AUT_ADM", "01");
		hmcampos.put("CAM_PFS_AUT_AMB_TER_MUN", "01");
		hmcampos.put("CAM_PFS_AUT_AMB_TER_PRO", "01");
		hmcampos.put("CAM_PFS_AUT_AMB_TER_ISL", "01");
		hmcampos.put("CAM_PFS_AUT_AMB_TER_COM", "01");
		hmcampos.put("CAM_PFS_AP_CORREOS", "01");
		hmcampos.put("CAM_PFS_CP_APD_NOT", "01");
		hmcampos.put("CAM_PFS_MUN_APD_NOT", "01");
		hmcampos.put("CAM_PFS_FEC_PRE_REN_AUT_ADM", "01");
		hmcampos.put("CAM_PFS_FEC_SOL_REN_AUT_ADM", "01");
		hmcampos.put("CAM_PFS_CA_AUT_ADM", "01");
		hmcampos.put("CAM_PFS_DIG_DUP", "01");
		hmcampos.put("CAM_PFS_COD_COL_PRO", "01");
		hmcampos.put("CAM_PFS_FEC_INI_COL_PRO", "01");
		hmcampos.put("CAM_PFS_FEC_REAL_COL_PRO", "01");
		hmcampos.put("CAM_PFS_IND_CONF", "01");
		hmcampos.put("CAM_PFS_FEC_IND_CONF", "01");

	}

	/**
	 * Ensures the map is registered for "PFS" before the inherited lookup by field name runs; what
	 * comes back for a name with no entry in hmcampos is decided by the base class.
	 */
	public static String getIndicadorNivel(String nombreCampo) {
		inicializarDatos();
		return getIndicadorNivel(nombreCampo, ENTIDAD);
	}

	/**
	 * Reverse lookup: after the same initialisation, asks the base class for the field names
	 * recorded under a level code such as "01".
	 */
	public static List getCampos(String indicadorNivel) {
		if (Debug.isMensajeEnabled()){
			Debug.mensaje("ESTAMOS en getCampos de IndicadoresPersonaFisica");
		}
		inicializarDatos();
		return getCampos(indicadorNivel, ENTIDAD);
	}

	/**
	 * Calls cargaDatos only when datosCargados returns false for "PFS"; whether later calls then
	 * skip loading depends on the base class recording the load.
	 */
	private static void inicializarDatos() {
		if (Debug.isMensajeEnabled()){
			Debug.mensaje("ESTAMOS en inicializarDatos de IndicadoresPersonaFisica");
		}
		if (!datosCargados(ENTIDAD)) {
			cargaDatos(hmcampos, ENTIDAD);
		}
	}
}
