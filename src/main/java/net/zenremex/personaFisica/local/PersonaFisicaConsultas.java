package net.zenremex.personaFisica.local;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;
import net.zenremex.demanda.local.FactoriaMapInfoDem;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.obj.InfoTutorDemColProtegit;
import net.servidor.util.UtilsServidor;
import net.util.DeepClone;
import net.util.SicasException;
import net.util.StringUtils;
import net.util.datos.DefaultFactoriaMap;
import net.util.datos.FactoriaMap;
import net.util.datos.UtilesConsultas;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleTypes;

import org.apache.log4j.Logger;

/**
 * Consultas sobre los datos de personas f&iacute;sicas.
 */
public class PersonaFisicaConsultas extends PersonaFisica {
	
	/**
	 * Methods that receive a Connection close only the statements they open and leave the caller's
	 * connection open. Methods without one open their own connection from the session field and
	 * release it in finally. Most queries write perCod into the SQL without quotes, so it must be
	 * a numeric code. The logger is named after the runtime class, so a subclass logs under its
	 * own name.
	 */
	Logger myLog = Logger.getLogger(this.getClass());
	
	private InterfaceSesionUsuario isu = null;
	
	public PersonaFisicaConsultas(InterfaceSesionUsuario isu) {
		super();
		if (isu != null)
			this.isu = isu;
	}
	
    /**
     * Proporciona el hist&oacute;rico de identificadores de una persona f&iacute;sica
     * @param perCod c&oacute;digo identificador interno de la persona f&iacute;sica
     * @param resultado map con las CLAVES de datos para los campos de la informaci&oacute;n de personas f&iacute;sicas
     * @throws DatosException
     * @see PersonaFisica#correspondenciaCam
     */
    public void consultaIdentificadorAntiguo(Connection con, String perCod, HashMap resultado) throws DatosException {

    	// Reads the identifier history through PKG_PERS.LEER_IDEN_ANTI. Slot 1 is the returned
    	// cursor, and slots 2 to 4 are the person code and two timestamps.
    	CallableStatement cs = null;
    	ResultSet rs = null;

		try {

		    cs = con.prepareCall("{? = call PKG_PERS.LEER_IDEN_ANTI(?,?,?)}");
		    cs.registerOutParameter(1, OracleTypes.CURSOR);
	        cs.setString(2,perCod);
	        // Both timestamp arguments are sent as SQL NULL, so no date bounds are passed.
	        cs.setTimestamp(3, null);
	        cs.setTimestamp(4, null);

		    cs.executeUpdate();

			if (myLog.isDebugEnabled())
				myLog.debug("SE HA EJECUTADO");

			if (myLog.isDebugEnabled())
				myLog.debug("SE VA A MIRAR SI EL CALLABLE ES NULL O NO");

		    // The cursor is available only after execution, through the registered out slot 1.
		    rs = (ResultSet)cs.getObject( 1 );

		    // Each row overwrites the same keys, so when the history holds several changes the map
		    // keeps the values of the last row the cursor returns.
		    while (rs.next()){
		        resultado.put("CAM_PFS_TIP_DOC_NUE", rs.getString("PER_TIP_DOC_NEW"));
		        resultado.put("CAM_PFS_TIP_DOC_ANT", rs.getString("PER_TIP_DOC_OLD"));
		        resultado.put("CAM_PFS_NUM_DOC_NUE", rs.getString("PER_NUM_DOC_NEW"));
		        resultado.put("CAM_PFS_NUM_DOC_ANT", rs.getString("PER_NUM_DOC_OLD"));
		        resultado.put("CAM_PFS_LET_DOC_NUE", rs.getString("PER_LET_DOC_NEW"));
		        resultado.put("CAM_PFS_LET_DOC_ANT", rs.getString("PER_LET_DOC_OLD"));
		        resultado.put("CAM_PFS_FEC_AUD", (new Fecha(rs.getTimestamp("AUD_FEC"))).fechaAString());
		        resultado.put("CAM_PFS_NAC_NUE", rs.getString("CCAA_PAI_COD_NEW"));
		        resultado.put("CAM_PFS_NAC_ANT", rs.getString("CCAA_PAI_COD_OLD"));
		    }

		    if (myLog.isDebugEnabled())
				myLog.debug("EL RESULTADO EN LA CLASE CONSULTA de IDNT ANTIGUO ES " + resultado);

		} catch (SQLException e) {
			// The partly filled map is handed to the shared handler, which turns the error into a
			// DatosException.
			throw tratarSQLException(myLog, resultado, e);
		} catch (FechaException fe){
			throw tratarFechaException(myLog, fe);
		} finally{
			try{
				if(rs!=null)
					rs.close();
				if(cs!=null)
					cs.close();
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
    }

    /**
     * Proporciona el hist&oacute;rico de identificadores de una persona f&iacute;sica
     * @param con conexxi&oacute;n a BBDD
     * @param conexion identifica la conexi&oacute;n por la que hay que pasar para tirar de pantallas viejas
     * @param perCod c&oacute;digo identificador interno de la persona f&iacute;sica
     * @param resultado map con las CLAVES de datos para los campos de la informaci&oacute;n de personas f&iacute;sicas
     * @throws DatosException
     * @see PersonaFisica#correspondenciaCam
     */
    public void consultaIdentificadorAntiguo(Connection con, String conexion, String perCod, HashMap resultado) throws DatosException {

		// Reads API_HIST_PERS_IDNT_DESC_INT directly and fills only the previous identifier (ANT
		// keys), the previous nationality and the audit date.
		String sql = "";
    	ResultSet rs = null;
    	Statement stat = null;

		try {

		    sql = "SELECT * FROM API_HIST_PERS_IDNT_DESC_INT WHERE PER_COD = " + perCod;

		    if (myLog.isDebugEnabled())
				myLog.debug("LA CONSULTA A REALIZAR ES = " + sql);

		    stat = con.createStatement();
		    rs = stat.executeQuery(sql);

		    // Only the first row is read, even when the person has several identifier changes.
		    if (rs.next()){
		        resultado.put("CAM_PFS_TIP_DOC_ANT", rs.getString("PER_TIP_DOC_OLD"));
		        resultado.put("CAM_PFS_NUM_DOC_ANT", rs.getString("PER_NUM_DOC_OLD"));
		        resultado.put("CAM_PFS_LET_DOC_ANT", rs.getString("PER_LET_DOC_OLD"));
		        resultado.put("CAM_PFS_FEC_AUD", (new Fecha(rs.getTimestamp("AUD_FEC"))).fechaAString());
		        resultado.put("CAM_PFS_NAC_ANT", rs.getString("CCAA_PAI_COD_OLD"));
		    }
		    if (myLog.isDebugEnabled())
				myLog.debug("EL RESULTADO EN LA CLASE CONSULTA de IDNT ANTIGUO ES " + resultado);

		} catch (SQLException e) {
			throw tratarSQLException(myLog, resultado, e);
		} catch (FechaException fe){
			throw tratarFechaException(myLog, fe);
		} finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
    }

    /**
     * Proporciona el hist&oacute;rico de identificadores de una persona f&iacute;sica
     * @param con conexi&oacute;n a la BBDD
     * @param tipoDocumento el tipo del documento
     * @param numeroDocumento el n&uacute;mero del documento
     * @param letraDocumento la letra del documento
     * @param resultado map con las CLAVES de datos para los campos de la informaci&oacute;n de personas f&iacute;sicas
     * @throws DatosException
     * @see PersonaFisica#correspondenciaCam
     */
    public void consultaIdentificadorAntiguo(Connection con, String tipoDocumento, String numeroDocumento, String letraDocumento, HashMap resultado) throws DatosException {

		// existePerCod returns the string -1 when no person matches. That is reported as
		// NO_EXISTE_PFS instead of running the history query.
		String perCod = existePerCod(con, tipoDocumento, numeroDocumento, letraDocumento);
		if (!perCod.equals("-1"))
        	consultaIdentificadorAntiguo(con, perCod, resultado);
		else
			throw new DatosException("NO_EXISTE_PFS");
    }

    /**
     * Consulta el indicador de nivel asignado a una persona f&iacute;sica.
     * @param con enlace a la BBDD
     * @param perCod c&oacute;digo identificador interno de la persona f&iacute;sica
     * @return indicador de nivel de la persona f&iacute;sica
     * @throws DatosException
     */
    public String consultaIndicadorNivel(Connection con, String perCod) throws DatosException {

    	// Returns the string -1 when the person does not exist, and null when the row exists but
    	// IND_NIV_01 is null.
    	Statement stat = null;
    	ResultSet rs = null;

	    try {

			if (myLog.isDebugEnabled())
				myLog.debug("SE ESTA CONSULTANDO EL INDICADOR_NIVEL");

		    String sql="SELECT IND_NIV_01 ";
		    sql = sql + " FROM API_PERS_INT";
		    sql = sql + " WHERE PER_COD = " + perCod;

		    stat = con.createStatement();
		    rs = stat.executeQuery(sql);

		    String resultado = "-1";
		
		    if (rs.next()){
		        resultado = rs.getString(1);
		    }
			return resultado;
			
		} catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle, perCod);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
    }

    /**
     * Consulta el c&oacute;digo interno que identifica a una persona f&iacute;sica.
     * @param con enlace a la BBDD
     * @param tipoDoc tipo de documento de la persona f&iacute;sica
     * @param numDoc n&uacute;mero de documento de la persona f&iacute;sica
     * @param letraDoc letra del n&uacute; de documento de la persona f&iacute;sica
     * @return C&oacute;digo interno de la persona f&iacute;sica y -1 si no existe
     * @throws DatosException
     */
    public String existePerCod(Connection con, String tipoDoc, String numDoc, String letraDoc) throws DatosException {

    	// Looks up the internal code from the document triple. Returns the string -1 when nothing
    	// matches, and the first row's code when several do. A null argument binds as SQL NULL and
    	// never matches with =, so all three parts are needed.
    	PreparedStatement stat = null;
    	ResultSet rs = null;

    	try {

			if (myLog.isDebugEnabled())
				myLog.debug("existePerCod(Connection con, String tipoDoc, String numDoc, String letraDoc)");

		    String sql="SELECT PER_COD ";
		    sql = sql + " FROM API_PERS_INT";
		    sql = sql + " WHERE PER_TIP_DOC = ? AND PER_NUM_DOC = ? AND PER_LET_DOC = ?";
		    if (myLog.isDebugEnabled()){
		    	myLog.debug("query:" + sql);
		    }
		    stat = con.prepareStatement(sql);
		    stat.setString(1, tipoDoc);
		    stat.setString(2, numDoc);
		    stat.setString(3, letraDoc);
		    rs = stat.executeQuery();

		    String resultado = "-1";

		    if (rs.next()){
		        resultado = rs.getString(1);
		    }


			return resultado;
			
		} catch (SQLException sqle){
			throw tratarSQLException(myLog, tipoDoc, numDoc, letraDoc, sqle);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
    }

    /**
     * Consulta el c&oacute;digo interno que identifica a una persona f&iacute;sica.
     * @param tipoDoc tipo de documento de la persona f&iacute;sica
     * @param numDoc n&uacute;mero de documento de la persona f&iacute;sica
     * @param letraDoc letra del n&uacute; de documento de la persona f&iacute;sica
     * @return C&oacute;digo interno de la persona f&iacute;sica y -1 si no existe
     * @throws DatosException
     */
    public String existePerCod(String tipoDoc, String numDoc, String letraDoc) throws DatosException {

		if (myLog.isDebugEnabled())
			myLog.debug("existePerCod(String tipoDoc, String numDoc, String letraDoc)");

    	// Opens its own connection from the session field and always releases it, even when the
    	// lookup fails.
    	Connection con = null;
		try {
			con = getConnection(isu);
		    return existePerCod(con, tipoDoc, numDoc, letraDoc);
				
		}catch (DatosException de){
			throw tratarDatosException(myLog, tipoDoc, numDoc, letraDoc, de);
		}finally{
			UtilidadesDatos.getInstancia().closeConnection(con, isu);
		}
    }

    /**
     * Consulta el indicador de clave compuesta de una persona f&iacute;sica.
     * @param perCod c&oacute;digo identificador interno de la persona f&iacute;sica
     * @return devuelve el tipo, n&uacute;mero y letra de documento de la identificaci&oacute;n de la persona f&iacute;sica
     * @throws DatosException
     */
    public Map existeClaveCompuesta(String perCod) throws DatosException {

		// Returns null, not an empty map, when perCod has no row in API_PERS_INT.
		HashMap resultado = null;
    	Connection con = null;
    	Statement stat = null;
    	ResultSet rs = null;
	    try {

			if (myLog.isDebugEnabled())
				myLog.debug("existeClaveCompuesta");

			con = getConnection(isu);

		    String sql="SELECT PER_COD, PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC FROM API_PERS_INT WHERE PER_COD = " + perCod;

		    if (myLog.isDebugEnabled() )
		    	myLog.debug("query:" + sql);
		    stat = con.createStatement();
		    rs = stat.executeQuery(sql);

		    if (rs.next()){
		    	resultado = new HashMap();
		        resultado.put("CAM_PFS_COD",rs.getString(1));
		        resultado.put("CAM_PFS_TIP_DOC",rs.getString(2));
		        resultado.put("CAM_PFS_NUM_DOC",rs.getString(3));
		        resultado.put("CAM_PFS_LET_DOC",rs.getString(4));
		    }

		    if (myLog.isDebugEnabled() )
		    	myLog.debug("Resultado: "+resultado);
			
			return resultado;
			
		} catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle, perCod);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
				UtilidadesDatos.getInstancia().closeConnection(con, isu);
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
    }

    /**
     * Comprueba si existen posibles duplicidades de la persona f&iacute;sica en la BBDD comparando el Sexo,
     * la fecha de nacimiento, el CAF y el c&oacute;digo de la Seguridad Social.
     * @param datos datos de la persona f&iacute;sica, los campos significativos son:
     * <li><code>CAM_PFS_SEX</code> sexo de la persona f&iacute;sica</li>
     * <li><code>CAM_PFS_CAF</code> centro colaborador de la persona f&iacute;sica</li><br>
     * <li><code>CAM_PFS_FEC_NAC</code> fecha de nacimiento de la persona f&iacute;sica</li>
     * <li><code>CAM_PFS_SSO_PRO</code> provincia del c&oacute;digo de la Seguridad Social</li>
     * <li><code>CAM_PFS_SSO_NUM</code> n&uacute;mero del c&oacute;digo de la Seguridad Social</li>
     * <li><code>CAM_PFS_SSO_DIG</code> d&iacute;gito de control del c&oacute;digo de la Seguridad Social</li><br>
     * 
     * @return true posible duplicidad, false si no existe posible duplicidad de la persona f&iacute;sica
     * @throws DatosException
     */
    public boolean existenDuplicadosPFS(InfoPfs datos) throws DatosException {

		// A matching Social Security code settles the answer as true. Only when none matches does
		// the method fall back to the sex, CAF and birth date check.
		boolean existe = false;
		if(!existeCodigoSeguridadSocial(datos)){
			Connection con = null;
			PreparedStatement stat = null;
			ResultSet rs = null;
			try {
				con = getConnection(isu);

			    String sql="SELECT count(1) ";
			    sql = sql + " FROM API_PERS_EMPL_INT";
			    sql = sql + " WHERE SEX_COD = ?";
			    sql = sql + " AND CCAA_PER_CAF = ?";
			    // The birth date is written into the SQL by fechaCorta2Query. TRUNC on both sides
			    // compares whole days, so a stored time of day does not prevent a match.
			    sql = sql + " AND TRUNC(PER_FEC_NAC) = TRUNC(" + (new Fecha((String)datos.get("CAM_PFS_FEC_NAC"))).fechaCorta2Query() + ")";

			    if (myLog.isDebugEnabled()) {
					myLog.debug("LA SQL duplicidades= " + sql);
			    }
			    stat = con.prepareStatement(sql);
			    stat.setString(1, (String)datos.get("CAM_PFS_SEX"));
			    stat.setString(2, (String)datos.get("CAM_PFS_CAF"));
			    rs = stat.executeQuery();
				if (myLog.isDebugEnabled())
					myLog.debug("DUPLICADOS ? = " + existe);

			    if (rs.next()){
			    	int numeroDuplicidades = rs.getInt(1);
			    	// The query excludes no person code, so an existing row of the same person
			    	// also counts as a possible duplicate.
			    	if(numeroDuplicidades >= 1){
			    		existe = true;
						if (myLog.isDebugEnabled())
							myLog.debug("Numero Duplicidades = " + numeroDuplicidades);
			    		
			    	}else{
			    		existe = false;
						if (myLog.isDebugEnabled())
							myLog.debug("Numero Duplicidades = " + numeroDuplicidades);
			    	}
			    }

				if (myLog.isDebugEnabled())
					myLog.debug("Duplicidades ?= " + existe);

			} catch (SQLException sqle){
				throw tratarSQLException(myLog, datos, sqle);
			} catch (FechaException fe){
				throw tratarFechaException(myLog, fe);
			} catch (Exception e){
				throw tratarException(myLog, datos, e);
			} finally{
				try{
					if(rs!=null)
						rs.close();
					if(stat!=null)
						stat.close();
					UtilidadesDatos.getInstancia().closeConnection(con, isu);
				}catch(SQLException sqle){
					Logger l = Logger.getLogger(getClass().getName());
					if(l.isDebugEnabled())
						l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
				}
			}
		}else{
			existe = true;
		}
		return existe;
    }

    /**
     * Consulta las posibles duplicidades en la base de datos de SICAS según el código
     * caf, sexo y fecha de nacimiento proporcionados como parámetro.
     * @param datos Datos de la persona f&iacute;sica, los campos significativos son:
     * <li><code>CAM_PFS_SEX</code> sexo de la persona f&iacute;sica</li>
     * <li><code>CAM_PFS_CAF</code> centro colaborador de la persona f&iacute;sica</li>
     * 
     * @return lista de rasgos sobre personas f&iacute;sicas duplicadas
     * @throws DatosException
     */
    public ArrayList consultaDuplicadosPFS(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException {

		// Opens and closes the connection with the isu argument, not the session field. The
		// connection is taken before the try, so a failure there comes straight from
		// getConnection.
		Connection con = getConnection(isu);
		PreparedStatement stat = null;
		ResultSet rs = null;
		
		ArrayList resultado = new ArrayList();
		// This empty template is cloned once per row, so every result is a separate InfoPfs.
		InfoPfs ocurrenciaTemp = new InfoPfs();
		
		try{
			
		    String sql = "SELECT PER_COD, PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC, CCAA_PER_NOM_VIS, PER_APE_1, PER_APE_2, ";
		    sql = sql + "PER_SSO_PRO, PER_SSO_NUM, PER_SSO_DIG,SEX_COD,to_char(PER_FEC_NAC,'DD-MM-YYYY') as FEC_NAC, AUD_FEC ";
		    sql = sql + " FROM API_PERS_EMPL_INT";
		    sql = sql + " WHERE SEX_COD = ?";
		    sql = sql + " AND CCAA_PER_CAF = ?";
		    // Uses the same sex, CAF and whole-day birth date filters as existenDuplicadosPFS, so
		    // both methods agree on what counts as a duplicate.
		    sql = sql + " AND TRUNC(PER_FEC_NAC) = TRUNC(" + (new Fecha((String)datos.get("CAM_PFS_FEC_NAC"))).fechaCorta2Query() + ")";

			if (myLog.isDebugEnabled())
				myLog.debug("LA SQL es = " + sql);

		    stat = con.prepareStatement(sql);
		    stat.setString(1, (String)datos.get("CAM_PFS_SEX"));
		    stat.setString(2, (String)datos.get("CAM_PFS_CAF"));
		    rs = stat.executeQuery();

		    while (rs.next()){
		        InfoPfs ocurrencia = (InfoPfs)ocurrenciaTemp.clone();
		        ocurrencia.setInterfaceTV(isu);

		        ocurrencia.put("CAM_PFS_COD", rs.getString(1));
		        ocurrencia.put("CAM_PFS_TIP_DOC", rs.getString(2));
		        ocurrencia.put("CAM_PFS_NUM_DOC", rs.getString(3));
		        ocurrencia.put("CAM_PFS_LET_DOC", rs.getString(4));
		        ocurrencia.put("CAM_PFS_NOM", rs.getString(5));
		        ocurrencia.put("CAM_PFS_APE_1", rs.getString(6));
		        ocurrencia.put("CAM_PFS_APE_2", rs.getString(7));
		        ocurrencia.put("CAM_PFS_SSO_PRO", rs.getString(8));
		        ocurrencia.put("CAM_PFS_SSO_NUM", rs.getString(9));
		        ocurrencia.put("CAM_PFS_SSO_DIG", rs.getString(10));
		        ocurrencia.put("CAM_PFS_SEX", rs.getString(11));
		        ocurrencia.put("CAM_PFS_FEC_NAC", rs.getString(12));
		        ocurrencia.put("CAM_PFS_FEC_ULT_MOD", (new Fecha(rs.getTimestamp("AUD_FEC"))).fechaAString());
		        resultado.add(ocurrencia);
		    }


		} catch (SQLException sqle){
			throw tratarSQLException(myLog, datos, sqle);
		} catch (FechaException fe){
			throw tratarFechaException(myLog, fe);
		} finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
				UtilidadesDatos.getInstancia().closeConnection(con, isu);
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
		return resultado;
	}

    /**
     * Emisi&oacute;n del Respuesta de Demandas
     * @param perCod c&oacute;digo identificador interno de la persona f&iacute;sica
     * @return datos b&aacute;sicos de la persona f&iacute;sica que servir&aacute;n para la emisi&oacute;n del respuesta de demandas
     * @throws DatosException
     */
    public HashMap emitirDarde(String perCod) throws DatosException {

		// Returns null when perCod has no row. That return runs inside the try, so finally still
		// releases the statement and connection.
		Connection con = getConnection(isu);
		Statement stat = null;
		ResultSet rs = null;
		
		HashMap resultado = new HashMap();
		
		try{
			
		    String sql = "SELECT PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC, PER_NOM, PER_APE_1, PER_APE_2, PER_DIS_FEC_FIN, PER_AUT_ADM_FEC_FIN, PER_FEC_MIN_IND, PER_AUT_ADM_COD, CCAA_PER_IDI_COM, CPS_RES_COD ";
		    sql = sql + " FROM API_PERS_EMPL_INT";
		    sql = sql + " WHERE PER_COD = " + perCod;

			if (myLog.isDebugEnabled())
				myLog.debug("LA SQL es = " + sql);

		    stat = con.createStatement();
		    rs = stat.executeQuery(sql);

		    if (rs.next()){
		        resultado.put("CAM_PFS_TIP_DOC", rs.getString(1));
		        resultado.put("CAM_PFS_NUM_DOC", rs.getString(2));
		        resultado.put("CAM_PFS_LET_DOC", rs.getString(3));
		        resultado.put("CAM_PFS_NOM", rs.getString(4));
		        resultado.put("CAM_PFS_APE_1", rs.getString(5));
		        resultado.put("CAM_PFS_APE_2", rs.getString(6));
		        resultado.put("CAM_PFS_FEC_FIN_DIS", (new Fecha(rs.getTimestamp(7))).fechaAString());
		        resultado.put("CAM_PFS_FEC_CAD_AUT_ADM", (new Fecha(rs.getTimestamp(8))).fechaAString());
		        resultado.put("CAM_PFS_FEC_IND_MIN", (new Fecha(rs.getTimestamp(9))).fechaAString());
		        resultado.put("CAM_PFS_TIP_AUT_ADM", rs.getString(10));
		        resultado.put("CAM_PFS_IDI_COM", rs.getString(11));
		        resultado.put("CAM_PFS_CPS_RES", rs.getString(12));

				// PROCEDENCIA_CCAA here is the same source value that the name searches set
				// through setProcedencia.
				resultado.put("PROCEDENCIA", "PROCEDENCIA_CCAA");
		    }else{
		    	return null;
		    }

		} catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle, perCod);
		} catch (FechaException fe){
			throw tratarFechaException(myLog, fe);
		} finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
				UtilidadesDatos.getInstancia().closeConnection(con, isu);
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
		return resultado;
	}

