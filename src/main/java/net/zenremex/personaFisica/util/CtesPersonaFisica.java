/*
 * Shared String and int constants for the physical-person module: module and block codes, table
 * names, database column identifiers, CAM_PFS_ field keys, error codes and fixed placeholder
 * values. UtilidadesDatos in this package uses C_AUD_FEC, C_AUD_CMA_ORI and C_AUD_USR_ID as the
 * keys of the audit map it builds. IndicadoresNivelPersonaFisica writes several of these key
 * strings again as literals instead of referencing the constants. Every member is a compile-time
 * constant, so classes compiled against it hold copies of the values and see a changed value only
 * after they are recompiled.
 */
package net.zenremex.personaFisica.util;

/**
 * Declares only constant fields and no methods; UtilidadesDatos refers to them through the
 * interface name, as in CtesPersonaFisica.C_AUD_FEC.
 */
public interface CtesPersonaFisica {


	/**
	 * Same text as the entity code "PFS" hard-coded in IndicadoresNivelPersonaFisica and passed to
	 * the parent constructor by UtilidadesDatos; those places use their own literals, so editing
	 * this value does not change them.
	 */
	public static final String MODULO_PERSONAFISICA = "PFS";
	/**
	 * Block codes are the module code followed by a two-digit number: "PFS" plus "00" gives
	 * "PFS00", and "PFS01" follows the same pattern.
	 */
	public static final String BLOQUE0_PERSONAFISICA = "PFS00";
	public static final String BLOQUE1_PERSONAFISICA = "PFS01";



	/**
	 * The data-present flag is the one-character String "1", not a boolean or int, so it can only
	 * be matched by string equality.
	 */
	public static final String CBE_HayDatos = "1";
	/**
	 * A single space, not the empty string, so a test against "" or isEmpty() does not match it.
	 */
	public static final String VACIO = " ";

	// Tablas
	public static final String T_SI_PERS = "SI_PERS";
	public static final String T_SI_PERS_EMPL = "SI_PERS_EMPL";
	/**
	 * The value, not the constant name, is the table identifier: T_SI_PERS_HIST holds
	 * "SI_PERS_IDNT_HIST", which is not its name with the T_ prefix removed.
	 */
	public static final String T_SI_PERS_HIST = "SI_PERS_IDNT_HIST";
	public static final String TABLA_HISTORICOS = "API_HIST_PERS_IDNT_DESC_INT";
	public static final String TABLA_GRUPO_COMUNICACIONES = "API_PERS_GRUP_COMU_INT";

//	PK
	public static final String C_PER_COD_SI_PERS_EMPL = "COL_PER_PER_COD";

