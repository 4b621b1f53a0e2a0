/*
 * Reads and writes person groupings in the SI_AGRU_PERS table and their notices in
 * SI_AGRU_PERS_AVIS, through one shared instance obtained from getInstancia. Values travel in
 * InfoAgrupacionPFS maps keyed by field codes; correspondenciaCamBD turns each table column into
 * its field code, and column types read once from JDBC metadata decide whether a value is bound as
 * a timestamp or a string. Insert and full update walk every table column and bind it by name, so
 * their named parameters follow the column names. The searches by filter, state and key read the
 * API_AGRU_PERS_INT view and then attach each grouping's notices through consultarAvisos. Public
 * methods report failures as error codes on the returned object, except borraAvisos, which throws
 * DatosException.
 */
package net.zenremex.personaFisica.agrupacion.local;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.personaFisica.PersonaFisicaEntidad;
import net.zenremex.personaFisica.agrupacion.interfaces.AgrupacionDAO;
import net.zenremex.personaFisica.local.PersonaFisica;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoList;
import net.util.datos.DefaultFactoriaMap;
import net.util.datos.UtilesConsultas;

import oracle.jdbc.OraclePreparedStatement;

import org.apache.log4j.Logger;

/**
 * Callers pass the Connection on every call; no method here commits, rolls back or closes it.
 */
public class AgrupacionDAOImpl implements AgrupacionDAO {

	Logger myLog = Logger.getLogger(this.getClass());
	/**
	 * Single instance created lazily by getInstancia; its constructor is what fills
	 * correspondenciaCamBD.
	 */
	static AgrupacionDAOImpl instancia = null;
	
	/**
	 * Correspondencia entre los codigos de campos defidos en clase
	 * InfoAgrupacionPFS y los campos de la tabla de bd, con el fin de
	 * mantener una correspondencia
	 */	
	static Map correspondenciaCamBD = new HashMap();
	
	/**
	 * Correspondencia entre los tipos de los campos y el nombre de
	 * estos, para asi conseguir insertar correctamente fechas sin tener
	 * que ponerlo a mano. Se realiza para todos los campos de la tabla
	 * que seran portantes de valor null o con valor.
	 */
	static Map correspondenciaCamBDTipo = null;
	
	/**
	 * Correspondencia entre los codigos de campo y los codigos de error
	 * asignados para acceso por pantalla
	 */
	static Map correspondenciaErrores = new HashMap();
	