    /**
     * Proceso Batch de Consultas de Personas F&iacute;sicas.
     * @param datos lista de los c&oacute;digos de personas f&iacute;sicas sobre las que se busca informaci&oacute;n adicional
     * @return conjunto de maps con datos adicionales sobre la informaci&oacute;n de las personas f&iacute;sicas
     * @throws DatosException
     * 
     * @see PersonaFisica#correspondenciaCam
     */
    public ArrayList consultaProcesosBatch(ArrayList datos) throws DatosException {

		// Runs one query per code in datos on a single Statement. Codes with no row add nothing,
		// so the result can be shorter than the input and its positions do not line up with datos.
		// An empty input gives an empty list.
		Connection con = getConnection(isu);
		Statement stat = null;
		ResultSet rs = null;

		InfoPfs resultadoParcial = null;
		ArrayList resultado = new ArrayList();
		String sqlEjecutada = "";

		InfoPfs resultadoParcialTemp = new InfoPfs();

		try{
		    String sql = "SELECT PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC, PER_NOM, PER_APE_1, PER_APE_2, PER_DIS_FEC_FIN, ";
		    sql = sql + " PER_AUT_ADM_FEC_FIN, PER_FEC_MIN_IND, PER_AUT_ADM_COD, CCAA_PER_IDI_COM";
		    sql = sql + " FROM API_PERS_EMPL_INT";
		    sql = sql + " WHERE PER_COD = ";

		    stat = con.createStatement();

			for (int i = 0; i < datos.size(); i++){

			    // Each element is cast to String and appended as a bare number; for an element
			    // 1234 the text ends in WHERE PER_COD = 1234.
			    sqlEjecutada = sql + (String)datos.get(i);

				if (myLog.isDebugEnabled())
					myLog.debug("LA SQL es = " + sqlEjecutada);

			    rs = stat.executeQuery(sqlEjecutada);

			    while (rs.next()){

					resultadoParcial = (InfoPfs)resultadoParcialTemp.clone();

			        resultadoParcial.put("CAM_PFS_TIP_DOC", rs.getString(1));
			        resultadoParcial.put("CAM_PFS_NUM_DOC", rs.getString(2));
			        resultadoParcial.put("CAM_PFS_LET_DOC", rs.getString(3));
			        resultadoParcial.put("CAM_PFS_NOM", rs.getString(4));
			        resultadoParcial.put("CAM_PFS_APE_1", rs.getString(5));
			        resultadoParcial.put("CAM_PFS_APE_2", rs.getString(6));
			        resultadoParcial.put("CAM_PFS_FEC_FIN_DIS", (new Fecha(rs.getTimestamp(7))).fechaAString());
			        resultadoParcial.put("CAM_PFS_FEC_CAD_AUT_ADM", (new Fecha(rs.getTimestamp(8))).fechaAString());
			        resultadoParcial.put("CAM_PFS_FEC_IND_MIN", (new Fecha(rs.getTimestamp(9))).fechaAString());
			        resultadoParcial.put("CAM_PFS_TIP_AUT_ADM", rs.getString(10));
			        resultadoParcial.put("CAM_PFS_IDI_COM", rs.getString(11));

			        resultado.add(resultadoParcial);
			    }
			    // Closing each ResultSet before the next executeQuery keeps only one open at a
			    // time on the shared Statement.
			    rs.close();
			}

		} catch (SQLException sqle){
			throw tratarSQLException(myLog, null, sqle);
		} catch (FechaException fe){
			throw tratarFechaException(myLog, fe);
		} finally{
			try{
				if(stat!=null)
					stat.close();
				UtilidadesDatos.getInstancia().closeConnection(con, isu);
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
		return resultado;
	}

    /**
     * Consultar los datos b&aacute;sicos para una lista de personas f&iacute;sicas sin carga obligatoria. Se ejecuta el procedimiento alamacenado
     * <code>PKG_PERS.LEER_PERS_NOMB(nombre_pers, primer_apel, segu_apel, caf)</code>  
     *  
     * @param con conexi&oacute;n a BBDD
     * @param nombreOCaf nombre o caf (caf en el caso de que porCaf sea true)
     * @param primerAp primer apellido
     * @param segundoAp segundo apellido
     * @param porCaf indica si es consulta por el c&oacute;digo CAF de la persona f&iacute;sica
     * @param provincia la provincia por la que se filtra la b&uacute;squeda
     * @return List lista constituida por maps (resultado de la consulta)
     * @throws DatosException
     */
    public List consultaPorNombreApellidos(InterfaceSesionUsuario isu, Connection con, String nombreOCaf, String primerAp, String segundoAp, boolean porCaf,  String provincia, String modulo, String proceso) throws DatosException {

    	// Has two paths. With provincia null, the rows come straight from the LEER_PERS_NOMB
    	// cursor. Otherwise the cursor only supplies person codes, and the rows come from a second
    	// query on API_PERS_INT filtered by the province's municipalities. Both paths are read by
    	// column position, so the cursor must return the same 15 columns in the order of query1.
    	CallableStatement cs = null;
		ResultSet rs = null;
		ResultSet rsAux = null;
		Statement stat = null;
		ArrayList aResultado = new ArrayList();
		InfoPfs oInfoPfsTemp = new InfoPfs();
		InfoPfs oInfoPfs = null;

		try{
	
		    String query = "{? = call PKG_PERS.LEER_PERS_NOMB(?,?,?,?)}";
		    cs = con.prepareCall(query);		    
		    cs.registerOutParameter(1, OracleTypes.CURSOR);
	
		    // Name search and CAF search are exclusive, and the unused arguments are sent as SQL
		    // NULL. With porCaf true, nombreOCaf carries the CAF into the fourth function
		    // argument.
		    if(!porCaf){
		        cs.setString(2, nombreOCaf);
		        cs.setString(3,primerAp);
		        cs.setString(4,segundoAp);
		        cs.setString(5,null);
		    }else{
		        cs.setString(2, null);
		        cs.setString(3,null);
		        cs.setString(4,null);
		        cs.setString(5,nombreOCaf);
		    }
	
		    if (myLog.isDebugEnabled()){
		    	myLog.debug("nombre o CAF:" + nombreOCaf + " primer ap: " + primerAp + " seg. ap: " + segundoAp);
		    }
			
		    cs.execute();
	
		    if(provincia == null) {
		    	rs = (ResultSet)cs.getObject( 1 );
		    } else {
		    	// lista de los código de personas del primer criterio de búsqueda
		    	rsAux = (ResultSet)cs.getObject( 1 );
		    	
		    	ArrayList listaPerCods = new ArrayList();

		    	// Only the first cursor column, the person code, is kept.
		    	while (rsAux.next()){
		    		listaPerCods.add(rsAux.getString(1));
			    }

			    if (myLog.isDebugEnabled()){
			    	myLog.debug("Lista PFS 1: " + listaPerCods);
			    }
				
			    // With no codes, the empty list is returned without running the second query.
			    if(listaPerCods==null || listaPerCods.isEmpty())
		    		return aResultado;
		    		
			    // Devolver las personas físicas que vivan en la provincia indicada
			    String query1 = "SELECT PER_COD, PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC, PER_NOM, PER_APE_1, PER_APE_2, MUN_RES_COD, PER_FEC_DES, PER_FEC_NAC, PAI_RES_COD, PER_TLF_CON, PER_COR_ELE, PER_COR_ELE_NO_INF, AUD_FEC FROM API_PERS_INT WHERE ";
			    // arrayList2orIncsv turns the codes into the condition that follows PER_COD; the
			    // same helper builds the municipality condition below.
			    query1+="(PER_COD " + UtilsServidor.arrayList2orIncsv(listaPerCods, "PER_COD") + ")";
	
			    List listaMunicipios = new ArrayList();
			    // The municipality catalogue of the province comes from the session. When it is
			    // null, no municipality filter is added and every code from the cursor is
			    // returned.
			    Map mapaMunicipios = isu.getElementos("TDPMUNIC-TCGPROVI", provincia, "");
				if(mapaMunicipios!=null){
					listaMunicipios.addAll(mapaMunicipios.keySet());
				    query1+=" AND (MUN_RES_COD " + UtilsServidor.arrayList2orIncsv(listaMunicipios, "MUN_RES_COD") + ")";			
				}				
				
				if (myLog.isDebugEnabled())
				    myLog.debug("Query1" + query1);
				
				stat = con.createStatement();
				rs = stat.executeQuery(query1);
		    }
	
		    // procesado de los valores devueltos
		    if (rs != null){
		    			
		    	while (rs.next()) {
		    		oInfoPfs = (InfoPfs)oInfoPfsTemp.clone();
		    		// The person code is stored under both CAM_PFS_IDE and CAM_PFS_COD.
		    		oInfoPfs.put("CAM_PFS_IDE", rs.getString(1));
		    		oInfoPfs.put("CAM_PFS_COD", rs.getString(1));						
		    		oInfoPfs.put("CAM_PFS_TIP_DOC", rs.getString(2));
		    		oInfoPfs.put("CAM_PFS_NUM_DOC", rs.getString(3));
		    		oInfoPfs.put("CAM_PFS_LET_DOC", rs.getString(4));
		    		oInfoPfs.put("CAM_PFS_NOM", rs.getString(5));
		    		oInfoPfs.put("CAM_PFS_APE_1", rs.getString(6));
		    		oInfoPfs.put("CAM_PFS_APE_2", rs.getString(7));
		    		oInfoPfs.put("CAM_PFS_MUN_RES", rs.getString(8));
		    		oInfoPfs.put("CAM_PFS_FEC_DES", (new Fecha(rs.getTimestamp(9))).fechaAString());
		    		oInfoPfs.put("CAM_PFS_FEC_NAC", (new Fecha(rs.getTimestamp(10))).fechaAString());
		    		oInfoPfs.put("CAM_PFS_PAI_RES", rs.getString(11));
		    		oInfoPfs.put("CAM_PFS_TLF_CON_1", rs.getString(12));
		    		oInfoPfs.put("CAM_PFS_COR_ELE", rs.getString(13));
		    		oInfoPfs.put("CAM_PFS_COR_ELE_NO_INF", rs.getString(14));
		    		oInfoPfs.put("CAM_PFS_FEC_ULT_MOD", (new Fecha(rs.getTimestamp(15))).fechaAString());
		    		
		    		oInfoPfs.setProcedencia("PROCEDENCIA_CCAA");
		    		
					if (myLog.isDebugEnabled())
					    myLog.debug("oInfoPfs" + oInfoPfs);
		    		
		    		aResultado.add(oInfoPfs);
		    	}
		    	
		    	// The rows are already copied, so the ResultSet can be closed before the demand
		    	// loop. The close in finally is then a second close, which JDBC treats as a no-op.
		    	rs.close();

				// consultar demandas
		    	String query2 = "SELECT PER_COD FROM API_DEMA_G1_INT WHERE PER_COD = ";
		    	UtilesConsultas utiles = new UtilesConsultas();
				FactoriaMapInfoDem dem = new FactoriaMapInfoDem(true, isu);
				Map campos = new HashMap();
				campos.put("PER_COD", "CAM_PFS_COD");
				HashMap oInfoDemAux = null;
				
		    	// Runs one query per person. CAM_PFS_IND_EXI_DEM becomes S when API_DEMA_G1_INT
		    	// has any row for the code, and N when the result is null or empty.
		    	for(int i = 0; i < aResultado.size(); i++){
		    		oInfoDemAux = (HashMap)aResultado.get(i);
		    		String query2Aux = query2 + ((Map)aResultado.get(i)).get("CAM_PFS_COD");
		    		// ejecutar consulta de demanda
		    		List res = utiles.consulta(con, query2Aux, null, campos, (FactoriaMap)dem, correspondenciaErrores);
					if(res!=null && res.size()>0)
						oInfoDemAux.put("CAM_PFS_IND_EXI_DEM", "S");
					else
						oInfoDemAux.put("CAM_PFS_IND_EXI_DEM", "N");
		    	}
		    	
				if (myLog.isDebugEnabled())
				    myLog.debug("aResultado:" + aResultado);
		    }
	
	
		    return aResultado;
		
		}catch (SQLException sqle){
			throw tratarSQLException(myLog, null, sqle);
		} catch (FechaException fe){
			throw tratarFechaException(myLog, fe);
		} finally {
			// Releases both statement and result pairs; the connection belongs to the caller and
			// stays open.
			UtilidadesDatos.getInstancia().closeResultSet(stat, rs);
			UtilidadesDatos.getInstancia().closeResultSet(cs, rsAux);
		}
    }
//  Procedimiento en los que los datos para la b&uacute;squeda se pueden escoger desde la carga de pfs	
    /**
     * Consultar los datos b&aacute;sicos para una lista de personas f&iacute;sicas sin carga obligatoria. Se ejecuta la consulta correspondiente
	 * que realiza la b&uacute;squeda por varios campos. 
 	 * 
     * @param 	nombreOCaf nombre o caf (caf en el caso de que porCaf sea true)
     * @param 	primerAp primer apellido
     * @param 	segundoAp segundo apellido
     * @param 	porCaf indica si es consulta por el c&oacute;digo CAF de la persona f&iacute;sica
     * @param 	provincia Liste les pf's d'un municipi en concret
     * @param 	fecha_nacimiento Liste les pf's la data de naixement de les quals es concorde amb la data indicada
     * @param 	Sexo Liste les pf's el sexe de les quals es m o f segons el parametre (M o F)
     * @param 	prov_SS Liste les pf's la provincia del CSS de la qual es concorde amb la dada a provincia (Del $a CSS)
     * @param 	num_SS Liste les pf's el numero del CSS es xyz duna en concret
     * @param 	dig_SS Liste les pf's el digit de control del css es igual al 1r digit del cpa
     * @return 	List lista constituida por maps (resultado de la consulta)
     * 
     * @throws 	DatosException
     */
    public List consultaPorNombreApellidosCriterios(InterfaceSesionUsuario isu, Connection con, boolean porCaf, String nombreOCaf, String primerAp, String segundoAp,  
    		String provincia, String fecha_nacimiento, String Sexo, String prov_SS, String num_SS, String dig_SS, String modulo, String proceso) throws DatosException {

		if (myLog.isDebugEnabled()) {
			myLog.debug("Dentro de consultaPorNombreApellidosCriterios()");
		}
		
		// Builds a single WHERE clause. Free text is quoted through escaparComillas, and the other
		// filters use ? markers whose values go into params. A null or empty criterion adds no
		// filter.
		ArrayList aResultado = new ArrayList();
		PreparedStatement stat = null;
		ResultSet rs = null;
		ResultSetMetaData meta = null;
		String sql_where = null;
		StringBuilder sql = null;
		List params = new ArrayList();

		try{
			
			if(porCaf == false){
				// TRANSLATE(UPPER(...)) on both sides compares ignoring case and the listed
				// accents, so Ébano and ebano both become EBANO. Letters outside the list, such as
				// Ñ, are compared as they are. The given name may match either PER_NOM or
				// CCAA_PER_NOM_VIS.
				sql_where = " (TRANSLATE(UPPER(PER_NOM),'ÁÉÍÓÚÀÈÌÒÙÄËÏÖÜÂÊÎÔÛ','AEIOUAEIOUAEIOUAEIOU') ";
				sql_where += " =\tTRANSLATE(UPPER('"+ escaparComillas(nombreOCaf) +"'),'ÁÉÍÓÚÀÈÌÒÙÄËÏÖÜÂÊÎÔÛ','AEIOUAEIOUAEIOUAEIOU') ";
				sql_where += " OR TRANSLATE(UPPER(CCAA_PER_NOM_VIS),'ÁÉÍÓÚÀÈÌÒÙÄËÏÖÜÂÊÎÔÛ','AEIOUAEIOUAEIOUAEIOU') ";
				sql_where += " =\tTRANSLATE(UPPER('"+ escaparComillas(nombreOCaf) +"'),'ÁÉÍÓÚÀÈÌÒÙÄËÏÖÜÂÊÎÔÛ','AEIOUAEIOUAEIOUAEIOU')) ";
				sql_where += " AND TRANSLATE(UPPER(PER_APE_1),'ÁÉÍÓÚÀÈÌÒÙÄËÏÖÜÂÊÎÔÛ','AEIOUAEIOUAEIOUAEIOU') ";
				sql_where += " = TRANSLATE(UPPER('"+ escaparComillas(primerAp) +"'),'ÁÉÍÓÚÀÈÌÒÙÄËÏÖÜÂÊÎÔÛ','AEIOUAEIOUAEIOUAEIOU') ";
				// The second surname is required only when given; without it any PER_APE_2
				// matches.
				if(segundoAp != null && !segundoAp.equals("")){	
					sql_where += " AND TRANSLATE(UPPER(PER_APE_2),'ÁÉÍÓÚÀÈÌÒÙÄËÏÖÜÂÊÎÔÛ','AEIOUAEIOUAEIOUAEIOU') ";
					sql_where += " = TRANSLATE(UPPER('"+ escaparComillas(segundoAp) +"'),'ÁÉÍÓÚÀÈÌÒÙÄËÏÖÜÂÊÎÔÛ','AEIOUAEIOUAEIOUAEIOU') ";				
				} 
			}else{
				// A CAF search ignores the name and surname arguments.
				sql_where = " CCAA_PER_CAF = '"+ escaparComillas(nombreOCaf) + "'";
			}

			// Filtrar per una provincia específica
			if(provincia != null && !provincia.equals("")){
				List listaMunicipios = new ArrayList();
				Map mapaMunicipios = isu.getElementos("TDPMUNIC-TCGPROVI", provincia, "");
				
				// When the province has municipalities, the filter is on residence. When it has
				// none, provincia is compared with the Social Security province instead.
				if(mapaMunicipios != null && !mapaMunicipios.isEmpty()){
					listaMunicipios.addAll(mapaMunicipios.keySet());
					sql_where += " AND (MUN_RES_COD " + UtilsServidor.arrayList2orIncsv(listaMunicipios, "MUN_RES_COD") + ")";
				}else{
					sql_where += " AND (PER_SSO_PRO = ?)";
					params.add(provincia);
				}
			}
			
			// Filtrar per data de naixement
			if(fecha_nacimiento != null && !fecha_nacimiento.equals("")){
				sql_where += " AND TRUNC(PER_FEC_NAC) = TRUNC("
					+ (new Fecha(fecha_nacimiento)).fechaCorta2Query() + ")";
			}
			
			// Filtrar per sexe
			if(Sexo != null && !Sexo.equals("")){
				sql_where += " AND SEX_COD = ?";
				params.add(Sexo);
			}
			
			// Filtrar per codi de la seguretat social
			if(prov_SS != null && !prov_SS.equals("")){
				sql_where += " AND PER_SSO_PRO = ?";
				sql_where += " AND PER_SSO_NUM = ?";
				sql_where += " AND PER_SSO_DIG = ?";
				params.add(prov_SS);
				params.add(num_SS);
				params.add(dig_SS);
			}
			
			sql = new StringBuilder("SELECT * ");
			sql.append(" FROM API_PERS_EMPL_INT");
			sql.append(" WHERE ").append(sql_where);
			
			if (myLog.isDebugEnabled()) {
				myLog.debug("Vamos a consultar a BD con:" + sql);
			}
			
			stat = con.prepareStatement(sql.toString());
			// Markers are numbered from 1 in the order they were pushed into params. For example,
			// the provincia fallback, then Sexo, then the three Social Security parts take
			// positions 1 to 5. A new filter must add its value at the same point where it appends
			// its marker.
			for (int i = 0; i < params.size(); i++)
				stat.setString(i + 1, (String) params.get(i));
			rs = stat.executeQuery();
			
			// procesado de los valores devueltos
			if (rs != null) {
	
				meta = rs.getMetaData();
				String nombre = "";
				int tipo = 0;
				InfoPfs oInfoPfs;
				InfoPfs oInfoPfsTemp = new InfoPfs();
				HashMap resultadoTemp = new HashMap();
				HashMap resultado = null;
	
				while (rs.next()) {
					
					oInfoPfs = (InfoPfs) oInfoPfsTemp.clone();
					oInfoPfs.setInterfaceTV(isu);
	
					// Every column of the view is stored under its correspondenciaCam key. Date,
					// time and timestamp columns are stored as short date text, and the rest as
					// strings.
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						nombre = meta.getColumnName(i);
						tipo = meta.getColumnType(i);
						
						switch (tipo){
						case Types.DATE:
						case Types.TIMESTAMP:
						case Types.TIME:
							if (myLog.isDebugEnabled())
								myLog.debug("\tFECHA");
							oInfoPfs.put(correspondenciaCam.get(nombre),(new Fecha(rs.getTimestamp(i))).getFechaCorta());
							break;
						default:
							oInfoPfs.put(correspondenciaCam.get(nombre),rs.getString(i));
						}
					}
					
					// Identificador anterior (tipo, número y letra de documento)
					String perCod = (String) oInfoPfs.get("CAM_PFS_COD");
					resultado = (HashMap) resultadoTemp.clone();
					// The four-argument overload reads only the first row of
					// API_HIST_PERS_IDNT_DESC_INT. It runs once per result row on the caller's
					// connection, each time into a fresh copy of the empty template.
					consultaIdentificadorAntiguo(con, "", perCod, resultado);
					oInfoPfs.put("AGR_PFS_CAM_IDE",resultado);
						 
					// Procedencia
					oInfoPfs.setProcedencia("PROCEDENCIA_CCAA");
					
					// Fecha última modificación							
					oInfoPfs.put("CAM_PFS_FEC_ULT_MOD", oInfoPfs.get("AUD_FEC"));
					
					// Condiciones especiales
					oInfoPfs.setCondicionesEspeciales(consultaCondicionesEspeciales(con,perCod));		
					
					// Consulta demanda
					oInfoPfs.put("CAM_PFS_IND_EXI_DEM", (String) oInfoPfs.get("CAM_PFS_DEM_PROP"));
					aResultado.add(oInfoPfs);
				}
				
			}
	
			return aResultado;
			
		} catch (SQLException sqle){
			throw tratarSQLException(myLog, null, sqle);
		} catch (FechaException fe){
			throw tratarFechaException(myLog, fe);
		} finally {
			// Releases only the statement and its results; the connection belongs to the caller.
			UtilidadesDatos.getInstancia().closeResultSet(stat, rs);
		}
    }

    /**
     * Duplica las comillas simples para poder usar el valor dentro de un literal SQL.
     * @param valor texto a escapar
     * @return el texto escapado, o null si el valor es null
     */
    private String escaparComillas(String valor) {
    	// Doubling each single quote keeps the value inside one SQL literal; L'ALZINA becomes
    	// L''ALZINA. Null is returned as null, and when concatenated into the SQL it becomes the
    	// four letters null.
    	return valor == null ? null : valor.replace("'", "''");
    }
  
    
	public List aplicarFiltros(InterfaceSesionUsuario isu, List alpfs, String provincia, String fecha_nacimiento) throws Exception {
		// Keeps the entries of alpfs whose birth date equals fecha_nacimiento according to
		// comparaFechas. Entries without a birth date are kept, and provincia is not used to
		// filter. Null or empty input gives an empty list. Elements must be InfoComunicaciones;
		// any other type ends in the generic exception handler.
		List alresultado = new ArrayList();
		if(alpfs!=null&&!alpfs.isEmpty()){
		    InfoComunicaciones ocurrenciaPF = new InfoComunicaciones();
		    try{
		    	if (myLog.isDebugEnabled()) {
		    		myLog.debug("Vamos a consultar a Aplicar los Filtros :" + alpfs);
		    	}
		    	if (myLog.isDebugEnabled()) {
		    		myLog.debug("Filtro Fecha Nacimiento :" +fecha_nacimiento );
		    	}
		    	
			    for(int i=0; i<alpfs.size(); i++) {
			    	if (myLog.isDebugEnabled()) {
		    			myLog.debug(" Aplicaremos los Filtros numero de pfs :" + alpfs.size());
		    		}
			    	
			    	boolean cumpleCriterios = true;
			    	ocurrenciaPF = (InfoComunicaciones) alpfs.get(i);
			    	
					InfoPfs oInfoPfs = new InfoPfs();
					oInfoPfs.putAll(ocurrenciaPF);
					
					// Filtrar per data de naixement					
					if (cumpleCriterios && fecha_nacimiento != null &&!fecha_nacimiento.equals("")) {
						Fecha fec_crit = new Fecha(fecha_nacimiento);
						String sFec_nac= (String ) ocurrenciaPF.get("CAM_PFS_FEC_NAC");
						if(sFec_nac!=null && !sFec_nac.equals("")){
							
							Fecha fec_nac= new Fecha(sFec_nac);
							if (myLog.isDebugEnabled()) {
								myLog.debug("  Filtro fecha nac : la pf lleva " + fec_nac);
							}
							// Any nonzero comparison result drops the entry.
							if (fec_crit.comparaFechas(fec_nac, false)!= 0)
								cumpleCriterios = false;
						}
					}
					// Sexo no apllicamos el filtro
					if(cumpleCriterios)
						alresultado.add(ocurrenciaPF);
			    }
				if (myLog.isDebugEnabled()) {
					myLog.debug("Saliendo de Aplicar los Filtros : numero de resultados" + alresultado.size() );
				}
			    return alresultado;
		    }catch (Exception ex){
				throw tratarException(myLog, null, ex);
		    }
		}
		return alresultado;
	}

    /**
     * Consulta la fecha modificaci&oacute;n y la fecha defunci&oacute;n.
     * @param perCod c&oacute;digo identificador de la persona f&iacute;sica
     * @return map con la fecha modificaci&oacute;n y la fecha defunci&oacute;n.
     * @throws DatosException
     */
    public Map consultaFechasModDes(String perCod) throws DatosException{

		// Returns null when the person has no row; with several rows the last one read wins.
		Connection con = getConnection(isu);
		Statement stat = null;
		ResultSet rs = null;
		
		Map resultado = null;
		Map resultadoTemp = new HashMap();
		
		try{
		    String SQL = "SELECT AUD_FEC, PER_FEC_DES,CCAA_PER_DEM_PRO FROM API_PERS_EMPL_INT"
		    + " WHERE PER_COD = " + perCod;

		    stat = con.createStatement();
		    
		    if(myLog.isDebugEnabled())
		    	myLog.debug("LA SQL A EJECUTAR EN BBDD ES = " + SQL);
		    
		    rs = stat.executeQuery(SQL);
		    
		    while(rs.next()){
				resultado = DeepClone.clone(resultadoTemp);
		        resultado.put("CAM_PFS_FEC_ULT_MOD", (new Fecha(rs.getTimestamp("AUD_FEC"))).getFechaCorta());
		        resultado.put("CAM_PFS_FEC_DES", (new Fecha(rs.getTimestamp("PER_FEC_DES"))).getFechaCorta());
		        resultado.put("CAM_PFS_IND_EXI_DEM", new String(rs.getString("CCAA_PER_DEM_PRO")));
		    }
		    
		} catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle, perCod);
		} catch (FechaException fe){
			throw tratarFechaException(myLog, fe);
		} finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
				UtilidadesDatos.getInstancia().closeConnection(con, isu);
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
		return resultado;
	}

    /**
     * Consulta los datos correspondientes al grupo de comunicaciones de una persona f&iacute;sica.
     * @param perCod c&oacute;digo identificador de la persona f&iacute;sica
     * @param ofeSec c&oacute;digo que identifica a la ocurrencia i de la agrupaci&oacute;n de demandas de la persona f&iacute;sica
     * @return lista de grupos de comunicaciones
     * @throws DatosException
     */
    public ArrayList consultaGrupoComunicaciones(String perCod, String ofeSec) throws DatosException{

		// Every row gives its own map; an empty list means there is no communications group for
		// this person and offer.
		Connection con = getConnection(isu);
		Statement stat = null;
		ResultSet rs = null;
	
		HashMap resultado = null;
		ArrayList resultadoFinal = new ArrayList();

		HashMap resultadoTemp = new HashMap();
	
		try{
		    String sql = "SELECT * ";
		    sql = sql + " FROM API_PERS_GRUP_COMU_INT";
		    sql = sql + " WHERE PER_COD = " + perCod;
		    sql = sql + " AND OFE_SEC = " + ofeSec;

		    stat = con.createStatement();

		    if(myLog.isDebugEnabled())
		    	myLog.debug("LA SQL A EJECUTAR EN BBDD ES = " + sql);

		    rs = stat.executeQuery(sql);
	        
		    while(rs.next()){
			    resultado = (HashMap)resultadoTemp.clone();
		        resultado.put("CAM_PFS_COM_SEC", rs.getString("COM_SEC"));
		        resultado.put("CAM_PFS_COM_TIP_PLAN", rs.getString("COM_TIP_PLAN"));
		        resultado.put("CAM_PFS_COM_MEDIO_CONT", rs.getString("COM_MEDIO_CONT"));
		        resultado.put("CAM_PFS_COM_FEC_CONT", (new Fecha(rs.getTimestamp("COM_FEC_CONT"))).fechaAString());
		        resultado.put("CAM_PFS_ETG_COD_CONT", rs.getString("ETG_COD_CONT"));
		        resultado.put("CAM_PFS_USR_ID_CONT", rs.getString("USR_ID_CONT"));
		        resultado.put("CAM_PFS_COM_OFE_SEC", rs.getString("OFE_SEC"));
		        resultado.put("CAM_PFS_COD", rs.getString("PER_COD"));
		        resultadoFinal.add(resultado);
		    }
	
		}catch(SQLException sqle){
			throw tratarSQLException(myLog, sqle, perCod, ofeSec);
		} catch (FechaException fe){
			throw tratarFechaException(myLog, fe);
		} finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
	            UtilidadesDatos.getInstancia().closeConnection(con, isu);
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
		return resultadoFinal;
    }

    /**
     * Consulta si existe un grupo de comunicaciones de una persona f&iacute;sica
     * con un c&oacute;digo que identifica a la ocurrencia i de la agrupaci&oacute;n 
     * de demandas de la persona f&iacute;sica y un c&oacute;digo que identifica a la demanda.
     * @param perCod c&oacute;digo identificador de la persona f&iacute;sica
     * @param ofeSec c&oacute;digo que identifica a la ocurrencia i de la agrupaci&oacute;n de demandas de la persona f&iacute;sica
     * @param tipPlan tipo del plan para esa demanda
     * @return devuelve true si existe el grupo comunicaciones y false en caso contrario
     * @throws DatosException
     */
    public boolean existeGrupoComunicaciones(String perCod, String ofeSec, String tipPlan) throws DatosException{

		Connection con = null;
		Statement stat = null;
		ResultSet rs = null;

		try{
			con = getConnection(isu);
		    // tipPlan is the only value quoted in the SQL; perCod and ofeSec go in as bare
		    // numbers.
		    String sql = "SELECT count(1) from API_PERS_GRUP_COMU_INT";
		    sql = sql + " WHERE PER_COD = " + perCod;
		    sql = sql + " AND OFE_SEC = " + ofeSec;
		    sql = sql + " AND COM_TIP_PLAN = '" + tipPlan + "'";
	
		    stat = con.createStatement();
	        if(myLog.isDebugEnabled())
	        	myLog.debug("LA SQL A EJECUTAR ES = " + sql);
	
			rs = stat.executeQuery(sql);
	
			boolean existe = false;
			
			if(rs.next()){
				int registros = rs.getInt(1);
				existe = (registros >= 1);
			}
	        
			if(myLog.isDebugEnabled())
				myLog.debug("GRUPO COMUNICACIONES EXISTE ? = " + existe);
			return existe;
			
		}catch(SQLException sqle){
			throw tratarSQLException(myLog, sqle, perCod, ofeSec, false);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
				if(con!=null)
		            UtilidadesDatos.getInstancia().closeConnection(con, isu);
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
    }

	/**
	 * Consulta si existe un tipo, n&uacute;mero y letra de identificador de una persona
	 * f&iacute;sica en la tabla de historial.
	 * @param con conexi&oacute;n a BBDD
	 * @param tipoDoc tipo de documento
	 * @param numeroDoc n&uacute;mero de documento
	 * @param letraDoc letra de docmento
	 * @return el c&oacute;digo de la persona f&iacute;sica en caso de existir en la tabla de historiales
     * @throws DatosException
	 */
	public int existeIdentificadorEnHistorial(Connection con, String tipoDoc, String numeroDoc, String letraDoc) throws DatosException {
		CallableStatement cs = null;
		
		// Stays 0 unless the function runs. The NUMBER result is read with getInt, so it must fit
		// in an int.
		int res=0;
	    try {
		    cs = con.prepareCall("{? = call PKG_PERS.EXISTE_HIST_PERS_IDNT(?,?,?)}");
		    cs.registerOutParameter(1, OracleTypes.NUMBER);
	        cs.setString(2, tipoDoc);
		    cs.setString(3, numeroDoc);
		    cs.setString(4, letraDoc);
		
		    cs.executeUpdate();
		
			if (myLog.isDebugEnabled())
				myLog.debug("SE HA EJECUTADO");
			
			res=cs.getInt(1);
	
			if (myLog.isDebugEnabled())
				myLog.debug(" #### EXISTE ID. PFS EN EL HISTORIAL: " + res);
		
		} catch (SQLException sqle){
			throw tratarSQLException(myLog, tipoDoc, numeroDoc, letraDoc, sqle);
		}finally{
			try{
				if(cs!=null)
					cs.close();
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
	    return res;
	}

	/**
	 * Consulta el historial de cambios de identificador de una persona f&iacute;sica.
	 * @param isu sesi&oacute;n de usuario
	 * @param perCod c&oacute;digo de la persona f&iacute;sica
	 * @return listado de cambios de identificador
	 * @throws DatosException
	 */
	public ArrayList consultaHistorialesCambioID(InterfaceSesionUsuario isu, String perCod) throws DatosException{

		Connection con = null;
		Statement stat = null;
		ResultSet rs = null;

		ArrayList resultadoFinal = new ArrayList();

		try{
			con = getConnection(isu);
		    String sql = "SELECT PER_COD,PER_TIP_DOC_OLD,PER_NUM_DOC_OLD,PER_LET_DOC_OLD,";
		    sql = sql + "PER_TIP_DOC_NEW,PER_NUM_DOC_NEW,PER_LET_DOC_NEW,AUD_FEC,CCAA_PAI_COD_NEW,CCAA_PAI_COD_OLD,AUD_USR_ID ";
		    sql = sql + " FROM API_HIST_PERS_IDNT_INT ";
		    sql = sql + " WHERE PER_COD = " + perCod;

		    stat = con.createStatement();

	        if(myLog.isDebugEnabled())
	        	myLog.debug("LA SQL A EJECUTAR ES = " + sql);

			rs = stat.executeQuery(sql);
	        
			while (rs.next()) {

				HashMap resultado = new HashMap();

				// Each value is stored twice, under the column name and under the CAM key, so
				// callers using either naming find it.
				resultado.put("PER_TIP_DOC_OLD", rs.getString("PER_TIP_DOC_OLD"));
				resultado.put("CAM_PFS_TIP_DOC_ANT", rs.getString("PER_TIP_DOC_OLD"));
				resultado.put("PER_NUM_DOC_OLD", rs.getString("PER_NUM_DOC_OLD"));
				resultado.put("CAM_PFS_NUM_DOC_ANT", rs.getString("PER_NUM_DOC_OLD"));
				resultado.put("PER_LET_DOC_OLD", rs.getString("PER_LET_DOC_OLD"));
				resultado.put("CAM_PFS_LET_DOC_ANT", rs.getString("PER_LET_DOC_OLD"));
				
				resultado.put("PER_TIP_DOC_NEW", rs.getString("PER_TIP_DOC_NEW"));
				resultado.put("CAM_PFS_TIP_DOC_NUE", rs.getString("PER_TIP_DOC_NEW"));
				resultado.put("PER_NUM_DOC_NEW", rs.getString("PER_NUM_DOC_NEW"));
				resultado.put("CAM_PFS_NUM_DOC_NUE", rs.getString("PER_NUM_DOC_NEW"));
				resultado.put("PER_LET_DOC_NEW", rs.getString("PER_LET_DOC_NEW"));
				resultado.put("CAM_PFS_LET_DOC_NUE", rs.getString("PER_LET_DOC_NEW"));
				
				resultado.put("PER_COD", rs.getString("PER_COD"));
				resultado.put("CAM_PFS_COD", rs.getString("PER_COD"));

				resultado.put("CAM_PFS_NAC_ANT", rs.getString("CCAA_PAI_COD_OLD"));
				resultado.put("CAM_PFS_NAC_NUE", rs.getString("CCAA_PAI_COD_NEW"));
				// AUD_FEC is kept with seconds here, unlike the other identifier history queries.
				resultado.put("AUD_FEC", Fecha.timeStampToStringSegundos(rs.getTimestamp("AUD_FEC")));
				resultado.put("AUD_USR_ID", rs.getString("AUD_USR_ID"));

				resultadoFinal.add(resultado);
			}
	        
			if(myLog.isDebugEnabled())
				myLog.debug("VALORES DEVUELTOS EN CONSULTA_HISTORIAL_CAMBIO_ID = " + resultadoFinal);

		}catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle, perCod, perCod);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
				if(con!=null)
		            UtilidadesDatos.getInstancia().closeConnection(con, isu);
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
		return resultadoFinal;
	}

	public HashMap consultaCambioID(InterfaceSesionUsuario isu, String sTipDoc, String sNumDoc, String sLetDoc) throws DatosException{
		Connection con = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		// Returns an empty map when no history row has this triple as its new identifier; with
		// several rows the last one read wins.
		HashMap hResult = new HashMap();
		
		try{
			con = getConnection(isu);
		    String sql = " select per_tip_doc_old, per_num_doc_old, per_let_doc_old " +
		    			 " from api_hist_pers_idnt_int " +
		    			 " where per_num_doc_new=? and per_tip_doc_new=? and per_let_doc_new=?";

		    stat = con.prepareStatement(sql);
		    // Bind order follows the markers: number, then type, then letter, not the order of the
		    // method's arguments.
		    stat.setString(1, sNumDoc);
		    stat.setString(2, sTipDoc);
		    stat.setString(3, sLetDoc);
			rs = stat.executeQuery();
	        
			while (rs.next()) {
				hResult.put("PER_TIP_DOC_OLD", rs.getString("PER_TIP_DOC_OLD"));
				hResult.put("PER_NUM_DOC_OLD", rs.getString("PER_NUM_DOC_OLD"));
				hResult.put("PER_LET_DOC_OLD", rs.getString("PER_LET_DOC_OLD"));
				
			}
		}catch (SQLException sqle){
			String sIden = sTipDoc + sNumDoc + sLetDoc;
			throw tratarSQLException(myLog, sqle, sIden, sIden);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
				if(con!=null)
					con.close();
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		return hResult;
	}
	
	/**
	 * M&eacute;todo que consulta la tabla API_PERS_COND_ESPE y devuelve
	 * el ArrayList resultado
	 * @param isu sesi&oacute;n de usuario
	 * @return lista de colectivos protegidos
	 * @throws DatosException
	 */
	public ArrayList consultaPfsCondEspe(InterfaceSesionUsuario isu, String perCod) throws DatosException{

		Connection con = null;
		Statement stat = null;
		ResultSet rs = null;

		ArrayList resultadoFinal = new ArrayList();

		try{

			con = getConnection(isu);

		    String sql ="SELECT PER_COD, PER_COL_CON_ESP ";
		    sql = sql + ", PER_FEC_REA_CON_ESP ";
		    sql = sql + "FROM API_PERS_COND_ESPE_INT ";
		    sql = sql + " WHERE PER_COD = " + perCod;

		    stat = con.createStatement();

		    if(myLog.isDebugEnabled())
		    	myLog.debug("LA SQL A EJECUTAR ES = " + sql);

			rs = stat.executeQuery(sql);

			while (rs.next()) {

				HashMap resultado = new HashMap();

				resultado.put("PER_COL_CON_ESP", rs.getString("PER_COL_CON_ESP"));
				resultado.put("PER_COD", rs.getString("PER_COD"));
				resultado.put("PER_FEC_REA_CON_ESP", rs.getString("PER_FEC_REA_CON_ESP"));

				resultadoFinal.add(resultado);
			}

			if(myLog.isDebugEnabled())
				myLog.debug("VALORES DEVUELTOS EN CONSULTA_PFS_CONDICIONS_ESPECIALS = " + resultadoFinal);

		}catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle, perCod, perCod);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
				if(con!=null)
					UtilidadesDatos.getInstancia().closeConnection(con, isu);
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
		return resultadoFinal;
	}

	/**
	 * Consulta para recuperar los códigos de las personas físicas que tienen el mismo identificador que el pasado por parámetro.
	 * @param isu sesi&oacute;n de usuario
	 * @param tipo tipo de documento anterior
	 * @param letra letra de documento anterior
	 * @param num n&uacute;mero de documento anterior
	 * @return ArrayList
	 * @throws DatosException
	 */
	public ArrayList consultaRelacionesPfsId(InterfaceSesionUsuario isu, String tipo, String letra, String num) throws DatosException{

		Connection con = null;
		PreparedStatement stat = null;
		ResultSet rs = null;

		ArrayList resultadoFinal = new ArrayList();

		try{
			con = getConnection(isu);
			
		    // Finds the persons whose former identifier was this triple and returns their new
		    // identifiers.
		    String sql = "SELECT PER_COD,PER_TIP_DOC_NEW,PER_NUM_DOC_NEW,PER_LET_DOC_NEW,";
			sql = sql + "AUD_FEC FROM API_HIST_PERS_IDNT_INT WHERE ";
			sql = sql + "PER_NUM_DOC_OLD = ?" +
						" AND PER_LET_DOC_OLD = ?";
			sql = sql + " AND PER_TIP_DOC_OLD = ?";

		    stat = con.prepareStatement(sql);
		    // Markers are number, letter, type, while the method receives them as type, letter,
		    // number.
		    stat.setString(1, num);
		    stat.setString(2, letra);
		    stat.setString(3, tipo);

			if(myLog.isDebugEnabled())
	        	myLog.debug("LA SQL A EJECUTAR ES = " + sql);

			rs = stat.executeQuery();
			while (rs.next()) {
				HashMap resultado = new HashMap();
				
				resultado.put("CAM_PFS_TIP_DOC", rs.getString("PER_TIP_DOC_NEW"));
				resultado.put("CAM_PFS_NUM_DOC", rs.getString("PER_NUM_DOC_NEW"));
				resultado.put("CAM_PFS_LET_DOC", rs.getString("PER_LET_DOC_NEW"));
				resultado.put("AUD_FEC", rs.getString("AUD_FEC"));
				resultado.put("PER_COD",rs.getString("PER_COD"));
				
				resultadoFinal.add(resultado);
			}
			
			if(myLog.isDebugEnabled())
				myLog.debug("VALORES DEVUELTOS EN CONSULTA_HISTORIAL_CAMBIO_ID = " + resultadoFinal);

		}catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle, num, letra);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
				if(con!=null)
		            UtilidadesDatos.getInstancia().closeConnection(con, isu);
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
		return resultadoFinal;
	}

    /**
     * Obtiene la auditoria anterior para la persona fisica determinada.
     *
     * @param con
     * @param per_cod
     * @param fecha
     *
     * @return datos_comunes
     *
     * @throws DatosException
     */
    public Map consultaPersonaFisicaAuditoria(Connection con, String per_cod, Fecha fecha) throws DatosException {
    	try {
        	UtilesConsultas	utilesConsulta	= new UtilesConsultas();
        	DefaultFactoriaMap factoria = new DefaultFactoriaMap();
        	Object[] parametros = {per_cod,fecha};
        	// Only the first occurrence returned by PKG_AUDI.GET_AUDI_PERS is used; a null list
        	// gives null.
        	List ocurrencias = utilesConsulta.consultaProcedure(con,"PKG_AUDI.GET_AUDI_PERS",parametros,correspondenciaCam,factoria,correspondenciaErrores);
    		return (ocurrencias!=null)?(Map)ocurrencias.get(0):null;	
    	} catch(DatosException de) {
    		throw tratarDatosException(myLog,de,per_cod);
    	}
    }

    /**
     * Obtiene la auditoria de datos comunes anterior para la persona fisica determinada.
     *
     * @param con
     * @param per_cod
     * @param fecha
     *
     * @return datos_comunes
     *
     * @throws DatosException
     */
    public Map consultaPersonaFisicaComunesAuditoria(Connection con, String per_cod, Fecha fecha) throws DatosException {
		try {
        	UtilesConsultas	utilesConsulta	= new UtilesConsultas();
        	DefaultFactoriaMap factoria = new DefaultFactoriaMap();
        	Object[] parametros = {per_cod,fecha};
        	// Calls the same procedure with the same arguments as consultaPersonaFisicaAuditoria,
        	// so both return the same data.
        	List ocurrencias = utilesConsulta.consultaProcedure(con,"PKG_AUDI.GET_AUDI_PERS",parametros,correspondenciaCam,factoria,correspondenciaErrores);
    		return (ocurrencias!=null)?(Map)ocurrencias.get(0):null;	
        } catch(DatosException de) {
			throw tratarDatosException(myLog,de,per_cod);
		}
	}

    /**
     * Obtiene la auditoria de un aspecto determinado de la persona fisica determinada.
     *
     * @param con
     * @param per_cod
     * @param fecha
     *
     * @return datos_comunes
     *
     * @throws DatosException
     */
    public Map consultaPersonaFisicaPropiosAuditoria(Connection con, String per_cod, Fecha fecha) throws DatosException {
    	try {
        	UtilesConsultas	utilesConsulta	= new UtilesConsultas();
        	DefaultFactoriaMap factoria = new DefaultFactoriaMap();
        	Object[] parametros = {per_cod,fecha};
        	// Calls the same procedure with the same arguments as consultaPersonaFisicaAuditoria,
        	// so both return the same data.
        	List ocurrencias = utilesConsulta.consultaProcedure(con,"PKG_AUDI.GET_AUDI_PERS",parametros,correspondenciaCam,factoria,correspondenciaErrores);
    		return (ocurrencias!=null)?(Map)ocurrencias.get(0):null;	
    	} catch(DatosException de) {
    		throw tratarDatosException(myLog,de,per_cod);
    	}
    }

	/**
	 * Consulta los datos comunes de una persona f&iacute;sica dado su c&oacute;digo,
	 * junto con sus condiciones especiales y sus lenguajes de sordomudos.
	 *  
	 * @param con
	 * @param perCod c&oacute;digo identificador interno de la persona f&iacute;sica
	 * @param resultado map con las CLAVES de datos para los campos de la informaci&oacute;n de personas f&iacute;sicas
	 * @see PersonaFisica#correspondenciaCam
     * @throws DatosException
	 */
	public void getDatosPrincipales(Connection con, String perCod, HashMap resultado) throws DatosException {

		// Fills resultado from API_PERS_EMPL_INT, then adds the special conditions and the sign
		// languages, with keys taken from correspondenciaCam. Date columns are stored as Fecha
		// objects, unlike the text dates of the other methods here.
		Statement stat = null;
		ResultSet rs = null;
		ResultSetMetaData meta = null;
	    String sql = "SELECT * ";
	
	    sql = sql + " FROM API_PERS_EMPL_INT";
	    sql = sql + " WHERE PER_COD = " + perCod;

		try {

			if (myLog.isDebugEnabled())
				myLog.debug("CONSULTA TABLA DATOS COMUNES DE PFS: " + sql);

			stat = con.createStatement();

			if(myLog.isDebugEnabled()){
				myLog.debug("STATEMENT REALIZADO.");
			}
			rs = stat.executeQuery(sql);
			
			meta = rs.getMetaData();
			String nombre = "";
			int tipo = 0;
			
			// procesado de los valores devueltos
			
			boolean hayDatos = false;
			
			while (rs.next()) {
				hayDatos = true;
				for(int i = 1; i<= meta.getColumnCount(); i++){
					nombre = meta.getColumnName(i);
					tipo = meta.getColumnType(i);
					
					if(nombre.equals("PER_GRA_MIN")) {
						if (myLog.isDebugEnabled())
							myLog.debug("\n\n****** GRADO DE MINUSVALIA " + tipo+ "\n\n");
					}
					
					switch (tipo){
					case Types.DATE:
					case Types.TIMESTAMP:
					case Types.TIME:
						if (myLog.isDebugEnabled())
							myLog.debug("\tFECHA");
						resultado.put(correspondenciaCam.get(nombre),new Fecha(rs.getTimestamp(i)));			
						break;
					default:
						resultado.put(correspondenciaCam.get(nombre),rs.getString(i));
					}
				}

			}
			
			// No row raises NO_EXISTE_PFS. The generic catch below passes it through
			// tratarException before it reaches the caller.
			if (!hayDatos)
				throw new DatosException("NO_EXISTE_PFS");
			
			resultado.put("AGR_PFS_COL_PRO", consultaCondicionesEspeciales(con, perCod));
			resultado.put("AGR_PFS_SORD_MUTS", consultaLlenguatgesSordMuts(con, perCod)); 

		} catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle, perCod);
		}catch (Exception e){
			throw tratarException(myLog, null, e);
		} finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
	}

	/**
	 * Devuelve los parametros del ultimo proceso de busqueda
	 * (informado por servicios via si_comu_cont_refe_params):
	 * nombre, primero apellido, segundo apellido y provincia).
	 * @param isu sesi&oacute;n de usuario
	 * @param con conexi&oacute;n a base de datos
	 * @param moduloOrigen el m&oacute;dulo de origen
	 * @return ArrayList con los par&aacute;metros de una b&uacute;squeda por nombre y apellidos.
	 * @throws DatosException
	 */
	public ArrayList consultaParamBusquedaNomApeSepeE(InterfaceSesionUsuario isu, Connection con, String moduloOrigen) throws DatosException{

		String sql = "";
    	ResultSet rs = null;
    	Statement stat = null;

		ArrayList resultadoFinal = new ArrayList();

		try {

			con = getConnection(isu);
			// Reads only the rows saved for the session user and moduloOrigen; both are written
			// into the SQL as bare values.
			sql = " SELECT COM_TRA_ID, COM_RUT, COM_ESTA, COM_NOM, COM_APE_1, COM_APE_2, COM_PRO ";
			sql+= " , TRUNC(COM_FEC_NAC) COM_FEC_NAC, COM_SEX, ";
			sql+= " COM_SSO_PRO, COM_SSO_NUM, COM_SSO_DIG, COM_CAF, AUD_FEC " +
			 	  " FROM API_COMU_CONT_REFE_PARAMS_INT " +
			 	  " WHERE AUD_USR_ID = " + isu.getIdUsuario() + //Usuario que realiza el acceso
			 	  " AND COM_MOD = " + moduloOrigen;

		    stat = con.createStatement();

			if(myLog.isDebugEnabled())
	        	myLog.debug("LA SQL A EJECUTAR ES = " + sql);

			rs = stat.executeQuery(sql);

			while(rs.next()){
				HashMap resultado = new HashMap();
				
				resultado.put("CAM_TRA_ID_LLI", rs.getString("COM_TRA_ID"));
				resultado.put("CAM_RUT_FIC_LLI", rs.getString("COM_RUT"));
				resultado.put("CAM_EST_LLI", rs.getString("COM_ESTA"));
				resultado.put("CAM_PFS_NOM_LLI", rs.getString("COM_NOM")); 
				resultado.put("CAM_PFS_APE_1_LLI", rs.getString("COM_APE_1"));
				resultado.put("CAM_PFS_APE_2_LLI", rs.getString("COM_APE_2"));
				resultado.put("CAM_PFS_PRO_RES_LLI", rs.getString("COM_PRO"));
				// The birth date is given in short format and the audit date in long format; a
				// null timestamp gives null.
				resultado.put("CAM_PFS_FEC_NAC_LLI", timestampAString(rs.getTimestamp("COM_FEC_NAC"),"FechaCorta"));
				resultado.put("CAM_PFS_SEX_LLI", rs.getString("COM_SEX"));
				resultado.put("CAM_PFS_SSO_PRO_LLI", rs.getString("COM_SSO_PRO"));
				resultado.put("CAM_PFS_SSO_NUM_LLI", rs.getString("COM_SSO_NUM"));
				resultado.put("CAM_PFS_SSO_DIG_LLI", rs.getString("COM_SSO_DIG"));
				resultado.put("CAM_PFS_SEL_CAF_LLI", rs.getString("COM_CAF"));
				
				resultado.put("CAM_AUD_FEC_LLI", timestampAString(rs.getTimestamp("AUD_FEC"), "FechaLarga"));

				resultadoFinal.add(resultado);
			}
	        
			if(myLog.isDebugEnabled())
				myLog.debug("VALORES DEVUELTOS EN SI_COMU_CONT_REFE_PARAMS = " + resultadoFinal);


		} catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle);
		} catch (FechaException fe){
			throw tratarFechaException(myLog, fe);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
				if(con!=null)
		            con.close();
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}

		return resultadoFinal;
	}

	 /**
     * Construye un String a partir de un timestamp y del tipo
     * de fecha indicado
     * 
     * @param fecha
     * @param tipo
     * @return fecha String en formato fecha larga (dd-mm-yyyy hh:mm:ss)
     * @throws FechaException 
     */
	protected String timestampAString(java.sql.Timestamp fecha, String tipo) throws FechaException{
		
		try{
			// A null timestamp returns null. An unknown tipo falls back to the long format, the
			// same as FechaLarga.
			if(fecha==null)
				return null;
			else{
				Fecha claseFecha = new Fecha(fecha);
				if(tipo.equals("FechaCorta"))
					return claseFecha.getFechaCorta();
				else if(tipo.equals("FechaLarga"))
					return claseFecha.fechaAString();
				else if(tipo.equals("FechaLargaSegundos"))
					return claseFecha.fechaSegundosAString();
				else
					return claseFecha.fechaAString();
			}
		}catch(FechaException fe){
			myLog.debug("timestampAString(String)",fe);
			throw fe;
		}
	}
	
    /**
     * Consulta las condiciones especiales de una persona f&iacute;sica.
     * @param perCod c&oacute;digo identificador de la persona f&iacute;sica
     * @return lista de maps con los datos b&aacute;sicos de todas las condiciones especiales:
     * <li><code>CAM_PFS_COD_COL_PRO</code> c&oacute;digo del colectivo protegido</li>
     * <li><code>CAM_PFS_FEC_INI_COL_PRO</code> fecha del inicio del colectivo protegido</li>
     * <li><code>CAM_PFS_FEC_REAL_COL_PRO</code> fecha de realizaci&oacute;n del colectivo protegido</li>
     * <li><code>CAM_PFS_FORM_ACRED_COL_PRO</code> formulario de acreditaci&oacute;n del colectivo protegido</li>
     * <li><code>CAM_PFS_TUTOR</code> nombre del tutor responsable de la persona f&iacute;sica</li>
     * <li><code>CAM_PFS_ENTITAT_GESTORA</code> Entidad Gestora Asociada</li>
     * <li><code>CAM_PFS_TLF_ENT_GESTORA</code> Tel&eacute;fono del c&oacute;digo de la Entidad Gestora</li>
     * @throws DatosException
     */
	public ArrayList consultaCondicionesEspeciales(Connection con, String perCod) throws DatosException{
		
		Statement stat = null;
		ResultSet rs = null;
		ResultSetMetaData meta = null;
		
		String sql = "SELECT * " +
					" FROM API_PERS_COND_ESPE_INT " +
					" WHERE PER_COD = " + perCod;

		ArrayList alTablaHija;
		try{
			if(myLog.isDebugEnabled())
				myLog.debug("CONSULTA TABLA CONDICIONES ESPECIALES DE PFS: " + sql);
			    
			stat = con.createStatement();
			
			if(myLog.isDebugEnabled()){
				myLog.debug("STATEMENT REALIZADO.");
			}
			rs = stat.executeQuery(sql);
			
			meta = rs.getMetaData();
			String nombre = "";
			int tipo = 0;
			
			// Creación del objeto tabla hija condiciones especiales	
			alTablaHija = new ArrayList();
			HashMap hsCondEspeTemp = new HashMap();
			HashMap hsCondEspe = null;

			// procesado de los valores devueltos
			while (rs.next()) {

				hsCondEspe = (HashMap) hsCondEspeTemp.clone();

				hsCondEspe.put("CAM_PFS_COD_COL_PRO", rs.getString("PER_COL_CON_ESP"));					
				hsCondEspe.put("CAM_PFS_FEC_INI_COL_PRO", (new Fecha(rs.getTimestamp("PER_FEC_INI_CON_ESP"))).fechaAString());
				hsCondEspe.put("CAM_PFS_FEC_REAL_COL_PRO", (new Fecha(rs.getTimestamp("PER_FEC_REA_CON_ESP"))).fechaAString());
				hsCondEspe.put("CAM_PFS_FORM_ACRED_COL_PRO", rs.getString("CCAA_PER_FOR_ACR_CON_ESP"));
				// Nombre del tutor: apellidos, nombre
				String nomTutor = "";
				// The tutor name is built only when TUT_APE_1 has text; otherwise CAM_PFS_TUTOR is
				// the empty string. When TUT_APE_2 is empty, the name is first surname, a comma
				// and the given name.
				nomTutor = rs.getString("TUT_APE_1");
	        	if (nomTutor != null && !nomTutor.equalsIgnoreCase("")) {
	        		String ape2 = rs.getString("TUT_APE_2");
	        		if (ape2 != null && !ape2.equalsIgnoreCase("")) {
			        	nomTutor += rs.getString("TUT_APE_2") + ", " + rs.getString("TUT_NOM");
	        		} else {
			        	nomTutor += ", " + rs.getString("TUT_NOM");
	        		}
	        	}
				hsCondEspe.put("CAM_PFS_TUTOR", nomTutor);
				hsCondEspe.put("CAM_PFS_ENTITAT_GESTORA", rs.getString("ETG_COD_TUT"));
				hsCondEspe.put("CAM_PFS_TLF_ENT_GESTORA", rs.getString("ETG_TLF_COD_1"));
				
				alTablaHija.add(hsCondEspe);
			}
		} catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle, perCod);
		}catch (Exception e){
			throw tratarException(myLog, null, e);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
		return alTablaHija;
	}
    
	/**
	 * Consulta los c&oacute;digos de las personas f&iacute;sicas con correo electr&oacute;nico sin validar.
	 * @throws DatosException
	 * */
    public ArrayList consultaPersonasFisicasConEmailsSinValidarPerCods() throws DatosException{
    	ArrayList resultadoFinal = new ArrayList();
		Connection con = null;
    	Statement stat = null;
	    ResultSet rs = null;
		
		String sql = "SELECT PER_COD ";
		sql+= " FROM API_DEMA_G1_PERS_INT P ";
		// Selects people with an e-mail not yet validated, administrative situation A or S, and
		// demand state C, G or I.
		sql+= " WHERE PER_COR_ELE IS NOT NULL AND CCAA_PER_DAT_VAL_COR_ELE IS NULL AND SIT_ADM_COD IN ('A','S') AND CCAA_DEM_EST IN ('C','G','I') ";
		// NVL makes a null block indicator count as N, so only rows explicitly set to S are
		// excluded.
		sql+= " AND NVL (PER_IND_BLO_AGR, 'N') != 'S' ";
		
	    try{
	    	con = getConnection(isu);			
		    stat = con.createStatement();
				rs = stat.executeQuery(sql);

				while (rs.next()) {
					resultadoFinal.add(rs.getString("PER_COD"));
				}

		} catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle, null);
		}catch (Exception e){
			throw tratarException(myLog, null, e);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
            if (con!= null)
            	UtilidadesDatos.getInstancia().closeConnection(con, isu);
		}

	    return resultadoFinal;
    }

	/**
	 * Consulta los datos de contacto de las personas f&iacute;sicas indicadas.
	 * @param perCods
     * 
     * @throws DatosException
	 * */
    public ArrayList consultaPersonasFisicasConEmailSinValidar(ArrayList perCods) throws DatosException{
    	ArrayList aLInfoPfs = new ArrayList();
		Connection con = null;
    	Statement stat = null;
	    ResultSet rs = null;
		String resultado = "";
		InfoPfs infoPfsTemp = new InfoPfs();

		resultado = UtilsServidor.arrayList2orIncsv(perCods, "PER_COD");
			
		String sql = "SELECT PER_COD, PER_TIP_DOC, PER_LET_DOC, PER_NUM_DOC, PER_NOM, PER_APE_1, PER_APE_2, PER_COR_ELE, PER_COR_ELE_NO_INF, CCAA_PER_IDI_COM ";
			sql+= " FROM SI_PERS WHERE ( PER_COD " + resultado + " )";
			
	    try{
	    	
	    	con = getConnection(isu);	
		    stat = con.createStatement();
				
		    rs = stat.executeQuery(sql);
		    ResultSetMetaData meta = rs.getMetaData();
		    
		    while (rs.next()) {
		    	
		    	String nombre = "";
				String valor = "";
				
				InfoPfs infoPfs = (InfoPfs) infoPfsTemp.clone();
				
				// Every selected column is stored as text under its correspondenciaCam key.
				for(int i = 1; i<= meta.getColumnCount(); i++){
					nombre = meta.getColumnName(i);
					valor = rs.getString(i);
					infoPfs.put(correspondenciaCam.get(nombre),valor);			
				}
				
				aLInfoPfs.add(infoPfs);
			}

		} catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle, null);
		}catch (Exception e){
			throw tratarException(myLog, null, e);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
            if (con!= null)
            	UtilidadesDatos.getInstancia().closeConnection(con, isu);
		}

	    return aLInfoPfs;
    }
    
	/**
	 * Consulta el n&uacute;mero de registros por bloque en la validaci&oacute;n de correos electr&oacute;nicos.
	 * @throws DatosException
	 * */
    public int consultaNumeroRegistresConEmailSinValidar() throws DatosException{
    	// Stays 0 when the PFS_NUM_BLOC_VAL_MAILS parameter row is missing.
    	int res = 0;
		Connection con = null;
    	Statement stat = null;
	    ResultSet rs = null;
		
		String sql = "SELECT PAR_VAL ";
		sql+= " FROM SEG_PARM_FUNC ";
		sql+= " WHERE PAR_ID = 'PFS_NUM_BLOC_VAL_MAILS'";
		
	    try{
	    	con = getConnection(isu);			
		    stat = con.createStatement();
				rs = stat.executeQuery(sql);

				if (rs.next()) {
					res = rs.getInt(1);
				}

		} catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle, null);
		}catch (Exception e){
			throw tratarException(myLog, null, e);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
            if (con!= null)
            	UtilidadesDatos.getInstancia().closeConnection(con, isu);
		}

	    return res;
    }
    
	/**
	 * Consulta la entidad de la &uacute;ltima comunicaci&oacute;n de validaci&oacute;n de correo de una persona f&iacute;sica.
	 * @throws DatosException
	 * */
    public String consultaETGIdUltimaValidacionMail(String szPerCod) throws DatosException{
    	String szETGId = null;
		Connection con = null;
    	Statement stat = null;
	    ResultSet rs = null;
		
		// The inner query sorts by AUD_FEC descending and the outer ROWNUM < 2 keeps its first
		// row. The result is the entity of the latest communication with GCC_ID 301 or 310. ROWNUM
		// has to sit outside the ORDER BY, because Oracle numbers rows before sorting within one
		// query block. With no such communication the method returns null.
		String sql = "SELECT ETG_ID ";
		sql+= "FROM (SELECT ETG_ID ";
		sql+= "FROM API_GES_COMU_PERS_INT ";
		sql+= "WHERE PER_COD = " + szPerCod;
		sql+= " AND GCC_ID IN (301, 310) ";
		sql+= "ORDER BY AUD_FEC DESC) ";
		sql+= "WHERE ROWNUM < 2";
		
	    try{
	    	con = getConnection(isu);			
		    stat = con.createStatement();
				rs = stat.executeQuery(sql);

				while (rs.next()) {
					szETGId = rs.getString("ETG_ID");
				}

		} catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle, null);
		}catch (Exception e){
			throw tratarException(myLog, null, e);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
            if (con!= null)
            	UtilidadesDatos.getInstancia().closeConnection(con, isu);
		}

	    return szETGId;
    }

	/**
	 * Indicar si el registro es propio o no
	 * @param szPercod codigo de persona Fisica
	 * @return "S" si la demanda es local, "N" en caso contrario
	 * @throws DatosException
	 */
	public String esDemandaLocal(String szPercod) throws DatosException {
		if (myLog.isDebugEnabled())
			myLog.debug("PersonaFisicaConsultas::esDemandaLocal");
		Connection con = null;
		Statement stat = null;
		ResultSet rs = null;
		// No rows give N. Each row resets the result, so with several rows the last one decides. A
		// row gives N when the state is H or T, or when the state is O and the situation is S or
		// A. Any other row gives S.
		boolean res = false;
	    final String SELECT = "SELECT PER_COD, SIT_ADM_COD, CCAA_DEM_EST" +
    	" FROM API_DEMA_G1_INT" +
    	" WHERE PER_COD=" + szPercod;
		try {
			con = getConnection(isu);
			stat = con.createStatement();
			rs = stat.executeQuery(SELECT);
			while(rs.next()) {
				String szSit=rs.getString("SIT_ADM_COD");
				String szEst=rs.getString("CCAA_DEM_EST");
				res=true;
				if( ((szSit.equalsIgnoreCase("S"))||szSit.equalsIgnoreCase("A")) &&
						(szEst.equalsIgnoreCase("O")))
					res = false;
				else if(szEst.equalsIgnoreCase("H"))
					res = false;
				else if(szEst.equalsIgnoreCase("T"))
					res = false;
			}
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, sqle, null);
		} catch (Exception e) {
			throw tratarException(myLog, null, e);
		} finally {
			try {
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
			} catch (SQLException sqle) {
				myLog.error("esDemandaLocal:: Error al intentar cerrar la conexión");
			}
			if (con != null)
				UtilidadesDatos.getInstancia().closeConnection(con, isu);
		}
		if (myLog.isDebugEnabled())
			myLog.debug("Saliendo PersonaFisicaConsultas::esDemandaLocal "+res);
		return res?"S":"N";
	}

	/**
	 * Consulta todos los datos de HIST_PERS_COND_ESPE
	 * para obtener un hist&oacute;rico de una persona f&iacute;sica, en las mismas
	 * condiciones que el XML de consulta.
	 */
	public List consultaHistorialsProtegitsCondEspe(InterfaceSesionUsuario isu, String perCod, String dataInici, String dataFi, String indColCE) throws DatosException{

		Connection con = null;
		List historialsBD = new ArrayList();
		
		try{
			con = getConnection(isu);
		    String sql = "SELECT PER_COD,PER_COL_CON_ESP,PER_FEC_INI_CON_ESP,PER_FEC_REA_CON_ESP,CCAA_PER_FOR_ACR_CON_ESP,PER_IND_ACT," +
		    		"PER_UAG_COD_MOD,PFS_FEC_REG_SPE,PFS_NUM_REG_SPE,AUD_FEC,ORD_ID,AUD_USR_ID FROM API_HIST_PERS_CONS_ESPE_INT ";
		    
		    // A null date or collective adds no condition to the WHERE clause.
		    sql += construeixWhereSqlHistProtCondEspe(perCod, dataInici, dataFi, indColCE);
		    
		    historialsBD = UtilesConsultas.getInstancia().consulta(con,sql,null, PersonaFisica.correspondenciaCamHistCondEspe, new DefaultFactoriaMap(), PersonaFisica.correspondenciaErrores);

		}catch(FechaException fe){
			throw new DatosException(fe.getMessage());
		}finally{
			UtilidadesDatos.getInstancia().closeConnection(con, isu);
		}
		return historialsBD;
	}
	
	/**
	 * Consulta todos los datos de HIST_PERS_CONF 
	 * para obtener un hist&oacute;rico de una persona f&iacute;sica, en las mismas
	 * condiciones que el XML de consulta.
	 * @throws DatosException 
	 */
	public List consultaHistorialsProtegitsConfidencialitat(InterfaceSesionUsuario iiu, String perCod, String dataInici, String dataFi) throws DatosException {

		Connection con = null;
		Statement stat = null;
		ResultSet rs = null;
		HashMap hist;

		List historialsBD = new ArrayList();
		HashMap histTemp = new HashMap();
		
		try {
			con = getConnection(isu);

			String sql = "SELECT AUD_FEC, PER_IND_CON, PER_FEC_CON, PER_UAG_COD_MOD, AUD_USR_ID, AUD_DML FROM HIST_PERS_CONF ";
			sql += construeixWhereSqlHistProtConf(perCod, dataInici, dataFi);

			stat = con.createStatement();

			if (myLog.isDebugEnabled())
				myLog.debug("LA SQL A EJECUTAR ES = " + sql);

			rs = stat.executeQuery(sql);

			while (rs.next()) {
				hist = (HashMap) histTemp.clone();

				hist.put("CAM_PFS_HIS_CONF_FEC_AUD", (new Fecha(rs
						.getTimestamp("AUD_FEC"))).fechaAString());
				hist.put("CAM_PFS_HIS_CONF_IND_CONF", rs.getString("PER_IND_CON"));
				hist.put("CAM_PFS_HIS_CONF_FEC_INI", (new Fecha(rs.getTimestamp("PER_FEC_CON"))).fechaAString());
				hist.put("CAM_PFS_HIS_CONF_UAG", rs.getString("PER_UAG_COD_MOD"));
				hist.put("CAM_PFS_HIS_CONF_USU", rs.getString("AUD_USR_ID"));
				hist.put("CAM_PFS_HIS_AUD_DML", rs.getString("AUD_DML"));

				historialsBD.add(hist);
			}

		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, sqle, perCod);
		} catch (FechaException fe) {
			throw new DatosException(fe.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stat != null)
					stat.close();
				if (con != null)
					UtilidadesDatos.getInstancia().closeConnection(con, isu);
			} catch (SQLException sqle) {
				Logger l = Logger.getLogger(getClass().getName());
				if (l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName() + "| "
							+ sqle.getMessage());
			}
		}
		return historialsBD;
	}
	
	/**
	 * Construeix part de la SQL amb els filtres dados per l'usuari
	 * @param dataInici
	 * @param dataFi
	 * @param colCon
	 * @return
	 * @throws FechaException
	 */
	private String construeixWhereSqlHistProtCondEspe(String perCod, String dataInici, String dataFi, String colCon) throws FechaException{
		// Date bounds are inclusive and compare whole days; colCon is written as a quoted literal.
		String sql = "";
		
		sql += "WHERE PER_COD = " + perCod + " ";
		
		if (dataInici != null)
			sql += "AND TRUNC(PER_FEC_REA_CON_ESP) >= TRUNC( " + (new Fecha(dataInici)).fecha2Query() + ") ";
		
		if (dataFi != null)
			sql += "AND TRUNC(PER_FEC_REA_CON_ESP) <= TRUNC( " + (new Fecha(dataFi)).fecha2Query() + " ) ";
		
		if (colCon != null)
			sql += "AND PER_COL_CON_ESP = '" + colCon + "' ";
		
		return sql;
	}
	
	/**
	 * Construeix part de la SQL amb els filtres dados per l'usuari
	 * @param dataInici
	 * @param dataFi
	 * @return
	 * @throws FechaException
	 */
	private String construeixWhereSqlHistProtConf(String perCod, String dataInici, String dataFi) throws FechaException{
		String sql = "";
		sql += "WHERE PER_COD = " + perCod + " ";
		
		if (dataInici != null)
			sql += "AND TRUNC(PER_FEC_CON) >= TRUNC( " + (new Fecha(dataInici)).fecha2Query() + ") ";
		if (dataFi != null)
			sql += "AND TRUNC(PER_FEC_CON) <= TRUNC( " + (new Fecha(dataFi)).fecha2Query() + " ) ";
		
		return sql;
	}
	
	/**
	 * Consulta quins elements de la llista son confidencials i els retorna en una llista
	 * @throws DatosException
	 */
	public ArrayList consultaConfidenciales(ArrayList datos) throws DatosException{
		Connection con = getConnection(isu);
		Statement stat = null;
		ResultSet rs = null;
		
		ArrayList resultado = new ArrayList();

		try{
			// An empty list returns before building IN(), which would be invalid SQL. The
			// connection is already open at this point and is still released in finally.
			if (datos.isEmpty())
				return resultado;
			// Obtenir una String amb els codis de personaFisica separats per comes
				String sPerCods = new String("");
				// Joins the codes with commas and drops the last one. For example, codes 12 and 34
				// give IN( 12,34).
				for(int i=0; i<datos.size(); i++) {
					sPerCods += ((String)datos.get(i)); 
					sPerCods += ",";
				}
				// Treure l'última coma
				String sPerCodsQuery = "";
				sPerCodsQuery = sPerCods.substring(0, sPerCods.length()-1);

			String sql = "SELECT PER_COD";
		    sql = sql + " FROM API_PERS_EMPL_INT";
		    sql = sql + " WHERE CCAA_PER_IND_CON = 'S'";
			sql = sql + " AND PER_COD IN( ";
			sql = sql + sPerCodsQuery;
			sql = sql + ")";
			

		    stat = con.createStatement();

		    if (myLog.isDebugEnabled()) {
				myLog.debug("consultaConfidenciales, LA SQL es = " + sql);
		    }
		    rs = stat.executeQuery(sql);

		    while (rs.next()){
		        resultado.add(rs.getString(1));
		    }

		    rs.close();
		    
		    
		    return resultado;
									
		} catch (SQLException sqle){
			throw tratarSQLException(myLog, null, sqle);
		} finally {
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
				UtilidadesDatos.getInstancia().closeConnection(con, isu);
			} catch(SQLException sqle) {
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
	}

	/**
	 * Dada una agrupación de personaFisica indica si ésta es susceptible de ser anulada o no, en función
	 * de los cambios que se hubieran realizado en el identificador activo de la agrupación.
	 * @param datos agrupacion
	 * @param isu sesi&oacute;n de usuario
	 * @return anulable si/no
	 * @throws DatosException
	 */
	public boolean esAgrupacionPfsAnulable(InfoAgrupacionPFS datos,InterfaceSesionUsuario isu) throws DatosException {
		final String PROCEDURE = "AGRU_ANULABLE_POR_CAMBIOS";
		
		CallableStatement cs = null;
		Connection con = null;
		// Defaults to anulable: with no CAM_ID_AGR_PFS the answer is true and the database is not
		// called. A nonzero result from AGRU_ANULABLE_POR_CAMBIOS makes it false.
		boolean resultado = true;
		try{
			String agpId = (String)datos.get("CAM_ID_AGR_PFS");

			if(agpId!=null){
				con = getConnectionTX(isu);

				cs = con.prepareCall("{? = call PKG_PERS."+PROCEDURE+"(?)}");
				cs.registerOutParameter(1, OracleTypes.INTEGER);
				cs.setString(2, agpId);

				cs.executeUpdate();

				if(cs.getInt(1)!=0)
					resultado = false;
			}
		} catch (SQLException sqle){
			throw tratarSQLException(myLog, null, sqle);
		} finally {
			try{
				if(con!=null){
					con.close();
					if(cs!=null)
						cs.close();
				}
			} catch(SQLException sqle) {
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
		return resultado;
	}
	
	
	/**
	 * Obtiene el c&oacute;digo actual de la persona f&iacute;sica para una fecha determinada
	 * 
	 * @param datos
	 * @return
	 * @throws DatosException 
	 */
	public Map obtenIdActualDesdeFecha (Map datos, InterfaceSesionUsuario isu) throws DatosException {
		Connection con = null;
		CallableStatement cs = null;
		final String PROCEDURE = "GET_ID_PERS_ACTUAL"; 
		try {
			
			con = getConnectionTX(isu);
				    
			cs = con.prepareCall("{? = call PKG_PERS."+PROCEDURE+"(?,?,?,?,?)}");

			cs.registerOutParameter(1, OracleTypes.INTEGER);

			cs.setString(2, (String)datos.get("CAM_PFS_COD_ENT"));
			cs.setString(3, (String)datos.get("CAM_PFS_TIP_DOC_ENT"));
			cs.setString(4, (String)datos.get("CAM_PFS_NUM_DOC_ENT"));		
			cs.setString(5, (String)datos.get("CAM_PFS_LET_DOC_ENT"));

			// The date is mandatory; without it the function is not executed.
			String sFecha = ((String)datos.get("CAM_DATA_IPF_DESDE"));
			Fecha fFecha = null;

			if(sFecha==null)
				throw new DatosException("ERROR GENERAL DATOS");
			
			fFecha = new Fecha(sFecha);
			// Poner la hora a 00:00:00
			fFecha.ponerHoraMinutoSegundo(0, 0, 0);
			cs.setTimestamp(6, fFecha.fecha2Timestamp());		

			cs.executeUpdate();
			long iPerCod = cs.getLong(1);

			// A result of -1 from GET_ID_PERS_ACTUAL means there is no identifier for that date.
			// In that case an ERRORES list holding PFS_NO_DATOS_CONS_IPF_DATA replaces any
			// existing ERRORES entry. Otherwise the code is stored as text in CAM_PFS_COD_ACT. The
			// same map passed in is returned.
			if (iPerCod == -1) {
				List errores = new ArrayList();
				errores.add("PFS_NO_DATOS_CONS_IPF_DATA");
				datos.put("ERRORES", errores);
			}else {				
				datos.put("CAM_PFS_COD_ACT", String.valueOf(iPerCod));
			}
			
		}catch(FechaException fe){
			throw tratarFechaException(myLog,fe);
		}catch (SQLException sqle) {
			throw tratarSQLException(myLog, datos, sqle);
		} finally {
			try{
				if(con!=null){
					con.close();
					if(cs!=null)
						cs.close();
				}
			} catch(SQLException sqle) {
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
		return datos;
	}
	
	
	/**
	 * Consulta los cambios de identificador registrados entre dos fechas.
	 *
	 * @param isu sesi&oacute;n de usuario
	 * @param DataDesde fecha inicial
	 * @param DataFins fecha final
	 * @return lista constituida por maps con los cambios de identificador
	 * @throws DatosException
	 */
	 public ArrayList consultaHistorialesCambioIDPerData(InterfaceSesionUsuario isu, Fecha DataDesde, Fecha DataFins) throws DatosException {

		Connection con = null;
		OraclePreparedStatement stat = null;
		ResultSet rs = null;

		ArrayList resultadoFinal = new ArrayList();

		try{
			con = getConnection(isu);
		    String sql = "SELECT PER_COD,PER_TIP_DOC_OLD,PER_NUM_DOC_OLD,PER_LET_DOC_OLD,";
		    sql = sql + "PER_TIP_DOC_NEW,PER_NUM_DOC_NEW,PER_LET_DOC_NEW,AUD_FEC,CCAA_PAI_COD_NEW,CCAA_PAI_COD_OLD,AUD_USR_ID ";
		    sql = sql + " FROM API_HIST_PERS_IDNT_INT ";
		    // Both bounds are bound as timestamps and truncated, so the range covers whole days at
		    // both ends, inclusive. Rows come back in audit date order.
		    sql = sql + " WHERE TRUNC(AUD_FEC) BETWEEN TRUNC(?) AND TRUNC(?)";
		    sql = sql + " ORDER BY AUD_FEC";

		    stat = (OraclePreparedStatement)con.prepareStatement(sql);
		    
		    stat.setTimestamp(1, DataDesde.fecha2Timestamp());
		    stat.setTimestamp(2, DataFins.fecha2Timestamp());

	        if(myLog.isDebugEnabled())
	        	myLog.debug("LA SQL A EJECUTAR ES = " + sql);

			rs = stat.executeQuery();
	        
			while (rs.next()) {

				HashMap resultado = new HashMap();

				resultado.put("CAM_PFS_TIP_DOC_ANT", rs.getString("PER_TIP_DOC_OLD"));
				resultado.put("CAM_PFS_NUM_DOC_ANT", rs.getString("PER_NUM_DOC_OLD"));
				resultado.put("CAM_PFS_LET_DOC_ANT", rs.getString("PER_LET_DOC_OLD"));
				
				resultado.put("CAM_PFS_TIP_DOC_NUE", rs.getString("PER_TIP_DOC_NEW"));
				resultado.put("CAM_PFS_NUM_DOC_NUE", rs.getString("PER_NUM_DOC_NEW"));
				resultado.put("CAM_PFS_LET_DOC_NUE", rs.getString("PER_LET_DOC_NEW"));
				
				resultado.put("CAM_PFS_COD", rs.getString("PER_COD"));

				resultado.put("CAM_PFS_NAC_ANT", rs.getString("CCAA_PAI_COD_OLD"));
				resultado.put("CAM_PFS_NAC_NUE", rs.getString("CCAA_PAI_COD_NEW"));
				resultado.put("AUD_FEC", rs.getString("AUD_FEC"));			
				resultado.put("AUD_USR_ID", rs.getString("AUD_USR_ID"));

				resultadoFinal.add(resultado);
			}
	        
			if(myLog.isDebugEnabled())
				myLog.debug("VALORES DEVUELTOS EN CONSULTA_HISTORIAL_CAMBIO_ID = " + resultadoFinal);

		}catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
				if(con!=null)
		            UtilidadesDatos.getInstancia().closeConnection(con, isu);
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
		return resultadoFinal;
	}
	
	
	/**
	 * Consulta la clave compuesta y los datos de agrupaci&oacute;n de una persona f&iacute;sica.
	 * @param perCod c&oacute;digo identificador de la persona f&iacute;sica
	 * @return map con el identificador, el n&uacute;mero de la &uacute;ltima agrupaci&oacute;n y el indicador de bloqueo.
	 * @throws DatosException
	 */
	public Map existeClaveYDatosAgru(String perCod) throws DatosException{
	  
		// Stays null when perCod has no row in API_PERS_INT.
		HashMap resultado = null;

	    Connection con = null;
	    Statement stat = null;
	    ResultSet rs = null;
	    
	    try {
	    	
	    	if (myLog.isDebugEnabled()) 
	    		myLog.debug("existeClaveCompuesta");

	    	con = getConnection(isu);

	    	String sql = "SELECT PER_COD, PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC, PER_NUM_ULT_AGR, PER_IND_BLO_AGR FROM API_PERS_INT WHERE PER_COD = " + perCod;

	    	if (myLog.isDebugEnabled()) {
	    		myLog.debug("query:" + sql);
	    	}
	    	stat = con.createStatement();
	    	rs = stat.executeQuery(sql);

	    	if (rs.next()) {
	    		resultado = new HashMap();
	    		resultado.put("CAM_PFS_COD", rs.getString(1));
	    		resultado.put("CAM_PFS_TIP_DOC", rs.getString(2));
	    		resultado.put("CAM_PFS_NUM_DOC", rs.getString(3));
	    		resultado.put("CAM_PFS_LET_DOC", rs.getString(4));
	    		resultado.put("CAM_PFS_NUM_ULT_AGR", rs.getString(5));
	    		resultado.put("CAM_PFS_IND_BLOQ_AGR", rs.getString(6));
	    	}

	    	if (myLog.isDebugEnabled()) {
	    		myLog.debug("Resultado: " + resultado);
	    	}	    	

	    } catch (SQLException sqle) {
	    	throw tratarSQLException(myLog, sqle, perCod);
	    } finally {
	    	try {
	    		if(rs!=null)
	    			rs.close();
	    		if(stat!=null)
	    			stat.close();
	    		UtilidadesDatos.getInstancia().closeConnection(con, isu);
	    	} catch(SQLException sqle) {
	    		Logger l = Logger.getLogger(getClass().getName());
	    		if (l.isDebugEnabled())
	    			l.debug(PersonaFisicaConsultas.class.getName() + "| " + sqle.getMessage());
	    	}
	    }

	    return resultado;
	}
	
	/**
	 * Comprueba si existen posibles duplicidades del C.SegSocial del pfs en la BBDD.
	 * @param datos datos de la persona f&iacute;sica, los campos significativos son:
	 * <li><code>CAM_PFS_SSO_PRO</code> provincia del c&oacute;digo de la Seguridad Social</li>
	 * <li><code>CAM_PFS_SSO_NUM</code> n&uacute;mero del c&oacute;digo de la Seguridad Social</li>
	 * <li><code>CAM_PFS_SSO_DIG</code> d&iacute;gito de control del c&oacute;digo de la Seguridad Social</li><br>
	 * 
	 * @return true posible duplicidad, false si no existe posible duplicidad de la persona f&iacute;sica
	 * @throws DatosException
	 */
	public boolean existeCodigoSeguridadSocial(InfoPfs datos) throws DatosException{ 
		// Counts any person with the same three-part Social Security code. A null part binds as
		// SQL NULL and matches nothing, which gives false.
		Connection con = null;
		boolean existe;
		PreparedStatement stat = null;
		ResultSet rs = null;
		try {
			con = getConnection(isu);

		    String sql="SELECT count(1) ";
		    sql = sql + " FROM API_PERS_EMPL_INT";
		    sql = sql + " WHERE PER_SSO_PRO = ?";
		    sql = sql + " AND PER_SSO_NUM = ?";
		    sql = sql + " AND PER_SSO_DIG = ?";

		    if (myLog.isDebugEnabled()) {
				myLog.debug("LA SQL duplicidad código Seg.Social= " + sql);
		    }
		    stat = con.prepareStatement(sql);
		    stat.setString(1, (String)datos.get("CAM_PFS_SSO_PRO"));
		    stat.setString(2, (String)datos.get("CAM_PFS_SSO_NUM"));
		    stat.setString(3, (String)datos.get("CAM_PFS_SSO_DIG"));
		    rs = stat.executeQuery();
			existe = false;
			if (myLog.isDebugEnabled())
				myLog.debug("DUPLICADOS ? = " + existe);

		    if (rs.next()){
		    	int numeroDuplicidades = rs.getInt(1);
		    	if(numeroDuplicidades >= 1){
		    		existe = true;
					if (myLog.isDebugEnabled())
						myLog.debug("Numero Duplicidades Seg.Social = " + numeroDuplicidades);
		    		
		    	}else{
		    		existe = false;
					if (myLog.isDebugEnabled())
						myLog.debug("Numero Duplicidades Seg.Social = " + numeroDuplicidades);
		    	}
		    }

			if (myLog.isDebugEnabled())
				myLog.debug("Duplicidades ?= " + existe);

		} catch (SQLException sqle){
			throw tratarSQLException(myLog, datos, sqle);
		}catch (Exception e){
			throw tratarException(myLog, datos, e);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
				UtilidadesDatos.getInstancia().closeConnection(con, isu);
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName()+"| "+sqle.getMessage());
			}
		}
		return existe;
	}
	
	/**
	 * M&eacute;todo que obtiene los indicadores y el estado de una persona f&iacute;sica
	 * para una fecha determinada 
	 * @param con - Objeto de conexi&oacute;n con la BBDD
	 * @param oSesionUsuario 
	 * @param perCod - C&oacute;digo de la persona f&iacute;sica
	 * @param fechaCons - Fecha de consulta
	 * @return HashMap - Resultados
	 * @throws DatosException
	 */
	public HashMap<String, Object> consultaIndicadoresHistEnFecha(Connection con, InterfaceSesionUsuario oSesionUsuario, String perCod,String fechaCons) throws DatosException{ 
		
		HashMap<String, Object> resultado = new HashMap<String, Object>(); 
		PreparedStatement ps = null;
		String sql = "SELECT "
				   + "hist.NIV_ACA_COD, "
				   + "hist.PAI_COD, "
				   + "hist.MUN_RES_COD, "
				   + "hist.CPS_RES_COD, "
	               + "hist.PFS_PRO_COD, "
	               + "hist.COM_PFS_COD, "
	               + "hist.PER_GRA_MIN, "
	               + "hist.PER_FEC_NAC, "
	               + "hist.PER_SSO_PRO, "
	               + "hist.PER_SSO_NUM, "
	               + "hist.PER_SSO_DIG, "
	               + "hist.ACTI_ECO_COD, "
	               + "hist.CCAA_Q_IND_CAR_FAM, "
	               + "hist.CCAA_DEM_EST, "
	               + "hist.OCU_COD, "
	               + "hist.NIV_PRO_COD, "
	               + "slab.sit_lab_cod, "
	               + "sadm.sit_adm_cod, "
	               +"dem.ccaa_dem_est ";
	               sql+=" FROM API_HIST_PERS_DEMA_INDI_INT hist ";
	               sql+=" LEFT JOIN SI_DEMA_G1 dem ON dem.per_cod = hist.per_cod ";
	               // Each inner subquery sorts before ROWNUM = 1 is applied outside it. That keeps
	               // the latest labour or administrative situation starting on or before the
	               // consultation date.
	               sql+=" LEFT JOIN (select t.per_cod, t.sit_lab_cod "
	               +" from (select v.per_cod, v.sit_lab_cod "
	               +" from vw_insc_atur_situ_labo v "
	               +" where v.per_cod = ? "
	               + " and v.dem_fec_ini_sit_lab <= ? "
	               + " order by v.dem_fec_ini_sit_lab desc) t "
	               + " where rownum= 1) slab ON slab.per_cod= hist.per_cod ";
	               sql+=" LEFT JOIN (select t.per_cod, t.sit_adm_cod "
	               +" from (select v.per_cod, v.sit_adm_cod "
	               + " from VW_INSC_ATUR_SITU_ADMI v "
	               +" where v.per_cod = ? "
	               + " and v.dem_fec_ini <= ? "
	               + " ORDER BY v.ORDEN desc) t  "
	               + " where rownum= 1) sadm ON sadm.per_cod= hist.per_cod ";
			       sql+=" WHERE hist.PER_COD = ? "+
						"   AND hist.AUD_FEC <= ? "+
						" ORDER BY hist.AUD_FEC desc";
		try {
			ps = con.prepareStatement(sql);
			// Markers 1 and 2 belong to the labour subquery, 3 and 4 to the administrative one,
			// and 5 and 6 to the main WHERE. All take the same person code and date. Adding or
			// moving a join means renumbering these bindings.
			Timestamp stFechaCons= new Fecha(fechaCons).fecha2Timestamp();
			// Indicamos los diferentes parámetros a lo largo de la sentencia
			ps.setString(1, perCod);
			ps.setTimestamp(2, stFechaCons);
			ps.setString(3, perCod);
			ps.setTimestamp(4, stFechaCons);
			ps.setString(5, perCod);
			ps.setTimestamp(6, stFechaCons);

			
			// Ejecutamos la sentencia
			try (ResultSet	rs = ps.executeQuery()) {
			// Guardamos los resultados en un mapa
			if(rs.next()){
				// Only the first row is read. With AUD_FEC descending, that is the latest history
				// record not after the date. With no record the map is returned empty.
				resultado.put("CAM_PFS_NIV_ACA", rs.getString(1));
				resultado.put("CAM_PFS_NAC", rs.getString(2));
				resultado.put("CAM_PFS_MUN_RES", rs.getString(3));
				resultado.put("CAM_PFS_CPS_RES", rs.getString(4));
				resultado.put("CAM_PFS_PRO_RES", rs.getString(5));
				resultado.put("CAM_PFS_COM_COD", rs.getString(6));
				resultado.put("CAM_PFS_DIS_REC", rs.getString(7));
				// Column 8 is read as a date and stored in short format.
				resultado.put("CAM_PFS_FEC_NAC", (new Fecha(rs.getDate(8)).getFechaCorta()));
				resultado.put("CAM_PFS_SSO_PRO", rs.getString(9));
				resultado.put("CAM_PFS_SSO_NUM", rs.getString(10));
				resultado.put("CAM_PFS_SSO_DIG", rs.getString(11));
				resultado.put("CAM_DEM_ACT_ECO_TRA", rs.getString(12));
				resultado.put("CAM_DEM_Q_DEP_CARR_ECON",rs.getString(13));
				resultado.put("CAM_DEM_EST_DEM",rs.getString(14));
				resultado.put("CAM_DEM_COD_OCU",rs.getString(15));
				resultado.put("CAM_DEM_NIV_PRO",rs.getString(16));
				resultado.put("CAM_DEM_COD_SIT_LAB_ACT",rs.getString(17));
				resultado.put("CAM_DEM_COD_SIT_ADM_ACT",rs.getString(18));
				resultado.put("CAM_DEM_EST_DEM_ACT",rs.getString(19));
					
				}
		}
		} catch (SQLException | FechaException e) {
			myLog.error(e);
			// Both SQL and date errors end as the generic ERROR GENERAL DATOS, keeping the
			// original stack trace.
			DatosException de = new DatosException("ERROR GENERAL DATOS");
	        de.setStackTrace(e.getStackTrace());
	        throw de;
		}
		finally {
			try {
				if(ps!=null) ps.close();
			} catch (Exception ex) {
				if (myLog.isDebugEnabled()) {
					myLog.debug("consultaIndicadoresHistEnFecha:: Error al cerrar "
								+ " PreparedStatement" + ex);
				}
			}
		}
		return resultado;
	}
	
	/**
	 * M&eacute;todo que obtiene la &uacute;ltima inscripci&oacute;n 
	 * de una persona f&iacute;sica dada una fecha
	 * 
	 * @param con - Objeto de conexi&oacute;n con la BBDD
	 * @param oSesionUsuario 
	 * @param perCod - C&oacute;digo de la persona f&iacute;sica
	 * @return fecha de la &uacute;ltima inscripci&oacute;n, o null si no hay
	 * @throws DatosException
	 */
	public Fecha consultaFechaUltimaInscripcion(Connection con, InterfaceSesionUsuario oSesionUsuario, String perCod,String fechaCons) throws DatosException{ 
		
		CallableStatement cs = null;
		Fecha dataReturn = null;
		try {
			// A null result from calc_ulti_data_insc_bdi makes the method return null.
			cs = con.prepareCall("{? = call PKG_DEMA.calc_ulti_data_insc_bdi(?,?)}");
			cs.registerOutParameter(1, OracleTypes.DATE);
			cs.setString(2, perCod);
			cs.setDate(3, (new Fecha(fechaCons).fecha2Date()));
			cs.executeUpdate();
			Date f = cs.getDate(1);
			if(f!=null)
				dataReturn = new Fecha(f);
		}catch (SQLException | FechaException e) {
			myLog.error(e);
			DatosException de = new DatosException("ERROR GENERAL DATOS");
	        de.setStackTrace(e.getStackTrace());
	        throw de;
		}finally {
			try {
				if(cs!=null) cs.close();
			} catch (Exception ex) {
				if (myLog.isDebugEnabled()) {
					myLog.debug("consultaFechaUltimaInscripcion:: Error al cerrar "
								+ " CallableStatement" + ex);
				}
			}
		}
		return dataReturn;
	}
	
	/**
	 * M&eacute;todo que obtiene en condici&oacute;n del colectivo con
	 * c&oacute;digo en una fecha dada
	 * 
	 * @param con - Objeto de conexi&oacute;n con la BBDD
	 * @param oSesionUsuario 
	 * @param perCod - C&oacute;digo de la persona f&iacute;sica
	 * @return String con el resultado
	 * @throws DatosException
	 */
	public String consultaCondicionEspecialEnFecha(Connection con, InterfaceSesionUsuario oSesionUsuario, String perCod,String fechaCons,String condEspe) throws DatosException{ 
		
		CallableStatement cs = null;
		String dataReturn = null;
		try {
			cs = con.prepareCall("{? = call PKG_PERS.CALC_IS_COND_ESPE_IN_DATE(?,?,?)}");	
			cs.registerOutParameter(1, OracleTypes.VARCHAR);
			cs.setString(2, perCod);
			cs.setDate(3, (new Fecha(fechaCons).fecha2Date()));
			cs.setString(4, condEspe);
			cs.executeQuery();
			dataReturn = (String) cs.getObject(1);
			
		} catch (SQLException | FechaException e) {
			myLog.error(e);
			DatosException de = new DatosException("ERROR GENERAL DATOS");
	        de.setStackTrace(e.getStackTrace());
	        throw de;
		}finally {
			try {
				if(cs!=null) cs.close();
			} catch (Exception ex) {
				if (myLog.isDebugEnabled()) {
					myLog.debug("consultaCondicionEspecialEnFecha:: Error al cerrar "
								+ " CallableStatement" + ex);
				}
			}
		}
		return dataReturn;
	}
    
	/**
	 * Obtiene el listado de cambios en los identificadores entre fechas
	 * 
	 * @param oSesionUsuario credenciales de usuario.
	 * @param fechaDesde fecha desde
	 * @param fechaHasta fecha hata
	 * @return
	 * @throws SicasException
	 */
	@SuppressWarnings("rawtypes")
	public List<Map> consultaHistoricoCambiosEntreFechas(InterfaceSesionUsuario oSesionUsuario, String fechaDesde, String fechaHasta) throws DatosException, SicasException{
		CallableStatement cs = null;
		List<Map> result = new ArrayList<Map>();
		HashMap dataReturn = new HashMap();
		Map dataTemp = null;
		StringBuilder sql = new StringBuilder("SELECT PER_COD, PER_TIP_DOC_NEW, PER_NUM_DOC_NEW, PER_LET_DOC_NEW, PER_TIP_DOC_OLD, PER_NUM_DOC_OLD, PER_LET_DOC_OLD, " +
											   "AUD_FEC, AUD_USR_ID, CCAA_PAI_COD_NEW, CCAA_PAI_COD_OLD " +
											   "FROM API_HIST_PERS_IDNT_INT WHERE ");
		try {
			// Each given date goes into TO_DATE as java.sql.Date text, which is yyyy-mm-dd and
			// matches the mask. With both dates the range is inclusive; with one, only that bound
			// applies; with none, 1=1 keeps every row.
			if(null!=fechaDesde && fechaDesde.length()>0){
				if(null!=fechaHasta && fechaHasta.length()>0){
					sql.append("TRUNC(AUD_FEC) BETWEEN TO_DATE('"+new Fecha(fechaDesde).fecha2Date()+"','YYYY-MM-DD') AND TO_DATE('"+new Fecha(fechaHasta).fecha2Date()+"','YYYY-MM-DD')");
				}else{
					sql.append("TRUNC(AUD_FEC) >= TO_DATE('"+new Fecha(fechaDesde).fecha2Date()+"','YYYY-MM-DD')");
				}
			}else{
				if(null!=fechaHasta && fechaHasta.length()>0){
					sql.append("TRUNC(AUD_FEC) <= TO_DATE('"+new Fecha(fechaHasta).fecha2Date()+"','YYYY-MM-DD')");
				}else{
					sql.append(" 1=1");
				}
			}
		} catch (FechaException e) {
			myLog.error(e);
			throw new SicasException("Error en la fecha de PersonaFisicaConsultas.consultaHIstoriocCambiosEtnreFechas",e);
		}
		try(Connection con = getConnection(oSesionUsuario)) {
			try(Statement stat = con.createStatement()){
				try(ResultSet rs = stat.executeQuery(sql.toString())){
					while(rs.next()){
						dataTemp = (Map)dataReturn.clone();
						dataTemp.put("CAM_PFS_COD", rs.getString(1));
						dataTemp.put("CAM_PFS_TIP_DOC_NUE", rs.getString(2));
						dataTemp.put("CAM_PFS_NUM_DOC_NUE", rs.getString(3));
						dataTemp.put("CAM_PFS_LET_DOC_NUE", rs.getString(4));
						dataTemp.put("CAM_PFS_TIP_DOC_ANT", rs.getString(5));
						dataTemp.put("CAM_PFS_NUM_DOC_ANT", rs.getString(6));
						dataTemp.put("CAM_PFS_LET_DOC_ANT", rs.getString(7));
						// Only the date part of AUD_FEC is kept, in short format.
						dataTemp.put("CAM_PFS_FEC_AUD",  (new Fecha(rs.getDate(8)).getFechaCorta()));
						dataTemp.put("CAM_PFS_NAC_NUE",  rs.getString(10));
						dataTemp.put("CAM_PFS_NAC_ANT",  rs.getString(11));
						result.add(dataTemp);
					}
				}
			}
		} catch (FechaException e) {
			myLog.error(e);
			throw new SicasException("Error al recuperar fecha de PersonaFisicaConsultas.consultaHIstoriocCambiosEtnreFechas",e);
		} catch (Exception e) {
			myLog.error(e);
			throw new SicasException("Excepcion en PersonaFisicaConsultas.consultaHIstoriocCambiosEtnreFechas",e);
		}
		return result;
	}
	
	
	/**
	 * M&eacute;todo que obtiene el id persona f&iacute;sica anterior dado
	 * el actual para una fecha determinada
	 * 
	 * @param oSesionUsuario
	 * @param perCod - C&oacute;digo de la persona f&iacute;sica
	 * @param fechaCons - Fecha de consulta
	 * @return HashMap con el resultado
	 */
	public HashMap<String, Object> consultaIdeAnticEnData(InterfaceSesionUsuario oSesionUsuario, String perCod, String fechaCons) throws DatosException {

		HashMap<String, Object> resultado = new HashMap<String, Object>();

		try {
	        try (Connection con = getConnection(oSesionUsuario)) {
	            // Slots 1 and 2 are inputs, and 3 to 6 are outputs read back as text after
	            // execution. A null output gives a null value in the map.
	            try (CallableStatement cs = con.prepareCall("{call PKG_PERS.get_ipf_antic(?,?,?,?,?,?)}")) {
	    			cs.setString(1, perCod);
	    			cs.setDate(2, (new Fecha(fechaCons).fecha2Date()));
	    			cs.registerOutParameter(3, OracleTypes.NUMBER);
	    			cs.registerOutParameter(4, OracleTypes.VARCHAR);
	    			cs.registerOutParameter(5, OracleTypes.VARCHAR);
	    			cs.registerOutParameter(6, OracleTypes.VARCHAR);
	    			cs.executeQuery();
	    			resultado.put("CAM_PFS_COD_ANT", cs.getString(3));
	    			resultado.put("CAM_PFS_TIP_DOC_ANT", cs.getString(4));
	    			resultado.put("CAM_PFS_NUM_DOC_ANT", cs.getString(5));
	    			resultado.put("CAM_PFS_LET_DOC_ANT", cs.getString(6));

	            }
	        }
	    } catch (DatosException | SQLException | FechaException e) {
	        throw tratarException(myLog, null, e);
	    }
		
		return resultado;
		
	}

	public String isAccesoProtegidasSinRestriccion(String modulo, String proceso, String clave,InterfaceSesionUsuario isu) throws DatosException {
		String retorno = null;
		try (Connection con = getConnection(isu)) {
			// The order of params follows the function's arguments: module, process, key.
			Object[] params = new Object[3];
			params[0] = modulo;
			params[1] = proceso;
			params[2] = clave;
			retorno = UtilesConsultas.getInstancia().consultaFunction(con, Types.VARCHAR,
					"PKG_PERS.PROTEGIDAS_SIN_RESTRICCION", params, new HashMap<String,String>());
		} catch (SQLException e) {
			myLog.error(e);
            DatosException de = new DatosException("ERROR GENERAL DATOS");
            de.setStackTrace(e.getStackTrace());
            throw de;
		}

		return retorno;
	}

	public String isAccesoProtegidasRestriccionTotal(String modulo, String proceso, String clave,
			InterfaceSesionUsuario isu) throws DatosException {
		String retorno = null;
		try (Connection con = getConnection(isu)) {
			Object[] params = new Object[3];
			params[0] = modulo;
			params[1] = proceso;
			params[2] = clave;
			retorno = UtilesConsultas.getInstancia().consultaFunction(con, Types.VARCHAR,
					"PKG_PERS.PROTEGIDAS_RESTRICCION_TOTAL", params, new HashMap<String,String>());
		} catch (SQLException e) {
			myLog.error(e);
            DatosException de = new DatosException("ERROR GENERAL DATOS");
            de.setStackTrace(e.getStackTrace());
            throw de;
		}

		return retorno;
	}

	/**
	 * @param datos Map con datos para filtrar la b&uacute;squeda PFS.
	 * @param isu Datos sesi&oacute;n de usuario
	 * @param colsAccesNP Filtros col&lacute;ctivos que puede consultar si estan NO publicos
	 *
	 * @return Llista del tutors del PFS.
	 * @throws DatosException
	 * @throws FechaException
	 */
	public List consultarTutorsPFColProtegit(Map<String, Object> datos, InterfaceSesionUsuario isu,
			String colsAccesNP) throws DatosException, FechaException {
		List<InfoTutorDemColProtegit> retorno = null;
		try (Connection con = UtilidadesDatos.getInstancia().getConnectionJTA(isu)) {

			String where = "WHERE 1=1 ";
			String query = null;
			List<Object> params = new ArrayList<Object>();
			String sPerCod = (String) datos.get("CAM_PFS_COD");
			String tipDoc = (String) datos.get("CAM_PFS_TIP_DOC");
			String numDoc = (String) datos.get("CAM_PFS_NUM_DOC");
			String letDoc = (String) datos.get("CAM_PFS_LET_DOC");

			// The full document triple takes precedence over CAM_PFS_COD. With neither present, no
			// person filter applies and the query runs over the whole view.
			if (StringUtils.isNotEmpty(tipDoc) && StringUtils.isNotEmpty(numDoc) && StringUtils.isNotEmpty(letDoc)) {
				where += " AND PER_TIP_DOC = ? AND PER_NUM_DOC = ? AND PER_LET_DOC = ?";
				params.add(tipDoc);
				params.add(numDoc);
				params.add(letDoc);
			} else if (StringUtils.isNotEmpty(sPerCod)) {
				where += " AND PER_COD =  ?";
				params.add(sPerCod);
			}
			// Rows with CCAA_PER_IND_CON = S always pass. Rows with N pass only when their
			// collective is in colsAccesNP, a comma list written into the SQL as given. With
			// colsAccesNP empty, no collective restriction is added.
			if (StringUtils.isNotEmpty(colsAccesNP)) {
				where = where + " AND ( (CCAA_PER_IND_CON = 'N' AND PER_COL_CON_ESP IN (" + colsAccesNP + "))";
				where += " OR CCAA_PER_IND_CON = 'S')";
			}

			String query_val_dema_tutor_colpro = "SELECT PER_COD, PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC, PER_NOM, PER_APE_1, PER_APE_2, ";
			query_val_dema_tutor_colpro += "CCAA_PER_IND_CON, SIT_ADM_COD, DEM_FEC_INS,  CCAA_DEM_ETG_INS, PER_COL_CON_ESP, ";
			query_val_dema_tutor_colpro += "ETG_ID_SEG_CON_ESP, USR_ID_TUT, CET_DAT_INI, ";
			query_val_dema_tutor_colpro += "USR_TIP_DOC,USR_NUM_DOC,USR_LET_DOC, USR_NOM,USR_APE_1,USR_APE_2, ETG_TLF_COD_1,ETG_COD,CCAA_PER_NOM_VIS ";

			String from = " FROM VW_DEMA_COLE_PROT_TUT_INT ";
			query = query_val_dema_tutor_colpro.concat(from).concat(where);

			myLog.debug(" consultarTutorsPFColProtegit, query = " + query);
			retorno = UtilesConsultas.getInstancia().consulta(con, query, params.toArray(),
					PersonaFisica.correspondenciaCamTutorColPro, new DefaultFactoriaMap(),
					PersonaFisica.correspondenciaErrores);
		} catch (SQLException sqle) {
			myLog.error("Error realitzant  " + "consultarTutorsPFColProtegit()", sqle);
			throw new DatosException(sqle);

		}

		return retorno;

	}
	
	
	/**
	 * Consulta todos los datos de HIST_PERS_COLE_PROT_TUT
	 * para obtener un hist&oacute;rico de una persona f&iacute;sica, en las mismas
	 * condiciones que el XML de consulta.
	 * @param isu Sesi&oacute;n de usuario
	 * @param perCod Identificador persona f&iacute;sica
	 * @param dataInici data inicial historial
	 * @param dataFi data final historial
	 * @throws DatosException
	 */
	public List consultaHistorialsTutorColProt(InterfaceSesionUsuario isu, String perCod, String dataInici, String dataFi) throws DatosException{

		List historialsBD = new ArrayList();
		
		try(Connection con = UtilidadesDatos.getInstancia().getConnectionJTA(isu)){
		    String sql = "SELECT PER_COD,PER_COL_CON_ESP,USR_ID_TUT,HCT_NOM_APE_TUT,CET_DAT_INI,HCT_DAT_FI,ETG_ID_TUT,HCT_ETG_TUT_NOM," +
		    		"USR_ID_TUT_INI,USR_ID_TUT_FI ,AUD_FEC,AUD_USR_ID FROM API_HIST_PERS_COND_ESP_TUT_INT ";
		    
		    sql += "WHERE PER_COD = ? ";
		    List<Object> params = new ArrayList<Object>();
			params.add(perCod);

			if (StringUtils.isNotEmpty(dataInici)) {
				// Together the two bounds keep tutorship periods that overlap the requested range:
				// ending on or after the start and starting on or before the end.
				sql += "AND TRUNC(HCT_DAT_FI) >= TO_DATE(?,'YYYY-MM-DD') ";
				params.add(new Fecha(dataInici).fecha2Date());
			}
			if (StringUtils.isNotEmpty(dataFi)) {
				sql += "AND TRUNC(CET_DAT_INI) <= TO_DATE(?,'YYYY-MM-DD') ";
				params.add(new Fecha(dataFi).fecha2Date());
			}

			historialsBD = UtilesConsultas.getInstancia().consulta(con, sql, params.toArray(),
					PersonaFisica.correspondenciaCamHistTutorColPro, new DefaultFactoriaMap(),
					PersonaFisica.correspondenciaErrores);

		}catch(FechaException fe){
			throw new DatosException(fe.getMessage());
		} catch (SQLException sqle) {
			myLog.error("Error realitzant  " + "consultaHistorialsTutorColProt()", sqle);
			throw new DatosException(sqle);

		}
		return historialsBD;
	}
	
	
	/**
	 * M&eacute;todo que consulta si persona es accessible segons restriccions
	 * de col&acute;lectiu
	 * @param perTipDoc Tipus de document
	 * @param perNumDoc Número de document
	 * @param perLetDoc Lletra de document
	 * @param isu sesi&oacute;n de usuario
	 * @return pf&iacute;sica i accessible (S/N) 
	 * @throws DatosException
	 */
	public String isPfsAccesible(String perTipDoc, String perNumDoc, String perLetDoc, InterfaceSesionUsuario isu) throws DatosException {
	   
	    String retorno = null;
	    
		try (Connection con = getConnection(isu)){
			Object[] params = new Object[3];
			params[0] = perTipDoc;
			params[1] = perNumDoc;
			params[2] = perLetDoc;
			retorno = UtilesConsultas.getInstancia().consultaFunction(con, Types.VARCHAR,"PKG_PERS.IS_PFS_ACCES",params, new HashMap<String,String>());
		}catch(SQLException e){
			myLog.error(e);
	    	DatosException de = new DatosException("ERROR GENERAL DATOS");
			de.setStackTrace(e.getStackTrace());
			throw de;
		}
		
		return retorno;
	}
	

	/**
	 * M&eacute;todo que consulta si persona es accessible segons restriccions
	 * de col&acute;lectiu
	 * @param perCod C&oacute;digo de perone
	 * @param isu sesi&oacute;n de usuario
	 * @return pf&iacute;sica i accessible (S/N) 
	 * @throws DatosException
	 */
	public String isPfsAccesible(String perCod, InterfaceSesionUsuario isu) throws DatosException {
	   
	    String retorno = null;
	    
	    try (Connection con = getConnection(isu)){
			Object[] params = new Object[1];
			params[0] = perCod;
			retorno = UtilesConsultas.getInstancia().consultaFunction(con, Types.VARCHAR,"PKG_PERS.IS_PFS_ACCES",params, new HashMap<String,String>());
		}catch(SQLException e){
			myLog.error(e);
	    	DatosException de = new DatosException("ERROR GENERAL DATOS");
			de.setStackTrace(e.getStackTrace());
			throw de;
		}
		
		return retorno;
	}
	

	/**
	 * Consulta si una pf, segons el seu codi y l'flag indicador de protecci&acute;
	 * en data, es tutoritzada per l'usuori que fa la crida.
	 * @param perCod
	 * @param indProt Indicador d'estar protegit en una data 
	 * @param isu
	 * @return
	 * @throws DatosException
	 */
	public String isPfsMevaTutoritzada(String perCod, String indProt, InterfaceSesionUsuario isu) throws DatosException {
	    
	    String retorno = null;
	    
	    try (Connection con = getConnection(isu)){
			Object[] params = new Object[2];
			params[0] = perCod;
			params[1] = indProt;
			retorno = UtilesConsultas.getInstancia().consultaFunction(con, Types.VARCHAR,"PKG_PERS.IS_MEVA_TUTO",params, new HashMap<String,String>());
		}catch(SQLException e){
			myLog.error(e);
	    	DatosException de = new DatosException("ERROR GENERAL DATOS");
			de.setStackTrace(e.getStackTrace());
			throw de;
		}
		
		return retorno;
	}
	
	
	/**
	 * Consulta si una pf, segons el seu codi y l'flag indicador de protecci&acute;
	 * en data, es tutoritzada per l'usuori que fa la crida.
	 * @param perCod
	 * @param indProt Indicador d'estar protegit en una data 
	 * @param usrId id usuari
	 * @param isu
	 * @return
	 * @throws DatosException
	 */
	public String isPfsMevaTutoritzada(String perCod, String indProt, String usrId, InterfaceSesionUsuario isu) throws DatosException {
		   
	    String retorno = null;
	    
	    try (Connection con = getConnection(isu)){
			Object[] params = new Object[3];
			params[0] = perCod;
			params[1] = indProt;
			params[2] = usrId;
			retorno = UtilesConsultas.getInstancia().consultaFunction(con, Types.VARCHAR,"PKG_PERS.IS_MEVA_TUTO",params, new HashMap<String,String>());
		}catch(SQLException e){
			myLog.error(e);
	    	DatosException de = new DatosException("ERROR GENERAL DATOS");
			de.setStackTrace(e.getStackTrace());
			throw de;
		}
		
		return retorno;
	}

	/**
	 * M&egrave;tode que obt&eacute; els llenguatges apresos (sord muts)
	 * @param con Connexi&oacute; de la consulta
	 * @param perCod Codi de la pf
	 * @return Llista amb els llenguatges
	 * @throws DatosException
	 */
	private Object consultaLlenguatgesSordMuts(Connection con, String perCod) throws DatosException {
		Statement stat = null;
		ResultSet rs = null;
		ResultSetMetaData meta = null;
		
		// Obtiene los lenguajes aprendidos por la persona fisica sordomuda
		String sql = "SELECT * " +
					" FROM API_PERS_LENG_SORD_MUTS " +
					" WHERE PER_COD = " + perCod;

		ArrayList alTablaHija;
		try{
			if(myLog.isDebugEnabled())
				myLog.debug("CONSULTA TABLA DE LENGUAJES APRENDIDOS POR PERSONAS SORDO MUDAS: " + sql);
			    
			stat = con.createStatement();
			
			if(myLog.isDebugEnabled()){
				myLog.debug("STATEMENT REALIZADO.");
			}
			rs = stat.executeQuery(sql);
			
			meta = rs.getMetaData();
			
			// Creación del objeto tabla hija de lenguajes	
			alTablaHija = new ArrayList();
			HashMap hsSordMutsTemp = new HashMap();
			
			// procesado de los valores devueltos
			while (rs.next()) {
				HashMap hsSordMuts = (HashMap) hsSordMutsTemp.clone();
				
				hsSordMuts.put("CAM_CODI_LLENGUATGE", rs.getString("PER_COD_LLENGUATGE"));
				hsSordMuts.put("CAM_DESC_LLENGUATGE", rs.getString("DESC_LLENGUATGE"));	
				
				alTablaHija.add(hsSordMuts);
			}
		} catch (SQLException sqle){
			throw tratarSQLException(myLog, sqle, perCod);
		}catch (Exception e){
			throw tratarException(myLog, null, e);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stat!=null)
					stat.close();
			}catch(SQLException sqle){
				Logger l = Logger.getLogger(getClass().getName());
				if(l.isDebugEnabled())
					l.debug(PersonaFisicaConsultas.class.getName() + "| " + sqle.getMessage());
			}
		}
		return alTablaHija;
	}	
}
