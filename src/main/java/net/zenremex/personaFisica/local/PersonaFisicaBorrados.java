/*
 * Deletes the stored data of a physical person by calling database functions in PKG_PERS, plus one
 * in PKG_CONT, through JDBC CallableStatements. Every call binds a NUMERIC return in slot 1, then
 * the key, an audit timestamp and usually a user, and turns a failure code into a DatosException.
 * The audit date comes either from the fecha field set in the constructor or from the AUD_FEC
 * entry of a caller's auditoria map. Most methods run on a connection the caller owns and leave it
 * open, while borrarHistorialConf, borrarHistorialCondicionesEspeciales and borrarContratos open
 * their own through getConnectionTX and close it.
 */
package net.zenremex.personaFisica.local;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;

import org.apache.log4j.Logger;

/**
 * PersonaFisicaBorrados: clase con los metodos para borrar datos de la PersonaFisica
 * perteneciente al modulo de Gestion (Persona Fisica)
 */
public class PersonaFisicaBorrados extends PersonaFisica{

    Logger myLog = Logger.getLogger(getClass());
    /**
     * Audit date for borraPersonaFisica and borrarContratos; it is fixed when the object is built,
     * so one instance stamps every such call with the same moment.
     */
    private Fecha fecha = null;
    /**
     * Session used by borraPersonaFisica for the user id and origin community code;
     * borrarContratos uses its own isu parameter instead, which shadows this field.
     */
    private InterfaceSesionUsuario isu = null;

    /**
     * Constructor de PersonaFisicaBorrados
     */
    public PersonaFisicaBorrados(InterfaceSesionUsuario isu) throws DatosException{
		fecha = new Fecha();
        if (myLog.isDebugEnabled()) {
			myLog.debug("LA FECHA DEL SISTEMA ES "+ fecha);
        }
		this.isu = isu;
    }

    /**
     * Constructor de PersonaFisicaBorrados que recibe la fecha de la auditoria
     */
    public PersonaFisicaBorrados(InterfaceSesionUsuario isu, Fecha fechaAud) throws DatosException {
		try {    	
			// Stored as given, so callers can make several deletes share one audit date.
			fecha = fechaAud;
	        if (myLog.isDebugEnabled()) {
				myLog.debug("LA FECHA DEL SISTEMA ES "+ fecha);
			}
			this.isu = isu;
		} catch (Exception e) {
		    // Any failure here is routed through the inherited tratarException so the constructor
		    // only ever throws DatosException.
		    throw this.tratarException(myLog,null,e);
		}
    }