	//Columnas
	public static final String C_PER_COD = "COL_PERC_PER_COD";
	/**
	 * Values in this block carry a "COL_PERC_" or "COL_PER_" prefix that the constant name omits,
	 * e.g. C_PER_TIP_DOC holds "COL_PERC_PER_TIP_DOC"; later blocks also hold bare names such as
	 * "PER_CON_MAP", so each value has to be read as written rather than derived from its name.
	 */
	public static final String C_PER_TIP_DOC = "COL_PERC_PER_TIP_DOC";
	public static final String C_PER_NUM_DOC = "COL_PERC_PER_NUM_DOC";
	public static final String C_PER_LET_DOC = "COL_PERC_PER_LET_DOC";
	public static final String C_IND_NIV_01 = "COL_PERC_IND_NIV_01";
	/**
	 * The three social-security columns use the "COL_PER_" prefix, while the document, name and
	 * birth-date columns around them use "COL_PERC_"; the two prefixes give different strings.
	 */
	public static final String C_PER_SSO_PRO = "COL_PER_PER_SSO_PRO";
	public static final String C_PER_SSO_NUM = "COL_PER_PER_SSO_NUM";
	public static final String C_PER_SSO_DIG = "COL_PER_PER_SSO_DIG";
	public static final String C_PER_NOM = "COL_PERC_PER_NOM";
	public static final String C_PER_APE_1 = "COL_PERC_PER_APE_1";
	public static final String C_PER_APE_2 = "COL_PERC_PER_APE_2";
	public static final String C_PER_FEC_NAC = "COL_PERC_PER_FEC_NAC";
	public static final String C_SEX_COD = "COL_PERC_SEX_COD";
	public static final String C_NIV_ACA_COD = "COL_PER_NIV_ACA_COD";
	public static final String C_PAI_COD = "COL_PERC_PAI_COD";

//	RESIDENCIA
	public static final String C_VIA_RES_COD = "COL_PER_VIA_RES_COD";
	/**
	 * Each residence column has a notification twin below with NOT in place of RES, e.g.
	 * C_PER_NOM_VIA_RES ("COL_PER_PER_NOM_VIA_RES") pairs with C_PER_NOM_VIA_NOT
	 * ("COL_PER_PER_NOM_VIA_NOT").
	 */
	public static final String C_PER_NOM_VIA_RES = "COL_PER_PER_NOM_VIA_RES";
	public static final String C_PER_NUM_VIA_RES = "COL_PER_PER_NUM_VIA_RES";
	public static final String C_BIS_DUP_RES_COD = "COL_PER_BIS_DUP_RES_COD";
	public static final String C_PER_ESC_RES = "COL_PER_PER_ESC_RES";
	public static final String C_PER_PIS_RES = "COL_PER_PER_PIS_RES";
	public static final String C_PER_LET_NUM_PUE_RES = "COL_PER_PER_LET_NUM_PUE_RES";
	public static final String C_MUN_RES_COD = "COL_PER_MUN_RES_COD";
	public static final String C_CPS_RES_COD = "COL_PER_CPS_RES_COD";
//	NOTIFICACIÓN
	public static final String C_VIA_NOT_COD = "COL_PER_VIA_NOT_COD";
	public static final String C_PER_NOM_VIA_NOT = "COL_PER_PER_NOM_VIA_NOT";
	public static final String C_PER_NUM_VIA_NOT = "COL_PER_PER_NUM_VIA_NOT";
	/**
	 * Unlike its residence twin C_BIS_DUP_RES_COD, this name and value have no "_COD" suffix, so
	 * the twin cannot be produced just by swapping RES for NOT.
	 */
	public static final String C_BIS_DUP_NOT = "COL_PER_BIS_DUP_NOT";
	public static final String C_PER_ESC_NOT = "COL_PER_PER_ESC_NOT";
	public static final String C_PER_PIS_NOT = "COL_PER_PER_PIS_NOT";
	public static final String C_PER_LET_NUM_PUE_NOT = "COL_PER_PER_LET_NUM_PUE_NOT";
	public static final String C_MUN_NOT_COD ="COL_PER_MUN_NOT_COD";
	public static final String C_CPS_NOT_COD = "COL_PER_CPS_NOT_COD";

//	OTROS DATOS
	public static final String C_PER_TLF_CON = "COL_PER_PER_TLF_CON";
	public static final String C_PER_COR_ELE = "COL_PER_PER_COR_ELE";
	public static final String C_PER_CON_POL = "COL_PER_PER_CON_POL";
	public static final String C_PER_CON_TGS = "COL_PER_PER_CON_TGS";
	/**
	 * This value has no "COL_PER_" prefix, unlike its neighbours; the same holds for C_IND_NIV_02,
	 * C_PER_REV_MIN and the capacity columns that follow.
	 */
	public static final String C_PER_CON_MAP = "PER_CON_MAP";
	public static final String C_PER_CON_UBI_HIS = "COL_PER_PER_CON_UBI_HIS";
	/**
	 * Not the same string as C_IND_NIV_01, which carries the "COL_PERC_" prefix; the bare
	 * "IND_NIV_01" text is the separate constant IND_NIV_01 near the end of the interface.
	 */
	public static final String C_IND_NIV_02 = "IND_NIV_02";
	public static final String C_PER_GRA_MIN ="COL_PER_PER_GRA_MIN";
	public static final String C_PER_REV_MIN = "PER_REV_MIN";
	public static final String C_PER_FEC_MIN_IND ="COL_PER_PER_FEC_MIN_IND";
//	REC.CAPACIDAD LEGAL
	public static final String C_PER_CAP_DES_MAN = "PER_CAP_DES_MAN";
	public static final String C_PER_CAP_MOV = "PER_CAP_MOV";
	public static final String C_PER_CAP_POS = "PER_CAP_POS";
	public static final String C_PER_CAP_FUE = "PER_CAP_FUE";
//	REC.CAPACIDAD ACCESO SOCIAL
	public static final String C_PER_CAP_AUT_PER = "PER_CAP_AUT_PER";
	public static final String C_PER_CAP_MAN_DIN = "PER_CAP_MAN_DIN";
	public static final String C_PER_CAP_ORI_DES = "PER_CAP_ORI_DES";
	public static final String C_PER_CAP_REL = "PER_CAP_REL";
	public static final String C_PER_CAP_RES = "PER_CAP_RES";
//	REC.CAPACIDAD SENSORIAL
	public static final String C_PER_CAP_VIS = "PER_CAP_VIS";
	public static final String C_PER_CAP_AUD = "PER_CAP_AUD";
	public static final String C_PER_CAP_COM = "PER_CAP_COM";

	public static final String C_CCAA_PER_CAF = "COL_PER_CCAA_PER_CAF";

	/**
	 * These three constants are named exactly as their values and differ from the bare constants
	 * C_PER_TLF_CON_2 to C_PER_TLF_CON_4, which hold "PER_TLF_CON_2" and so on; the one whose
	 * string matches the target column has to be chosen.
	 */
	public static final String COL_PER_PER_TLF_CON_2 = "COL_PER_PER_TLF_CON_2";
	public static final String COL_PER_PER_TLF_CON_3 = "COL_PER_PER_TLF_CON_3";
	public static final String COL_PER_PER_TLF_CON_4 = "COL_PER_PER_TLF_CON_4";

	public static final String COL_PER_CCAA_PER_MEN_TLF4 = "COL_PER_CCAA_PER_MEN_TLF4";

	/**
	 * These prefixed forms are distinct strings from the bare C_CCAA_PER_MEN_TLF1 to
	 * C_CCAA_PER_MEN_TLF4 values declared later.
	 */
	public static final String COL_PER_CCAA_PER_MEN_TLF1 = "COL_PER_CCAA_PER_MEN_TLF1";
	public static final String COL_PER_CCAA_PER_MEN_TLF2 = "COL_PER_CCAA_PER_MEN_TLF2";
	public static final String COL_PER_CCAA_PER_MEN_TLF3 = "COL_PER_CCAA_PER_MEN_TLF3";

