/*
 * Holds the shared groundwork for data access to natural-person records, and this class is meant
 * to be used as a base or helper by data-access code. Class loading fills static tables. These map
 * database column names to internal field keys for the main record, the special-condition history,
 * the tutor view and the tutor history, and they map error codes to messages. Instance methods
 * hand out connections from UtilidadesDatos, swap placeholder values in and out of a data map,
 * build a short identifier text for logs, and turn SQL, date and general exceptions into
 * DatosException. The tratar methods only build and return the exception, so callers must throw it
 * themselves.
 */
package net.zenremex.personaFisica.local;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.FechaException;
import net.zenremex.personaFisica.util.CtesPersonaFisica;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.util.datos.UtilesConsultas;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PersonaFisica implements CtesPersonaFisica
{
    /**
     * Raw map from column name to internal field key for the main person record; filled once by
     * rellenaCamView2CamId during class loading.
     */
    protected static HashMap correspondenciaCam;
    /**
     * Raw map from error code (as a String) to the message or constant used by convierteErrorSQL;
     * every tratarSQLException overload passes this same table.
     */
    protected static HashMap correspondenciaErrores;
    protected static Map<String, String> correspondenciaCamHistCondEspe;
    protected static Map<String, String> correspondenciaCamTutorColPro;
    public static Map<String, String> correspondenciaCamHistTutorColPro;
    
    /**
     * Per-instance logger named after the runtime class, so a subclass logs under its own name;
     * only the bControlat overload of tratarSQLException writes to it.
     */
    Logger myLog = Logger.getLogger(this.getClass());
    /**
     * Static initializers run in text order, so the four column maps and the error table exist
     * before any instance or static method can read them.
     */
    static 
    {
        rellenaCamView2CamId();
        rellenaErrores();
    }
    
    /**
     * Set of the internal field keys grouped here as one block of person data, built once when the
     * class loads. It is public and has no unmodifiable wrapper, so any code that adds or removes
     * entries changes the set for every caller.
     */
    public static final HashSet datosSispe = new HashSet();
    static
    {
        datosSispe.add(CAM_PFS_TIP_DOC);
        datosSispe.add(CAM_PFS_NUM_DOC);
        datosSispe.add(CAM_PFS_LET_DOC);
        datosSispe.add(CAM_PFS_SSO_PRO);
        datosSispe.add(CAM_PFS_SSO_NUM);
        datosSispe.add(CAM_PFS_SSO_DIG);
        
        datosSispe.add(CAM_PFS_NOM);
        datosSispe.add(CAM_PFS_APE_1);
        datosSispe.add(CAM_PFS_APE_2);
        datosSispe.add(CAM_PFS_FEC_NAC);
        datosSispe.add(CAM_PFS_SEX);
        datosSispe.add(CAM_PFS_NIV_ACA);
        datosSispe.add(CAM_PFS_NAC);
        
        datosSispe.add(CAM_PFS_PAI_RES);
        datosSispe.add(CAM_PFS_TIP_VIA_RES);
        datosSispe.add(CAM_PFS_NOM_VIA_RES);
        datosSispe.add(CAM_PFS_NUM_VIA_RES);
        datosSispe.add(CAM_PFS_BIS_DUP_RES);
        datosSispe.add(CAM_PFS_ESC_RES);
        datosSispe.add(CAM_PFS_PIS_RES);
        datosSispe.add(CAM_PFS_LET_NUM_PUE_RES);
        datosSispe.add(CAM_PFS_MUN_RES);
        datosSispe.add(CAM_PFS_CPS_RES);
        datosSispe.add(CAM_PFS_DOM_RES_EXT_1);
        datosSispe.add(CAM_PFS_DOM_RES_EXT_2);
        datosSispe.add(CAM_PFS_CPS_RES_EXT);
        
        datosSispe.add(CAM_PFS_PAI_NOT);
        datosSispe.add(CAM_PFS_TIP_VIA_NOT);
        datosSispe.add(CAM_PFS_NOM_VIA_NOT);
        datosSispe.add(CAM_PFS_NUM_VIA_NOT);
        datosSispe.add(CAM_PFS_BIS_DUP_NOT);
        datosSispe.add(CAM_PFS_ESC_NOT);
        datosSispe.add(CAM_PFS_PIS_NOT);
        datosSispe.add(CAM_PFS_LET_NUM_PUE_NOT);
        datosSispe.add(CAM_PFS_MUN_NOT);
        datosSispe.add(CAM_PFS_CPS_NOT);
        datosSispe.add(CAM_PFS_DOM_NOT_EXT_1);
        datosSispe.add(CAM_PFS_DOM_NOT_EXT_2);
        datosSispe.add(CAM_PFS_CPS_NOT_EXT);
        
        datosSispe.add(CAM_PFS_TLF_CON_1);
        datosSispe.add(CAM_PFS_TLF_CON_2);
        datosSispe.add(CAM_PFS_TLF_CON_3);
        datosSispe.add(CAM_PFS_TLF_CON_4);
        
        datosSispe.add(CAM_PFS_GRA_MIN);
        datosSispe.add(CAM_PFS_FEC_FIN_DIS);
        datosSispe.add(CAM_PFS_COR_ELE);
        datosSispe.add(CAM_PFS_CON_POL);
        datosSispe.add(CAM_PFS_CON_TGS);
        datosSispe.add(CAM_PFS_UBI_HIS_DEM);
        
        datosSispe.add(CAM_PFS_TIP_AUT_ADM);
        datosSispe.add(CAM_PFS_FEC_CAD_AUT_ADM);
        datosSispe.add(CAM_PFS_SEC_AUT_ADM);
        datosSispe.add(CAM_PFS_AUT_AMB_TER_PRO);
        datosSispe.add(CAM_PFS_AUT_AMB_TER_MUN);
        datosSispe.add(CAM_PFS_AUT_AMB_TER_ISL);
        datosSispe.add(CAM_PFS_AUT_AMB_TER_COM);
        datosSispe.add(CAM_PFS_FEC_SOL_REN_AUT_ADM);
        datosSispe.add(CAM_PFS_CA_AUT_ADM);
        
        datosSispe.add(CAM_PFS_IND_CONF);
        datosSispe.add(CAM_PFS_FEC_IND_CONF);
        // This entry is an AGR_ constant rather than a CAM_ field key, so the set mixes a group
        // key in with single field keys.
        datosSispe.add(AGR_PFS_COL_PRO);
        datosSispe.add(CAM_PFS_COD_COL_PRO);
        datosSispe.add(CAM_PFS_FEC_INI_COL_PRO);
        datosSispe.add(CAM_PFS_FEC_REAL_COL_PRO);
        
        datosSispe.add(CAM_PFS_AP_CORREOS);
        datosSispe.add(CAM_PFS_CP_APD_NOT);
        datosSispe.add(CAM_PFS_MUN_APD_NOT);
        datosSispe.add(CAM_PFS_IND_BLOQ_AGR);
    }

    /**
     * Returns the transactional connection from the UtilidadesDatos singleton for the given user
     * session.
     */
    public Connection getConnectionTX(InterfaceSesionUsuario isu) throws DatosException
    { 
        try
        {
            return UtilidadesDatos.getInstancia().getConnectionTX(isu); 
        }
        catch (Exception e)
        { 
            // Any failure, checked or not, is turned into DatosException carrying only the
            // original message, so the cause and its stack trace are not kept.
            throw new DatosException(e.getMessage()); 
        }
    } 

    /**
     * Unlike getConnectionTX, this asks UtilidadesDatos for its JTA connection; the error handling
     * is the same.
     */
    public Connection getConnection(InterfaceSesionUsuario isu) throws DatosException
    {
        try
        {
            return UtilidadesDatos.getInstancia().getConnectionJTA(isu);
        }
        catch (Exception e)
        {
            throw new DatosException(e.getMessage());
        }
    } 

    /**
     * Builds all four column-to-field maps in one pass. Each key is a column name as it comes back
     * from a query, and each value is the internal field constant the rest of the code reads. A
     * key that is put twice keeps the last value given.
     */
    private static void rellenaCamView2CamId(){
        correspondenciaCam=new HashMap();
        
        // PER_COD maps to CAM_PFS_COD here and in the other three maps, so rows read through any
        // of them share the same identifier key.
        correspondenciaCam.put("PER_COD",CAM_PFS_COD); 	
        correspondenciaCam.put("PER_TIP_DOC",CAM_PFS_TIP_DOC);
        correspondenciaCam.put("PER_NUM_DOC",CAM_PFS_NUM_DOC);
        correspondenciaCam.put("PER_LET_DOC",CAM_PFS_LET_DOC);
        correspondenciaCam.put("PAI_COD",CAM_PFS_NAC);
        correspondenciaCam.put("PER_NOM",CAM_PFS_NOM);
        correspondenciaCam.put("PER_APE_1",CAM_PFS_APE_1);
        correspondenciaCam.put("PER_FEC_NAC",CAM_PFS_FEC_NAC);
        correspondenciaCam.put("SEX_COD",CAM_PFS_SEX);
        correspondenciaCam.put("PER_APE_2",CAM_PFS_APE_2);
        correspondenciaCam.put("IND_NIV_01",IND_NIV_01);
        correspondenciaCam.put("PAI_RES_COD",CAM_PFS_PAI_RES);
        correspondenciaCam.put("PER_SSO_PRO",CAM_PFS_SSO_PRO);
        correspondenciaCam.put("PER_SSO_NUM",CAM_PFS_SSO_NUM);
        correspondenciaCam.put("PER_SSO_DIG",CAM_PFS_SSO_DIG);
        correspondenciaCam.put("NIV_ACA_COD",CAM_PFS_NIV_ACA);
        correspondenciaCam.put("VIA_RES_COD",CAM_PFS_TIP_VIA_RES);
        correspondenciaCam.put("PER_NOM_VIA_RES",CAM_PFS_NOM_VIA_RES);
        correspondenciaCam.put("PER_NUM_VIA_RES",CAM_PFS_NUM_VIA_RES);
        correspondenciaCam.put("BIS_DUP_RES_COD",CAM_PFS_BIS_DUP_RES);
        correspondenciaCam.put("PER_ESC_RES",CAM_PFS_ESC_RES);
        correspondenciaCam.put("PER_PIS_RES",CAM_PFS_PIS_RES);
        correspondenciaCam.put("PER_LET_NUM_PUE_RES",CAM_PFS_LET_NUM_PUE_RES);
        correspondenciaCam.put("MUN_RES_COD",CAM_PFS_MUN_RES);
        correspondenciaCam.put("CPS_RES_COD",CAM_PFS_CPS_RES);
        correspondenciaCam.put("DOM_RES_EXT_1",CAM_PFS_DOM_RES_EXT_1);
        correspondenciaCam.put("DOM_RES_EXT_2",CAM_PFS_DOM_RES_EXT_2);
        correspondenciaCam.put("CPS_RES_EXT_COD",CAM_PFS_CPS_RES_EXT);
        correspondenciaCam.put("PAI_NOT_COD",CAM_PFS_PAI_NOT);
        correspondenciaCam.put("VIA_NOT_COD",CAM_PFS_TIP_VIA_NOT);
        correspondenciaCam.put("PER_NOM_VIA_NOT",CAM_PFS_NOM_VIA_NOT);
        correspondenciaCam.put("PER_NUM_VIA_NOT",CAM_PFS_NUM_VIA_NOT);
        correspondenciaCam.put("BIS_DUP_NOT",CAM_PFS_BIS_DUP_NOT);
        correspondenciaCam.put("PER_ESC_NOT",CAM_PFS_ESC_NOT);
        correspondenciaCam.put("PER_PIS_NOT",CAM_PFS_PIS_NOT);
        correspondenciaCam.put("PER_LET_NUM_PUE_NOT",CAM_PFS_LET_NUM_PUE_NOT);
        correspondenciaCam.put("MUN_NOT_COD",CAM_PFS_MUN_NOT);
        correspondenciaCam.put("CPS_NOT_COD",CAM_PFS_CPS_NOT);
        correspondenciaCam.put("PER_APD_NOT",CAM_PFS_AP_CORREOS);
        correspondenciaCam.put("PER_APD_CP_NOT",CAM_PFS_CP_APD_NOT);
        correspondenciaCam.put("PER_APD_MUN_NOT",CAM_PFS_MUN_APD_NOT);
        correspondenciaCam.put("DOM_NOT_EXT_1",CAM_PFS_DOM_NOT_EXT_1);
        correspondenciaCam.put("DOM_NOT_EXT_2",CAM_PFS_DOM_NOT_EXT_2);
        correspondenciaCam.put("CPS_NOT_EXT_COD",CAM_PFS_CPS_NOT_EXT);
        correspondenciaCam.put("PER_TLF_CON",CAM_PFS_TLF_CON_1);
        correspondenciaCam.put("PER_COR_ELE",CAM_PFS_COR_ELE);
        correspondenciaCam.put("PER_CON_POL",CAM_PFS_CON_POL);
        correspondenciaCam.put("PER_CON_TGS",CAM_PFS_CON_TGS);
        correspondenciaCam.put("PER_CON_UBI_HIS",CAM_PFS_UBI_HIS_DEM);
        correspondenciaCam.put("PER_REG_INT",CAM_PFS_REG_DAT_INT);
        correspondenciaCam.put("PER_NUM_ULT_AGR",CAM_PFS_NUM_ULT_AGR);
        correspondenciaCam.put("PER_FEC_MIN_IND",CAM_PFS_FEC_IND_MIN);
        correspondenciaCam.put("PER_GRA_MIN",CAM_PFS_GRA_MIN);
        correspondenciaCam.put("PER_DIS_FEC_FIN",CAM_PFS_FEC_FIN_DIS);
        correspondenciaCam.put("PER_CLA_ACC_INT",CAM_PFS_CLA_ACC_DAT_INT);
        correspondenciaCam.put("PER_FEC_DES",CAM_PFS_FEC_DES);                  
        correspondenciaCam.put("CCAA_MOD_ID",CAM_PFS_COD_MOD);
        correspondenciaCam.put("CCAA_PER_NUM_AFI",CAM_PFS_NUM_AFI_OTR_MUT);
        correspondenciaCam.put("CCAA_PER_CAF",CAM_PFS_CAF);
        correspondenciaCam.put("CCAA_PER_LOC_RES_COD",CAM_PFS_LOC_RES);
        correspondenciaCam.put("CCAA_PER_ENT_RES_COD",CAM_PFS_ENT_SNG_RES);
        correspondenciaCam.put("CCAA_PER_LOC_NOT_COD",CAM_PFS_LOC_NOT);
        correspondenciaCam.put("CCAA_PER_FEC_CAD_DOM_NOT",CAM_PFS_FEC_CAD_DOM_NOT);
        correspondenciaCam.put("CCAA_PER_FEC_ACT_DOM_NOT",CAM_PFS_FEC_ACT_DOM_NOT);
        correspondenciaCam.put("CCAA_PER_MEN_TLF1",CAM_PFS_IND_MEN_TLF_1);
        correspondenciaCam.put("PER_TLF_CON_2",CAM_PFS_TLF_CON_2);
        correspondenciaCam.put("CCAA_PER_MEN_TLF2",CAM_PFS_IND_MEN_TLF_2);
        correspondenciaCam.put("PER_TLF_CON_3",CAM_PFS_TLF_CON_3);
        correspondenciaCam.put("PER_TLF_CON_4",CAM_PFS_TLF_CON_4);
        correspondenciaCam.put("CCAA_PER_MEN_TLF4",CAM_PFS_IND_MEN_TLF_4);
        correspondenciaCam.put("CCAA_PER_MEN_TLF3",CAM_PFS_IND_MEN_TLF_3);
        correspondenciaCam.put("CCAA_PER_IDI_COM",CAM_PFS_IDI_COM);
        correspondenciaCam.put("CCAA_BRA_COM",CAM_PFS_COM_BRA);
        correspondenciaCam.put("PER_AUT_ADM_COD",CAM_PFS_TIP_AUT_ADM);
        correspondenciaCam.put("CCAA_PER_AUT_ADM_NUM",CAM_PFS_NUM_AUT_ADM);
        correspondenciaCam.put("PER_AUT_ADM_FEC_FIN",CAM_PFS_FEC_CAD_AUT_ADM);
        correspondenciaCam.put("PER_AUT_ADM_SEC",CAM_PFS_SEC_AUT_ADM);
        correspondenciaCam.put("PER_AUT_ADM_OCU",CAM_PFS_OCU_AUT_ADM);
        correspondenciaCam.put("PER_AUT_ADM_AMB_MUN",CAM_PFS_AUT_AMB_TER_MUN);
        correspondenciaCam.put("PER_AUT_ADM_AMB_PRV",CAM_PFS_AUT_AMB_TER_PRO);
        correspondenciaCam.put("PER_AUT_ADM_AMB_ISL",CAM_PFS_AUT_AMB_TER_ISL);
        correspondenciaCam.put("PER_AUT_ADM_AMB_ENT",CAM_PFS_AUT_AMB_TER_COM);
        correspondenciaCam.put("CCAA_PER_AUT_ADM_FEC_PRE_REN",CAM_PFS_FEC_PRE_REN_AUT_ADM);
        correspondenciaCam.put("PER_AUT_ADM_FEC_SOL_REN",CAM_PFS_FEC_SOL_REN_AUT_ADM);
        correspondenciaCam.put("PER_AUT_ADM_AMB_CMA",CAM_PFS_CA_AUT_ADM);
        correspondenciaCam.put("CCAA_PER_EST_CIV",CAM_PFS_EST_CIV);
        correspondenciaCam.put("CCAA_PER_AVI_DIS_IND",CAM_PFS_IND_AVI_DEM_DIS_IMP);
        correspondenciaCam.put("CCAA_PER_ENT_NOT_COD",CAM_PFS_ENT_SNG_NOT);
        
        correspondenciaCam.put("FECHA_ULTIMA_MODI", CAM_PFS_FEC_ULT_MOD);  
        correspondenciaCam.put("IND_EXI_DEM", CAM_PFS_IND_EXI_DEM);
        // The three audit columns map to themselves, so their values keep the raw column name as
        // the field key.
        correspondenciaCam.put("AUD_FEC","AUD_FEC");
        correspondenciaCam.put("AUD_CMA_ORI","AUD_CMA_ORI");
        correspondenciaCam.put("AUD_USR_ID","AUD_USR_ID");
        correspondenciaCam.put("PER_APD_NOT",CAM_PFS_AP_CORREOS);
        correspondenciaCam.put("PER_APD_CP_NOT",CAM_PFS_CP_APD_NOT);
        correspondenciaCam.put("PER_APD_MUN_NOT",CAM_PFS_MUN_APD_NOT);
        correspondenciaCam.put("CCAA_PER_AUT_ADM_FEC_PRE_REN",CAM_PFS_FEC_PRE_REN_AUT_ADM);
        correspondenciaCam.put("PER_AUT_ADM_FEC_SOL_REN",CAM_PFS_FEC_SOL_REN_AUT_ADM);
        correspondenciaCam.put("PER_AUT_ADM_AMB_CMA",CAM_PFS_CA_AUT_ADM);
        correspondenciaCam.put("CCAA_PER_DAT_VAL_COR_ELE",CAM_PFS_DAT_VAL_COR_ELE);
        correspondenciaCam.put("CCAA_PER_SMS",CAM_PFS_SMS);
        correspondenciaCam.put("CCAA_PER_DAT_VAL_SMS",CAM_PFS_DAT_VAL_SMS);
        correspondenciaCam.put("CCAA_PER_MIT_COM_PRE",CAM_PFS_MIT_COM_PRF);
        correspondenciaCam.put("PER_IND_CON",CAM_PFS_IND_CONF);
        correspondenciaCam.put("PER_FEC_INI_CON",CAM_PFS_FEC_IND_CONF);
        correspondenciaCam.put("CCAA_UAG_ACT_CON",CAM_PFS_UAG_ACT_CONF);
        correspondenciaCam.put("PER_COL_CON_ESP",CAM_PFS_COD_COL_PRO);
        correspondenciaCam.put("PER_FEC_INI_CON_ESP",CAM_PFS_FEC_INI_COL_PRO);
        correspondenciaCam.put("PER_FEC_REA_CON_ESP",CAM_PFS_FEC_REAL_COL_PRO);
        correspondenciaCam.put("CCAA_PER_FOR_ACR_CON_ESP",CAM_PFS_FORM_ACRED_COL_PRO);
        correspondenciaCam.put("CCAA_PER_DEM_PRO",CAM_PFS_DEM_PROP);
        correspondenciaCam.put("CCAA_PER_IDE_UNI_CON",CAM_PFS_IDE_UNI_CON);
        correspondenciaCam.put("CCAA_PER_IND_CON",CAM_CCAA_PFS_IND_CONF);
        correspondenciaCam.put("PER_IND_BLO_AGR",CAM_PFS_IND_BLOQ_AGR);
        correspondenciaCam.put("PER_COR_ELE_NO_INF",CAM_PFS_COR_ELE_NO_INF);
        
        correspondenciaCam.put("CCAA_PER_RG_FEC_SOL",CAM_PFS_RG_FEC_SOL);																						
        correspondenciaCam.put("CCAA_PER_RG_FEC_APR",CAM_PFS_RG_FEC_APR);                       
        correspondenciaCam.put("CCAA_PER_RG_MOT_APR",CAM_PFS_RG_MOT_APR);                       
        correspondenciaCam.put("CCAA_PER_RG_FEC_FIN",CAM_PFS_RG_FEC_FIN);                       
        correspondenciaCam.put("CCAA_PER_RG_MOT_FIN",CAM_PFS_RG_MOT_FIN);                       
	    correspondenciaCam.put("CCAA_PER_RG_FEC_DEN",CAM_PFS_RG_FEC_DEN);              
	    correspondenciaCam.put("CCAA_PER_RG_MOT_DEN",CAM_PFS_RG_MOT_DEN);              
	    correspondenciaCam.put("CCAA_PER_RG_FEC_DES",CAM_PFS_RG_FEC_DES);              
	    correspondenciaCam.put("CCAA_PER_RG_MOT_DES",CAM_PFS_RG_MOT_DES);              
	    correspondenciaCam.put("CCAA_PER_RG_FEC_POS_RES",CAM_PFS_RG_FEC_POS_RES);   	
	    correspondenciaCam.put("CCAA_PER_RG_POS_RES",CAM_PFS_RG_POS_RES);            	
	    correspondenciaCam.put("CCAA_PER_RG_FEC_RES",CAM_PFS_RG_FEC_RES);           	
	    correspondenciaCam.put("CCAA_PER_RG_RES",CAM_PFS_RG_RES);                   	
	    correspondenciaCam.put("CCAA_PER_RG_TIP_NO_SOC",CAM_PFS_RG_TIP_NO_SOC);       
	    correspondenciaCam.put("CCAA_DIV_FUN",CAM_ATENCIO_DIVERSITAT);                
	    correspondenciaCam.put("CCAA_PER_NOM_SEN",CAM_PFS_NOM_SEN);                   
	    correspondenciaCam.put("CCAA_SEX_SEN_COD",CAM_PFS_SEX_SEN);                   
	    correspondenciaCam.put("CCAA_PER_NOM_VIS",CAM_PFS_NOM_VIS);
        
        // Column map for special-condition history rows. Several columns share names with the main
        // map but point to history-specific keys, so the same column is read into a different
        // field depending on which map is used.
        correspondenciaCamHistCondEspe = new HashMap();
        correspondenciaCamHistCondEspe.put("PER_COD",CAM_PFS_COD);        
        correspondenciaCamHistCondEspe.put("PER_COL_CON_ESP",CAM_PFS_HIS_COL_PRO_IND);
        correspondenciaCamHistCondEspe.put("PER_FEC_INI_CON_ESP",CAM_PFS_HIS_COL_PRO_FEC_INI);
        correspondenciaCamHistCondEspe.put("PER_FEC_REA_CON_ESP",CAM_PFS_HIS_COL_PRO_FEC_REAL);
        correspondenciaCamHistCondEspe.put("PER_IND_ACT",CAM_PFS_HIS_COL_PRO_IND_ACT);
        correspondenciaCamHistCondEspe.put("CCAA_PER_FOR_ACR_CON_ESP",CAM_PFS_HIS_FOR_ACR);
        correspondenciaCamHistCondEspe.put("PER_UAG_COD_MOD",CAM_PFS_HIS_COL_PRO_UAG);
        correspondenciaCamHistCondEspe.put("PFS_FEC_REG_SPE",CAM_PFS_HIS_COL_FEC_REG_SPE);
        correspondenciaCamHistCondEspe.put("PFS_NUM_REG_SPE",CAM_PFS_HIS_COL_NUM_REG_SPE);
        // Unlike the main map, AUD_FEC maps to the AUD_FEC constant here and not to the literal
        // column name.
        correspondenciaCamHistCondEspe.put("AUD_FEC",AUD_FEC);
        correspondenciaCamHistCondEspe.put("ORD_ID",CAM_PFS_HIS_COL_ORD_ID);
        // The audit user column is renamed to the literal key USR_ID.
        correspondenciaCamHistCondEspe.put("AUD_USR_ID","USR_ID");
        
        // Column map for the tutor view. It combines person identity columns with DEM_ and SEG_
        // keys, so a single row fills person data, registration data and data about the assigned
        // user in one map.
        correspondenciaCamTutorColPro = new HashMap();
        correspondenciaCamTutorColPro.put("PER_TIP_DOC",CAM_PFS_TIP_DOC);
        correspondenciaCamTutorColPro.put("PER_NUM_DOC",CAM_PFS_NUM_DOC);
        correspondenciaCamTutorColPro.put("PER_LET_DOC",CAM_PFS_LET_DOC);
        correspondenciaCamTutorColPro.put("PER_NOM",CAM_PFS_NOM); 
        correspondenciaCamTutorColPro.put("PER_APE_1",CAM_PFS_APE_1);
        correspondenciaCamTutorColPro.put("PER_APE_2",CAM_PFS_APE_2);
        correspondenciaCamTutorColPro.put("PER_COD",CAM_PFS_COD); 
        correspondenciaCamTutorColPro.put("SIT_ADM_COD",CAM_DEM_COD_SIT_ACT);
        correspondenciaCamTutorColPro.put("DEM_FEC_INS",CAM_DEM_FEC_INS);
        correspondenciaCamTutorColPro.put("CCAA_DEM_ETG_INS",CAM_DEM_ID_ENT_GES_IA);
        
        correspondenciaCamTutorColPro.put("PER_COL_CON_ESP",CAM_PFS_COD_COL_PRO);
        correspondenciaCamTutorColPro.put("CCAA_PER_IND_CON",CAM_CCAA_PFS_IND_CONF);
        
        
        correspondenciaCamTutorColPro.put("USR_ID_TUT",CAM_DEM_TCP_ID_TUT);
        correspondenciaCamTutorColPro.put("CET_DAT_INI",CAM_DEM_TCP_DAT_INI);
        correspondenciaCamTutorColPro.put("ETG_ID_SEG_CON_ESP",CAM_SEG_ETG_ID);
        correspondenciaCamTutorColPro.put("USR_ID_TUT_INI",CAM_SEG_USR_ID);
        correspondenciaCamTutorColPro.put("USR_TIP_DOC",CAM_SEG_USR_TIP_DOC);
        correspondenciaCamTutorColPro.put("USR_NUM_DOC",CAM_SEG_NUM_DOC);
        correspondenciaCamTutorColPro.put("USR_LET_DOC",CAM_SEG_LET_DOC);
        correspondenciaCamTutorColPro.put("USR_NOM",CAM_SEG_USR_NOM);
        correspondenciaCamTutorColPro.put("USR_APE_1",CAM_SEG_USR_APE_1);
        correspondenciaCamTutorColPro.put("USR_APE_2",CAM_SEG_USR_APE_2);
        correspondenciaCamTutorColPro.put("ETG_COD",CAM_SEG_ETG_COD);
        correspondenciaCamTutorColPro.put("ETG_TLF_COD_1",CAM_SEG_ETG_TLF_COD_1);
        
        correspondenciaCamTutorColPro.put("CCAA_PER_NOM_VIS",CAM_PFS_NOM_VIS);
        
        
        // Column map for tutor history rows; like the condition history map, it renames AUD_USR_ID
        // to USR_ID.
        correspondenciaCamHistTutorColPro = new HashMap();
        correspondenciaCamHistTutorColPro.put("PER_COD",CAM_PFS_COD);
        correspondenciaCamHistTutorColPro.put("PER_COL_CON_ESP",CAM_PFS_HCT_COL_PRO);
        correspondenciaCamHistTutorColPro.put("USR_ID_TUT",CAM_PFS_HCT_USR_ID);
        correspondenciaCamHistTutorColPro.put("HCT_NOM_APE_TUT",CAM_PFS_HCT_NOM_APE_TUT);
        correspondenciaCamHistTutorColPro.put("CET_DAT_INI",CAM_PFS_HCT_DAT_INI);
        correspondenciaCamHistTutorColPro.put("HCT_DAT_FI",CAM_PFS_HCT_DAT_FI); 
        correspondenciaCamHistTutorColPro.put("ETG_ID_TUT",CAM_PFS_HCT_ETG_ID);
        correspondenciaCamHistTutorColPro.put("HCT_ETG_TUT_NOM",CAM_PFS_HCT_ETG_NOM);
        correspondenciaCamHistTutorColPro.put("USR_ID_TUT_INI",CAM_PFS_HCT_USR_ID_INI);
        correspondenciaCamHistTutorColPro.put("USR_ID_TUT_FI",CAM_PFS_HCT_USR_ID_FI);          
        correspondenciaCamHistTutorColPro.put("AUD_FEC","AUD_FEC");
        correspondenciaCamHistTutorColPro.put("AUD_USR_ID","USR_ID");
    }
    /**
     * Keys are error codes written as text with no padding. A lookup therefore only matches if the
     * code is turned into exactly this text form.
     */
    private static void rellenaErrores(){
        correspondenciaErrores = new HashMap();
        correspondenciaErrores.put("1",EXISTE_PFS);
        correspondenciaErrores.put("1400",NO_SE_PUEDE_INSERTAR_NULL);
        // This entry holds a literal message, while the other three point to named constants.
        correspondenciaErrores.put("1401","VALOR ERRONEO_PFS");
        correspondenciaErrores.put("1403",NO_EXISTE_PFS);
        
    }
    
    /**
     * Overwrites eight fields in the caller's map with fixed placeholder values. Entries already
     * under these keys are replaced, and a null map throws NullPointerException straight away. The
     * key list must stay in step with obtenValoresSinDUMMY, which clears the same eight keys.
     */
    public void rellenaValoresDUMMY(HashMap datos)
    { 
    	datos.put(CAM_PFS_NOM,"XXXXXXXXXXXXXXX");
    	datos.put(CAM_PFS_APE_1,"XXXXXXXXXXXXXXXXXXXX");
    	datos.put(CAM_PFS_APE_2,"XXXXXXXXXXXXXXXXXXXX");
    	datos.put(CAM_PFS_CAF,"XXX");
    	// The placeholder date is a String in day-month-year form, not a date object, so any
    	// parsing depends on that text format.
    	datos.put(CAM_PFS_FEC_NAC,"01-01-1500");
    	datos.put(CAM_PFS_SEX,"X");
    	datos.put(CAM_PFS_PAI_RES,"XXX");
    	datos.put(CAM_PFS_IDI_COM,"X");
    	return;     
    }
    
    /**
     * Reverses rellenaValoresDUMMY by setting the same eight keys to null. It does not remove
     * them, so containsKey still returns true for each key afterwards.
     */
    public void obtenValoresSinDUMMY(HashMap datos)
    throws DatosException
    { 
        try
        {
            datos.put(CAM_PFS_NOM,null);
            datos.put(CAM_PFS_APE_1,null);
            datos.put(CAM_PFS_APE_2,null);
            datos.put(CAM_PFS_CAF,null);
            datos.put(CAM_PFS_FEC_NAC,null);
            datos.put(CAM_PFS_SEX,null);
            datos.put(CAM_PFS_PAI_RES,null);
            datos.put(CAM_PFS_IDI_COM,null);
        }
        catch (Exception fe)
        {
            // A null map raises NullPointerException at the first put, and this line rethrows it
            // as DatosException. The message of that exception may itself be null.
            throw new DatosException(fe.getMessage());
        }
        
        return;     
    }    
    /**
     * Builds a short label for log lines. Example: TIP_DOC "D", NUM_DOC "123", LET_DOC "Z" and COD
     * "55" give "D123Z -> 55". With only COD set the result is " -> 55", and with a null map or
     * neither key set it is "".
     */
    public String obtDescripcionIdPfs(Map datos)
    {
        String descripcion="";
        if (datos!=null)
        {
            if (datos.get(CAM_PFS_TIP_DOC)!=null)
            {
                // Only TIP_DOC is checked, so a missing NUM_DOC or LET_DOC adds the text "null". A
                // value that is not a String throws ClassCastException.
                descripcion=(String)datos.get(CAM_PFS_TIP_DOC) + 
                                (String)datos.get(CAM_PFS_NUM_DOC) +
                                    (String)datos.get(CAM_PFS_LET_DOC);
            }
            if (datos.get(CAM_PFS_COD)!=null)
            {
                descripcion+= " -> " + (String)datos.get(CAM_PFS_COD);
            }
        }
        return descripcion; 
    }
    /**
     * Wraps any exception as a generic "ERROR GENERAL DATOS" DatosException and gives it e's stack
     * trace, so the trace points at the real failure while the message shows no detail. The caller
     * must throw the result.
     */
    public DatosException tratarException(Logger log, Map datos, Exception e)
    {
        if (log.isDebugEnabled())
        {
            // The whole data map is written in the debug line, but only when debug is enabled, so
            // the string is not built otherwise.
            log.debug("Error en PFS:"+obtDescripcionIdPfs(datos)+":"+datos,e);
        }
        DatosException de=new DatosException("ERROR GENERAL DATOS");
        de.setStackTrace(e.getStackTrace());
        return de;
    }
    /**
     * Logs the document parts at debug level and returns the same exception object unchanged.
     */
    public DatosException tratarDatosException(Logger log, String tipDoc, String numDoc, String letDoc, DatosException e)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Error en PFS:"+tipDoc+numDoc+letDoc,e);
        }
        return e;
    }

    /**
     * Like the document-based overload, but it labels the log line with the person code instead.
     */
    public DatosException tratarDatosException(Logger log, DatosException e, String perCod)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Error en PFS:"+perCod,e);
        }
        return e;
    }
    
    /**
     * Turns the SQL error into DatosException through the shared error table. The new exception
     * gets the SQLException's stack trace, so the trace still shows the original SQL call site.
     */
    public DatosException tratarSQLException(Logger log,  Map datos, SQLException e)
    throws DatosException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Error en SQL en PFS:"+obtDescripcionIdPfs(datos)+":"+datos,e);
        }
        DatosException de= new UtilesConsultas().convierteErrorSQL(e,correspondenciaErrores);   
        de.setStackTrace(e.getStackTrace());
        return de;
    }
        
    /**
     * Same conversion as the map-based overload; only the log label differs, built from the three
     * document parts joined with no separator.
     */
    public DatosException tratarSQLException(Logger log,  String tipDoc, String numDoc, String letDoc, SQLException e)
    throws DatosException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Error en SQL en PFS:"+tipDoc+numDoc+letDoc,e);
        }
        DatosException de= new UtilesConsultas().convierteErrorSQL(e,correspondenciaErrores);
        de.setStackTrace(e.getStackTrace());
        return de;
    }     
    

    /**
     * Same conversion, labelled with the person code only.
     */
    public DatosException tratarSQLException(Logger log,  SQLException e, String perCod)
    throws DatosException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Error en SQL en PFS:"+perCod,e);
        }
        DatosException de= new UtilesConsultas().convierteErrorSQL(e,correspondenciaErrores);
        de.setStackTrace(e.getStackTrace());
        return de;
    }
    
	/**
	 * Logs only when bControlat is false, the passed logger has ERROR enabled and this instance's
	 * myLog has debug enabled. The message goes to myLog, not to the passed logger. The conversion
	 * and stack-trace copy always happen, whatever the flag.
	 */
	public DatosException tratarSQLException
		(Logger logger, SQLException sqle, String szPerCod, String szOfeSec
		, boolean bControlat)
	{		
		if (!bControlat && logger.isEnabledFor(Level.ERROR) && myLog.isDebugEnabled())
			myLog.debug("Error SQL. PER_COD = " + szPerCod + " OFE_SEC = " 
				+ szOfeSec, sqle);
		DatosException de = new UtilesConsultas().convierteErrorSQL(sqle, correspondenciaErrores);
		 de.setStackTrace(sqle.getStackTrace());
		return de;		
	}	
    /**
     * Same conversion as the other overloads; the log label adds the offer sequence after the
     * person code.
     */
    public DatosException tratarSQLException(Logger log,  SQLException e, String perCod, String ofeSec)
    throws DatosException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Error en SQL en PFS:"+perCod+" ofeSec:"+ofeSec,e);
        }
        DatosException de= new UtilesConsultas().convierteErrorSQL(e,correspondenciaErrores);
        de.setStackTrace(e.getStackTrace());
        return de;
    }

    
    /**
     * Handles date errors the same way tratarException handles general ones, returning a generic
     * DatosException with the FechaException's stack trace.
     */
    public DatosException tratarFechaException(Logger log,  FechaException e)
    throws DatosException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Error de fechas en PFS",e);
        }
        DatosException de=new DatosException("ERROR GENERAL DATOS");
        de.setStackTrace(e.getStackTrace());
        return de;
    } 
        
        /**
         * Unlike the other overloads, this one always logs, at ERROR level, whatever the debug
         * setting. It concatenates only e's toString, so the stack trace is not written to the
         * log.
         */
        public DatosException tratarSQLException(Logger log,  SQLException e)
        throws DatosException
        {
            log.error("Error en SQL en PFS:"+e);
            DatosException de= new UtilesConsultas().convierteErrorSQL(e,correspondenciaErrores);
            de.setStackTrace(e.getStackTrace());
            return de;
        }     
	
}
