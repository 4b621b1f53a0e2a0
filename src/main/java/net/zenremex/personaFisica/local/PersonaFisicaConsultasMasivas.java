/*
 * Runs bulk lookups of natural persons ("personas fisicas") and bulk extracts as SQL against
 * person, demand and collective views, and returns the rows as InfoPfs maps or as plain row maps.
 * Each lookup method opens a connection from UtilidadesDatos, builds or prepares a query, copies
 * the result columns into an InfoPfs under CAM_PFS_* keys, and closes the statement, result set
 * and connection before returning. The BI methods work in pairs. A *Ids method asks the
 * PKG_PERS.GET_MASSIVE_IDS database function for an array of PER_COD numbers, and the matching
 * *All method fetches full rows for that array through UtilesConsultas.getBIResultSet. Errors are
 * wrapped into DatosException, mostly through the tratarSQLException and tratarException helpers
 * inherited from PersonaFisica.
 */
package net.zenremex.personaFisica.local;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.obj.InfoPfs;
import net.servidor.util.UtilsServidor;
import net.util.StringUtils;
import net.util.datos.DefaultFactoriaMap;
import net.util.datos.UtilesConsultas;

import oracle.jdbc.OracleCallableStatement;

import org.apache.log4j.Logger;

/**
 * Inherits getConnection(isu) and the exception-translating helpers from PersonaFisica. It
 * declares no field except the logger, so one instance can serve successive calls.
 */