	// RIESGO
	public static final String C_RIE_COD = "RIE_COD";
	public static final String C_RIE_NIV_COD = "RIE_NIV_COD";
	// DISCAPACIDAD
	public static final String C_DIS_COD = "DIS_COD";
	// PREMIO
	public static final String C_PRE_ID = "PRE_ID";
	public static final String C_CAU_PRE_COD = "CAU_PRE_COD";
	public static final String C_PRE_FEC = "PRE_FEC";
	// INDICADOR NIVEL 00
	public static final String C_IND_NIV_00 = "IND_NIV_00";
	// PAIS RESIDENCIA
	public static final String C_PAI_RES_COD = "COL_PER_PAI_RES_COD";
	// RESIDENCIA EXTERIOR
	public static final String C_DOM_RES_EXT_1 = "COL_PER_DOM_RES_EXT_1";
	/**
	 * Prefixed like the residence block above; the bare C_DOM_RES_EXT_COD further down is a
	 * separate string from all three.
	 */
	public static final String C_DOM_RES_EXT_2 = "COL_PER_DOM_RES_EXT_2";
	public static final String C_CPS_RES_EXT_COD = "COL_PER_CPS_RES_EXT_COD";
//	NOTIFICACION EXTERIOR
	public static final String C_PAI_NOT_COD = "COL_PER_PAI_NOT_COD";
	/**
	 * Despite ESP in the names, the values end in "DOM_NOT_EXT_1" and "DOM_NOT_EXT_2" and carry
	 * the "COL_PER_" prefix; the unprefixed forms are C_DOM_NOT_EXT_1 and C_DOM_NOT_EXT_2 further
	 * down.
	 */
	public static final String C_DOM_NOT_ESP_1 = "COL_PER_DOM_NOT_EXT_1";
	public static final String C_DOM_NOT_ESP_2 = "COL_PER_DOM_NOT_EXT_2";
	public static final String C_CPS_NOT_EXT_COD = "COL_PER_CPS_NOT_EXT_COD";
//	DISCAPACIDAD
	public static final String C_PER_DIS_FEC_FIN = "COL_PER_PER_DIS_FEC_FIN";
//	DATOS INT
	public static final String C_PER_REG_INT = "COL_PER_PER_REG_INT";
	/**
	 * Both keep the "COL_PER_" prefix, like C_PER_REG_INT just above them.
	 */
	public static final String C_PER_NUM_ULT_AGR = "COL_PER_PER_NUM_ULT_AGR";
	public static final String C_PER_CLA_ACC_INT = "COL_PER_PER_CLA_ACC_INT";

	// Columnas Tabla Historicos
	public static final String C_PER_TIP_DOC_NEW ="COL_PIH_PER_TIP_DOC_NEW";
	/**
	 * These columns use their own "COL_PIH_" prefix and come in NEW/OLD pairs over the same four
	 * fields (TIP_DOC, NUM_DOC, LET_DOC, CCAA_PAI_COD), with one NEW and one OLD constant for each
	 * field.
	 */
	public static final String C_PER_NUM_DOC_NEW ="COL_PIH_PER_NUM_DOC_NEW";
	public static final String C_PER_LET_DOC_NEW ="COL_PIH_PER_LET_DOC_NEW";
	public static final String C_CCAA_PAI_COD_NEW ="COL_PIH_CCAA_PAI_COD_NEW";
	public static final String C_PER_TIP_DOC_OLD ="COL_PIH_PER_TIP_DOC_OLD";
	public static final String C_PER_NUM_DOC_OLD ="COL_PIH_PER_NUM_DOC_OLD";
	public static final String C_PER_LET_DOC_OLD ="COL_PIH_PER_LET_DOC_OLD";
	public static final String C_CCAA_PAI_COD_OLD ="COL_PIH_CCAA_PAI_COD_OLD";
	// Auditoria
	public static final String C_AUD_FEC = "AUD_FEC";
	/**
	 * Audit columns are bare names; C_AUD_FEC holds the same "AUD_FEC" string as the constant
	 * AUD_FEC declared among the CAM_ keys, so the two compare equal.
	 */
	public static final String C_AUD_ETG_ID = "AUD_ETG_ID";
	public static final String C_AUD_USR_ID = "AUD_USR_ID";
	public static final String C_AUD_TIP_ACC = "AUD_TIP_ACC";
	public static final String C_AUD_CAN_ACC = "AUD_CAN_ACC";
	public static final String C_AUD_AUT_IND = "AUD_AUT_IND";
	public static final String C_AUD_FEC_ACC = "AUD_FEC_ACC";
	/**
	 * UtilidadesDatos.rellenarAuditoria fills only C_AUD_FEC, C_AUD_CMA_ORI and C_AUD_USR_ID; the
	 * other audit keys are not set by that method.
	 */
	public static final String C_AUD_CMA_ORI = "AUD_CMA_ORI";

	// Columnas tabla auxiliar tablas maestro hijo
	public static final String C_PFH_NUM_SEC = "PFH_NUM_SEC";
	/**
	 * Both values carry the "PFH_" prefix and no "COL_" part.
	 */
	public static final String C_PFH_PRI_COD = "PFH_PRI_COD";