    /**
     * Borrado de una PersonaFisica
     */ 
    public void borraPersonaFisica(Connection con,String perCod) throws DatosException {
    	String resultado = new String("-1");
	    
		if (myLog.isDebugEnabled()) {
			myLog.debug("EL PER_COD A ELIMINAR ES " + perCod);
		}
	
		CallableStatement cs = null;
		try
		{
        
			// Four inputs after the return slot: person code, audit timestamp, user id and origin
			// community code, in that order.
			cs = con.prepareCall("{? = call PKG_PERS.BORR_PERS (?,?,?,?)}");
        	
			cs.registerOutParameter(1,Types.NUMERIC);    
			cs.setString(2, perCod);
			cs.setTimestamp(3, fecha.fecha2Timestamp());
			cs.setString(4, isu.getIdUsuario());
			cs.setString(5, isu.getCodigoComunidadOrigen());
        	
			cs.executeUpdate();
			// The NUMERIC return is read as text and compared to "-1" as a string; for example a
			// return of 0 or 1 passes, only -1 stops.
			resultado = cs.getString(1);
			
			if (myLog.isDebugEnabled()) {
				myLog.debug ("El resultado del borrado es = " + resultado);
			}

			if (resultado.equals("-1")) {
				// DatosException is not an SQLException, so the catch below lets it reach the
				// caller unchanged.
				throw new DatosException("ERROR EN EL BORRADO, DEMANDAS ASOCIADAS");
			}
	
		}
		catch(SQLException sqle){
		    // perCod is handed over so the mapped error can name the person involved.
		    throw this.tratarSQLException(myLog, sqle, perCod);    
		} finally {
			// Closing failures are only logged at debug level, so they never replace the real
			// outcome of the call.
			try {
				if (cs != null)
					cs.close();
			}
			catch (SQLException sqle){
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) 
					l.debug(PersonaFisicaBorrados.class.getName() + "| " + sqle.getMessage());
			}
		}
	
    }//fin borraPersonaFisica

    /**
	 * Metodo que borra las condiciones especiales de una PFS
	 */	
	public void borrarCondicionesEspeciales (List datos,String clave, Map auditoria,Connection conexion) 
	throws DatosException {
		String PROCEDURE = "BORR_PERS_COND_ESPE";
	
		CallableStatement cs = null;
		try {
		    if(myLog.isDebugEnabled())
		        myLog.debug("BORR VEHICULOS: "+datos);
	    	// A null list does nothing and prepares no statement.
	    	if(datos != null) {
	    		// One statement is prepared once and rebound for every row, so slot 1 is
	    		// registered again inside the loop.
	    		cs = conexion.prepareCall("{? = call PKG_PERS." + PROCEDURE + "(?,?,?,?)}");
		    	// AUD_FEC is parsed once for all rows; a bad value raises FechaException, which is
		    	// mapped by tratarFechaException.
		    	Fecha d = new Fecha((String)auditoria.get("AUD_FEC"));
				for(int i=0; i<datos.size();i++){
					Map registro = (Map) datos.get(i);
					cs.registerOutParameter(1, Types.NUMERIC);
					cs.setString(2, clave);
					// Only the protected collective code comes from the row; the person key is the
					// same clave for every row.
					cs.setString(3, (String)registro.get("CAM_PFS_COD_COL_PRO"));	        	
					cs.setTimestamp(4, d.fecha2Timestamp());
					cs.setString(5, (String)auditoria.get("AUD_USR_ID"));
					cs.executeUpdate();
					long resultado = cs.getLong(1);
					// Only a return of exactly 1 counts as success; anything else stops the loop,
					// and rows already executed stay pending on the caller's connection.
					if(resultado != 1) {
						throw new DatosException("ERROR AL BORRAR");
					}
		
				}	
	    	}
		} catch(SQLException sqle){
		    throw this.tratarSQLException(myLog,null, sqle);	    
		} catch (FechaException fe){
		    throw this.tratarFechaException(myLog,fe);
	    } finally {
			try {
				if (cs != null) cs.close();
			}
			catch (SQLException sqle){
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) 
					l.debug(PersonaFisicaBorrados.class.getName() + "| " + sqle.getMessage());
			}
		}
	}//fin borrarCondicionesEspeciales

	/**
	 * Metodo que borra el historico BORR_HIST_PERS_CONF de una PFS
	 */	
	public void borrarHistorialConf (String perCod, InterfaceSesionUsuario isu) throws DatosException {
		String PROCEDURE = "BORR_HIST_PERS_CONF";
		  CallableStatement cs = null;
		  Connection con = null;
		  try {
		    if(myLog.isDebugEnabled())
		        myLog.debug("BORR_HIST_PERS_CONF: "+perCod);
		    // A null perCod skips everything, so con and cs stay null and the finally block closes
		    // nothing.
		    if(perCod != null){
		      // This method owns its connection and must close it in finally.
		      con = this.getConnectionTX(isu);
		      cs = con.prepareCall("{? = call PKG_PERS." + PROCEDURE + "(?)}");
		      cs.registerOutParameter(1, Types.NUMERIC);
		      cs.setString(2, perCod);	        	
		      cs.executeUpdate();
		      // Only the text "-1" counts as failure; any other return is accepted.
		      String resultado = cs.getString(1);
		      if(resultado.equals("-1")) {
		            throw new DatosException("ERROR AL BORRAR");
		      }
		    }
		  } catch(SQLException sqle){
		    throw this.tratarSQLException(myLog,null, sqle);	    
		  } finally {   
		    try {
		      // The connection is closed first, then the statement; both run only when a
		      // connection was obtained.
		      if (con != null) {
		        con.close();
		        if (cs != null) cs.close();
		      }//fin if
		    }
		    catch (SQLException sqle){
		      Logger l = Logger.getLogger(this.getClass().getName());
		      if (l.isDebugEnabled()) 
		        l.debug(PersonaFisicaBorrados.class.getName() + "| " + sqle.getMessage());
		    }
		  }
		}//fin borrarHistorialConf

	/**
	 * Metodo que borra el historico de condiciones especiales de una PFS
	 */	
	public void borrarHistorialCondicionesEspeciales (String perCod, InterfaceSesionUsuario isu) throws DatosException {
		// Same flow as borrarHistorialConf, differing only in the function called.
		String PROCEDURE = "BORR_HIST_PERS_COND_ESPE";
		  CallableStatement cs = null;
		  Connection con = null;
		  try {
		    if(myLog.isDebugEnabled())
		        myLog.debug("BORR_HIST_PERS_COND_ESPE: "+perCod);
		    if(perCod != null){
		      con = this.getConnectionTX(isu);
		      cs = con.prepareCall("{? = call PKG_PERS." + PROCEDURE + "(?)}");
		      cs.registerOutParameter(1, Types.NUMERIC);
		      cs.setString(2, perCod);	        	
		      cs.executeUpdate();
		      String resultado = cs.getString(1);
		      // Same rule as the other history delete: only "-1" fails.
		      if(resultado.equals("-1")) {
		            throw new DatosException("ERROR AL BORRAR");
		      }
		    }
		  } catch(SQLException sqle){
		    throw this.tratarSQLException(myLog,null, sqle);	    
		  } finally {   
		    try {
		      if (con != null) {
		        con.close();
		        if (cs != null) cs.close();
		      }//fin if
		    }
		    catch (SQLException sqle){
		      Logger l = Logger.getLogger(this.getClass().getName());
		      if (l.isDebugEnabled()) 
		        l.debug(PersonaFisicaBorrados.class.getName() + "| " + sqle.getMessage());
		    }
		  }
		}//fin borrarHistorialCondicionesEspeciales

	/**
	 * Metodo que desagrupa una PFS mediante PKG_PERS.DESAGRUPAR_PFS
	 */
	public void borradoDesagrupacion(String perCod, Map auditoria,InterfaceSesionUsuario isu, Connection conexion) throws DatosException {
		if (myLog.isDebugEnabled())
			myLog.debug("borradoDesagrupacion: " + perCod);
		String PROCEDURE = "DESAGRUPAR_PFS";
		CallableStatement cs = null;
		Long resultado = null;
		try {
			if (perCod != null) {
				// Runs on the caller's connection, which is left open.
				cs = conexion.prepareCall("{? = call PKG_PERS." + PROCEDURE+ "(?,?,?,?)}");
				cs.registerOutParameter(1, Types.NUMERIC);
				cs.setString(2, perCod);
				Fecha d = new Fecha((String) auditoria.get("AUD_FEC"));
				cs.setTimestamp(3, d.fecha2Timestamp());
				cs.setString(4, (String) auditoria.get("AUD_USR_ID"));
				// Origin community for the audit, taken from the map rather than the session.
				cs.setString(5,(String) auditoria.get("AUD_CMA_ORI"));
				cs.executeUpdate();
				resultado = cs.getLong(1);
				// Negative returns fail; zero or positive, for example 0 or 3, count as success.
				if (resultado < 0) {
					throw new DatosException("ERROR AL BORRAR");
				}
			}
		} catch (FechaException fe) {
			myLog.error(fe);
			// A bad AUD_FEC is logged and replaced by a generic message, unlike other methods that
			// use tratarFechaException.
			throw new DatosException("ERROR GENERAL DATOS");
		} catch (DatosException de) {
			// Catches the DatosException raised just above, so it is passed through
			// tratarDatosException with perCod for context.
			throw this.tratarDatosException(myLog, de, perCod);
		} catch (SQLException sqle) {
			throw this.tratarSQLException(myLog, null, sqle);
		} finally {
			try {
				if (cs != null)
					cs.close();
			} catch (Exception e) {
				Logger l = Logger.getLogger(getClass().getName());
				if (l.isDebugEnabled())
					l.debug(PersonaFisicaBorrados.class.getName() + "| "+ e.getMessage());
			}
			// Logged even on failure or a null perCod, in which case resultado is still null.
			if (myLog.isDebugEnabled())
				myLog.debug("FIN borradoDesagrupacion: " + resultado);
		}//fin finally
	}//fin borradoDesagrupacion

	/**
	 * Metode que desfa l'agrupacio de contractes
	 */
	public void borrarContratos(String agruID, InterfaceSesionUsuario isu) throws DatosException {
		String PROCEDURE = "DESFER_AGRUPACIO_CTO";
		CallableStatement cs = null;
		Connection con = null;
		try {
			if(myLog.isDebugEnabled())
				myLog.debug("DESFER_AGRUPACIO_CTO: "+agruID);
			if(agruID != null){
				con = this.getConnectionTX(isu);
				// Calls PKG_CONT, not PKG_PERS, with three inputs: grouping id, audit timestamp
				// and user id.
				cs = con.prepareCall("{? = call PKG_CONT." + PROCEDURE + "(?,?,?)}");
				cs.registerOutParameter(1, Types.NUMERIC);
				cs.setString(2, agruID);
				// Uses the constructor's fecha, not an auditoria map like the neighbouring
				// methods.
				cs.setTimestamp(3, fecha.fecha2Timestamp());
				cs.setString(4, isu.getIdUsuario());
				cs.executeUpdate();
				long resultado = cs.getLong(1);
				// Like borradoDesagrupacion, only a negative return counts as failure.
				if(resultado < 0) {
					throw new DatosException("ERROR AL BORRAR");
				}
			}
		} catch(SQLException sqle){
		    throw this.tratarSQLException(myLog,null, sqle);	    
		} finally {   
			try {
				if (con != null) {
					con.close();
					if (cs != null) cs.close();
				}
			}
			catch (SQLException sqle){
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) 
					l.debug(PersonaFisicaBorrados.class.getName() + "| " + sqle.getMessage());
			}
		}    
	}
	
	/**
	 * Each row carries the person code, protected collective code and tutor id, so rows may belong
	 * to different people; try-with-resources closes the statement before the outer catches run.
	 */
	public void elimTutorDemCollectiuProtegit(List datos, Map auditoria, Connection conexion) throws DatosException{
		final String PROCEDURE="BORR_PERS_COND_ESPE_TUTO";
		try {
			try (CallableStatement cs = conexion.prepareCall("{? = call PKG_PERS." + PROCEDURE + "(?,?,?,?,?)}")) {
				if(myLog.isDebugEnabled())
					myLog.debug("ELIMINACIO TUTOR COLLECTIU PROTEGIT: "+datos);
				if(datos != null) {
					for(int i=0; i<datos.size();i++){
						Map registro = (Map) datos.get(i);
						if(myLog.isDebugEnabled())
							myLog.debug("ELIMINACIO TUTOR COLLECTIU PROTEGIT: "+registro);
						cs.registerOutParameter(1, Types.NUMERIC);
						cs.setString(2, (String)registro.get("CAM_PFS_COD"));
						cs.setString(3, (String)registro.get("CAM_PFS_COD_COL_PRO"));
						cs.setString(4, (String)registro.get("CAM_DEM_TCP_ID_TUT")); 
						// AUD_FEC is parsed again for every row, so a bad date fails on the first
						// row before any call.
						cs.setTimestamp(5, new Fecha((String)auditoria.get("AUD_FEC")).fecha2Timestamp());
						cs.setString(6, (String)auditoria.get("AUD_USR_ID"));       	
						
						cs.executeUpdate();
						long resultado = cs.getLong(1);
						// Exactly 1 is required per row, as in borrarCondicionesEspeciales.
						if(resultado != 1)
							throw new DatosException("ERROR AL BORRAR");
					}
				}
			}
		} catch(SQLException sqle){
		    throw this.tratarSQLException(myLog,null, sqle);	    
		} catch(FechaException fe){
		    throw this.tratarFechaException(myLog, fe);
		}
	}

	/**
	 * tractarLlenguatges passes either only the rows obtained as deleted or, when the diversity
	 * indicator is null or "N", the whole list.
	 */
	public void borrarLlenguatges(List datos, String clave, Map auditoria, Connection conexion) throws DatosException{
		final String PROCEDURE = "BORR_PERS_LLENGUATGE";
		
		try (CallableStatement cs = conexion.prepareCall("{? = call PKG_PERS." + PROCEDURE + "(?,?,?,?)}")){
			if(myLog.isDebugEnabled())
				myLog.debug("BORRAR LLLENGUATGES PF DIVERSITAT (PersonaFisicaBorrados.borrarLlenguatges): "+datos);
			// Null or empty input skips the parse and all calls; the statement is still prepared
			// and closed.
			if(datos != null && !datos.isEmpty()) {
				Fecha d = new Fecha((String)auditoria.get("AUD_FEC"));
				
				for (int i = 0; i < datos.size(); i++){
					Map registro = (Map) datos.get(i);
					//PKG_PERS.BORR_PERS_LLENGUATGE 
					cs.registerOutParameter(1, Types.NUMERIC);
					cs.setString(2, clave);  //Parametro1: Pers_cod
					// The language code comes from the row; the person key is the shared clave.
					cs.setString(3, (String)registro.get("CAM_CODI_LLENGUATGE")); //Parametro2: Llenguatge
					cs.setTimestamp(4, d.fecha2Timestamp()); //Parametro3: Auditoria
					String usuari = (String)auditoria.get("AUD_USR_ID");
					cs.setString(5, usuari); //Parametro4: Usuario de auditoria
					
					if(myLog.isDebugEnabled()) {
						myLog.debug("Dades PF pel borrat, per_cod:" + clave + " Llenguatge:" + (String)registro.get("CAM_CODI_LLENGUATGE") + 
								" Data auditoria:" + d.fecha2Timestamp() +" Usuari:" + usuari);
					}
					cs.executeUpdate();
					cs.getLong(1);
				}
			}
		} catch(SQLException sqle){
			throw this.tratarSQLException(myLog,null, sqle);	    
		} catch(FechaException fe){
		    throw this.tratarFechaException(myLog, fe);
		}
	}

}//fin class PersonaFisicaBorrados