	/**
	 * Keys are SI_AGRU_PERS column names, which are also the bind names in the SQL, and values are
	 * the field codes used in InfoAgrupacionPFS; for example column AGP_NUM holds field
	 * CAM_CLAV_AGRU. AUD_FEC and AUD_USR_ID map to themselves, so the audit map's keys can be
	 * merged straight into the data and still be found.
	 */
	private AgrupacionDAOImpl() {
		
		// Alta, baja y modificacion
		correspondenciaCamBD.put("AGP_ID","CAM_ID_AGR_PFS");
		correspondenciaCamBD.put("AGP_NUM","CAM_CLAV_AGRU");
		correspondenciaCamBD.put("AGP_EST","CAM_ESTA_AGRU");
		correspondenciaCamBD.put("IND_NIV_01","IND_NIV_01");
		correspondenciaCamBD.put("PER_COD_PRI","CAM_PER_COD_PFS_PRI");
		correspondenciaCamBD.put("PER_TIP_DOC_PRI","CAM_TIPO_DOC_NIF_PFP_AGRU");
		correspondenciaCamBD.put("PER_NUM_DOC_PRI","CAM_NUM_DOC_NIF_PFP_AGRU");
		correspondenciaCamBD.put("PER_LET_DOC_PRI","CAM_LET_DOC_NIF_PFP_AGRU");
		correspondenciaCamBD.put("PER_TIP_DOC_PRI_AGR",
				"CAM_TIP_DOC_AGRU_PFP_AGRU");
		correspondenciaCamBD.put("PER_NUM_DOC_PRI_AGR",
				"CAM_NUM_DOC_AGRU_PFP_AGRU");
		correspondenciaCamBD.put("PER_LET_DOC_PRI_AGR",
				"CAM_LET_DOC_AGRU_PFP_AGRU");
		correspondenciaCamBD.put("PER_COD_SEC","CAM_PER_COD_PFS_SEC");
		correspondenciaCamBD.put("PER_TIP_DOC_SEC","CAM_TIPO_DOC_NIF_PFS_AGRU");
		correspondenciaCamBD.put("PER_NUM_DOC_SEC","CAM_NUM_DOC_NIF_PFS_AGRU");
		correspondenciaCamBD.put("PER_LET_DOC_SEC","CAM_LET_DOC_NIF_PFS_AGRU");
		correspondenciaCamBD.put("PER_TIP_DOC_SEC_AGR",
				"CAM_TIP_DOC_AGRU_PFS_AGRU");
		correspondenciaCamBD.put("PER_NUM_DOC_SEC_AGR",
				"CAM_NUM_DOC_AGRU_PFS_AGRU");
		correspondenciaCamBD.put("PER_LET_DOC_SEC_AGR",
				"CAM_LET_DOC_AGRU_PFS_AGRU");
		correspondenciaCamBD.put("PER_COD_RES","CAM_PER_COD_PFS_RES");
		correspondenciaCamBD.put("PER_TIP_DOC_RES","CAM_TIPO_DOC_NIF_PFR_AGRU");
		correspondenciaCamBD.put("PER_NUM_DOC_RES","CAM_NUM_DOC_NIF_PFR_AGRU");
		correspondenciaCamBD.put("PER_LET_DOC_RES","CAM_LET_DOC_NIF_PFR_AGRU");
		correspondenciaCamBD.put("AGP_FEC","CAM_FECHA_AGRU");
		correspondenciaCamBD.put("AGP_HOR","CAM_HORA_AGRU");
		correspondenciaCamBD.put("AGP_USR_ID","CAM_USUARIO_AGRU");
		correspondenciaCamBD.put("AGP_FEC_ANU","CAM_FECHA_AGRU_ANU");
		correspondenciaCamBD.put("AGP_HOR_ANU","CAM_HORA_AGRU_ANU");
		correspondenciaCamBD.put("AGP_USR_ID_ANU","CAM_USUARIO_AGRU_ANU");
		correspondenciaCamBD.put("AGP_FEC_MOD","CAM_FECHA_AGRU_CAM_EST");
		correspondenciaCamBD.put("AGP_HOR_MOD","CAM_HORA_AGRU_CAM_EST");
		correspondenciaCamBD.put("AGP_USR_ID_MOD","CAM_USUARIO_AGRU_CAM_EST");
		correspondenciaCamBD.put("AGP_ERR","CAM_ERROR_AGRU_ANU");
		correspondenciaCamBD.put("CCAA_AGP_ERR","CAM_ERR_AGR_SOC");
		correspondenciaCamBD.put("CCAA_AGP_FEC_EST","CAM_DATA_ESTAT_AGRU");
		correspondenciaCamBD.put("CCAA_ETG_ID_SOL_AGR","CAM_ETG_ID_SOL_AGRU");
		correspondenciaCamBD.put("CCAA_AGP_PRO","CAM_AGR_PFS_PRO");
		correspondenciaCamBD.put("CCAA_AGP_ERR_LOG","CAM_ERR_LOG_AGRU_PFS");
		correspondenciaCamBD.put("AUD_FEC","AUD_FEC");
		correspondenciaCamBD.put("AUD_USR_ID","AUD_USR_ID");
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls return the
	 * same one.
	 */
	public static synchronized AgrupacionDAOImpl getInstancia() {
		if (instancia == null) {
			instancia = new AgrupacionDAOImpl();
		}
		return instancia;
	}
	
	/**
	 * Inserts one grouping with a sequence-generated id, then its notices, and returns a new
	 * object holding the merged input, the audit values and the new id under CAM_ID_AGR_PFS. On
	 * failure the returned object carries the error PFS_AGRU_ALTA_ENT_AGRUPACION. A notice failure
	 * leaves the grouping row inserted, since no rollback happens in this method.
	 */
	public InfoAgrupacionPFS altaAgrupacion(PersonaFisica pfs, 
			Connection conn, InfoAgrupacionPFS datos, Map auditoria) {
		
		if (myLog.isDebugEnabled())
			myLog.debug("altaAgrupacion " + datos);
		
		String insertSQL = "INSERT INTO SI_AGRU_PERS ("
				+ "AGP_ID,AGP_NUM," 
				+ "AGP_EST,IND_NIV_01," 
				+ "PER_COD_PRI," 
				+ "PER_TIP_DOC_PRI," 
				+ "PER_NUM_DOC_PRI," 
				+ "PER_LET_DOC_PRI," 
				+ "PER_TIP_DOC_PRI_AGR," 
				+ "PER_NUM_DOC_PRI_AGR," 
				+ "PER_LET_DOC_PRI_AGR," 
				+ "PER_COD_SEC," 
				+ "PER_TIP_DOC_SEC," 
				+ "PER_NUM_DOC_SEC," 
				+ "PER_LET_DOC_SEC," 
				+ "PER_TIP_DOC_SEC_AGR," 
				+ "PER_NUM_DOC_SEC_AGR," 
				+ "PER_LET_DOC_SEC_AGR," 
				+ "PER_COD_RES," 
				+ "PER_TIP_DOC_RES," 
				+ "PER_NUM_DOC_RES," 
				+ "PER_LET_DOC_RES," 
				+ "AGP_FEC," 
				+ "AGP_HOR," 
				+ "AGP_USR_ID," 
				+ "AGP_FEC_ANU,"
				+ "AGP_HOR_ANU,"
				+ "AGP_USR_ID_ANU," 
				+ "AGP_FEC_MOD,"
				+ "AGP_HOR_MOD,"
				+ "AGP_USR_ID_MOD,"
				+ "AGP_ERR," 
				+ "CCAA_AGP_ERR," 
				+ "CCAA_AGP_FEC_EST,"
				+ "CCAA_ETG_ID_SOL_AGR,"
				+ "CCAA_AGP_PRO,"
				+ "AUD_FEC," 
				+ "AUD_USR_ID,"
				+ "CCAA_AGP_ERR_LOG) "
				+ "VALUES(" 
				+ "SEC_AGP_PFS_SEC.NEXTVAL," 
				+ ":" + "AGP_NUM,"
				+ ":" + "AGP_EST," 
				+ ":" + "IND_NIV_01," 
				+ ":" + "PER_COD_PRI," 
				+ ":" + "PER_TIP_DOC_PRI," 
				+ ":" + "PER_NUM_DOC_PRI," 
				+ ":" + "PER_LET_DOC_PRI," 
				+ ":" + "PER_TIP_DOC_PRI_AGR," 
				+ ":" + "PER_NUM_DOC_PRI_AGR," 
				+ ":" + "PER_LET_DOC_PRI_AGR," 
				+ ":" + "PER_COD_SEC," 
				+ ":" + "PER_TIP_DOC_SEC," 
				+ ":" + "PER_NUM_DOC_SEC," 
				+ ":" + "PER_LET_DOC_SEC," 
				+ ":" + "PER_TIP_DOC_SEC_AGR," 
				+ ":" + "PER_NUM_DOC_SEC_AGR," 
				+ ":" + "PER_LET_DOC_SEC_AGR," 
				+ ":" + "PER_COD_RES," 
				+ ":" + "PER_TIP_DOC_RES," 
				+ ":" + "PER_NUM_DOC_RES," 
				+ ":" + "PER_LET_DOC_RES," 
				+ ":" + "AGP_FEC,"
				+ ":" + "AGP_HOR," 
				+ ":" + "AGP_USR_ID," 
				+ ":" + "AGP_FEC_ANU," 
				+ ":" + "AGP_HOR_ANU," 
				+ ":" + "AGP_USR_ID_ANU,"
				+ ":" + "AGP_FEC_MOD," 
				+ ":" + "AGP_HOR_MOD," 
				+ ":" + "AGP_USR_ID_MOD,"
				+ ":" + "AGP_ERR,"
				+ ":" + "CCAA_AGP_ERR,"
				+ ":" + "CCAA_AGP_FEC_EST,"
				+ ":" + "CCAA_ETG_ID_SOL_AGR,"
				+ ":" + "CCAA_AGP_PRO,"
				+ ":" + "AUD_FEC," 
				+ ":" + "AUD_USR_ID,"
				+ ":" + "CCAA_AGP_ERR_LOG)";
		
		// salida stays empty until the insert succeeds, so an early failure returns only the error
		// code.
		InfoAgrupacionPFS salida = new InfoAgrupacionPFS();
	    OraclePreparedStatement ps = null;
	    ResultSet rs;
	    String idAgru = null;
		
	    try 
	    {
	    	// Loads the column types on first use; the binding loop below depends on them.
	    	inicializaCamposBD(conn);
	    	
	    	// Requests column index 1 as a generated key, which is read back after the insert as
	    	// the new id.
	    	int [] ids = {1};
			ps = (OraclePreparedStatement) conn.prepareStatement(
					insertSQL, ids);
			
			// The caller's datos object is changed here: it gains the audit entries, and the next
			// step sets its state date to the audit date.
			datos.putAll(auditoria);

			// CAM_DATA_ESTAT_AGRU
			datos.put("CAM_DATA_ESTAT_AGRU",auditoria.get("AUD_FEC"));

			String campoBD;
			int tipo;
			// Walks every column reported by the metadata, not the SQL text; each column name is
			// also the named parameter it fills, and its value is fetched from datos through
			// correspondenciaCamBD.
			Iterator it = correspondenciaCamBDTipo.keySet().iterator();
			
			while(it.hasNext()) {
				
				campoBD = (String) it.next();
				// Types are stored as strings holding the numeric java.sql.Types code, so they are
				// parsed back to int here.
				tipo = (new Integer((String) 
						correspondenciaCamBDTipo.get(campoBD))).intValue();
				
				// AGP_ID has no bind parameter in the insert because SEC_AGP_PFS_SEC.NEXTVAL fills
				// it.
				if ("AGP_ID".equalsIgnoreCase(campoBD)) {
					continue;
				}
				
				// Date-like columns expect a text date in datos; Fecha turns it into a Timestamp,
				// and a missing value is bound as SQL NULL with the column's own type.
				if (tipo == Types.TIMESTAMP || tipo == Types.TIME
						|| tipo == Types.DATE) {
					
					String sFecha = (String) datos.get(
							(String) correspondenciaCamBD.get(campoBD));
					
					if (sFecha != null) {
						ps.setTimestampAtName(campoBD, 
								(new Fecha(sFecha)).fecha2Timestamp());
					} else {
						ps.setNullAtName(campoBD, tipo);
					}
					
				} else {
					// Every other column is bound as text, and a missing value is passed as null.
					ps.setStringAtName(campoBD,(String) 
							datos.get(correspondenciaCamBD.get(campoBD)));
				}
				
			}

			int res = ps.executeUpdate();
			// Anything other than exactly one inserted row is a failure; the exception is caught
			// below and becomes an error code.
			if(res != 1) {
				throw new DatosException("PFS_AGRU_ALTA_ENT_AGRUPACION");
			}
			
			salida.putAll(datos);
			
			// Recogemos la clave generada
			rs =  ps.getGeneratedKeys ();
			// Only the first generated-key row is read, and the id is kept as text.
			if(rs != null) {
				rs.next();
				idAgru = rs.getString(1);
				salida.put("CAM_ID_AGR_PFS",idAgru);
			}

			// Realizamos el alta de los avisos
			if(datos.getAvisos() != null && ! datos.getAvisos().isEmpty()) {
				// Notices are inserted only when the list is non-empty, linked to the id just
				// generated; any notice error turns the whole call into an insert error.
				List avisos = datos.getAvisos();
				InfoList lstAvis = altaAvisos(pfs,conn,idAgru,avisos);
				if(lstAvis.getErrores() != null && 
						 ! lstAvis.getErrores().isEmpty()) {
					throw new DatosException("PFS_AGRU_ALTA_ENT_AGRUPACION");
				}
			}


	    } 
	    catch(SQLException sqle)
	    {
	    	myLog.error(sqle);
			// SQL errors and every other exception collapse to the same code; the details exist
			// only in the log.
			salida.addError("PFS_AGRU_ALTA_ENT_AGRUPACION");
			return salida;
		}
	    catch(Exception e)
	    {
	    	myLog.error(e);
			salida.addError("PFS_AGRU_ALTA_ENT_AGRUPACION");
			return salida;
		}
		finally 
	    {
			// A failure while closing is logged so that it never replaces the result already
			// decided.
			try {
				if(ps != null)
					ps.close();
			} catch (Exception e) {
				myLog.error(e);
			}
	    }	    

		return salida;
	}
	
	/**
	 * Rewrites every column of the row whose AGP_ID equals the text in CAM_ID_AGR_PFS and returns
	 * the same datos object, with the audit entries merged in and, on failure,
	 * PFS_AGRU_MODI_ENT_AGRUPACION added. CAM_ID_AGR_PFS must hold a whole number, because it is
	 * parsed as an Integer to read the previous state; otherwise the call ends in that error.
	 */
	public InfoAgrupacionPFS modificacionAgrupacion(PersonaFisica pfs, Connection conn, InfoAgrupacionPFS datos, Map auditoria)
	{
		if (myLog.isDebugEnabled())
			myLog.debug("modificacionAgrupacion " + datos);
		
		String updateSQL = "UPDATE SI_AGRU_PERS SET AGP_NUM=:AGP_NUM,"
				+ "AGP_EST=:AGP_EST,"
				+ "IND_NIV_01=:IND_NIV_01,"
				+ "PER_COD_PRI=:PER_COD_PRI,"
				+ "PER_TIP_DOC_PRI=:PER_TIP_DOC_PRI,"
				+ "PER_NUM_DOC_PRI=:PER_NUM_DOC_PRI,"
				+ "PER_LET_DOC_PRI=:PER_LET_DOC_PRI,"
				+ "PER_TIP_DOC_PRI_AGR=:PER_TIP_DOC_PRI_AGR,"
				+ "PER_NUM_DOC_PRI_AGR=:PER_NUM_DOC_PRI_AGR,"
				+ "PER_LET_DOC_PRI_AGR=:PER_LET_DOC_PRI_AGR,"
				+ "PER_COD_SEC=:PER_COD_SEC,"
				+ "PER_TIP_DOC_SEC=:PER_TIP_DOC_SEC,"
				+ "PER_NUM_DOC_SEC=:PER_NUM_DOC_SEC,"
				+ "PER_LET_DOC_SEC=:PER_LET_DOC_SEC,"
				+ "PER_TIP_DOC_SEC_AGR=:PER_TIP_DOC_SEC_AGR,"
				+ "PER_NUM_DOC_SEC_AGR=:PER_NUM_DOC_SEC_AGR,"
				+ "PER_LET_DOC_SEC_AGR=:PER_LET_DOC_SEC_AGR,"
				+ "PER_COD_RES=:PER_COD_RES,"
				+ "PER_TIP_DOC_RES=:PER_TIP_DOC_RES,"
				+ "PER_NUM_DOC_RES=:PER_NUM_DOC_RES,"
				+ "PER_LET_DOC_RES=:PER_LET_DOC_RES,"
				+ "AGP_FEC=:AGP_FEC,"
				+ "AGP_HOR=:AGP_HOR,"
				+ "AGP_USR_ID=:AGP_USR_ID,"
				+ "AUD_FEC=:AUD_FEC,"
				+ "AUD_USR_ID=:AUD_USR_ID,"
				+ "AGP_FEC_ANU=:AGP_FEC_ANU,"
				+ "AGP_HOR_ANU=:AGP_HOR_ANU,"
				+ "AGP_USR_ID_ANU=:AGP_USR_ID_ANU,"
				+ "AGP_FEC_MOD=:AGP_FEC_MOD,"
				+ "AGP_HOR_MOD=:AGP_HOR_MOD,"
				+ "AGP_USR_ID_MOD=:AGP_USR_ID_MOD,"
				+ "AGP_ERR=:AGP_ERR, "
				+ "CCAA_AGP_ERR=:CCAA_AGP_ERR, "
				+ "CCAA_AGP_FEC_EST=:CCAA_AGP_FEC_EST,"
				+ "CCAA_ETG_ID_SOL_AGR=:CCAA_ETG_ID_SOL_AGR,"
				+ "CCAA_AGP_PRO=:CCAA_AGP_PRO,"
				+ "CCAA_AGP_ERR_LOG = :CCAA_AGP_ERR_LOG "
				+ "WHERE AGP_ID = :AGP_ID";
		
		OraclePreparedStatement ps = null;
		
		try 
		{
			
			inicializaCamposBD(conn);
			ps = (OraclePreparedStatement) conn.prepareStatement(updateSQL);
			
			datos.putAll(auditoria);
			
			// CAM_DATA_ESTAT_AGRU
			// Se le solicitara la fecha del sistema y en caso de que el
			// estado anterior sea distinto al actual moverlas datas fins
			// consulta
			String estadoOld = consultarEstadoAgrupacion(
					conn, new Integer((String) 
							datos.get("CAM_ID_AGR_PFS")));
			
			if(myLog.isDebugEnabled())
				myLog.debug("estado anterior " + estadoOld);
			
			String estadoNew = (String) datos.get("CAM_ESTA_AGRU");
			
			if(myLog.isDebugEnabled())
				myLog.debug("estado actual " + estadoNew);
			
			// The state date moves to the audit date only when both states are known and differ
			// ignoring case; for example, old "x" and new "X" count as equal, and
			// CAM_DATA_ESTAT_AGRU is then written from whatever value datos already carries.
			if(estadoOld != null && estadoNew != null 
					&& ! estadoOld.equalsIgnoreCase(estadoNew)) {
				
				datos.put("CAM_DATA_ESTAT_AGRU",auditoria.get("AUD_FEC"));
			}

			int tipo;
			String campoBD;
			// Same binding loop as the insert, but AGP_ID is not skipped here because it feeds the
			// WHERE clause.
			Iterator it = correspondenciaCamBDTipo.keySet().iterator();
			
			while(it.hasNext()) 
			{
				campoBD = (String) it.next();
				tipo = (new Integer((String) 
						correspondenciaCamBDTipo.get(campoBD))).intValue();
				
				if (tipo == Types.TIMESTAMP || tipo == Types.TIME
						|| tipo == Types.DATE) {
					
					String sFecha = (String) datos.get(
							(String) correspondenciaCamBD.get(campoBD));
					
					if (sFecha != null) {
						ps.setTimestampAtName(campoBD, 
								(new Fecha(sFecha)).fecha2Timestamp());
					} else {
						ps.setNullAtName(campoBD, tipo);
					}
					
				} else {
					ps.setStringAtName(campoBD,(String) 
							datos.get(correspondenciaCamBD.get(campoBD)));
				}
				
			}
			
			int numReg = ps.executeUpdate();
			// Zero rows means no grouping has that id; the caller sees an error code, not an
			// exception.
			if(numReg != 1)
			{
				if(myLog.isDebugEnabled())
					myLog.debug("NO se ha modificado ningún registro devolvemos error ");
				throw new DatosException("PFS_AGRU_MODI_ENT_AGRUPACION");
			}

		}
		catch(SQLException sqle)
		{
			myLog.error(sqle);
			datos.addError("PFS_AGRU_MODI_ENT_AGRUPACION");
			return datos;
		}
		catch(Exception e)
		{
			myLog.error(e);
			datos.addError("PFS_AGRU_MODI_ENT_AGRUPACION");
			return datos;
		}
		finally 
	    {
			try {
				if(ps != null)
					ps.close();
			} catch (Exception e) {
				myLog.error(e);
			}
			if(myLog.isDebugEnabled())
				myLog.debug("FIN modificacionAgrupacion " + datos);
	    }	    
		
		return datos;
	}
	
	/**
	 * Returns the stored AGP_EST for the id, or null when no row matches; query failures are
	 * rethrown as DatosException carrying the original message.
	 */
	private String consultarEstadoAgrupacion(Connection conn,
			Integer idAgru) throws Exception {
		
		if (myLog.isDebugEnabled()) {
			myLog.debug("consultarEstadoAgrupacion " + idAgru);
		}
		
		UtilesConsultas utiles = new UtilesConsultas();
		String consultaSQL = "SELECT AGP_EST "
				+ "FROM "
		    	+ "SI_AGRU_PERS "
				+ "WHERE "
				+ "AGP_ID = ?";
		String salida = null;

		Map campos = new HashMap();
		campos.put("AGP_EST","CAM_ESTA_AGRU");
		
		try {
			Object [] parametros = {idAgru};
			// Only AGP_EST is mapped, so each result map has the single entry CAM_ESTA_AGRU.
			List lstCons = utiles.consulta(conn, consultaSQL, parametros, 
					campos, new DefaultFactoriaMap(), correspondenciaErrores);
			if (lstCons != null && (! lstCons.isEmpty())) {
				salida = (String) ((Map) lstCons.get(0)).get("CAM_ESTA_AGRU");
			}
			
		} catch (Exception e) {
			myLog.error(e);
			throw new DatosException(e.getMessage());
		}

		return salida;
	}
	
	/**
	 * Changes only the state, the grouping user and the audit columns of one row, with AGP_USR_ID
	 * set to the audit user. On success the new state is also stored in datos under CAM_ESTA_AGRU,
	 * so the returned object matches the row; on failure datos keeps its old state and gains
	 * PFS_AGRU_MODI_ENT_AGRUPACION.
	 */
	public InfoAgrupacionPFS modificacionEstadoAgrupacion(
			PersonaFisica pfs,	Connection conn,
			InfoAgrupacionPFS datos, String estado, Map auditoria) {
		
		if (myLog.isDebugEnabled()) {
			myLog.debug("modificacionEstadoAgrupacion " + datos);
		}
		
		String updateSQL = "UPDATE SI_AGRU_PERS SET "
				+ "AGP_EST=:AGP_EST,"
				+ "AGP_USR_ID=:AGP_USR_ID, "
				+ "AUD_FEC=:AUD_FEC,"
				+ "AUD_USR_ID=:AUD_USR_ID "
				+ "WHERE "
				+ "AGP_ID = :AGP_ID";
		
		OraclePreparedStatement ps = null;
		
		try {

			// Called here even though the binds below are set by hand, so this path also loads the
			// column types.
			inicializaCamposBD(conn);
			ps = (OraclePreparedStatement) conn.prepareStatement(updateSQL);
			
			datos.putAll(auditoria);

			ps.setStringAtName("AGP_EST", estado);
			ps.setStringAtName("AUD_USR_ID",(String) auditoria.get("AUD_USR_ID"));
			ps.setTimestampAtName("AUD_FEC", (new Fecha((String) auditoria.get("AUD_FEC"))).fecha2Timestamp());
			ps.setStringAtName("AGP_USR_ID",(String) auditoria.get("AUD_USR_ID"));
			ps.setStringAtName("AGP_ID",(String) datos.get("CAM_ID_AGR_PFS"));
		
			int numReg = ps.executeUpdate();
			if (numReg != 1) {
				throw new DatosException("PFS_AGRU_MODI_ENT_AGRUPACION");
			}
			datos.put("CAM_ESTA_AGRU",estado);
		} catch(SQLException sqle) {
			myLog.error(sqle);
			datos.addError("PFS_AGRU_MODI_ENT_AGRUPACION");
			return datos;
		} catch(Exception e) {
			myLog.error(e);
			datos.addError("PFS_AGRU_MODI_ENT_AGRUPACION");
			return datos;
		} finally {
			try {
				if(ps != null) {
					ps.close();
				}
			} catch (Exception e) {
				myLog.error(e);
			}
		}
		return datos;
	}
	
	/**
	 * Inserts one SI_AGRU_PERS_AVIS row per map in datos, each linking idAgru to the code under
	 * AVISO_AGRU_PFS. It stops at the first failure, leaving earlier rows in place, and reports
	 * one error code in the returned InfoList; a null or empty list inserts nothing and returns no
	 * errors.
	 */
	public InfoList altaAvisos(PersonaFisica pfs, Connection conn,
			String idAgru, List datos) {
		
		if (myLog.isDebugEnabled())
			myLog.debug("insertarAvisos " + datos);
		
		String insertaSQL = "INSERT INTO SI_AGRU_PERS_AVIS "
				+ "(AGP_ID,AGP_AVI_COD) "
				+ "VALUES (?,?)";
		
	    OraclePreparedStatement ps = null;
	    InfoList salida = new InfoList();
		
		// pasamos por todos los datos y los vamos dando de alta
		try {
			for(int i=0; datos != null && i<datos.size(); i++) {
				Map reg = (Map) datos.get(i);
				// The previous statement is closed before a new one is prepared, so at most one is
				// open at a time; the last one is closed in finally.
				if(ps != null)
					ps.close();
				ps = (OraclePreparedStatement) 
					conn.prepareStatement(insertaSQL);
				ps.setString(1, idAgru);
				ps.setString(2, (String) reg.get("AVISO_AGRU_PFS"));

				int numReg = ps.executeUpdate();
				if(numReg != 1)
				{
					throw new DatosException("PFS_AGRU_ALTA_AVIS_AGRUPACION");
				}
			}
		}
	    catch(SQLException sqle)
	    {
	    	myLog.error(sqle);
			salida.addError("PFS_AGRU_ALTA_AVIS_AGRUPACION");
			return salida;
		}
	    catch(DatosException de)
	    {
			// A DatosException keeps its own message as the error code and is not logged.
			salida.addError(de.getMensaje());
			return salida;
		}
	    catch(Exception e)
	    {
	    	myLog.error(e);
			salida.addError("PFS_AGRU_ALTA_AVIS_AGRUPACION");
			return salida;
		}
		finally 
	    {
			try {
				if(ps != null)
					ps.close();
			} catch (Exception e) {
				myLog.error(e);
			}
	    }	    
		
		return salida;
	}

	/**
	 * Deletes every notice of the grouping whose AGP_ID equals clave and returns how many rows
	 * were removed, zero when there were none. Unlike the other public methods, it throws
	 * DatosException on failure instead of returning an error code.
	 */
	public int borraAvisos(PersonaFisica pfs, Connection conn, String clave) throws DatosException
	{
		if (myLog.isDebugEnabled())
			myLog.debug("borraAvisos " + clave);
		
		int numReg = 0;
		
		String insertaSQL = "DELETE FROM SI_AGRU_PERS_AVIS "
				+ "WHERE AGP_ID = ?";
		
	    OraclePreparedStatement ps = null;
		
		// borramos todos los avisos de la agrupacion
		try {
			ps = (OraclePreparedStatement) 
				conn.prepareStatement(insertaSQL);
			ps.setString(1, clave);

			numReg = ps.executeUpdate();
		}
	    catch(SQLException sqle)
	    {
	    	myLog.error(sqle);
			throw new DatosException(sqle);
		}
	    catch(Exception e)
	    {
	    	myLog.error(e);
			throw new DatosException(e);
		}
		finally 
	    {
			try {
				if(ps != null)
					ps.close();
			} catch (Exception e) {
				myLog.error(e);
			}
	    }	    
		
		return numReg;

	}
	
	/**
	 * Searches groupings with optional filters: a null parameter turns its condition into column =
	 * column, which matches every row where that column is not NULL. Each match gets its notices
	 * attached before the list is returned.
	 */
	public InfoList consultarAgrupacion(PersonaFisica pfs, Connection conn,
			InfoAgrupacionPFS datos) {
		
		if (myLog.isDebugEnabled())
			myLog.debug("consultarAgrupacion " + datos);
		
		UtilesConsultas utiles = new UtilesConsultas();
		// AGP_NUM is compared after left-padding the key with zeros to eight characters, so "123"
		// finds "00000123"; a null date bound defaults to 01-01-1900 or to today's date.
		String consultaSQL = "SELECT * "
				+ "FROM API_AGRU_PERS_INT "
				+ "WHERE "
				+ "AGP_NUM = LPAD(NVL(?,AGP_NUM),8,'0') AND "
				+ "AGP_ID = NVL(?,AGP_ID) AND " 
				+ "AGP_EST = NVL(?,AGP_EST) AND " 
				+ "PER_TIP_DOC_PRI = NVL(?,PER_TIP_DOC_PRI) AND " 
				+ "PER_NUM_DOC_PRI = NVL(?,PER_NUM_DOC_PRI) AND " 
				+ "PER_LET_DOC_PRI = NVL(?,PER_LET_DOC_PRI) AND " 
				+ "PER_TIP_DOC_SEC = NVL(?,PER_TIP_DOC_SEC) AND " 
				+ "PER_NUM_DOC_SEC = NVL(?,PER_NUM_DOC_SEC) AND " 
				+ "PER_LET_DOC_SEC = NVL(?,PER_LET_DOC_SEC) AND "
				+ "PER_TIP_DOC_RES = NVL(?,PER_TIP_DOC_RES) AND " 
				+ "PER_NUM_DOC_RES = NVL(?,PER_NUM_DOC_RES) AND " 
				+ "PER_LET_DOC_RES = NVL(?,PER_LET_DOC_RES) AND " 				
				+ "PER_TIP_DOC_PRI_AGR = NVL(?,PER_TIP_DOC_PRI_AGR) AND " 
				+ "PER_NUM_DOC_PRI_AGR = NVL(?,PER_NUM_DOC_PRI_AGR) AND " 
				+ "PER_LET_DOC_PRI_AGR = NVL(?,PER_LET_DOC_PRI_AGR) AND " 
				+ "PER_TIP_DOC_SEC_AGR = NVL(?,PER_TIP_DOC_SEC_AGR) AND " 
				+ "PER_NUM_DOC_SEC_AGR = NVL(?,PER_NUM_DOC_SEC_AGR) AND " 
				+ "PER_LET_DOC_SEC_AGR = NVL(?,PER_LET_DOC_SEC_AGR) AND "
				// Anhadimos por la fecha
				+ "TRUNC(AGP_FEC) BETWEEN "
				+ "NVL(?,TO_DATE('01-01-1900','DD-MM-YYYY')) "
				+ "AND "
				+ "NVL(?,TRUNC(SYSDATE))";
		
		InfoList salida = new InfoList();
		
		try {
						
			// Bien la fecha desde y hasta o bien se elige la fecha concreta
			
			String fechaAgru = (String) datos.get("CAM_FECHA_AGRU");
			String fechaDesde = 
				(String) datos.get("CAM_FECHA_DESDE_CONS_AGRU");
			Fecha fFechaDesde = null;
			String fechaHasta = 
				(String) datos.get("CAM_FECHA_HASTA_CONS_AGRU");
			Fecha fFechaHasta = null; 
						
			// A single date in CAM_FECHA_AGRU takes precedence and becomes both bounds, so only
			// that day matches; otherwise the two range bounds are used as given, each one
			// optional.
			if (fechaAgru != null) {
				fFechaDesde = (new Fecha(fechaAgru));
				fFechaHasta = (new Fecha(fechaAgru));
			} else {
				if (fechaDesde != null) {
					fFechaDesde = (new Fecha(fechaDesde));
				}
				if (fechaHasta != null) {
					fFechaHasta = (new Fecha(fechaHasta));
				}
			}
			
			// Order must follow the question marks in the SQL: eighteen filter values, then the
			// from date and the to date.
			Object [] parametros = {
					datos.get("CAM_CLAV_AGRU"),	// AGP_NUM
					datos.get("CAM_ID_AGR_PFS"),	// AGP_ID
					datos.get("CAM_ESTA_AGRU"),	// AGP_EST
					datos.get("CAM_TIPO_DOC_NIF_PFP_AGRU"),	// PER_TIP_DOC_PRI
					datos.get("CAM_NUM_DOC_NIF_PFP_AGRU"),	// PER_NUM_DOC_PRI
					datos.get("CAM_LET_DOC_NIF_PFP_AGRU"),	// PER_LET_DOC_PRI
					datos.get("CAM_TIPO_DOC_NIF_PFS_AGRU"),	// PER_TIP_DOC_SEC
					datos.get("CAM_NUM_DOC_NIF_PFS_AGRU"),	// PER_NUM_DOC_SEC 
					datos.get("CAM_LET_DOC_NIF_PFS_AGRU"),	// PER_LET_DOC_SEC
					datos.get("CAM_TIPO_DOC_NIF_PFR_AGRU"),	// PER_TIP_DOC_RES
					datos.get("CAM_NUM_DOC_NIF_PFR_AGRU"),	// PER_NUM_DOC_RES 
					datos.get("CAM_LET_DOC_NIF_PFR_AGRU"),	// PER_LET_DOC_RES 					
					datos.get("CAM_TIP_DOC_AGRU_PFP_AGRU"),	// PER_TIP_DOC_PRI_AGR
					datos.get("CAM_NUM_DOC_AGRU_PFP_AGRU"),	// PER_NUM_DOC_PRI_AGR 
					datos.get("CAM_LET_DOC_AGRU_PFP_AGRU"),	// PER_LET_DOC_PRI_AGR
					datos.get("CAM_TIP_DOC_AGRU_PFS_AGRU"),	// PER_TIP_DOC_SEC_AGR
					datos.get("CAM_NUM_DOC_AGRU_PFS_AGRU"),	// PER_NUM_DOC_SEC_AGR 
					datos.get("CAM_LET_DOC_AGRU_PFS_AGRU"),	// PER_LET_DOC_SEC_AGR
					// Parametros para la fecha
					fFechaDesde,
					fFechaHasta};
			if(myLog.isDebugEnabled())
				myLog.debug("altaAgrupacion::parametros " + parametros);
			
			// Rows become InfoAgrupacionPFS objects whose keys are the field codes from
			// correspondenciaCamBD.
			List lstCons = utiles.consulta(conn, consultaSQL, parametros, 
					correspondenciaCamBD, 
					new FactoriaInfoAgrupacionPFS(), correspondenciaErrores);

			// Para cada una de estas agrupaciones consultaremos si
			// tiene avisos
			for(int i=0; lstCons != null && i<lstCons.size(); i++) {
				// Coger los avisos y ponerlos en la lista
				InfoList avisos = consultarAvisos(pfs, conn, 
						(String) ((Map) lstCons.get(i)).get("CAM_ID_AGR_PFS"));
				
				// A notice lookup error is passed to setErrores on the result and that grouping
				// gets no notice list; the groupings found are still returned.
				if(avisos.getErrores() != null 
						&& ! avisos.getErrores().isEmpty()) {
					salida.setErrores(avisos.getErrores());
				} else {
					// Anhadimos la lista
					InfoAgrupacionPFS info = (InfoAgrupacionPFS) lstCons.get(i);
					info.setAvisos(avisos.getLista());
				}
			}
			
			// An empty result leaves the list unset rather than empty, with no error added.
			if(lstCons != null && (! lstCons.isEmpty())) {
				salida.setLista(lstCons);
			}
			
		} catch (Exception e) {
			myLog.error(e);
			salida.addError("PFS_AGRU_CONSULTA_ENT_AGRUPACION");
		} finally {
			if (myLog.isDebugEnabled())
				myLog.debug("FIN consultarAgrupacion " + salida);
		}
		
		return salida;
	}
		
	/**
	 * Lists groupings whose AGP_EST is any of the given states, each with its notices attached, as
	 * in consultarAgrupacion.
	 */
	public InfoList consultarAgrupacionPorEstado(PersonaFisica pfs, 
			Connection conn, String [] estados) {
		
		if(myLog.isDebugEnabled())
			myLog.debug("consultarAgrupacionPorEstado " + estados);
		
		UtilesConsultas utiles = new UtilesConsultas();
		String condicion=null;
		String estado=null;
		String consultaSQL = "SELECT * "
				+ "FROM API_AGRU_PERS_INT ";
		
		InfoList salida = new InfoList();
		
		try {
			// Builds one placeholder per state, so {"X","Y"} gives "WHERE AGP_EST IN (?,?)";
			// estado ends up holding the last state.
			for(int i=0; (estados != null) && (i < estados.length); i++) {
				condicion = (condicion == null) ? "?" : condicion + ",?";
				estado = estados[i];
			}
			// A null or empty array leaves condicion null, and an empty last state is refused as
			// well; both end as the query error code.
			if(condicion == null || "".equalsIgnoreCase(estado))
				throw new DatosException("ERROR GENERAL DATOS");
			
			consultaSQL += "WHERE AGP_EST IN (" + condicion + ")";
			
			// The array itself is the parameter list, in the same order as the placeholders.
			Object [] parametros = estados;
			List lstCons = utiles.consulta(conn, consultaSQL,
					parametros, correspondenciaCamBD, new FactoriaInfoAgrupacionPFS(), 
					correspondenciaErrores);

			// Para cada una de estas agrupaciones consultaremos si
			// tiene avisos
			for(int i=0; lstCons != null && i<lstCons.size(); i++) {
				// Coger los avisos y ponerlos en la lista
				InfoList avisos = consultarAvisos(pfs, conn, 
						(String) ((Map) lstCons.get(i)).get("CAM_ID_AGR_PFS"));
				
				if(avisos.getErrores() != null 
						&& ! avisos.getErrores().isEmpty()) {
					salida.setErrores(avisos.getErrores());
				} else {
					// Anhadimos la lista
					InfoAgrupacionPFS info = 
						(InfoAgrupacionPFS) lstCons.get(i);
					info.setAvisos(avisos.getLista());
				}
			}
			
			if(lstCons != null && (! lstCons.isEmpty())) {
				salida.setLista(lstCons);
			}
			
		} catch (Exception e) {
			myLog.error(e);
			salida.addError("PFS_AGRU_CONSULTA_ENT_AGRUPACION");
		}
		
		return salida;
	}

	/**
	 * Looks up the single grouping whose AGP_NUM equals clave padded with zeros to eight
	 * characters, then attaches its notices to the returned object.
	 */
	public InfoAgrupacionPFS consultarAgrupacionPorClave(
			InterfaceSesionUsuario isu, PersonaFisica pfs, 
			Connection conn,	String clave) {
		
		if(myLog.isDebugEnabled())
			myLog.debug("consultarAgrupacionPorClave " + clave);

		UtilesConsultas utiles = new UtilesConsultas();
		PersonaFisicaEntidad pfsEnt = null;
		String consultaSQL = "SELECT * "
				+ "FROM "
				+ "API_AGRU_PERS_INT "
				+ "WHERE "
				+ "AGP_NUM = LPAD(?,8,'0')";

		List salida = null;

		InfoAgrupacionPFS info = new InfoAgrupacionPFS();
		
		try {
			// A null or empty key is refused before any query and is reported as
			// PFS_AGRU_CONSULTA_ENT_AGRUPACION.
			if(clave == null
					|| "".equalsIgnoreCase(clave))
				throw new DatosException("ERROR GENERAL DATOS");
			
			String [] parametros = {clave};
			
			salida = utiles.consulta(conn, consultaSQL, parametros, 
					correspondenciaCamBD, new FactoriaInfoAgrupacionPFS(), 
					correspondenciaErrores);
			
			// No match and more than one match give different error codes, and in both cases the
			// returned object carries no grouping data.
			if(salida == null || salida.isEmpty()) {
				info.addError("PFS_AGRU_AGRU_NO_EXISTE");
				return info;
			} else if(salida.size() > 1) {
				// Si tenemos mas de uno devolvemos un error
				info.addError("ERR_PFS_AGRU_CONSULTA_ENT_AGRUPACION");					
				return info;
			} 

			// Anhadimos todos los campos al objeto y ahora su lista 
			// de avisos
			
			info.putAll((InfoAgrupacionPFS) salida.get(0));
			
			// Coger los avisos y ponerlos en la lista
			InfoList avisos = consultarAvisos(pfs, conn, 
					(String) info.get("CAM_ID_AGR_PFS"));
			
			// If the notices cannot be read, their errors are set on the result, which still holds
			// the grouping's fields.
			if(avisos.getErrores() != null 
					&& ! avisos.getErrores().isEmpty()) {
				info.setErrores(avisos.getErrores());
			} else {
				// Anhadimos la lista
				info.setAvisos(avisos.getLista());
			}
				
		} catch (Exception e) {
			myLog.error(e);
			info.addError("PFS_AGRU_CONSULTA_ENT_AGRUPACION");
		}

        return info;

	}
	
	/**
	 * Reads the notices of one grouping id; each map holds the id under CAM_ID_AGR_PFS_AVI and the
	 * code under AVISO_AGRU_PFS, the same key altaAvisos reads, so a list read here can be
	 * inserted again.
	 */
	public InfoList consultarAvisos(PersonaFisica pfs, Connection conn,
			String clave) {
		
		if (myLog.isDebugEnabled())
			myLog.debug("consulconsultarAvisostarAgrupacion " + clave);

		UtilesConsultas utiles = new UtilesConsultas();
		InfoList salida = new InfoList();

		String consultaSQL = "SELECT AGP_ID,AGP_AVI_COD "
				+ "FROM "
				+ "API_AGRU_PERS_AVIS_INT "
				+ "WHERE AGP_ID = ?";

		// Nos llegara solo parte de los campos de la tabla
		Map campos = new HashMap();
		campos.put("AGP_ID","CAM_ID_AGR_PFS_AVI");
		campos.put("AGP_AVI_COD","AVISO_AGRU_PFS");
		
		try {
			Object [] parametros = {clave};
			List lstCons = utiles.consulta(conn, consultaSQL, parametros,
					campos, new DefaultFactoriaMap(), correspondenciaErrores);
			
			// No rows give an empty list rather than none, so callers can attach it directly.
			if (lstCons != null && (! lstCons.isEmpty())) {
				salida.setLista(lstCons);
			} else {
				salida.setLista(new ArrayList());
			}
			
		} catch (Exception e) {
			myLog.error(e);
			salida.addError("PFS_AGRU_CONSULTA_AVIS_AGRUPACION");
		}

		return salida;
	}

	/**
	 * Fills correspondenciaCamBDTipo once with each SI_AGRU_PERS column name and its
	 * java.sql.Types code as a string, read from the connection's metadata. The map is built
	 * locally and assigned only after the scan, so no caller sees a half-filled map, and later
	 * calls return at once. If the metadata reports no columns, the map stays empty and the
	 * binding loops bind nothing.
	 */
	private synchronized void inicializaCamposBD(Connection conn) throws SQLException {
		if (correspondenciaCamBDTipo == null) {
			Map tipos = new HashMap();
			
			ResultSet columns = conn.getMetaData().getColumns(
					null, null, "SI_AGRU_PERS", null);
			
			if (columns != null) {
				String nombre;
				int tipo;
				
				try {
					while(columns.next()) {
						nombre = columns.getString("COLUMN_NAME");
						tipo = columns.getInt("DATA_TYPE");
						tipos.put(nombre, String.valueOf(tipo));
					}
				} finally {
					columns.close();
				}
			}
			// Se publica solo el mapa completo
			correspondenciaCamBDTipo = tipos;
		}
	}

	/**
	 * Lists groupings whose process ended within the range: states R, B and N by their AGP_FEC
	 * day, states A and K by their AGP_FEC_ANU day, merged and ordered by that day in the FECHA
	 * column. Both bounds are truncated to the day, so any time of day in them is ignored, and no
	 * notices are attached here, unlike the other searches.
	 */
	public InfoList consultarAgrupacionesFinalizadasPorFecha(PersonaFisica pfs, Connection conn, Fecha DataDesde, Fecha DataFins) {

		if(myLog.isDebugEnabled())
			myLog.debug("consultarAgrupacionesFinalizadasPorFecha " + DataDesde);

		UtilesConsultas utiles = new UtilesConsultas();
		String consultaSQL = "SELECT * FROM "
    			+"( SELECT AGF.*,AGP_FEC AS FECHA "
    			+" FROM SI_AGRU_PERS AGF"
    			+" WHERE agp_est IN ('R','B','N')"
    			+" AND TRUNC(agp_fec)"
    			 		+" BETWEEN TRUNC(?)"
    			 		+" AND TRUNC(?)"
    			+" UNION"
    			+" SELECT AGA.*,AGP_FEC_ANU AS FECHA"
    			+" FROM SI_AGRU_PERS AGA"
    			+" WHERE agp_est IN ('A','K') "
       			+" AND TRUNC(AGP_FEC_ANU)"
      					+" BETWEEN TRUNC(?)"
      					+" AND TRUNC(?) ) "
				+"ORDER BY FECHA";

		InfoList salida = new InfoList();

		try {
			if(DataDesde == null)
				throw new DatosException("ERROR GENERAL DATOS");
			// The same two bounds are passed twice, once for each half of the UNION.
			Fecha [] param = {DataDesde,DataFins,DataDesde,DataFins};

			List lstCons = utiles.consulta(conn, consultaSQL, param, 
					correspondenciaCamBD, new FactoriaInfoAgrupacionPFS(), 
					correspondenciaErrores);
			
			if(lstCons != null && (! lstCons.isEmpty())) {
				salida.setLista(lstCons);
			}
		} catch (Exception e) {
			myLog.error(e);
			salida.addError("PFS_AGRU_CONSULTA_ENT_AGRUPACION");
		}

		return salida;
	}
	
}