public class PersonaFisicaConsultasMasivas 
extends PersonaFisica 
{
	
	/**
	 * The logger is taken from the runtime class, so a subclass logs under its own name. The query
	 * methods use it to trace the built SQL at debug level and to report errors.
	 */
	Logger myLog = Logger.getLogger(this.getClass());
	
    /**
     * La finalidad de este metodo es obtener varios objetos InfoPf multiples a partir de su id.
     * El id puede ser un PER_COD o un CAM_PFS_TIP_DOC+CAM_PFS_NUM_DOC+CAM_PFS_LET_DOC concatenados (para las consultas por NIFs).
     * 
     * @param isu Datos de la sesion.
     * @param aListaIds Lista de ids.
     * @param modulo Modulo que provoca la llamada.
     * @param proceso Proceso que provoca la llamada.
     * @param porPerCod Indica si los ids son PER_COD o mapas con el documento.
     * @return Lista de infopfs. Si hay alguna persona fisica que no existe en el resultado, 
     *  su posicion contendra null.
     * @throws DatosException
     */
	public List obtenerPersonasFisicas(InterfaceSesionUsuario isu, List aListaIds, String modulo, String proceso, boolean porPerCod) throws DatosException {
	    
		List retorno = null;
	    Statement stat = null;
        ResultSet rs = null;
    	UtilidadesDatos util = UtilidadesDatos.getInstancia();
        Connection conexion = null;
    	
	    try {
		    
    		// The list is created before the empty check, so a null or empty id list yields an
    		// empty list rather than null.
    		retorno = new ArrayList();
    	    
    		if (aListaIds == null || aListaIds.isEmpty())
    		{
    			return retorno;
    		}
    		
    	    // Maps each requested key to its InfoPfs. Every key is seeded with null, so an id with
    	    // no matching row comes back as a null slot. Duplicate ids collapse into one key, and
    	    // their result slots then hold the same InfoPfs object. In document mode the key is
    	    // type, number and letter concatenated, e.g. "D", "123", "Z" gives "D123Z".
    	    HashMap hIds = new HashMap();
    	    for (int i = 0; i < aListaIds.size(); i++)
    	    {
    	    	if (porPerCod)
    	    	{
    	    		hIds.put(aListaIds.get(i), null);
    	    	}
    	    	else
    	    	{
    	    		hIds.put((String) ((Map)aListaIds.get(i)).get("CAM_PFS_TIP_DOC")+(String) ((Map)aListaIds.get(i)).get("CAM_PFS_NUM_DOC")+(String) ((Map)aListaIds.get(i)).get("CAM_PFS_LET_DOC"), null);
    	    	}
    	    }
    	    
        	String query;
        	if (porPerCod)
        	{
            	// By PER_COD, the id list is turned into a condition on PER_COD by
            	// UtilsServidor.arrayList2orIncsv and wrapped in parentheses.
            	query = "SELECT * FROM API_PERS_INT WHERE ";
            	query = query + "(PER_COD "+UtilsServidor.arrayList2orIncsv(aListaIds, "PER_COD") + ")";
        	}
        	else
        	{
            	// By document, ID_PFS is computed in SQL as the same type||number||letter
            	// concatenation used for the map keys, so each returned row can be matched back to
            	// its request.
            	query  = "SELECT PERS.*, PERS.PER_TIP_DOC||PERS.PER_NUM_DOC||PERS.PER_LET_DOC ID_PFS ";
            	query += "FROM API_PERS_INT PERS WHERE ";
            	// i is declared outside the loop so that, once the loop stops at size-1, the last
            	// element can be appended without a trailing OR. With three documents A, B, C the
            	// WHERE becomes (A) OR (B) OR (C).
            	int i = 0;
	        	for (; i < aListaIds.size()-1; i++)
	        	{
		        	// Every value passes through escaparComillas, which doubles single quotes,
		        	// before it is embedded between quotes.
		        	query = query + "(PER_TIP_DOC='" + escaparComillas((String) ((Map)aListaIds.get(i)).get("CAM_PFS_TIP_DOC")) + 
		        									 "' AND PER_NUM_DOC='" + escaparComillas((String) ((Map)aListaIds.get(i)).get("CAM_PFS_NUM_DOC")) + 
		        									 "' AND PER_LET_DOC='" + escaparComillas((String) ((Map)aListaIds.get(i)).get("CAM_PFS_LET_DOC")) + "') OR ";
	        	}
	        	query = query + "(PER_TIP_DOC='" + escaparComillas((String) ((Map)aListaIds.get(i)).get("CAM_PFS_TIP_DOC")) + 
								 			 "' AND PER_NUM_DOC='" + escaparComillas((String) ((Map)aListaIds.get(i)).get("CAM_PFS_NUM_DOC")) + 
								 			 "' AND PER_LET_DOC='" + escaparComillas((String) ((Map)aListaIds.get(i)).get("CAM_PFS_LET_DOC")) + "')";
        	}
        	if (myLog.isDebugEnabled()) myLog.debug("Consulta multiple pfs: "+query);
        			
    		UtilidadesDatos utilDatos = UtilidadesDatos.getInstancia();
        	// The JTA connection is bound to the session; the finally block hands it back with
        	// closeConnection(conexion, isu).
        	conexion = utilDatos.getConnectionJTA(isu);
        	stat = conexion.createStatement();
            rs = stat.executeQuery(query);

            // This is an empty prototype. Each row gets its own clone, so no two results share one
            // map.
            InfoPfs oInfoPfsTemp = new InfoPfs();

            new PersonaFisicaConsultas(isu);

            while (rs.next())
            {
            	InfoPfs oInfoPfs = (InfoPfs) oInfoPfsTemp.clone();
            	oInfoPfs.setInterfaceTV(isu);
        	
            	oInfoPfs = tratarPfs(rs, oInfoPfs, porPerCod);
            	
            	// The row is stored under the same key shape that was seeded above: CAM_PFS_COD
            	// (from PER_COD) or ID_PFS. For a hit, a requested PER_COD must be a String equal
            	// to the text getString returns. For example, an Integer 42 never equals "42", and
            	// its slot would stay null.
            	if (porPerCod)
            	{
            		hIds.put(oInfoPfs.get("CAM_PFS_COD"), oInfoPfs);
            	}
            	else
            	{
            		hIds.put(oInfoPfs.get("ID_PFS"), oInfoPfs);
            	}
            }
    	    
	        if (myLog.isDebugEnabled()) myLog.debug("aListaIds:"+aListaIds);
	        if (myLog.isDebugEnabled()) myLog.debug("hIds:"+hIds);
    	    
            // Rebuilds the answer in the caller's order by looking up each requested key. add(i,
            // ...) on a list of size i appends, so position i always answers aListaIds[i].
            for (int i = 0; i < aListaIds.size(); i++)
    	    {
    	    	if (porPerCod)
    	    	{
    	    		retorno.add(i, hIds.get(aListaIds.get(i)));
    	    	}
    	    	else
    	    	{
    	    		// This is the same concatenation as the seeded keys, so it finds the row
    	    		// stored under ID_PFS.
    	    		retorno.add(i, hIds.get((String) ((Map)aListaIds.get(i)).get("CAM_PFS_TIP_DOC")+(String) ((Map)aListaIds.get(i)).get("CAM_PFS_NUM_DOC")+(String) ((Map)aListaIds.get(i)).get("CAM_PFS_LET_DOC")));
    	    	}
    	    }
            	    
            if (myLog.isDebugEnabled()) myLog.debug("retorno:"+retorno);
    	    
    	} catch (SQLException sqle) {
			// Both handlers pass no InfoPfs context. The finally block still closes the statement,
			// the result set and the connection.
			throw tratarSQLException(myLog, null, sqle);
		} catch (Exception e) {
			throw tratarException(myLog, null, e);
		} finally {
	        util.closeResultSet(stat, rs);
	        util.closeConnection(conexion, isu);
		}
		return retorno;
	}

	/**
	 * Duplica las comillas simples para poder incluir el valor en un literal SQL.
	 */
	private static String escaparComillas(String valor)
	{
		// For example, O'Neil becomes O''Neil, which SQL reads back as O'Neil; null is returned
		// unchanged.
		return valor == null ? null : valor.replace("'", "''");
	}
    
	/**
	 * Builds " IN ('a','b',...)" for nomCampo and opens a new ") OR nomCampo IN (" group every
	 * 1000 values, because Oracle rejects IN lists longer than 1000 expressions. For example, 1001
	 * values give " IN ('v1',...,'v1000') OR F IN ('v1001')", where F is nomCampo.
	 */
	private static String arrayList2orIncsvComillas(List valores, String nomCampo)
	{
		
		String resultado = " IN (";
		String or = ") OR "+nomCampo+" IN (";
				
		if ((valores == null) || (valores.isEmpty())) 
		{
			return resultado;
		}
		
		// num_exp counts the values in the current group. When it passes 999 (that is, after 1000
		// values), the trailing comma is cut and a new group is opened before the next value is
		// added.
		int num_exp = 0;
		for (int i=0; i < valores.size(); i++)
		{
			if (num_exp > 999)
			{
				resultado = resultado.substring(0, resultado.length()-1);
				resultado += or;
				num_exp = 0;
			}
			String valor = (String)valores.get(i);
			resultado = resultado + "'"+valor+ "',";
			num_exp++;
		}
		// Closes the last group by replacing its trailing comma with ")".
		if (resultado.endsWith(","))
		{
			resultado = resultado.substring(0, resultado.length()-1)+")";
		}
		return resultado;
	}
	
    /**
     * Copies the current row of an API_PERS_INT query into infoPfs and returns the same object.
     * Each database column is stored under its CAM_PFS_* key, and date columns are turned into
     * strings with Fecha(...).fechaAString(). ID_PFS is read only when porPerCod is false, the
     * case in which obtenerPersonasFisicas computes that alias in its SELECT.
     */
    private InfoPfs tratarPfs(ResultSet rs, InfoPfs infoPfs, boolean porPerCod) throws DatosException 
    {
		try
		{
			 infoPfs.put("CAM_PFS_COD", rs.getString("PER_COD"));
			 infoPfs.put("CAM_PFS_TIP_DOC", rs.getString("PER_TIP_DOC"));
			 infoPfs.put("CAM_PFS_NUM_DOC", rs.getString("PER_NUM_DOC"));
			 infoPfs.put("CAM_PFS_LET_DOC", rs.getString("PER_LET_DOC"));
			 infoPfs.put("CAM_PFS_NOM", rs.getString("PER_NOM"));
			 infoPfs.put("CAM_PFS_APE_1", rs.getString("PER_APE_1"));
			 infoPfs.put("CAM_PFS_APE_2", rs.getString("PER_APE_2"));
			 infoPfs.put("CAM_PFS_FEC_FIN_DIS", new Fecha(rs.getTimestamp("PER_DIS_FEC_FIN")).fechaAString());
			 infoPfs.put("CAM_PFS_FEC_CAD_AUT_ADM", new Fecha(rs.getTimestamp("PER_AUT_ADM_FEC_FIN")).fechaAString());
			 infoPfs.put("CAM_PFS_FEC_DES", new Fecha(rs.getTimestamp("PER_FEC_DES")).fechaAString());
			 infoPfs.put("CAM_PFS_PAI_RES", rs.getString("PAI_RES_COD"));
			 infoPfs.put("CAM_PFS_TIP_VIA_RES", rs.getString("VIA_RES_COD"));
			 infoPfs.put("CAM_PFS_NOM_VIA_RES", rs.getString("PER_NOM_VIA_RES"));
			 infoPfs.put("CAM_PFS_NUM_VIA_RES", rs.getString("PER_NUM_VIA_RES"));
			 infoPfs.put("CAM_PFS_BIS_DUP_RES", rs.getString("BIS_DUP_RES_COD"));
			 infoPfs.put("CAM_PFS_ESC_RES", rs.getString("PER_ESC_RES"));
			 infoPfs.put("CAM_PFS_PIS_RES", rs.getString("PER_PIS_RES"));
			 infoPfs.put("CAM_PFS_LET_NUM_PUE_RES", rs.getString("PER_LET_NUM_PUE_RES"));
			 infoPfs.put("CAM_PFS_MUN_RES", rs.getString("MUN_RES_COD"));
			 infoPfs.put("CAM_PFS_LOC_RES", rs.getString("CCAA_PER_LOC_RES_COD"));
			 infoPfs.put("CAM_PFS_ENT_SNG_RES", rs.getString("CCAA_PER_ENT_RES_COD"));
			 infoPfs.put("CAM_PFS_CPS_RES", rs.getString("CPS_RES_COD"));
			 infoPfs.put("CAM_PFS_DOM_RES_EXT_1", rs.getString("DOM_RES_EXT_1"));
			 infoPfs.put("CAM_PFS_DOM_RES_EXT_2", rs.getString("DOM_RES_EXT_2"));
			 infoPfs.put("CAM_PFS_CPS_RES_EXT", rs.getString("CPS_RES_EXT_COD"));
			 infoPfs.put("CAM_PFS_COR_ELE", rs.getString("PER_COR_ELE"));
			 infoPfs.put("CAM_PFS_COR_ELE_NO_INF", rs.getString("PER_COR_ELE_NO_INF"));
			 infoPfs.put("CAM_PFS_TLF_CON_1", rs.getString("PER_TLF_CON"));
			 infoPfs.put("CAM_PFS_IND_MEN_TLF_1", rs.getString("CCAA_PER_MEN_TLF1"));
			 infoPfs.put("CAM_PFS_TLF_CON_2", rs.getString("PER_TLF_CON_2"));
			 infoPfs.put("CAM_PFS_IND_MEN_TLF_2", rs.getString("CCAA_PER_MEN_TLF2"));
			 infoPfs.put("CAM_PFS_TLF_CON_3", rs.getString("PER_TLF_CON_3"));
			 infoPfs.put("CAM_PFS_TLF_CON_4", rs.getString("PER_TLF_CON_4"));
			 infoPfs.put("CAM_PFS_IND_MEN_TLF_4", rs.getString("CCAA_PER_MEN_TLF4"));
			 infoPfs.put("CAM_PFS_IND_MEN_TLF_3", rs.getString("CCAA_PER_MEN_TLF3"));
			 // Domicilio notificacion
			 infoPfs.put("CAM_PFS_PAI_NOT", rs.getString("PAI_NOT_COD"));
			 infoPfs.put("CAM_PFS_TIP_VIA_NOT", rs.getString("VIA_NOT_COD"));
			 infoPfs.put("CAM_PFS_NOM_VIA_NOT", rs.getString("PER_NOM_VIA_NOT"));
			 infoPfs.put("CAM_PFS_NUM_VIA_NOT", rs.getString("PER_NUM_VIA_NOT"));
			 infoPfs.put("CAM_PFS_BIS_DUP_NOT", rs.getString("BIS_DUP_NOT"));
			 infoPfs.put("CAM_PFS_ESC_NOT", rs.getString("PER_ESC_NOT"));
			 infoPfs.put("CAM_PFS_PIS_NOT", rs.getString("PER_PIS_NOT"));
			 infoPfs.put("CAM_PFS_LET_NUM_PUE_NOT", rs.getString("PER_LET_NUM_PUE_NOT"));
			 infoPfs.put("CAM_PFS_MUN_NOT", rs.getString("MUN_NOT_COD"));
			 infoPfs.put("CAM_PFS_LOC_NOT", rs.getString("CCAA_PER_LOC_NOT_COD"));
			 infoPfs.put("CAM_PFS_ENT_SNG_NOT", rs.getString("CCAA_PER_ENT_NOT_COD"));
			 infoPfs.put("CAM_PFS_CPS_NOT", rs.getString("CPS_NOT_COD"));
			 infoPfs.put("CAM_PFS_AP_CORREOS", rs.getString("PER_APD_NOT"));
			 infoPfs.put("CAM_PFS_CP_APD_NOT", rs.getString("PER_APD_CP_NOT"));
			 infoPfs.put("CAM_PFS_MUN_APD_NOT", rs.getString("PER_APD_MUN_NOT"));
			 infoPfs.put("CAM_PFS_DOM_NOT_EXT_1", rs.getString("DOM_NOT_EXT_1"));
			 infoPfs.put("CAM_PFS_DOM_NOT_EXT_2", rs.getString("DOM_NOT_EXT_2"));
			 infoPfs.put("CAM_PFS_CPS_NOT_EXT", rs.getString("CPS_NOT_EXT_COD"));
		     infoPfs.put("CAM_PFS_FEC_CAD_DOM_NOT", new Fecha(rs.getTimestamp("CCAA_PER_FEC_CAD_DOM_NOT")).fechaAString());
			 if (!porPerCod)
			 {
		         infoPfs.put("ID_PFS", rs.getString("ID_PFS"));
			 }
			 // This origin marker is set on every row this method fills, whichever query produced
			 // it.
			 infoPfs.put("PROCEDENCIA", "PROCEDENCIA_CCAA");
		     
			 infoPfs.put("CAM_CCAA_PFS_IND_CONF", rs.getString("CCAA_PER_IND_CON"));
			 infoPfs.put("CAM_PFS_DEM_PROP", rs.getString("CCAA_PER_DEM_PRO"));
			 infoPfs.put("CAM_PFS_CON_ESP_CON", rs.getString("CCAA_CON_ESP_CON"));
			 infoPfs.put("CAM_PFS_NOM_SEN", rs.getString("CCAA_PER_NOM_SEN"));
			 infoPfs.put("CAM_PFS_SEX_SEN", rs.getString("CCAA_SEX_SEN_COD"));
			 infoPfs.put("CAM_PFS_NOM_VIS", rs.getString("CCAA_PER_NOM_VIS"));
		} catch (SQLException sqle) {
			// Passes the partly filled infoPfs to the helper, unlike the calling methods, which
			// pass null.
			throw tratarSQLException(myLog, infoPfs, sqle);
		} catch (Exception e) {
			throw tratarException(myLog, infoPfs, e);
		}
		return infoPfs;
    }

    /**
     * Runs one query per entry of listaNif against API_PERS_EMPL_INT and returns one InfoPfs per
     * entry, in the same order. A null list returns null, not an empty list. A null entry, or an
     * entry with no matching row, yields an empty clone with the NO_EXISTE_PFS error added, so
     * callers must check for errors rather than nulls.
     */
    public List obtenerPersonasFisicasPorNifs(InterfaceSesionUsuario isu, List listaNif, String modulo, String proceso) throws DatosException 
    {
        Connection con = null;
        Map nif = null;
        List alPersonas = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
        String sqlStr = "";
        String letraNif = "";
        String numeroNif = "";
        String tipoNif = "";
        String perCod = "";
        ResultSet rs = null;
        Statement stat = null;
        InfoPfs infoPfs = null;
        InfoPfs infoPfsTemp = new InfoPfs();
        
        try {
            if (listaNif != null) {
            	
                // Plain getConnection() without the session; the finally block releases it with
                // closeConnection(con, isu).
                con = util.getConnection();

                alPersonas = new ArrayList();

                for (int i = 0; i < listaNif.size(); i++) {
                    // Each entry starts from a fresh clone of the empty prototype, so results
                    // never share a map.
                    infoPfs = (InfoPfs) infoPfsTemp.clone();

                    
                    nif = (Map) listaNif.get(i);
                    if (nif == null)
                    {
                        infoPfs.addError("NO_EXISTE_PFS");
                        alPersonas.add(infoPfs);
                    }
                    else
                    {
                    	// containsKey decides the branch. It is the presence of CAM_PFS_LET_DOC,
                    	// not its value, that selects the document lookup; otherwise CAM_PFS_COD
                    	// is used.
                    	if (nif.containsKey("CAM_PFS_LET_DOC"))
                    	{

	                        letraNif = (String) nif.get("CAM_PFS_LET_DOC");
	                        numeroNif = (String) nif.get("CAM_PFS_NUM_DOC");
	                        tipoNif = (String) nif.get("CAM_PFS_TIP_DOC");
	                        
	                        sqlStr = "SELECT * FROM API_PERS_EMPL_INT " +
									  "WHERE " +
										"PER_LET_DOC = '" + escaparComillas(letraNif) + "' AND " +
										"PER_NUM_DOC = '" + escaparComillas(numeroNif) + "' AND " +
										"PER_TIP_DOC = '" + escaparComillas(tipoNif) + "'";
                    	}
                    	else
                    	{
                    		perCod = (String) nif.get("CAM_PFS_COD");
	                        sqlStr = "SELECT * FROM API_PERS_EMPL_INT " +
											  "WHERE " +
												"PER_COD = '" + escaparComillas(perCod) + "'";
                    	}
                        if (myLog.isDebugEnabled()) myLog.debug("Consulta obtenerPersonasFisicasPorNifs:"+sqlStr);
                        stat = con.createStatement();
                        rs = stat.executeQuery(sqlStr);

                        // Only the first row is read; further rows for the same id are ignored.
                        // This copy reads several columns that tratarPfs does not (SMS, validation
                        // dates, preferred channel). It omits ID_PFS and the CCAA_*
                        // confidentiality and demand keys that tratarPfs sets.
                        if (rs.next()) {

                            infoPfs.put("CAM_PFS_COD", rs.getString("PER_COD"));
                            infoPfs.put("CAM_PFS_TIP_DOC", rs.getString("PER_TIP_DOC"));
                            infoPfs.put("CAM_PFS_NUM_DOC", rs.getString("PER_NUM_DOC"));
                            infoPfs.put("CAM_PFS_LET_DOC", rs.getString("PER_LET_DOC"));
                            infoPfs.put("CAM_PFS_NOM", rs.getString("PER_NOM"));
                            infoPfs.put("CAM_PFS_APE_1", rs.getString("PER_APE_1"));
                            infoPfs.put("CAM_PFS_APE_2", rs.getString("PER_APE_2"));
                            infoPfs.put("CAM_PFS_FEC_FIN_DIS", new Fecha(rs.getTimestamp(
                                    "PER_DIS_FEC_FIN")).fechaAString());
                            infoPfs.put("CAM_PFS_FEC_CAD_AUT_ADM", new Fecha(rs.getTimestamp(
                                    "PER_AUT_ADM_FEC_FIN")).fechaAString());
                            infoPfs.put("CAM_PFS_FEC_DES", new Fecha(rs.getTimestamp("PER_FEC_DES"))
                                    .fechaAString());
                            infoPfs.put("CAM_PFS_PAI_RES", rs.getString("PAI_RES_COD"));
                            infoPfs.put("CAM_PFS_TIP_VIA_RES", rs.getString("VIA_RES_COD"));
                            infoPfs.put("CAM_PFS_NOM_VIA_RES", rs.getString("PER_NOM_VIA_RES"));
                            infoPfs.put("CAM_PFS_NUM_VIA_RES", rs.getString("PER_NUM_VIA_RES"));
                            infoPfs.put("CAM_PFS_BIS_DUP_RES", rs.getString("BIS_DUP_RES_COD"));
                            infoPfs.put("CAM_PFS_ESC_RES", rs.getString("PER_ESC_RES"));
                            infoPfs.put("CAM_PFS_PIS_RES", rs.getString("PER_PIS_RES"));
                            infoPfs.put("CAM_PFS_LET_NUM_PUE_RES", rs.getString(
                                    "PER_LET_NUM_PUE_RES"));
                            infoPfs.put("CAM_PFS_MUN_RES", rs.getString("MUN_RES_COD"));
                            infoPfs.put("CAM_PFS_LOC_RES", rs.getString("CCAA_PER_LOC_RES_COD"));
                            infoPfs.put("CAM_PFS_ENT_SNG_RES", rs.getString("CCAA_PER_ENT_RES_COD"));
                            infoPfs.put("CAM_PFS_CPS_RES", rs.getString("CPS_RES_COD"));
                            infoPfs.put("CAM_PFS_DOM_RES_EXT_1", rs
                                    .getString("DOM_RES_EXT_1"));
                            infoPfs.put("CAM_PFS_DOM_RES_EXT_2", rs
                                    .getString("DOM_RES_EXT_2"));
                            infoPfs.put("CAM_PFS_CPS_RES_EXT", rs.getString(
                                    "CPS_RES_EXT_COD"));
                            infoPfs.put("CAM_PFS_COR_ELE", rs.getString("PER_COR_ELE"));
                            infoPfs.put("CAM_PFS_DAT_VAL_COR_ELE", new Fecha(rs
                                    .getTimestamp("CCAA_PER_DAT_VAL_COR_ELE")).fechaAString());
                            infoPfs.put("CAM_PFS_COR_ELE_NO_INF", rs.getString(
                                    "PER_COR_ELE_NO_INF"));
                            infoPfs.put("CAM_PFS_TLF_CON_1", rs.getString("PER_TLF_CON"));
                            infoPfs.put("CAM_PFS_IND_MEN_TLF_1", rs.getString("CCAA_PER_MEN_TLF1"));
                            infoPfs.put("CAM_PFS_TLF_CON_2", rs.getString("PER_TLF_CON_2"));
                            infoPfs.put("CAM_PFS_IND_MEN_TLF_2", rs.getString("CCAA_PER_MEN_TLF2"));
                            infoPfs.put("CAM_PFS_TLF_CON_3", rs.getString("PER_TLF_CON_3"));
                            infoPfs.put("CAM_PFS_TLF_CON_4", rs.getString("PER_TLF_CON_4"));
                            infoPfs.put("CAM_PFS_IND_MEN_TLF_4", rs.getString("CCAA_PER_MEN_TLF4"));
                            infoPfs.put("CAM_PFS_IND_MEN_TLF_3", rs.getString("CCAA_PER_MEN_TLF3"));
                            infoPfs.put("CAM_PFS_SMS", rs.getString("CCAA_PER_SMS"));
                            infoPfs.put("CAM_PFS_DAT_VAL_SMS", new Fecha(rs
                                    .getTimestamp("CCAA_PER_DAT_VAL_SMS")).fechaAString());
                            infoPfs.put("CAM_PFS_MIT_COM_PRF", rs.getString(
                                    "CCAA_PER_MIT_COM_PRE"));
                            // Domicilio notificacion
                            infoPfs.put("CAM_PFS_PAI_NOT", rs.getString("PAI_NOT_COD"));
                            infoPfs.put("CAM_PFS_TIP_VIA_NOT", rs.getString("VIA_NOT_COD"));
                            infoPfs.put("CAM_PFS_NOM_VIA_NOT", rs.getString("PER_NOM_VIA_NOT"));
                            infoPfs.put("CAM_PFS_NUM_VIA_NOT", rs.getString("PER_NUM_VIA_NOT"));
                            infoPfs.put("CAM_PFS_BIS_DUP_NOT", rs.getString("BIS_DUP_NOT"));
                            infoPfs.put("CAM_PFS_ESC_NOT", rs.getString("PER_ESC_NOT"));
                            infoPfs.put("CAM_PFS_PIS_NOT", rs.getString("PER_PIS_NOT"));
                            infoPfs.put("CAM_PFS_LET_NUM_PUE_NOT", rs.getString(
                                    "PER_LET_NUM_PUE_NOT"));
                            infoPfs.put("CAM_PFS_MUN_NOT", rs.getString("MUN_NOT_COD"));
                            infoPfs.put("CAM_PFS_LOC_NOT", rs.getString("CCAA_PER_LOC_NOT_COD"));
                            infoPfs.put("CAM_PFS_ENT_SNG_NOT", rs.getString("CCAA_PER_ENT_NOT_COD"));
                            infoPfs.put("CAM_PFS_CPS_NOT", rs.getString("CPS_NOT_COD"));
                            infoPfs.put("CAM_PFS_AP_CORREOS", rs.getString("PER_APD_NOT"));
                            infoPfs.put("CAM_PFS_CP_APD_NOT", rs.getString("PER_APD_CP_NOT"));
                            infoPfs.put("CAM_PFS_MUN_APD_NOT", rs.getString("PER_APD_MUN_NOT"));
                            infoPfs.put("CAM_PFS_DOM_NOT_EXT_1", rs.getString(
                                    "DOM_NOT_EXT_1"));
                            infoPfs.put("CAM_PFS_DOM_NOT_EXT_2", rs.getString(
                                    "DOM_NOT_EXT_2"));
                            infoPfs.put("CAM_PFS_CPS_NOT_EXT", rs
                                    .getString("CPS_NOT_EXT_COD"));
                            infoPfs.put("CAM_PFS_FEC_CAD_DOM_NOT", new Fecha(rs
                                    .getTimestamp("CCAA_PER_FEC_CAD_DOM_NOT")).fechaAString());
			
                            infoPfs.put("PROCEDENCIA", "PROCEDENCIA_CCAA");

                            // On a hit the result set is closed here. On a miss it is closed along
                            // with its statement at the end of the iteration, since closing a JDBC
                            // Statement closes its current ResultSet.
                            rs.close();

                        } else {
                            infoPfs.addError("NO_EXISTE_PFS");
                        }
                        alPersonas.add(infoPfs);
                        // A new Statement is created for every entry, so each one is closed here
                        // before stat is overwritten; the finally block only sees the last one.
                        stat.close();
                    }
                }
            }
        } catch (SQLException sqle) {
			throw tratarSQLException(myLog, null, sqle);
		} catch (Exception e) {
			throw tratarException(myLog, null, e);
		} finally {
			util.closeResultSet(stat, rs);
			util.closeConnection(con, isu);
		}
        return alPersonas;
    }

    /**
     * Works like obtenerPersonasFisicasPorNifs, but every entry is a PER_COD bound through a
     * PreparedStatement, and no notification-address fields are copied. A null list returns null.
     * An id with no row yields an InfoPfs with the NO_EXISTE_PFS error added.
     */
    public List obtenerPersonasFisicasPorId(InterfaceSesionUsuario isu, List listaId, String modulo, String proceso) throws DatosException 
    {
        Connection con = null;
        List alPersonas = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
        String sqlStr = "";
        String per_cod = "";
        ResultSet rs = null;
        PreparedStatement stat = null;
        InfoPfs infoPfs = null;
        InfoPfs infoPfsTemp = new InfoPfs();
        
        try {
            if (listaId != null) {
            	
                con = util.getConnection();

                alPersonas = new ArrayList();

                for (int i = 0; i < listaId.size(); i++) {

                    // Each element must be a String. Any other type fails this cast, and the
                    // failure is reported through tratarException.
                    per_cod = (String) listaId.get(i);
                    sqlStr = "SELECT * FROM API_PERS_EMPL_INT WHERE PER_COD = ?";

                    // The same SQL is prepared again for every id and closed at the end of the
                    // iteration.
                    stat = con.prepareStatement(sqlStr);
                    stat.setString(1, per_cod);
                    rs = stat.executeQuery();
                    infoPfs = (InfoPfs) infoPfsTemp.clone();
                    if (rs.next()) {
                        infoPfs.put("CAM_PFS_COD", rs.getString("PER_COD"));
                        infoPfs.put("CAM_PFS_TIP_DOC", rs.getString("PER_TIP_DOC"));
                        infoPfs.put("CAM_PFS_NUM_DOC", rs.getString("PER_NUM_DOC"));
                        infoPfs.put("CAM_PFS_LET_DOC", rs.getString("PER_LET_DOC"));
                        infoPfs.put("CAM_PFS_NOM", rs.getString("PER_NOM"));
                        infoPfs.put("CAM_PFS_APE_1", rs.getString("PER_APE_1"));
                        infoPfs.put("CAM_PFS_APE_2", rs.getString("PER_APE_2"));
                        infoPfs.put("CAM_PFS_FEC_FIN_DIS", 
                                new Fecha(rs.getTimestamp("PER_DIS_FEC_FIN")).fechaAString());
                        infoPfs.put("CAM_PFS_FEC_CAD_AUT_ADM", 
                               new Fecha(rs.getTimestamp("PER_AUT_ADM_FEC_FIN")).fechaAString());
                        infoPfs.put("CAM_PFS_FEC_DES", new Fecha((rs.getTimestamp("PER_FEC_DES"))).fechaAString());
                        infoPfs.put("CAM_PFS_PAI_RES", rs.getString("PAI_RES_COD"));
                        infoPfs.put("CAM_PFS_TIP_VIA_RES", rs.getString("VIA_RES_COD"));
                        infoPfs.put("CAM_PFS_NOM_VIA_RES", rs.getString("PER_NOM_VIA_RES"));
                        infoPfs.put("CAM_PFS_NUM_VIA_RES", rs.getString("PER_NUM_VIA_RES"));
                        infoPfs.put("CAM_PFS_BIS_DUP_RES", rs.getString("BIS_DUP_RES_COD"));
                        infoPfs.put("CAM_PFS_ESC_RES", rs.getString("PER_ESC_RES"));
                        infoPfs.put("CAM_PFS_PIS_RES", rs.getString("PER_PIS_RES"));
                        infoPfs.put("CAM_PFS_LET_NUM_PUE_RES", rs.getString("PER_LET_NUM_PUE_RES"));
                        infoPfs.put("CAM_PFS_MUN_RES", rs.getString("MUN_RES_COD"));
                        infoPfs.put("CAM_PFS_LOC_RES", rs.getString("CCAA_PER_LOC_RES_COD"));
                        infoPfs.put("CAM_PFS_ENT_SNG_RES", rs.getString("CCAA_PER_ENT_RES_COD"));
                        infoPfs.put("CAM_PFS_CPS_RES", rs.getString("CPS_RES_COD"));
                        infoPfs.put("CAM_PFS_DOM_RES_EXT_1", rs.getString("DOM_RES_EXT_1"));
                        infoPfs.put("CAM_PFS_DOM_RES_EXT_2", rs.getString("DOM_RES_EXT_2"));
                        infoPfs.put("CAM_PFS_CPS_RES_EXT", rs.getString("CPS_RES_EXT_COD"));
                        infoPfs.put("CAM_PFS_COR_ELE", rs.getString("PER_COR_ELE"));
                        infoPfs.put("CAM_PFS_DAT_VAL_COR_ELE", 
                               new Fecha(rs.getTimestamp("CCAA_PER_DAT_VAL_COR_ELE")).fechaAString());
                        infoPfs.put("CAM_PFS_COR_ELE_NO_INF", rs.getString("PER_COR_ELE_NO_INF"));
                        infoPfs.put("CAM_PFS_TLF_CON_1", rs.getString("PER_TLF_CON"));
                        infoPfs.put("CAM_PFS_IND_MEN_TLF_1", rs.getString("CCAA_PER_MEN_TLF1"));
                        infoPfs.put("CAM_PFS_TLF_CON_2", rs.getString("PER_TLF_CON_2"));
                        infoPfs.put("CAM_PFS_IND_MEN_TLF_2", rs.getString("CCAA_PER_MEN_TLF2"));
                        infoPfs.put("CAM_PFS_TLF_CON_3", rs.getString("PER_TLF_CON_3"));
                        infoPfs.put("CAM_PFS_TLF_CON_4", rs.getString("PER_TLF_CON_4"));
                        infoPfs.put("CAM_PFS_IND_MEN_TLF_4", rs.getString("CCAA_PER_MEN_TLF4"));
                        infoPfs.put("CAM_PFS_IND_MEN_TLF_3", rs.getString("CCAA_PER_MEN_TLF3"));
                        infoPfs.put("CAM_PFS_SMS", rs.getString("CCAA_PER_SMS"));
                        infoPfs.put("CAM_PFS_DAT_VAL_SMS", new Fecha(rs.getTimestamp("CCAA_PER_DAT_VAL_SMS")).fechaAString());
                        infoPfs.put("CAM_PFS_MIT_COM_PRF", rs.getString("CCAA_PER_MIT_COM_PRE"));
                        infoPfs.put("PROCEDENCIA", "PROCEDENCIA_CCAA");
                        rs.close();

                    } else {
                        infoPfs.addError("NO_EXISTE_PFS");
                    }
                    alPersonas.add(infoPfs);
                    stat.close();
                }
            }
        } catch (SQLException sqle) {
			throw tratarSQLException(myLog, null, sqle);
		} catch (Exception e) {
			throw tratarException(myLog, null, e);
		} finally {
			util.closeResultSet(stat, rs);
			util.closeConnection(con, isu);
		}
        return alPersonas;
    }

	/**
	 * Finds persons who have a notification address that has expired and who still have an open
	 * demand. It returns a reduced InfoPfs per row, with identity, names, IND_NIV_01 and
	 * collective data.
	 */
	public List consultaDomicilioNotificacionCaducado(InterfaceSesionUsuario isu) throws DatosException
	{
		List alPersonas = new ArrayList();
		Connection con = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
        ResultSet rs = null;
        Statement stat = null;
        InfoPfs infoPfs = null;
        
		try 
		{
			con = util.getConnection();

            // Keeps only rows that have a notification country.
            String condicion1 = "PAI_NOT_COD IS NOT NULL";
			
            Fecha fechaSistema = new Fecha();
            // First expiry case: an explicit expiry date that is earlier than the current date.
            String condicion2 = "(CCAA_PER_FEC_CAD_DOM_NOT IS NOT NULL AND CCAA_PER_FEC_CAD_DOM_NOT < "+fechaSistema.fecha2Query()+")";
			
            // The session parameter is turned into a negative offset by prefixing "-". For
            // example, "90" becomes -90, which sumaDias applies to fechaSistema for the second
            // expiry case: no explicit expiry date and a last update older than that shifted date.
            // A value that is not plain digits makes parseInt throw, and tratarException reports
            // it.
            String numDiasVigencia = (String) isu.getDatosParametro("PFS_PER_VIG_DOM_NOT").get("VALOR");
            int numDias = Integer.parseInt("-"+numDiasVigencia);
            fechaSistema.sumaDias(numDias);
            String condicion3 = "(CCAA_PER_FEC_CAD_DOM_NOT IS NULL AND CCAA_PER_FEC_ACT_DOM_NOT < "+fechaSistema.fecha2Query()+")";
            
            // Excludes rows whose PER_IND_BLO_AGR is 'S', where NVL treats null as 'N' so nulls
            // pass. It also excludes document type 'A'.
            String condicion4 = " NVL (PER_IND_BLO_AGR, 'N') != 'S' ";
            condicion4+= " AND PER_TIP_DOC != 'A' ";
            // sumaDias shifted fechaSistema, so a fresh Fecha restores the current date for the
            // PER_FEC_DES test.
            fechaSistema = new Fecha();
            String condicion5 = "(PER_FEC_DES IS NULL OR PER_FEC_DES > "+fechaSistema.fecha2Query()+")";
			
            String condicion6 = "EXISTS (SELECT NULL FROM SI_DEMA_G1 WHERE PER_COD = P.PER_COD AND CCAA_DEM_EST IN ('C','G','I') AND SIT_ADM_COD <> 'B')";
            
            // The parentheses keep the OR between the two expiry cases from swallowing the
            // remaining filters, which are all ANDed after it.
            String condiciones = condicion1 + " AND (" + condicion2 + " OR " + condicion3 + ")";
            
            condiciones += " AND " + condicion4 + " AND " + condicion5 + " AND " + condicion6; 
            
            String sqlStr = "SELECT PER_COD, PER_LET_DOC, PER_NUM_DOC, PER_TIP_DOC, PER_NOM, PER_APE_1, PER_APE_2, IND_NIV_01,PER_IND_CON FROM API_PERS_EMPL_INT P WHERE " + condiciones;
			if (myLog.isDebugEnabled()) myLog.debug("La query consultaDomicilioNotificacionCaducado es: "+sqlStr);
			
            stat = con.createStatement();
            rs = stat.executeQuery(sqlStr);
            InfoPfs infoPfsTemp = new InfoPfs();
            // A single empty list is stored as AGR_PFS_COL_PRO for every row whose PER_IND_CON is
            // not null, so all those rows share one list object.
            ArrayList al = new ArrayList();
            while (rs.next())
            {
            	infoPfs = (InfoPfs) infoPfsTemp.clone();
            	
                infoPfs.put("CAM_PFS_COD", rs.getString("PER_COD"));
                infoPfs.put("CAM_PFS_LET_DOC", rs.getString("PER_LET_DOC"));
                infoPfs.put("CAM_PFS_NUM_DOC", rs.getString("PER_NUM_DOC"));
                infoPfs.put("CAM_PFS_TIP_DOC", rs.getString("PER_TIP_DOC"));
                infoPfs.put("CAM_PFS_NOM", rs.getString("PER_NOM"));
                infoPfs.put("CAM_PFS_APE_1", rs.getString("PER_APE_1"));
                infoPfs.put("CAM_PFS_APE_2", rs.getString("PER_APE_2"));
                infoPfs.put("IND_NIV_01", rs.getString("IND_NIV_01"));

                infoPfs.put("PROCEDENCIA", "PROCEDENCIA_CCAA");
                
                // The three *_NUEVO keys are put explicitly as null, so every returned map
                // contains them.
                infoPfs.put("LETRA_DOCUMENTO_IDENTIDAD_NUEVO", null);
                infoPfs.put("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO", null);
                infoPfs.put("TIPO_DOCUMENTO_IDENTIDAD_NUEVO", null);
	            
	            String indConf = rs.getString("PER_IND_CON");
	            infoPfs.put("CAM_PFS_IND_CONF", indConf);
	            // Special conditions are queried only when PER_IND_CON is null. This goes through
	            // a new PersonaFisicaConsultas on this same connection, with one call per such
	            // row.
	            if (indConf == null)
	            {
	            	PersonaFisicaConsultas pfsConsulta = new PersonaFisicaConsultas(isu);
	            	infoPfs.put("AGR_PFS_COL_PRO", pfsConsulta.consultaCondicionesEspeciales(con, (String)infoPfs.get("CAM_PFS_COD")));
	            }
	            else
	            {
	            	infoPfs.put("AGR_PFS_COL_PRO", al);
                }
                
                alPersonas.add(infoPfs);
            }
            
        } catch (SQLException sqle) {
			throw tratarSQLException(myLog, null, sqle);
		} catch (Exception e) {
			throw tratarException(myLog, null, e);
		} finally {
	        util.closeResultSet(stat, rs);
			util.closeConnection(con, isu);
		}

		return alPersonas;
	}
	
    /**
     * Lists persons in protected collectives, filtered by the criteria in hmCriteris and ordered
     * by first surname. Keys "7", "6" and "9" hold lists of collective codes.
     * CAM_INF_PFS_TUT_CRI_CON and CAM_INF_PFS_TUT_CRI_TUT_MEU hold S/N choices, and the latter
     * adds the PKG_PERS.IS_MEVA_TUTO test.
     */
    public List<InfoPfs> consultaPorColectivos(HashMap<String,Object> hmCriteris,InterfaceSesionUsuario isu) 
			throws DatosException {

      
		ResultSet rs = null;
		PreparedStatement stat = null;
		final List<InfoPfs> aResultado = new ArrayList<InfoPfs>();

		// try-with-resources closes this connection, and it does so before the finally block below
		// runs.
		try (Connection con = getConnection(isu)) {
						

			// El param 7 es el conjunto de colectivos generales (atencion a las personas)
			// El param 6 es el conjunto de colectivos de la CA (perspectiva autonomica)
			final List<String> alColectivosGeneral = (List<String>) hmCriteris.get("7");
			final List<String> alColectivosCA = (List<String>) hmCriteris.get("6");
			// El param 9 es el conjunto de colectivos que no deben declarar demanda propia.
			final List<String> lColsNoProtegides = (List<String>) hmCriteris.get("9");
			
			if (myLog.isDebugEnabled())
			  myLog.debug("consultaPorColectivos con alColectivosGeneral:" + alColectivosGeneral);
			if (myLog.isDebugEnabled())
		      myLog.debug("consultaPorColectivos con alColectivosCA:" + alColectivosCA);
			if (myLog.isDebugEnabled())
			  myLog.debug("consultaPorColectivos con lColsNoProtegides:" + lColsNoProtegides);
			
			
			// Se une el conjunto de colectivos que no deberian declarar demanda propia
			// con el conjunto de colectivos de atencion a la persona.
			final List<String> lCollectiusNoCalDemPropia = new ArrayList<>();
			if (alColectivosGeneral != null) {
				lCollectiusNoCalDemPropia.addAll(alColectivosGeneral);
			}

			if (lColsNoProtegides != null) {
				lCollectiusNoCalDemPropia.addAll(lColsNoProtegides);
			}
			
	         // Hay que construir fragmentos sql del tipo "?,?,?" (un parametro por colectivo)
	         // para usarlos como parte del IN (...).
			 String sColsNoCalDemPropia = new String("");
	         // Builds one "?" per code, and substring removes the trailing comma, e.g. three codes
	         // give "?,?,?". With no codes the fragment is the subquery SELECT NULL FROM DUAL. IN
	         // over a null matches no row, and nothing has to be bound.
	         if (lCollectiusNoCalDemPropia != null && !lCollectiusNoCalDemPropia.isEmpty()) {
	                        
	            String sColCodsNcdp = new String("");
	            for (int i=0; i < lCollectiusNoCalDemPropia.size(); i++) {
	            	sColCodsNcdp = sColCodsNcdp + "?,";
	                        
	            }
	            
	            sColsNoCalDemPropia = sColCodsNcdp.substring(0, sColCodsNcdp.length() - 1);
	                        
	          } else {
	          			sColsNoCalDemPropia = "SELECT NULL FROM DUAL";
	                        
	         }
	         
			if (myLog.isDebugEnabled())
				myLog.debug("consultaPorColectivos con ScolsNoCalDemPropia:" + sColsNoCalDemPropia);

			 // ?,?,?
			String ScolsGrales = new String("");

			// Same placeholder scheme for the key "7" codes. This fragment replaces the union
			// fragment when protection S is requested.
			if (alColectivosGeneral != null && alColectivosGeneral.size() > 0) {
				String S_col_cods_gral = new String("");
				for (int i = 0; i < alColectivosGeneral.size(); i++) {
					S_col_cods_gral = S_col_cods_gral + "?,";
				}

				ScolsGrales = S_col_cods_gral.substring(0, S_col_cods_gral.length() - 1);

			} else {
				ScolsGrales = "SELECT NULL FROM DUAL";

			}
			
			if (myLog.isDebugEnabled())
				myLog.debug("consultaPorColectivos con ScolsGrales:" + ScolsGrales);
			
			 String ScolsCA = new String("");
			 // Same scheme for the key "6" codes, which feed the IN of the UNION's second branch.
			 if (alColectivosCA != null && alColectivosCA.size() >0){
				           		
				String S_col_cods_CA = new String("");
			    
			    		for (int i = 0 ; i < alColectivosCA.size(); i++){
			    			S_col_cods_CA = S_col_cods_CA + "?,";
			 		    }
			    		
			    		ScolsCA = S_col_cods_CA.substring(0, S_col_cods_CA.length()-1);
			           			 			  
			 }else{
				 ScolsCA = "SELECT NULL FROM DUAL";
				 
				 
			 }
			 
				if (myLog.isDebugEnabled())
					myLog.debug("consultaPorColectivos con ScolsCA:" + ScolsCA);
			 
			 final String sProtegides = (String) hmCriteris.get("CAM_INF_PFS_TUT_CRI_CON");
			 final String sTutorMeues = (String) hmCriteris.get("CAM_INF_PFS_TUT_CRI_TUT_MEU");
	  
			 
			 // Querys
			 String condicioTutorIProteccio ="";
			 String condicioProtegida ="";
			  
			 // By default the union fragment and the union list feed the first IN. Both switch
			 // together to the key "7" collectives when protection S is requested, so placeholders
			 // and bind values stay in step.
			 String sCollectiusNDP= sColsNoCalDemPropia;
			 List<String> lCollectiusNDP = lCollectiusNoCalDemPropia;
			 // With the tutor criterion S, protection S, N or anything else adds
			 // IS_MEVA_TUTO(PER_COD,'S'), (PER_COD,'N') or (PER_COD) inside both IN subqueries.
			 // Without it, protection S or N instead filters the outer rows on CCAA_PER_IND_CON.
			 // Any other protection value adds no condition.
			 if (StringUtils.areStringsEqual(sTutorMeues, "S")){
				 
				 if(StringUtils.areStringsEqual(sProtegides, "S")){
					 
					 condicioTutorIProteccio = "AND PKG_PERS.IS_MEVA_TUTO(PER_COD,'S')='true' ";
					 sCollectiusNDP = ScolsGrales;
					 lCollectiusNDP = alColectivosGeneral;
					 
				 }else if (StringUtils.areStringsEqual(sProtegides, "N")){
					
					 condicioTutorIProteccio = "AND PKG_PERS.IS_MEVA_TUTO(PER_COD,'N')='true' ";
				
				 }else{
					
					condicioTutorIProteccio = "AND PKG_PERS.IS_MEVA_TUTO(PER_COD)='true' ";
				
				 }
			  }else if(StringUtils.areStringsEqual(sProtegides, "S")){
				  
				  condicioProtegida = "AND CCAA_PER_IND_CON = 'S' ";
				  sCollectiusNDP = ScolsGrales;
				  lCollectiusNDP = alColectivosGeneral;
				  
			  }else if (StringUtils.areStringsEqual(sProtegides, "N")){
				  
				  condicioProtegida = "AND CCAA_PER_IND_CON = 'N' ";
			  }

			 // The LEFT OUTER JOIN to the collective table returns one row per person and
			 // collective, so a person in several collectives appears several times, each with its
			 // own COLECTIU. The IN subquery admits two groups of persons. One group has a
			 // collective in the first placeholder list. The other (after UNION) declared their
			 // own demand and belong to a key "6" collective. DECODE yields "APE1 APE2, NOM" for
			 // the tutor, or an empty value when TUT_APE_1 is null.
			 String query_nueva  = "SELECT " + 
				        " P.PER_COD, " +
				        "PER_TIP_DOC," + 
				        "PER_NUM_DOC," +
				        "PER_LET_DOC, " + 
				        "PER_NOM,CCAA_PER_NOM_SEN, " +
				        "PER_APE_1," + 
				        "PER_APE_2, "+
				        "CCAA_PER_IND_CON," + 
				        "CCAA_PER_DEM_PRO, " + 
				        "PER_IND_CON,"+
				        "CCAA_UAG_ACT_CON,"+
				        "PER_FEC_INI_CON, "+ 
				        "ETG_TLF_COD_1_TUT CAM_PFS_TLF_ENT_GESTORA, "+
				        "DECODE(B.TUT_APE_1, null , '', B.TUT_APE_1 || ' ' || B.TUT_APE_2 || ', ' || B.TUT_NOM) CAM_PFS_TUTOR, " +
				        "ETG_COD_TUT CAM_PFS_ENTITAT_GESTORA, "+
				        "B.PER_COL_CON_ESP COLECTIU "+  
				       "FROM API_PERS_INT P "+ 
				       "LEFT OUTER JOIN API_PERS_COLE_PROT_TUTO_INT B "+
				       "ON P.PER_COD = B.PER_COD "+ 
				       "WHERE PER_FEC_DES IS NULL "+ condicioProtegida +
				       "AND P.PER_COD IN (SELECT DISTINCT PER_COD "+ 
				           "FROM " + 
				           "( " +
				                "SELECT DISTINCT PER_COD "+
				                "FROM API_PERS_COLE_PROT_TUTO_INT "+
				                "WHERE PER_COL_CON_ESP IN (" + sCollectiusNDP +") "+
				                 condicioTutorIProteccio+") "+							
							"UNION "+
							"SELECT PER_COD "+
							"FROM API_PERS_INT "+
							"WHERE CCAA_PER_DEM_PRO='S' "+ 
							"AND PER_COD IN (SELECT DISTINCT (PER_COD) "+
							"FROM API_PERS_COLE_PROT_TUTO_INT "+
							"WHERE PER_COL_CON_ESP IN ("+ ScolsCA + ") " 
							+ condicioTutorIProteccio + ")) " +
							"ORDER BY PER_APE_1 ASC"; 
		  
			if (myLog.isDebugEnabled())
				myLog.debug("consultaPorColectivos con query_nueva:" + query_nueva);
			stat = con.prepareStatement(query_nueva);
			// Values are bound in placeholder order: first the codes of the first IN, then the key
			// "6" codes. For example, key "7" [A,B], key "9" [C], key "6" [D] with no S/N criteria
			// bind A, B, C to parameters 1 to 3 and D to parameter 4. The tutor condition text
			// appears twice but has no placeholders.
			int p = 1;
			for (int i = 0; lCollectiusNDP != null && i < lCollectiusNDP.size(); i++)
				stat.setString(p++, lCollectiusNDP.get(i));
			for (int i = 0; alColectivosCA != null && i < alColectivosCA.size(); i++)
				stat.setString(p++, alColectivosCA.get(i));
			rs = stat.executeQuery();
			
			if (rs != null) {
				InfoPfs oInfoPfs = null;
				while (rs.next()) {
					// Each row gets a new InfoPfs, and PER_COD is stored under both CAM_PFS_IDE
					// and CAM_PFS_COD.
					oInfoPfs = new InfoPfs();
					if (myLog.isDebugEnabled())
						myLog.debug("oInfoPfs");
					oInfoPfs.put("CAM_PFS_IDE", rs.getString("PER_COD"));
					oInfoPfs.put("CAM_PFS_COD", rs.getString("PER_COD"));
					oInfoPfs.put("CAM_PFS_TIP_DOC", rs.getString("PER_TIP_DOC"));
					oInfoPfs.put("CAM_PFS_NUM_DOC", rs.getString("PER_NUM_DOC"));
					oInfoPfs.put("CAM_PFS_LET_DOC", rs.getString("PER_LET_DOC"));
					oInfoPfs.put("CAM_PFS_NOM", rs.getString("PER_NOM"));
					oInfoPfs.put("CAM_PFS_NOM_SEN", rs.getString("CCAA_PER_NOM_SEN"));
					oInfoPfs.put("CAM_PFS_APE_1", rs.getString("PER_APE_1"));
					oInfoPfs.put("CAM_PFS_APE_2", rs.getString("PER_APE_2"));
					oInfoPfs.put("CAM_CCAA_PFS_IND_CONF", rs.getString("CCAA_PER_IND_CON"));
					oInfoPfs.put("CAM_PFS_DEM_PROP", rs.getString("CCAA_PER_DEM_PRO"));
					oInfoPfs.put("CAM_PFS_IND_CONF", rs.getString("PER_IND_CON"));	
					oInfoPfs.put("CAM_PFS_UAG_ACT_CONF", rs.getString("CCAA_UAG_ACT_CON"));
					oInfoPfs.put("CAM_PFS_FEC_IND_CONF",
							new Fecha(rs.getTimestamp("PER_FEC_INI_CON")).fechaAString());
					oInfoPfs.put("CAM_PFS_TUTOR", rs.getString("CAM_PFS_TUTOR"));
					oInfoPfs.put("CAM_PFS_ENTITAT_GESTORA", rs.getString("CAM_PFS_ENTITAT_GESTORA"));
					oInfoPfs.put("CAM_PFS_TLF_ENT_GESTORA", rs.getString("CAM_PFS_TLF_ENT_GESTORA"));
					oInfoPfs.put("CAM_COD_COL_PRO", rs.getString("COLECTIU"));
					oInfoPfs.setProcedencia("PROCEDENCIA_CCAA");
					if (myLog.isDebugEnabled())
					myLog.debug("oInfoPfs"+oInfoPfs);
					aResultado.add(oInfoPfs);

				}

				rs.close();
				HashMap oInfoPfsAux = null;
				// A second pass adds CAM_DEM_IDE_DEM as the document parts joined by hyphens, e.g.
				// "D", "123", "Z" gives "D-123-Z".
				for (int i = 0; i < aResultado.size(); i++) {
					oInfoPfsAux = aResultado.get(i);
					String tipoDoc = (String) oInfoPfsAux.get("CAM_PFS_TIP_DOC");
					String numDoc = (String) oInfoPfsAux.get("CAM_PFS_NUM_DOC");
					String letraDoc = (String) oInfoPfsAux.get("CAM_PFS_LET_DOC");

					String idDem = tipoDoc + "-" + numDoc + "-" + letraDoc;
					oInfoPfsAux.put("CAM_DEM_IDE_DEM", idDem);
				}
				if (myLog.isDebugEnabled())
					myLog.debug("aResultado:" + aResultado);
			}
			
			    } catch (SQLException sqle) {
				    throw tratarSQLException(myLog, null, sqle);
			    } catch (Exception e) {
				  throw tratarException(myLog, null, e);
			    } finally {
					// Errors while closing are logged at debug level and swallowed, so they never
					// replace the returned list or an exception already thrown.
					try{
						if (rs != null) rs.close();
						if (stat != null) stat.close();
					}
					catch (SQLException sqle){
						Logger l = Logger.getLogger(this.getClass().getName());
						if (l.isDebugEnabled()){
							l.debug(PersonaFisicaConsultasMasivas.class.getName()+"| "+sqle.getMessage());
						}
					}
			    }
		
		return aResultado;
	}
	
	/**
	 * Consulta els ids de les persones amb condicions especials que s'han de traspassar a la BI.
	 * 
	 * @param isu Datos de la sesion.
	 * @return  Llistat d'IDs
	 * @throws DatosException 
	 */
	public BigDecimal[] consultaSiPersCondEspeBIIds(InterfaceSesionUsuario isu) throws DatosException {    
	    
	    BigDecimal[] perCods = new BigDecimal[0];
		myLog.debug("Inici PersonaFisicaConsultas.consultaSiPersCondEspeBIIds");
	    // The JTA connection for the session is closed by try-with-resources after the inner
	    // callable statement.
	    try (Connection con = UtilidadesDatos.getInstancia().getConnectionJTA(isu)) {
			Array arPerCod = null;
	        try (OracleCallableStatement cs = (OracleCallableStatement) con.prepareCall(
	                "{? = call PKG_PERS.GET_MASSIVE_IDS(?)}")) {
	            // The function result is registered as an Oracle ARRAY of the NUMBER_TT type.
	            // Parameter 2 is SQL text passed as a string, and JDBC does not run it here.
	            cs.registerOutParameter(1, java.sql.Types.ARRAY, "NUMBER_TT");
	            // The text selects each distinct PER_COD of api_pers_cond_espe_int that also
	            // exists in api_pers_int.
	            cs.setString(2, "SELECT distinct PER_COD FROM api_pers_cond_espe_int pce WHERE per_cod IN (SELECT per_cod FROM api_pers_int p WHERE p.per_cod = pce.per_cod)");
	            
	            cs.execute();

	            arPerCod = (Array) cs.getObject(1);
	        }
	        // Oracle NUMBER elements map to BigDecimal under the standard JDBC mapping for
	        // NUMERIC, and this cast depends on that mapping.
	        perCods = (BigDecimal[]) arPerCod.getArray();
	    } catch (SQLException sqle) {
			// The failure is logged with its stack trace and rethrown as a DatosException that
			// wraps the SQLException.
			myLog.error("Error realitzant la consulta PersonaFisicaConsultasMasivas.consultaSiPersCondEspeBIIds()", sqle);
	        throw new DatosException(sqle);
	    }
	    myLog.debug("Fi PersonaFisicaConsultasMasivas.consultaSiPersCondEspeBIIds");
	    return perCods;
	}
	
	/**
	 * De una llista d'IDs sol·licita i torna totes les dades de la consulta consultaSiPersCondEspeBI.
	 * 
	 * @param perCods Llista d'IDs.
	 * @param isu Dades de la sessió
	 * @return dades de la consulta consultaSiPersCondEspeBI
	 * @throws DatosException
	 */
	public List<Map<String, String>> consultaSiPersCondEspeBIAll(BigDecimal[] perCods,  InterfaceSesionUsuario isu) throws DatosException {
		ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();
		myLog.debug("Inici PersonaFisicaConsultas.consultaSiPersCondEspeBIAll");
		// The connection comes from the inherited getConnection(isu) and is closed by
		// try-with-resources.
		try (Connection conn = getConnection(isu)) {
			// TABLE(?) turns the bound id array into rows, so one statement covers all of perCods.
			// perCods is handed to UtilesConsultas.getBIResultSet for that single placeholder, and
			// the rows are appended to result. DATA_EXTRACCIO stamps every row with the database's
			// current date as an eight-digit yyyymmdd string.
			String query = "SELECT PER_COD, PER_COL_CON_ESP, PER_FEC_INI_CON_ESP, PER_FEC_REA_CON_ESP, CCAA_PER_FOR_ACR_CON_ESP, ETG_ID_SEG_CON_ESP, AUD_FEC, AUD_USR_ID,  to_char(sysdate, 'yyyymmdd') DATA_EXTRACCIO   FROM api_pers_cond_espe_int  WHERE per_cod IN (SELECT * FROM TABLE(?))";
			UtilesConsultas.getBIResultSet(conn, query, perCods, result);
		} catch (SQLException sqle) {
			myLog.error("Error realitzant la consulta PersonaFisicaConsultas.consultaSiPersCondEspeBIAll()", sqle);
			throw new DatosException(sqle);
		}
		myLog.debug("Fi PersonaFisicaConsultas.consultaSiPersCondEspeBIAll");
	    return result;
	}
	
	/**
	 * Consulta els IDs de les persones afectades per la consulta consultaHistPersIds, paginada amb un límit proporcionat per paràmetre.
	 * 
	 * @param lastId Darrer ID tractat en la pàgina de consultes anterior.
	 * @param limit Número d'elements retornats per consulta.
	 * @param isu Dades de la sessió
	 * @return IDs resultants
	 * @throws DatosException
	 */
	public BigDecimal[] consultaHistPersIds(BigDecimal lastId, int limit, InterfaceSesionUsuario isu) throws DatosException {    
	    
	    BigDecimal[] perCods = new BigDecimal[0];
		myLog.debug("Inici consultaHistPersIds");
	    try (Connection con = UtilidadesDatos.getInstancia().getConnectionJTA(isu)) {
			Array arPerCod = null;
	        try (OracleCallableStatement cs = (OracleCallableStatement) con.prepareCall(
	                "{? = call PKG_PERS.GET_MASSIVE_IDS(?,?,?)}")) {
	            cs.registerOutParameter(1, java.sql.Types.ARRAY, "NUMBER_TT");
	            // The inner query sorts the distinct PER_COD values of hist_pers_idnt that also
	            // exist in api_pers_int. The outer filter keeps codes above the :1/:2 value, or
	            // all codes when :1 is null, and ROWNUM <= :3 caps the page. ROWNUM is applied
	            // after the ORDER BY because it sits in the outer query. For example, 500 and 100
	            // give the 100 smallest codes above 500. Passing the last code of one page starts
	            // the next, and a page shorter than the limit is the last.
	            cs.setString(2, "SELECT PER_COD   FROM (SELECT distinct PER_COD           FROM (SELECT distinct PER_COD,                        PER_TIP_DOC_NEW, PER_NUM_DOC_NEW, PER_TIP_DOC_OLD,                        PER_NUM_DOC_OLD, PER_LET_DOC_NEW, PER_LET_DOC_OLD,                        CCAA_PAI_COD_NEW, CCAA_PAI_COD_OLD,                         AUD_FEC, AUD_USR_ID                    FROM hist_pers_idnt h                  WHERE per_cod IN (select per_cod from api_pers_int p where p.per_cod = h.per_cod)                  ORDER BY per_cod))  WHERE (:1 IS NULL OR per_cod > :2) AND rownum <= :3 ");
	            cs.setBigDecimal(3, lastId);
	            // lastId and limit are passed to the function as its third and fourth arguments,
	            // alongside the query text.
	            cs.setInt(4, limit);
	            
	            cs.execute();

	            arPerCod = (Array) cs.getObject(1);
	        }
	        perCods = (BigDecimal[]) arPerCod.getArray();
	    } catch (SQLException sqle) {
			myLog.error("Error realitzant la consulta consultaHistPersIds()", sqle);
	        throw new DatosException(sqle);
	    }
	    myLog.debug("Fi consultaHistPersIds");
	    return perCods;
	}
	
	/**
	 * De una llista d'IDs sol·licita i torna totes les dades de la consulta consultaHistPers.
	 * 
	 * @param perCods Llista d'IDs
	 * @param isu Dades de la sessió
	 * @return Llista de files. Cada fila és un map amb el nom i el valor de cada camp.
	 * @throws DatosException
	 */
	public List<Map<String, String>> consultaHistPersAll(BigDecimal[] perCods,  InterfaceSesionUsuario isu) throws DatosException {
		ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();
		myLog.debug("Inici consultaHistPersAll");
		try (Connection conn = getConnection(isu)) {
			// One code can yield several history rows. DISTINCT covers all selected columns, and
			// since DATA_EXTRACCIO is the same on every row it does not change which rows are
			// distinct.
			String query = "SELECT distinct PER_COD, PER_TIP_DOC_NEW, PER_NUM_DOC_NEW, PER_TIP_DOC_OLD, PER_NUM_DOC_OLD, PER_LET_DOC_NEW, PER_LET_DOC_OLD,CCAA_PAI_COD_NEW, CCAA_PAI_COD_OLD, AUD_FEC, AUD_USR_ID, to_char(sysdate, 'yyyymmdd') DATA_EXTRACCIO FROM hist_pers_idnt h WHERE per_cod IN (SELECT * FROM TABLE(?))";
			UtilesConsultas.getBIResultSet(conn, query, perCods, result);
		} catch (SQLException sqle) {
			myLog.error("Error realitzant la consulta consultaHistPersAll()", sqle);
			throw new DatosException(sqle);
		}
		myLog.debug("Fi consultaHistPersAll");
	    return result;
	}
	
	/**
	 * Consulta TODAS las agrupaciones.
	 * 
	 * @param isu Dades de la sessió
	 * @return Llista de files. Cada fila és un map amb el nom i el valor de cada camp.
	 * @throws DatosException
	 */
	public List<Map<String, String>> consultaAgrupacions(InterfaceSesionUsuario isu) throws DatosException {
		ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();
		myLog.debug("Inici consultaAgrupacions");
		try (Connection conn = getConnection(isu)) {
			// Reads the whole SI_AGRU_PERS table with no filter or paging. null is passed where
			// the other BI methods pass the id array, because this query has no placeholder.
			String query = "select AGP_ID, AGP_NUM, AGP_EST, IND_NIV_01, PER_COD_PRI, PER_TIP_DOC_PRI, PER_NUM_DOC_PRI, PER_LET_DOC_PRI, PER_TIP_DOC_PRI_AGR, PER_NUM_DOC_PRI_AGR, PER_LET_DOC_PRI_AGR, PER_COD_SEC, PER_TIP_DOC_SEC, PER_NUM_DOC_SEC, PER_LET_DOC_SEC, PER_TIP_DOC_SEC_AGR, PER_NUM_DOC_SEC_AGR, PER_LET_DOC_SEC_AGR, PER_COD_RES, PER_TIP_DOC_RES, PER_NUM_DOC_RES, PER_LET_DOC_RES, AGP_FEC, AGP_HOR, AGP_USR_ID, AUD_FEC, AUD_USR_ID, AGP_FEC_ANU, AGP_HOR_ANU, AGP_USR_ID_ANU, AGP_FEC_MOD, AGP_HOR_MOD, AGP_USR_ID_MOD, AGP_ERR, CCAA_AGP_ERR, CCAA_AGP_FEC_EST, CCAA_ETG_ID_SOL_AGR, CCAA_AGP_PRO, CCAA_AGP_ERR_LOG, to_char(sysdate, 'yyyymmdd') DATA_EXTRACCIO  FROM SI_AGRU_PERS";
			UtilesConsultas.getBIResultSet(conn, query, null, result);
		} catch (SQLException sqle) {
			myLog.error("Error realitzant la consulta consultaAgrupacions()", sqle);
			throw new DatosException(sqle);
		}
		myLog.debug("Fi consultaAgrupacions");
	    return result;
	}
	
	/**
	 * Consulta els IDs de les persones afectades per la consulta consultaSiPersIds, paginada amb un límit proporcionat per paràmetre.
	 * 
	 * @param lastId Darrer ID tractat en la pàgina de consultes anterior.
	 * @param limit Número d'elements retornats per consulta.
	 * @param isu Dades de la sessió
	 * @return IDs resultants
	 * @throws DatosException
	 */
	public BigDecimal[] consultaSiPersIds(BigDecimal lastId, int limit, InterfaceSesionUsuario isu) throws DatosException {    
	    
	    BigDecimal[] perCods = new BigDecimal[0];
		myLog.debug("Inici consultaSiDemaServReci");
	    try (Connection con = UtilidadesDatos.getInstancia().getConnectionJTA(isu)) {
			Array arPerCod = null;
	        try (OracleCallableStatement cs = (OracleCallableStatement) con.prepareCall(
	                "{? = call PKG_PERS.GET_MASSIVE_IDS(?,?,?)}")) {
	            cs.registerOutParameter(1, java.sql.Types.ARRAY, "NUMBER_TT");
	            // Same paging scheme over si_pers: codes sorted ascending, above the last id, at
	            // most :3 per call.
	            cs.setString(2, "SELECT per_cod   FROM (SELECT per_cod           FROM si_pers          ORDER BY per_cod)  WHERE (:1 IS NULL OR per_cod > :2)    AND rownum <= :3 ");
	            cs.setBigDecimal(3, lastId);
	            cs.setInt(4, limit);
	            
	            cs.execute();

	            arPerCod = (Array) cs.getObject(1);
	        }
	        perCods = (BigDecimal[]) arPerCod.getArray();
	    } catch (SQLException sqle) {
			myLog.error("Error realitzant la consulta consultaSiPersIds()", sqle);
	        throw new DatosException(sqle);
	    }
	    myLog.debug("Fi consultaSiPersIds");
	    return perCods;
	}
	
	/**
	 * De una llista d'IDs sol·licita i torna totes les dades de la consulta consultaSiPers.
	 * 
	 * @param perCods Llista d'IDs
	 * @param isu Dades de la sessió
	 * @return Llista de files. Cada fila és un map amb el nom i el valor de cada camp.
	 * @throws DatosException
	 */
	public List<Map<String, String>> consultaSiPersAll(BigDecimal[] perCods,  InterfaceSesionUsuario isu) throws DatosException {
		ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();
		myLog.debug("Inici consultaSiPersAll");
		try (Connection conn = UtilidadesDatos.getInstancia().getConnectionJTA(isu)) {
			// Returns the full si_pers row for each code in the array, plus the DATA_EXTRACCIO
			// stamp. Unlike its sibling *All methods, it uses a JTA connection.
			String query = "SELECT PER_COD,IND_NIV_01,PER_TIP_DOC,PER_NUM_DOC,PAI_COD,PER_NOM,PER_APE_1,PER_FEC_NAC,SEX_COD,AUD_FEC,AUD_USR_ID,AUD_CMA_ORI,PER_LET_DOC,PER_APE_2,PAI_RES_COD,PER_SSO_PRO,PER_SSO_NUM,PER_SSO_DIG,NIV_ACA_COD,VIA_RES_COD,PER_NOM_VIA_RES,PER_NUM_VIA_RES,BIS_DUP_RES_COD,PER_ESC_RES,PER_PIS_RES,PER_LET_NUM_PUE_RES,MUN_RES_COD,CPS_RES_COD,DOM_RES_EXT_1,DOM_RES_EXT_2,CPS_RES_EXT_COD,PAI_NOT_COD,VIA_NOT_COD,PER_NOM_VIA_NOT,PER_NUM_VIA_NOT,BIS_DUP_NOT,PER_ESC_NOT,PER_PIS_NOT,PER_LET_NUM_PUE_NOT,MUN_NOT_COD,CPS_NOT_COD,DOM_NOT_EXT_1,DOM_NOT_EXT_2,CPS_NOT_EXT_COD,PER_TLF_CON,PER_COR_ELE,PER_CON_POL,PER_CON_TGS,PER_CON_UBI_HIS,PER_REG_INT,PER_NUM_ULT_AGR,PER_FEC_MIN_IND,PER_GRA_MIN,PER_DIS_FEC_FIN,CCAA_MOD_ID,CCAA_PER_NUM_AFI,CCAA_PER_CAF,CCAA_PER_LOC_RES_COD,CCAA_PER_ENT_RES_COD,CCAA_PER_LOC_NOT_COD,CCAA_PER_ENT_NOT_COD,CCAA_PER_FEC_CAD_DOM_NOT,CCAA_PER_FEC_ACT_DOM_NOT,CCAA_PER_MEN_TLF1,PER_TLF_CON_2,CCAA_PER_MEN_TLF2,PER_TLF_CON_3,CCAA_PER_MEN_TLF3,CCAA_PER_IDI_COM,CCAA_BRA_COM,CCAA_PER_EST_CIV,CCAA_PER_CAR_FAM_IND,CCAA_PER_CAR_FAM_DES,CCAA_PER_AVI_DIS_IND,PER_CLA_ACC_INT,PER_FEC_DES,PER_AUT_ADM_OCU,PER_AUT_ADM_AMB_ISL,PER_AUT_ADM_AMB_ENT,PER_AUT_ADM_AMB_MUN,PER_AUT_ADM_COD,CCAA_PER_AUT_ADM_NUM,PER_AUT_ADM_FEC_FIN,PER_AUT_ADM_SEC,PER_AUT_ADM_AMB_PRV,PER_APD_NOT,CCAA_PER_AUT_ADM_FEC_PRE_REN,PER_AUT_ADM_FEC_SOL_REN,PER_AUT_ADM_AMB_CMA,CCAA_PER_DAT_VAL_COR_ELE,CCAA_PER_SMS,CCAA_PER_DAT_VAL_SMS,CCAA_PER_MIT_COM_PRE,PER_IND_CON,PER_FEC_INI_CON,CCAA_UAG_ACT_CON,CCAA_PER_IDE_UNI_CON,CCAA_PER_DEM_PRO,PER_APD_CP_NOT,PER_APD_MUN_NOT,PER_TLF_CON_4,CCAA_PER_MEN_TLF4,CCAA_PER_IND_CON,CCAA_CON_ESP_CON,PER_IND_BLO_AGR,PER_COR_ELE_NO_INF,CCAA_PER_RG_FEC_SOL,CCAA_PER_RG_FEC_APR,CCAA_PER_RG_MOT_APR,CCAA_PER_RG_FEC_FIN,CCAA_PER_RG_MOT_FIN,CCAA_PER_RG_FEC_DEN,CCAA_PER_RG_MOT_DEN,CCAA_PER_RG_FEC_DES,CCAA_PER_RG_MOT_DES,CCAA_PER_RG_FEC_POS_RES,CCAA_PER_RG_POS_RES,CCAA_PER_RG_FEC_RES,CCAA_PER_RG_RES,CCAA_PER_RG_TIP_NO_SOC,to_char(sysdate, 'yyyymmdd') DATA_EXTRACCIO FROM si_pers WHERE per_cod IN (SELECT * FROM TABLE(?))";
			UtilesConsultas.getBIResultSet(conn, query, perCods, result);
		} catch (SQLException sqle) {
			myLog.error("Error realitzant la consulta consultaSiPersAll()", sqle);
			throw new DatosException(sqle);
		}
		myLog.debug("Fi consultaSiPersAll");
	    return result;
	}
	
	/**
	 * Builds a dynamic WHERE over VW_DEMA_COLE_PROT_TUT_INT from the CAM_DEM_TCP_* criteria in
	 * datos. Each bind value is collected in params in the same order as its placeholder. Rows are
	 * mapped through PersonaFisica.correspondenciaCamTutorColPro by UtilesConsultas.consulta.
	 * etgsAmbit is a comma-separated list bound as one value. colsAccesNP is inserted as-is inside
	 * IN (...), so it must already be SQL list text.
	 */
	public List<Map<String, Object>> consultaLlistaPfDemColProTutor_param(Map<String, Object> datos, InterfaceSesionUsuario isu, String etgsAmbit, String colsAccesNP) throws DatosException, FechaException {
		
		List<Map<String, Object>> retorno = null;
		
		try (Connection con = UtilidadesDatos.getInstancia().getConnectionJTA(isu)) {
			
			// "1=1" lets every later condition start with AND.
			String where = "WHERE 1=1 ";
			String query = null;

			List<Object> params = new ArrayList<Object>();
			
			where += " AND SIT_ADM_COD IN ('S','A') ";
			where += " AND CCAA_DEM_EST IN ('I', 'G', 'C') ";
			
			// Criteri controlem la protecció
			String sConf = (String) datos
					.get("CAM_DEM_TCP_CRI_CON");  // Viene dado por el criterio
			// Protection S keeps only protected persons and ignores etgsAmbit and colsAccesNP.
			// Otherwise, if either of them is given, unprotected rows are restricted by them. N
			// stops there, and any other value also admits protected rows through OR
			// CCAA_PER_IND_CON = 'S'. With neither given and protection not S, no protection
			// condition is added.
			if (StringUtils.areStringsEqual("S", sConf)) {
				where += " AND  CCAA_PER_IND_CON = 'S' ";    // si es protegida, independientemente de los demas filtros

				} else if (StringUtils.isNotEmpty(etgsAmbit) || StringUtils.isNotEmpty(colsAccesNP)) {
					
					// The LIKE wraps both sides in commas to test list membership. etgsAmbit
					// "12,34" becomes ",12,34,", which matches '%,34,%' for entity 34 but not for
					// 3 or 4.
					if (StringUtils.isNotEmpty(etgsAmbit) && StringUtils.isNotEmpty(colsAccesNP)) {
						// Si viene filtro 
						where += " AND ( (CCAA_PER_IND_CON = 'N' AND ','||?||',' LIKE '%,'||CCAA_DEM_ETG_INS||',%' "
								+ " AND PER_COL_CON_ESP IN ("+ colsAccesNP+"))";
						
						params.add(etgsAmbit);
					} else if(StringUtils.isNotEmpty(etgsAmbit)) {
						where += " AND ( (CCAA_PER_IND_CON = 'N' AND ','||?||',' LIKE '%,'||CCAA_DEM_ETG_INS||',%')";
						
						params.add(etgsAmbit);
						
					} else if(StringUtils.isNotEmpty(colsAccesNP)) {
						where += " AND ( (CCAA_PER_IND_CON = 'N'"
								+ " AND PER_COL_CON_ESP IN ("+ colsAccesNP+"))";
						
						
					} else {
						where += " AND ( CCAA_PER_IND_CON = 'N'";
					}
					
				
					// Closes the group opened above, so the parentheses balance in each branch.
					// With both filters the text is "( (... IN (x))" followed by " )".
					if (StringUtils.areStringsEqual("N", sConf))
						where += " )";
					else
						where += " OR CCAA_PER_IND_CON = 'S')";
				}
				
			// Criteri asignación
			String sDemAsi  = (String) datos
					.get("CAM_DEM_TCP_CRI_ASI");
			// S requires a tutor user and N requires none; any other value adds nothing.
			if (StringUtils.areStringsEqual(sDemAsi, "S")) {
				where += " AND USR_ID_TUT IS NOT NULL ";
			} else if (StringUtils.areStringsEqual(sDemAsi, "N")){
				where += " AND USR_ID_TUT IS NULL ";
			}
			
			// Colectivo 
			String sColCod = (String) datos
					.get("CAM_DEM_TCP_CRI_COL_PRO");
			// The collective code is bound, not concatenated, and its value is added to params at
			// the same point as its placeholder.
			if (StringUtils.isNotEmpty(sColCod)) {
				where += " AND PER_COL_CON_ESP = ? ";
				
				params.add(sColCod);
			}
			
			// Colectivo entidad colectiva 
			String sEtgColCod = (String) datos.get("CAM_DEM_TCP_CRI_ETG_COD");
			if (StringUtils.isNotEmpty(sEtgColCod)) {
				where += " AND ETG_COD = ? ";
				
				params.add(sEtgColCod);
			}
			
				// Fechas
			String sFecDesde = (String) datos.get("CAM_DEM_TCP_CRI_DAT_INI");
			String sFecFins = (String)datos.get("CAM_DEM_TCP_CRI_DAT_FI");
			// Date range on the truncated CET_DAT_INI; either bound may also be used alone. A
			// FechaException from these conversions is rethrown below as a DatosException with the
			// message ERROR GENERAL DATOS.
			if (StringUtils.isNotEmpty(sFecDesde) && StringUtils.isNotEmpty(sFecFins)) {
				where += " AND TRUNC(CET_DAT_INI) BETWEEN TO_DATE(?,'YYYY-MM-DD') AND TO_DATE(?,'YYYY-MM-DD')";
			
				params.add(new Fecha(sFecDesde).fecha2Date());
				params.add(new Fecha(sFecFins).fecha2Date());
				
			} else if (StringUtils.isNotEmpty(sFecDesde)) {
				where += " AND TRUNC(CET_DAT_INI) >= TO_DATE(?,'YYYY-MM-DD')";
				params.add(new Fecha(sFecDesde).fecha2Date());
			} else if (StringUtils.isNotEmpty(sFecFins )){
				where += " AND TRUNC(CET_DAT_INI) <=  TO_DATE(?,'YYYY-MM-DD')";
				params.add(new Fecha(sFecFins).fecha2Date());
			}
			
				// Entidad adscripcion demanda
			String sIdEtgAdscDem  = (String) datos
					.get("CAM_DEM_ID_ENT_GES_IA");
			// Filters on the entity where the demand is registered, with the value bound after the
			// date values.
			if (StringUtils.isNotEmpty(sIdEtgAdscDem)) {
				where += " AND CCAA_DEM_ETG_INS = ? ";
				params.add(sIdEtgAdscDem);
			}	
			
				// Tutor 
			String tipDocTut = (String) datos
					.get("CAM_DEM_TCP_CRI_TIP_DOC_TUT");
			String numDocTut = (String)datos
					.get("CAM_DEM_TCP_CRI_NUM_DOC_TUT");
			String letDocTut = (String)datos
					.get("CAM_DEM_TCP_CRI_LET_DOC_TUT");
			
			
			// The tutor filter applies only when all three document parts are non-empty; a partial
			// document is ignored.
			if (StringUtils.isNotEmpty(tipDocTut) && StringUtils.isNotEmpty(numDocTut) && StringUtils.isNotEmpty(letDocTut)) {
				where += " AND USR_TIP_DOC = ? AND USR_NUM_DOC = ? AND USR_LET_DOC = ? ";
				
				params.add(tipDocTut);
				params.add(numDocTut);
				params.add(letDocTut);
				
			}
			String query_val_dema_tutor_colpro  = "SELECT PER_COD, PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC, PER_NOM, PER_APE_1, PER_APE_2, "+
			"CCAA_PER_IND_CON, SIT_ADM_COD, DEM_FEC_INS,  CCAA_DEM_ETG_INS, PER_COL_CON_ESP, ETG_ID_SEG_CON_ESP, "+
					"USR_ID_TUT, CET_DAT_INI, USR_TIP_DOC,USR_NUM_DOC,USR_LET_DOC, USR_NOM,USR_APE_1,USR_APE_2, "+
					"ETG_TLF_COD_1,ETG_COD,CCAA_PER_NOM_VIS ";
			String from = " FROM VW_DEMA_COLE_PROT_TUT_INT ";
			// The final SQL is the select list, then FROM, then the built WHERE. Bind values are
			// positional, so any new condition must add its placeholder and its value at the same
			// point.
			query = query_val_dema_tutor_colpro.concat(from).concat(where);
			myLog.debug(" consultaLlistaPfDemColProTutor_param, query = "+query);
			myLog.debug(" consultaLlistaPfDemColProTutor_param, params = "+params);
			
			retorno = UtilesConsultas.getInstancia().consulta(con, query,
					params.toArray(), PersonaFisica.correspondenciaCamTutorColPro,
					new DefaultFactoriaMap(), PersonaFisica.correspondenciaErrores);
			
		} catch(FechaException fe) {
			// Keeps the FechaException's stack trace but not its message or cause.
			DatosException de = new DatosException("ERROR GENERAL DATOS");
			de.setStackTrace(fe.getStackTrace());
			throw de;
		} catch (SQLException sqle) {
				myLog
						.error("Error realitzant  consultaLlistaPfDemColProTutor_param()", sqle);
				// SQL failures keep their cause inside the DatosException.
				throw new DatosException(sqle);
		} catch (Exception e) {
				myLog
						.error("Error realitzant  consultaLlistaPfDemColProTutor_param()", e);
				// Any other exception keeps only its message.
				throw new DatosException(e.getMessage());
			} 

		return retorno;
	

	}

	/**
	 * Personas fisicas que no estan vinculadas a una demanda (ninguna fila en SI_DEMA_G1).
	 */
	public List consultaPersonasDemandasAsociadas(InterfaceSesionUsuario isu) throws DatosException
	{
		// Returns, ordered by PER_COD, every API_PERS_INT person with no SI_DEMA_G1 row, each
		// filled by tratarPfs.
		List alPersonas = new ArrayList();
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		Connection con = null;
		Statement stat = null;
		ResultSet rs = null;
		try
		{
			con = util.getConnectionJTA(isu);
			stat = con.createStatement();
			rs = stat.executeQuery("SELECT * FROM API_PERS_INT P"
					+ " WHERE NOT EXISTS (SELECT NULL FROM SI_DEMA_G1 WHERE PER_COD = P.PER_COD) ORDER BY PER_COD");
			while (rs.next())
			{
				// porPerCod is true, so tratarPfs skips ID_PFS, which only the document query of
				// obtenerPersonasFisicas computes. Each row gets a new InfoPfs with no session
				// attached.
				alPersonas.add(tratarPfs(rs, new InfoPfs(), true));
			}
		} catch (SQLException sqle) {
			// Only SQLException is caught here. A DatosException from tratarPfs passes through
			// unchanged, and the finally block still releases the statement and the connection.
			throw tratarSQLException(myLog, null, sqle);
		} finally {
			util.closeResultSet(stat, rs);
			util.closeConnection(con, isu);
		}
		return alPersonas;
	}

}