	// CODIGOS DE ERROR
	public static final String ERROR_PERSONAFISICA_ID_NUEVO = "2222222";
	/**
	 * SUMA_INDNIV_NULA is the int 0, while neighbouring codes such as
	 * ERROR_PERSONAFISICA_PERCOD_NULO ("15") are Strings, so each must be compared using its
	 * declared type, e.g. "15".equals(code) rather than ==.
	 */
	public static final int SUMA_INDNIV_NULA = 0;
	public static final String ERROR_PERSONAFISICA_PERCOD_NULO = "15";
	/**
	 * ERROR_PERSONAFISICA_INDNIV_NULO and ERROR_PERSONAFISICA_PKNOEXISTE are both -1, so an int
	 * value of -1 on its own cannot tell the two cases apart.
	 */
	public static final int ERROR_PERSONAFISICA_INDNIV_NULO = -1;
	public static final int ERROR_PERSONAFISICA_PKNOEXISTE = -1;
	/**
	 * The document type is the one-letter String "G", so it is compared as a String and not as a
	 * char.
	 */
	public static final String TIPO_DOCUMENTO_G = "G";
	public static final String ERROR_DOCUMENTO_G = "ERROR_DAT_SIN_CODIFICAR";
	public static final int NUMERO_COLUMNAS_CAMBIAR = 7;
	/**
	 * Placeholder texts with fixed lengths: 1 character for the letter and the sex code, 3 for the
	 * two country codes, 15 for the first name and 20 for each surname.
	 */
	public static final String TIPO_G_PER_LET_DOC = "X";
	public static final String TIPO_G_PAI_COD = "XXX";
	public static final String TIPO_G_PER_NOM = "XXXXXXXXXXXXXXX";
	public static final String TIPO_G_PER_APE_1 = "XXXXXXXXXXXXXXXXXXXX";
	public static final String TIPO_G_PER_APE_2 = "XXXXXXXXXXXXXXXXXXXX";
	/**
	 * The birth-date placeholder is plain text, not a date object, so any code that needs a date
	 * has to parse it.
	 */
	public static final String TIPO_G_PER_FEC_NAC = "01-01-1500";
	public static final String TIPO_G_SEX_COD = "X";
	public static final String TIPO_G_PAI_RES_COD = "XXX";


	/**
	 * Bare "DOM_RES_EXT_COD", a different string from C_DOM_RES_EXT_1, C_DOM_RES_EXT_2 and
	 * C_CPS_RES_EXT_COD.
	 */
	public static final String C_DOM_RES_EXT_COD ="DOM_RES_EXT_COD";


	public static final String C_DOM_NOT_EXT_1 = "DOM_NOT_EXT_1";
	public static final String C_DOM_NOT_EXT_2 = "DOM_NOT_EXT_2";


	/**
	 * Holds "PER_CONT_TGS", which differs in spelling and prefix from C_PER_CON_TGS
	 * ("COL_PER_PER_CON_TGS"); the two are different strings.
	 */
	public static final String C_PER_CONT_TGS = "PER_CONT_TGS";

	public static final String C_PER_FEC_DES ="PER_FEC_DES";
	public static final String C_NUM_NOT_COD = "NUM_NOT_COD";

	// Nuevas columnas añadidas a SI-PERS
	public static final String C_CCAA_MOD_ID = "CCAA_MOD_ID";
	public static final String C_CCAA_PER_NUM_AFI = "CCAA_PER_NUM_AFI";
	public static final String C_CCAA_PER_LOC_RES_COD = "CCAA_PER_LOC_RES_COD";
	public static final String C_CCAA_PER_ENT_RES_COD = "CCAA_PER_ENT_RES_COD";
	public static final String C_CCAA_PER_LOC_NOT_COD = "CCAA_PER_LOC_NOT_COD";
	public static final String C_CCAA_PER_FEC_CAD_DOM_NOT ="CCAA_PER_FEC_CAD_DOM_NOT";
	public static final String C_CCAA_PER_FEC_ACT_DOM_NOT ="CCAA_PER_FEC_ACT_DOM_NOT";

	/**
	 * Bare forms of the COL_PER_CCAA_PER_MEN_TLF and COL_PER_PER_TLF_CON constants above; here the
	 * two families are declared interleaved, and declaration order has no effect on the values.
	 */
	public static final String C_CCAA_PER_MEN_TLF1  ="CCAA_PER_MEN_TLF1";
	public static final String C_PER_TLF_CON_2 = "PER_TLF_CON_2";
	public static final String C_CCAA_PER_MEN_TLF2 = "CCAA_PER_MEN_TLF2";
	public static final String C_PER_TLF_CON_3 = "PER_TLF_CON_3";
	public static final String C_PER_TLF_CON_4 = "PER_TLF_CON_4";
	public static final String C_CCAA_PER_MEN_TLF4 = "CCAA_PER_MEN_TLF4";
	public static final String C_CCAA_PER_MEN_TLF3 = "CCAA_PER_MEN_TLF3";
	public static final String C_CCAA_PER_IDI_COM = "CCAA_PER_IDI_COM";
	public static final String C_CCAA_BRA_COM = "CCAA_BRA_COM";
	/**
	 * The PER_AUT_ADM_ group is split: C_CCAA_PER_AUT_ADM_NUM holds "CCAA_PER_AUT_ADM_NUM", while
	 * its neighbours start with "PER_AUT_ADM_".
	 */
	public static final String C_PER_AUT_ADM_COD = "PER_AUT_ADM_COD";
	public static final String C_CCAA_PER_AUT_ADM_NUM = "CCAA_PER_AUT_ADM_NUM";
	public static final String C_PER_AUT_ADM_FEC_FIN = "PER_AUT_ADM_FEC_FIN";
	public static final String C_PER_AUT_ADM_OCU = "PER_AUT_ADM_OCU";
	public static final String C_PER_AUT_ADM_SEC = "PER_AUT_ADM_SEC";
	public static final String C_PER_AUT_ADM_AMB_PRV = "PER_AUT_ADM_AMB_PRV";
	public static final String C_PER_AUT_ADM_AMB_ISL = "PER_AUT_ADM_AMB_ISL";
	public static final String C_PER_AUT_ADM_AMB_ENT = "PER_AUT_ADM_AMB_ENT";
	public static final String C_PER_AUT_ADM_AMB_MUN = "PER_AUT_ADM_AMB_MUN";
	public static final String C_CCAA_PER_EST_CIV = "CCAA_PER_EST_CIV";
	public static final String C_CCAA_PER_CAR_FAM_IND = "CCAA_PER_CAR_FAM_IND";
	public static final String C_CCAA_PER_CAR_FAM_DES = "CCAA_PER_CAR_FAM_DES";
	public static final String C_CCAA_PER_AVI_DIS_IND = "CCAA_PER_AVI_DIS_IND";
	public static final String C_CCAA_PER_ENT_NOT_COD = "CCAA_PER_ENT_NOT_COD";

	// Claves de los datos de la PFS (su propio nombre es su valor)
	public static final String CAM_PFS_TIP_DOC = "CAM_PFS_TIP_DOC";
	/**
	 * Field keys whose value equals their name. IndicadoresNivelPersonaFisica maps many of the
	 * same strings to a level: CAM_PFS_TIP_DOC, CAM_PFS_NUM_DOC and CAM_PFS_LET_DOC go to "00" and
	 * CAM_PFS_NOM goes to "01", while keys such as CAM_PFS_COD have no entry there. Because that
	 * class uses literals, a value changed here does not change its keys.
	 */
	public static final String CAM_PFS_NUM_DOC = "CAM_PFS_NUM_DOC";
	public static final String CAM_PFS_LET_DOC = "CAM_PFS_LET_DOC";
	public static final String CAM_PFS_SSO_PRO = "CAM_PFS_SSO_PRO";
	public static final String CAM_PFS_SSO_NUM = "CAM_PFS_SSO_NUM";
	public static final String CAM_PFS_SSO_DIG = "CAM_PFS_SSO_DIG";
	public static final String CAM_PFS_NOM = "CAM_PFS_NOM";
	public static final String CAM_PFS_APE_1 = "CAM_PFS_APE_1";
	public static final String CAM_PFS_APE_2 = "CAM_PFS_APE_2";
	public static final String CAM_PFS_FEC_NAC = "CAM_PFS_FEC_NAC";
	public static final String CAM_PFS_SEX = "CAM_PFS_SEX";
	public static final String CAM_PFS_NIV_ACA = "CAM_PFS_NIV_ACA";
	public static final String CAM_PFS_NAC = "CAM_PFS_NAC";
	public static final String CAM_PFS_PAI_RES = "CAM_PFS_PAI_RES";
	public static final String CAM_PFS_TIP_VIA_RES = "CAM_PFS_TIP_VIA_RES";
	public static final String CAM_PFS_NOM_VIA_RES = "CAM_PFS_NOM_VIA_RES";
	public static final String CAM_PFS_NUM_VIA_RES = "CAM_PFS_NUM_VIA_RES";
	public static final String CAM_PFS_BIS_DUP_RES = "CAM_PFS_BIS_DUP_RES";
	public static final String CAM_PFS_ESC_RES = "CAM_PFS_ESC_RES";
	public static final String CAM_PFS_PIS_RES = "CAM_PFS_PIS_RES";
	public static final String CAM_PFS_LET_NUM_PUE_RES = "CAM_PFS_LET_NUM_PUE_RES";
	public static final String CAM_PFS_MUN_RES = "CAM_PFS_MUN_RES";
	public static final String CAM_PFS_CPS_RES = "CAM_PFS_CPS_RES";
	public static final String CAM_PFS_DOM_RES_EXT_1 = "CAM_PFS_DOM_RES_EXT_1";
	public static final String CAM_PFS_DOM_RES_EXT_2 = "CAM_PFS_DOM_RES_EXT_2";
	public static final String CAM_PFS_CPS_RES_EXT = "CAM_PFS_CPS_RES_EXT";
	public static final String CAM_PFS_PAI_NOT = "CAM_PFS_PAI_NOT";
	public static final String CAM_PFS_TIP_VIA_NOT = "CAM_PFS_TIP_VIA_NOT";
	public static final String CAM_PFS_NOM_VIA_NOT = "CAM_PFS_NOM_VIA_NOT";
	public static final String CAM_PFS_NUM_VIA_NOT = "CAM_PFS_NUM_VIA_NOT";
	public static final String CAM_PFS_BIS_DUP_NOT = "CAM_PFS_BIS_DUP_NOT";
	public static final String CAM_PFS_ESC_NOT = "CAM_PFS_ESC_NOT";
	public static final String CAM_PFS_PIS_NOT = "CAM_PFS_PIS_NOT";
	public static final String CAM_PFS_LET_NUM_PUE_NOT = "CAM_PFS_LET_NUM_PUE_NOT";
	public static final String CAM_PFS_MUN_NOT = "CAM_PFS_MUN_NOT";
	public static final String CAM_PFS_CPS_NOT = "CAM_PFS_CPS_NOT";
	public static final String CAM_PFS_DOM_NOT_EXT_1 = "CAM_PFS_DOM_NOT_EXT_1";
	public static final String CAM_PFS_DOM_NOT_EXT_2 = "CAM_PFS_DOM_NOT_EXT_2";
	public static final String CAM_PFS_CPS_NOT_EXT = "CAM_PFS_CPS_NOT_EXT";
	public static final String CAM_PFS_TLF_CON_1 = "CAM_PFS_TLF_CON_1";
	public static final String CAM_PFS_TLF_CON_2 = "CAM_PFS_TLF_CON_2";
	public static final String CAM_PFS_TLF_CON_3 = "CAM_PFS_TLF_CON_3";
	public static final String CAM_PFS_TLF_CON_4 = "CAM_PFS_TLF_CON_4";
	public static final String CAM_PFS_GRA_MIN = "CAM_PFS_GRA_MIN";
	public static final String CAM_PFS_FEC_FIN_DIS = "CAM_PFS_FEC_FIN_DIS";
	public static final String CAM_PFS_COR_ELE = "CAM_PFS_COR_ELE";
	public static final String CAM_PFS_CON_POL = "CAM_PFS_CON_POL";
	public static final String CAM_PFS_CON_TGS = "CAM_PFS_CON_TGS";
	public static final String CAM_PFS_UBI_HIS_DEM = "CAM_PFS_UBI_HIS_DEM";
	public static final String CAM_PFS_TIP_AUT_ADM = "CAM_PFS_TIP_AUT_ADM";
	public static final String CAM_PFS_FEC_CAD_AUT_ADM = "CAM_PFS_FEC_CAD_AUT_ADM";
	public static final String CAM_PFS_SEC_AUT_ADM = "CAM_PFS_SEC_AUT_ADM";
	public static final String CAM_PFS_AUT_AMB_TER_PRO = "CAM_PFS_AUT_AMB_TER_PRO";
	public static final String CAM_PFS_AUT_AMB_TER_MUN = "CAM_PFS_AUT_AMB_TER_MUN";
	public static final String CAM_PFS_AUT_AMB_TER_ISL = "CAM_PFS_AUT_AMB_TER_ISL";
	public static final String CAM_PFS_AUT_AMB_TER_COM = "CAM_PFS_AUT_AMB_TER_COM";
	public static final String CAM_PFS_FEC_SOL_REN_AUT_ADM = "CAM_PFS_FEC_SOL_REN_AUT_ADM";
	public static final String CAM_PFS_CA_AUT_ADM = "CAM_PFS_CA_AUT_ADM";
	public static final String CAM_PFS_IND_CONF = "CAM_PFS_IND_CONF";
	public static final String CAM_PFS_FEC_IND_CONF = "CAM_PFS_FEC_IND_CONF";
	/**
	 * One of the few keys here that does not start with "CAM_"; "AGR_PFS_COL_PRO" is not a key of
	 * the level map in IndicadoresNivelPersonaFisica.
	 */
	public static final String AGR_PFS_COL_PRO = "AGR_PFS_COL_PRO";
	public static final String CAM_PFS_COD_COL_PRO = "CAM_PFS_COD_COL_PRO";
	public static final String CAM_PFS_FEC_INI_COL_PRO = "CAM_PFS_FEC_INI_COL_PRO";
	public static final String CAM_PFS_FEC_REAL_COL_PRO = "CAM_PFS_FEC_REAL_COL_PRO";
	public static final String CAM_PFS_AP_CORREOS = "CAM_PFS_AP_CORREOS";
	public static final String CAM_PFS_CP_APD_NOT = "CAM_PFS_CP_APD_NOT";
	public static final String CAM_PFS_MUN_APD_NOT = "CAM_PFS_MUN_APD_NOT";
	public static final String CAM_PFS_IND_BLOQ_AGR = "CAM_PFS_IND_BLOQ_AGR";
	public static final String CAM_PFS_COD = "CAM_PFS_COD";
	/**
	 * Same string as the "IND_NIV_01" key that IndicadoresNivelPersonaFisica maps to level "01",
	 * and different from C_IND_NIV_01, which carries the "COL_PERC_" prefix.
	 */
	public static final String IND_NIV_01 = "IND_NIV_01";
	public static final String CAM_PFS_REG_DAT_INT = "CAM_PFS_REG_DAT_INT";
	public static final String CAM_PFS_NUM_ULT_AGR = "CAM_PFS_NUM_ULT_AGR";
	public static final String CAM_PFS_FEC_IND_MIN = "CAM_PFS_FEC_IND_MIN";
	public static final String CAM_PFS_CLA_ACC_DAT_INT = "CAM_PFS_CLA_ACC_DAT_INT";
	public static final String CAM_PFS_FEC_DES = "CAM_PFS_FEC_DES";
	public static final String CAM_PFS_COD_MOD = "CAM_PFS_COD_MOD";
	public static final String CAM_PFS_NUM_AFI_OTR_MUT = "CAM_PFS_NUM_AFI_OTR_MUT";
	public static final String CAM_PFS_CAF = "CAM_PFS_CAF";
	public static final String CAM_PFS_LOC_RES = "CAM_PFS_LOC_RES";
	public static final String CAM_PFS_ENT_SNG_RES = "CAM_PFS_ENT_SNG_RES";
	public static final String CAM_PFS_LOC_NOT = "CAM_PFS_LOC_NOT";
	public static final String CAM_PFS_FEC_CAD_DOM_NOT = "CAM_PFS_FEC_CAD_DOM_NOT";
	public static final String CAM_PFS_FEC_ACT_DOM_NOT = "CAM_PFS_FEC_ACT_DOM_NOT";
	/**
	 * Declared in the order 1, 2, 4, 3; only the values matter, so the order has no effect.
	 */
	public static final String CAM_PFS_IND_MEN_TLF_1 = "CAM_PFS_IND_MEN_TLF_1";
	public static final String CAM_PFS_IND_MEN_TLF_2 = "CAM_PFS_IND_MEN_TLF_2";
	public static final String CAM_PFS_IND_MEN_TLF_4 = "CAM_PFS_IND_MEN_TLF_4";
	public static final String CAM_PFS_IND_MEN_TLF_3 = "CAM_PFS_IND_MEN_TLF_3";
	public static final String CAM_PFS_IDI_COM = "CAM_PFS_IDI_COM";
	public static final String CAM_PFS_COM_BRA = "CAM_PFS_COM_BRA";
	public static final String CAM_PFS_NUM_AUT_ADM = "CAM_PFS_NUM_AUT_ADM";
	public static final String CAM_PFS_OCU_AUT_ADM = "CAM_PFS_OCU_AUT_ADM";
	public static final String CAM_PFS_FEC_PRE_REN_AUT_ADM = "CAM_PFS_FEC_PRE_REN_AUT_ADM";
	public static final String CAM_PFS_EST_CIV = "CAM_PFS_EST_CIV";
	public static final String CAM_PFS_IND_AVI_DEM_DIS_IMP = "CAM_PFS_IND_AVI_DEM_DIS_IMP";
	public static final String CAM_PFS_ENT_SNG_NOT = "CAM_PFS_ENT_SNG_NOT";
	public static final String CAM_PFS_FEC_ULT_MOD = "CAM_PFS_FEC_ULT_MOD";
	public static final String CAM_PFS_IND_EXI_DEM = "CAM_PFS_IND_EXI_DEM";
	public static final String CAM_PFS_DAT_VAL_COR_ELE = "CAM_PFS_DAT_VAL_COR_ELE";
	public static final String CAM_PFS_SMS = "CAM_PFS_SMS";
	public static final String CAM_PFS_DAT_VAL_SMS = "CAM_PFS_DAT_VAL_SMS";
	public static final String CAM_PFS_MIT_COM_PRF = "CAM_PFS_MIT_COM_PRF";
	public static final String CAM_PFS_UAG_ACT_CONF = "CAM_PFS_UAG_ACT_CONF";
	public static final String CAM_PFS_FORM_ACRED_COL_PRO = "CAM_PFS_FORM_ACRED_COL_PRO";
	public static final String CAM_PFS_DEM_PROP = "CAM_PFS_DEM_PROP";
	public static final String CAM_PFS_IDE_UNI_CON = "CAM_PFS_IDE_UNI_CON";
	/**
	 * Starts with "CAM_CCAA_PFS_" rather than "CAM_PFS_", so a prefix match on "CAM_PFS_" misses
	 * it, as it also misses CAM_ATENCIO_DIVERSITAT, the CAM_DEM_ and CAM_SEG_ keys, and AUD_FEC.
	 */
	public static final String CAM_CCAA_PFS_IND_CONF = "CAM_CCAA_PFS_IND_CONF";
	public static final String CAM_PFS_COR_ELE_NO_INF = "CAM_PFS_COR_ELE_NO_INF";
	/**
	 * The RG_ keys mostly pair a FEC_ key with a MOT_ key that has the same suffix, e.g.
	 * CAM_PFS_RG_FEC_APR with CAM_PFS_RG_MOT_APR; CAM_PFS_RG_FEC_SOL has no MOT_ partner.
	 */
	public static final String CAM_PFS_RG_FEC_SOL = "CAM_PFS_RG_FEC_SOL";
	public static final String CAM_PFS_RG_FEC_APR = "CAM_PFS_RG_FEC_APR";
	public static final String CAM_PFS_RG_MOT_APR = "CAM_PFS_RG_MOT_APR";
	public static final String CAM_PFS_RG_FEC_FIN = "CAM_PFS_RG_FEC_FIN";
	public static final String CAM_PFS_RG_MOT_FIN = "CAM_PFS_RG_MOT_FIN";
	public static final String CAM_PFS_RG_FEC_DEN = "CAM_PFS_RG_FEC_DEN";
	public static final String CAM_PFS_RG_MOT_DEN = "CAM_PFS_RG_MOT_DEN";
	public static final String CAM_PFS_RG_FEC_DES = "CAM_PFS_RG_FEC_DES";
	public static final String CAM_PFS_RG_MOT_DES = "CAM_PFS_RG_MOT_DES";
	public static final String CAM_PFS_RG_FEC_POS_RES = "CAM_PFS_RG_FEC_POS_RES";
	public static final String CAM_PFS_RG_POS_RES = "CAM_PFS_RG_POS_RES";
	public static final String CAM_PFS_RG_FEC_RES = "CAM_PFS_RG_FEC_RES";
	public static final String CAM_PFS_RG_RES = "CAM_PFS_RG_RES";
	public static final String CAM_PFS_RG_TIP_NO_SOC = "CAM_PFS_RG_TIP_NO_SOC";
	public static final String CAM_ATENCIO_DIVERSITAT = "CAM_ATENCIO_DIVERSITAT";
	public static final String CAM_PFS_NOM_SEN = "CAM_PFS_NOM_SEN";
	public static final String CAM_PFS_SEX_SEN = "CAM_PFS_SEX_SEN";
	public static final String CAM_PFS_NOM_VIS = "CAM_PFS_NOM_VIS";
	/**
	 * None of the HIS_ keys, nor the HCT_ keys below, appear in the level map of
	 * IndicadoresNivelPersonaFisica.
	 */
	public static final String CAM_PFS_HIS_COL_PRO_IND = "CAM_PFS_HIS_COL_PRO_IND";
	public static final String CAM_PFS_HIS_COL_PRO_FEC_INI = "CAM_PFS_HIS_COL_PRO_FEC_INI";
	public static final String CAM_PFS_HIS_COL_PRO_FEC_REAL = "CAM_PFS_HIS_COL_PRO_FEC_REAL";
	public static final String CAM_PFS_HIS_COL_PRO_IND_ACT = "CAM_PFS_HIS_COL_PRO_IND_ACT";
	public static final String CAM_PFS_HIS_FOR_ACR = "CAM_PFS_HIS_FOR_ACR";
	public static final String CAM_PFS_HIS_COL_PRO_UAG = "CAM_PFS_HIS_COL_PRO_UAG";
	public static final String CAM_PFS_HIS_COL_FEC_REG_SPE = "CAM_PFS_HIS_COL_FEC_REG_SPE";
	public static final String CAM_PFS_HIS_COL_NUM_REG_SPE = "CAM_PFS_HIS_COL_NUM_REG_SPE";
	/**
	 * Declared among the CAM_ keys, but it holds the same "AUD_FEC" string as C_AUD_FEC, the
	 * audit-date key that rellenarAuditoria writes.
	 */
	public static final String AUD_FEC = "AUD_FEC";
	public static final String CAM_PFS_HIS_COL_ORD_ID = "CAM_PFS_HIS_COL_ORD_ID";
	public static final String CAM_DEM_COD_SIT_ACT = "CAM_DEM_COD_SIT_ACT";
	public static final String CAM_DEM_FEC_INS = "CAM_DEM_FEC_INS";
	public static final String CAM_DEM_ID_ENT_GES_IA = "CAM_DEM_ID_ENT_GES_IA";
	public static final String CAM_DEM_TCP_ID_TUT = "CAM_DEM_TCP_ID_TUT";
	public static final String CAM_DEM_TCP_DAT_INI = "CAM_DEM_TCP_DAT_INI";
	public static final String CAM_SEG_ETG_ID = "CAM_SEG_ETG_ID";
	public static final String CAM_SEG_USR_ID = "CAM_SEG_USR_ID";
	public static final String CAM_SEG_USR_TIP_DOC = "CAM_SEG_USR_TIP_DOC";
	public static final String CAM_SEG_NUM_DOC = "CAM_SEG_NUM_DOC";
	public static final String CAM_SEG_LET_DOC = "CAM_SEG_LET_DOC";
	public static final String CAM_SEG_USR_NOM = "CAM_SEG_USR_NOM";
	public static final String CAM_SEG_USR_APE_1 = "CAM_SEG_USR_APE_1";
	public static final String CAM_SEG_USR_APE_2 = "CAM_SEG_USR_APE_2";
	public static final String CAM_SEG_ETG_COD = "CAM_SEG_ETG_COD";
	public static final String CAM_SEG_ETG_TLF_COD_1 = "CAM_SEG_ETG_TLF_COD_1";
	public static final String CAM_PFS_HCT_COL_PRO = "CAM_PFS_HCT_COL_PRO";
	public static final String CAM_PFS_HCT_USR_ID = "CAM_PFS_HCT_USR_ID";
	public static final String CAM_PFS_HCT_NOM_APE_TUT = "CAM_PFS_HCT_NOM_APE_TUT";
	public static final String CAM_PFS_HCT_DAT_INI = "CAM_PFS_HCT_DAT_INI";
	public static final String CAM_PFS_HCT_DAT_FI = "CAM_PFS_HCT_DAT_FI";
	public static final String CAM_PFS_HCT_ETG_ID = "CAM_PFS_HCT_ETG_ID";
	public static final String CAM_PFS_HCT_ETG_NOM = "CAM_PFS_HCT_ETG_NOM";
	public static final String CAM_PFS_HCT_USR_ID_INI = "CAM_PFS_HCT_USR_ID_INI";
	public static final String CAM_PFS_HCT_USR_ID_FI = "CAM_PFS_HCT_USR_ID_FI";
	/**
	 * Status strings whose values equal their names; both differ from the plain "NO_EXISTE" that
	 * UtilidadesDatos.getInfoPfsInexistente adds when it is given no error text.
	 */
	public static final String EXISTE_PFS = "EXISTE_PFS";
	public static final String NO_SE_PUEDE_INSERTAR_NULL = "NO_SE_PUEDE_INSERTAR_NULL";
	public static final String NO_EXISTE_PFS = "NO_EXISTE_PFS";

}
