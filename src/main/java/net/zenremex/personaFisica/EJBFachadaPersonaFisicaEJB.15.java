package net.zenremex.personaFisica;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.personaFisica.local.PersonaFisicaAltas;
import net.zenremex.personaFisica.local.PersonaFisicaBorrados;
import net.zenremex.personaFisica.local.PersonaFisicaConsultas;
import net.zenremex.personaFisica.local.PersonaFisicaConsultasMasivas;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.servidor.reglas.dem.UtilesServidorDemAgenda;
import net.servidor.util.eecc.ConsultasPfs;
import net.servidor.util.eecc.MantenPfs;
import net.util.SicasException;
import org.apache.log4j.Logger;

public class EJBFachadaPersonaFisicaEJB
  implements SessionBean
{
    Logger myLog =  Logger.getLogger(getClass());
  
  public void agrupacion_enviarMensajeAgenda(InterfaceInfoProceso oInfoProceso, InterfaceSesionUsuario oSesionUsuario, 
		  							String idMensaje, InfoAgrupacionPFS infoAgru){
	  try{
		  
		  UtilesServidorDemAgenda utilesServDemAge = new UtilesServidorDemAgenda();
		  String numAgru =(String)infoAgru.get("CAM_CLAV_AGRU");
          String perCodPri=(String)infoAgru.get("CAM_PER_COD_PFS_PRI");
          String perCodSec=(String)infoAgru.get("CAM_PER_COD_PFS_SEC");
		  
		  List aEG;
		  
		  InfoPfs oInfoPfsPpal = infoAgru.getPfsPrincipal();
		  InfoPfs oInfoPfsSecu = infoAgru.getPfsSecundaria();
		  
		  
		  // Pfs principal
		  if (oInfoPfsPpal == null || oInfoPfsPpal.isEmpty()){
			  if (perCodPri != null){
				  oInfoPfsPpal=consultaPersonaFisicaCompleta(oSesionUsuario,perCodPri);
				  List errores = oInfoPfsPpal.getErrores();
				  if (errores != null && !errores.isEmpty()) errores.remove("PFS_BLOQUEADA_AGRUPACION");
				  if (errores != null && !errores.isEmpty()){
					  throw new DatosException("ERROR GENERAL DATOS");
				  }
			  }else{
				  throw new DatosException("ERROR GENERAL DATOS");
			  }
		  }
		  
		  //Pfs Secundaria
		  if (oInfoPfsSecu == null || oInfoPfsSecu.isEmpty()){
			  if (perCodSec != null){
				  oInfoPfsSecu=consultaPersonaFisicaCompleta(oSesionUsuario,perCodSec);
				  List errores = oInfoPfsSecu.getErrores();
				  if (errores != null && !errores.isEmpty()) errores.remove("PFS_BLOQUEADA_AGRUPACION");
				  if (errores != null && !errores.isEmpty()){
					  throw new DatosException("ERROR GENERAL DATOS");
				  }
			  }else{
				  throw new DatosException("ERROR GENERAL DATOS");
			  }
		  }
			 
			
		  String idDemPpal = (String)oInfoPfsPpal.get("CAM_PFS_IDE");
		  String idDemSecu = (String)oInfoPfsSecu.get("CAM_PFS_IDE");
		  
		  
		  HashMap hDatosMensaje = new HashMap();
		  hDatosMensaje.put("CAM_CLAV_AGRU",numAgru);
		  hDatosMensaje.put("CAM_NIF_PFP_AGRU",idDemPpal);
		  hDatosMensaje.put("CAM_NIF_PFS_AGRU",idDemSecu);
		  
		  // Obtengo Posibles PFS Confidenciales
		  if(oInfoPfsPpal.getConfidencialidad()){
			String perCodConfidencial=(String)oInfoPfsPpal.get("CAM_PFS_COD");
			utilesServDemAge.enviarMensajeAgendaTutor(oInfoProceso,null,new BigDecimal(idMensaje),new BigDecimal(perCodConfidencial),perCodConfidencial,hDatosMensaje,oSesionUsuario);
		  }else 
		  if(oInfoPfsSecu.getConfidencialidad()){
			String perCodConfidencial=(String)oInfoPfsPpal.get("CAM_PFS_COD");
			utilesServDemAge.enviarMensajeAgendaTutor(oInfoProceso,null,new BigDecimal(idMensaje),new BigDecimal(perCodConfidencial),perCodConfidencial,hDatosMensaje,oSesionUsuario);
		  }else {
				  String idEG = (String)infoAgru.get("CAM_ETG_ID_SOL_AGRU");
				  aEG=new ArrayList();
				  aEG.add(idEG);
				  
				  String idDemPK = (String)oInfoPfsPpal.get("CAM_PFS_COD");
				  BigDecimal idPK2 = new BigDecimal(idDemPK);
				  
				  utilesServDemAge.enviarMensajeAgenda(oInfoProceso,aEG,new BigDecimal(idMensaje),idPK2,hDatosMensaje,oSesionUsuario);
		  }
		  
	  }catch (Exception  de){
           myLog.error(de);
	  }
  }

  
  
  /**
   * Nivela la agrupación por clave con los datos recibidos
   *
   * @param isu parámetro de tipo {@link InterfaceSesionUsuario}
   * @param datos parámetro de tipo {@link InfoComunicaciones}
   * @return {@link InfoComunicaciones}
   * @throws {@link DatosException}
   * @throws {@link RemoteException}
   */
  public InfoComunicaciones nivelaAgrupacionInBound(
			  InterfaceSesionUsuario isu,
			  InfoComunicaciones datos)
			  throws
			  DatosException,
			  RemoteException
  {
	  if (myLog.isDebugEnabled()) myLog.debug("Entrada en nivelaAgrupacionInBound: "+datos);
	  if (myLog.isDebugEnabled()) myLog.debug("Entidad: "+datos.get("ENTIDAD"));
	  
	  InfoAgrupacionPFS local = agrupacionConsultaPorClave(isu,(String)datos.get("CAM_CLAV_AGRU"));
	  if (local!=null && (local.getErrores().isEmpty())){
		  local.putAll(datos);
		  local.put("CAM_ESTADO","1");
		  local.putAll(agrupacionModificaLocal(isu, local));
	  }else{
		  datos.getErrores().addAll(local.getErrores());
	  }
	  
	  return datos;
  }
  

	/**
	 * Es devuelve un boolean indicando si existe un código de la seguridad social igual al recibido
	 * en un Registro de la tabla.
	 * @param datos Mapa con los campos de la persona a dar de alta
	 * @param isu Variable de session
	 * @return boolean con Boleano indicando
	 * @throws DatosException
	 */
	public boolean existeCodigoSeguridadSocial(
		InfoPfs datos,
		InterfaceSesionUsuario isu)
		throws DatosException
	{
		try
		{
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
			return consulta.existeCodigoSeguridadSocial(datos);
		}
		catch(DatosException de)
		{
			throw tratarDatosException(datos,de);
		}
		catch(Exception e)
		{
			throw tratarException(datos, e);
		}
	}
	
  /**
   * @param isu
   * @param datos
   * @return Devuelve el MAP ERRORES DE OBLIGATORIEDAD si los hubiera.
   * @throws DatosException
   */
  public InfoPfs altaAutoPersonaFisica(
	         InterfaceSesionUsuario isu,
	         InfoPfs datos)
	  		  			throws DatosException
	  	{
		  try
		  {
			  ArrayList dataResOblig = new ArrayList();
			  InfoPfs resultado = new InfoPfs();
			  
			  //Chequeamos errores de obligatoriedad
			  dataResOblig.add(MantenPfs.validarCamposObligatoriosAltaAutoPFS(datos));
			  
			  //Chequeamos que la persona no exista previamente
			  //Si existe, se devuelve error.
			  ConsultasPfs consulta = new ConsultasPfs();
			  
			  boolean existenDuplicados = consulta.existenDuplicadosPfs(datos,isu);
			  
			  if (!existenDuplicados){
			  
				  boolean hayErrorOblig = false;
				  //Si error de obligatoriedad, se devuelve error en estado
				  for (int i=0; i<dataResOblig.size(); i++){
				  	HashMap _dr = (HashMap)dataResOblig.get(i);
				  	HashMap _eo = (HashMap)_dr.get("ERROR_OBLIGATORIEDAD");
				  	if (!_eo.isEmpty())  hayErrorOblig=true;
				  }
				  
				  if (hayErrorOblig){
					  resultado.setErrores(dataResOblig);
				  }else{
				
		          		//Alta en remoto
				    	resultado = altaRemoto(isu,datos);
				    	
				    	//Sin errores en el alta remota, o tuxedo desactivado
				    	if (resultado.getErrores() == null || resultado.getErrores().isEmpty() || 
				    			(resultado.getErrores().size() == 1 && resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO")))
			          	{
			          		//Si no hay errores, se da de alta localmente
				         	//Se inicializa el EJB PFS antes de realizar las operaciones a traves de sus interfaces
		                    inicializaInterfaceHome();
		                    
		                	if (myLog.isDebugEnabled()){
		                        myLog.debug("LOS DATOS A INSERTAR (despues de la activacion) SON "+resultado); 
		                	}
		                	
							PersonaFisicaEntidad pfs = new PersonaFisicaEntidad(); 
		                	try
		                	{ 
		                		pfs.create(isu,resultado);    
		                		resultado=pfs.getPersonaFisicaCompleta(isu);
		                	}
		                	catch(Exception e)
		                	{
			                	//error generico
		                		ArrayList err = new ArrayList();
			                	err.add(e.getMessage().toString());
			                	resultado.setErrores(err);
		                	}
		          		}
				  	}
			  }else{
				  //Error de duplicidad
				  ArrayList err = new ArrayList();
				  err.add("PFS_DUPLICADA");
				  resultado.setErrores(err);
			  }
			  
	          return resultado; 
	        }
	        catch(CreateException ce)
	        {
	            throw tratarCreateException(datos,ce);
	        }	
	        catch(DatosException de)
	        {
	            throw tratarDatosException(datos,de);
	        }
	  		catch (Exception e)
	  		{
	  			throw tratarException(datos, e);
	  		}
	  	}
  
  public InfoPfs modificaAutoPersonaFisica(
          InterfaceSesionUsuario isu,
          InfoPfs datos)
  		  			throws DatosException
  	{
	  	Connection con = null;
	  	UtilidadesDatos util = UtilidadesDatos.getInstancia();
    	PersonaFisicaEntidad pfs = null;
    	

         ArrayList dataResOblig = new ArrayList();
		 InfoPfs resultado = new InfoPfs();
		  
		 try 
		 { 
			  //Chequeamos errores de obligatoriedad
			  dataResOblig.add(MantenPfs.validarCamposObligatoriosAltaAutoPFS(datos));
			  
			  boolean hayErrorOblig = false;
			  //Si error de obligatoriedad, se devuelve error en estado
			  for (int i=0; i<dataResOblig.size(); i++){
			  	HashMap _dr = (HashMap)dataResOblig.get(i);
			  	HashMap _eo = (HashMap)_dr.get("ERROR_OBLIGATORIEDAD");
			  	if (!_eo.isEmpty())  hayErrorOblig=true;
			  }
			  
			  if (hayErrorOblig){
				  resultado.setErrores(dataResOblig);
			  }else{
  
			     	//Inicializo la conexion con transaccion
	         		con = util.getConnectionTX(isu);
	         		
				    //Si el id ha cambiado habra que realizar el cambio en las 
	        		//tablas locales.
	        		realizarCambioIdentificadorLocal(isu,con,datos);
			    	
			    	//Aqui es donde cambia el modifica, hay que modificar remoto.
				    resultado = modificaRemoto(con,isu,datos);
				
				    //Sin errores en la modificacion remota, o tuxedo desactivado
				    if (resultado.getErrores() == null || resultado.getErrores().isEmpty() || 
	    		    		(resultado.getErrores().size() == 1 && resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO")))
				    {
			     		pfs = obtienePersona(con,
			     				(String)resultado.get("CAM_PFS_TIP_DOC"),
			     				(String)resultado.get("CAM_PFS_NUM_DOC"),
			     				(String)resultado.get("CAM_PFS_LET_DOC"));
			     		pfs.modificaPersonaFisica(isu,con,datos);
			     		
			     	if (myLog.isDebugEnabled())myLog.debug("LA PFS ES :\n "+pfs);
			     	
			    	resultado = pfs.getPersonaFisicaCompleta(isu);
				     }
			     }
			  return resultado;
		 }
		 catch(DatosException de)
		 {
			 throw tratarDatosException(datos,de);
		 }
		catch (FinderException fe) {
			return tratarFinderException(resultado, fe);
		} 
		catch (Exception e)
		{
			throw tratarException(datos, e);
		}
		 finally
		 {
	         	util.closeConnection(con, isu);
		 }
	 	}
  
  /**
	 * Borra las condiciones especiales de la persona cuyo codigo coincide con la condicion indicada.
	 * 
	 * @param tipoDocumento
	 * @param numeroDocumento
	 * @param letraDocumento
	 * @param oSesionUsuario
	 * @param condicion
	 * @throws DatosException
	 * @throws RemoteException
	 */
	public void historizarCondicionEspecial(String tipoDocumento,String numeroDocumento,String letraDocumento, InterfaceSesionUsuario oSesionUsuario,String condicion) throws DatosException, RemoteException {
		
		InfoPfs infoPfs = getDatosPersonalesYConf(oSesionUsuario, tipoDocumento, numeroDocumento, letraDocumento);
		
		List condEsp = infoPfs.getCondicionesEspeciales();
		
		HashMap col = new HashMap();
		PersonaFisicaAltas pfsAltas = new PersonaFisicaAltas(oSesionUsuario);
		PersonaFisicaBorrados pfsBajas = new PersonaFisicaBorrados(oSesionUsuario);
		
		String perCod = recuperaPerCod(tipoDocumento, numeroDocumento,letraDocumento, oSesionUsuario);
		
		String fechaInicio="";
		String fechaReal="";
		Connection conn = null; 
		
		List lBorrables = new ArrayList();
		
		for (int i=0; i<condEsp.size(); i++) {
			col = (HashMap) condEsp.get(i);
			if (col.get("CAM_PFS_COD_COL_PRO").equals(condicion)) {
				col.put("CAM_ESTADO","2");
				
			
				fechaInicio = (String) col.get("CAM_PFS_FEC_INI_COL_PRO");
				fechaReal= (String) col.get("CAM_PFS_FEC_REAL_COL_PRO");
							
				lBorrables.add(col);
				
			}
		}
		
		try { 
			conn = UtilidadesDatos.getInstancia().getConnectionTX(oSesionUsuario); 
			Map auditoria= UtilidadesDatos.getInstancia().rellenarAuditoria(oSesionUsuario);
			pfsBajas.borrarCondicionesEspeciales(lBorrables, perCod, auditoria , conn);
			
        } catch (Exception e) {			
			e.printStackTrace();
		} finally {
			try {
				if(!conn.isClosed())conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		
	}
  
  /**
   * Introducimos una nueva condición especial.
   *
   * @param tipoDocumento
   * @param numeroDocumento
   * @param letraDocumento
   * @param oSesionUsuario
   * @param condicion : El codigo propio de la condicion especial que se desea introducir.
   * @param fechaRealRem : fecha real 
   * @param fechaIniciRem: fecha de inicio
	*/
	public void insertarCondicionEspecial(String tipoDocumento, String numeroDocumento, String letraDocumento,
            InterfaceSesionUsuario oSesionUsuario, String condicion,
            String fechaRealRem, String fechaIniciRem) throws DatosException,
            RemoteException {
		
		PersonaFisicaAltas pfsAltas = new PersonaFisicaAltas(oSesionUsuario);
		Connection conn = null;
		
		HashMap col = new HashMap();			
		List condEsp = new ArrayList();
		
		InfoPfs infoPfs = getDatosPersonalesYConf(oSesionUsuario, tipoDocumento, numeroDocumento, letraDocumento);
		
		
		String percod = (String)infoPfs.get("CAM_PFS_COD");
		
		
		col.put("CAM_PFS_COD_COL_PRO", condicion); 		
		col.put("CAM_PFS_FEC_REAL_COL_PRO", fechaRealRem);				
		col.put("CAM_PFS_FEC_INI_COL_PRO", fechaIniciRem);		
		col.put("CAM_ESTADO", "3");
		
		
		condEsp.add(col);
		
		try { 
			conn = UtilidadesDatos.getInstancia().getConnectionTX(oSesionUsuario); 
			Map auditoria= UtilidadesDatos.getInstancia().rellenarAuditoria(oSesionUsuario);
			pfsAltas.insertarCondicionesEspeciales(condEsp, percod, auditoria, conn);
			
        } catch (Exception e) {			
			e.printStackTrace();
		} finally {
			try {
				if(!conn.isClosed())conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Metodo para devolver el log de cambios realizados entre dos fechas contemplando datos del NIF, 
	 * Nombre y Apellidos de los registros ordenado por perCod y fecha
	 * 
	 * @param isu
	 * @param fechaDesde
	 * @param fechaHasta
	 * @return
	 * @throws RemoteException
	 * @throws SicasException
	 */
	public List<Map> consultaHistoricoCambiosEntreFechas(InterfaceSesionUsuario isu, String fechaDesde, String fechaHasta) throws SicasException, RemoteException {
		List<Map> result = null;
        Connection con=null;
		try
		{
			UtilidadesDatos util = UtilidadesDatos.getInstancia();
			con = util.getConnectionJTA();
			result = new PersonaFisicaConsultas(isu).consultaHistoricoCambiosEntreFechas(isu,fechaDesde, fechaHasta);
		}
		catch (Exception e)
		{
			myLog.error("Error al traer el histórico de cambios de PFs.", e);
			throw new SicasException("Error al traer el histórico de cambios de PFs.", e);
		}
		finally
		{
			try{if(!con.isClosed())con.close();} catch (SQLException e){myLog.error("Error al cerrar la conexion.",e);}
		}
		return result;
	}
	
	/**
	 * @param oSesionUsuario
	 * @param perCod
	 * @param fechaCons
	 * @return
	 * @throws DatosException
	 */
	public HashMap<String, Object> consultaIndicadoresHistEnFecha(
            InterfaceSesionUsuario oSesionUsuario, String perCod, String fechaCons) throws DatosException {
    	
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(oSesionUsuario);
    	
    	HashMap<String, Object> res = null;
	    Connection con = null;
	    
	    try
	    {
	        con = UtilidadesDatos.getInstancia().getConnectionJTA(oSesionUsuario);
	        res  = pfsCons.consultaIndicadoresHistEnFecha(con, oSesionUsuario, perCod, fechaCons);
	        
	    }
	    catch(DatosException de)
	    {
	        throw tratarDatosException(de, perCod);
	    }
	    finally
	    {
	        UtilidadesDatos.getInstancia().closeConnection(con, oSesionUsuario);
	    }
	    
	    return res;
	}
	
	/**
	 * Consulta la última fecha de inscripción de una persona 
	 *
	 * @param oSesionUsuario
	 * @param perCod percod de la persona
	 * @param fechaCons fecha a partir de la cual se realiza la consulta
	 * @return fecha de la última inscripción
	 * @throws DatosException
	 */
	public Fecha consultaFechaUltimaInscripcion(
            InterfaceSesionUsuario oSesionUsuario, String perCod, String fechaCons) throws DatosException
	{
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(oSesionUsuario);
	    Connection con = null;
	    
	    Fecha fecha = null;
	    
	    try
	    {
	        con = UtilidadesDatos.getInstancia().getConnectionJTA(oSesionUsuario);
	        fecha= pfsCons.consultaFechaUltimaInscripcion(con, oSesionUsuario, perCod, fechaCons);
	                
	    }
	    catch(DatosException de)
	    {
	        throw tratarDatosException(de, perCod);
	    }
	    finally
	    {
	        UtilidadesDatos.getInstancia().closeConnection(con, oSesionUsuario);
	    }
	    
	    return fecha;
	}
	
	public String consultaCondicionEspecialEnFecha(
            InterfaceSesionUsuario oSesionUsuario, String perCod, String fechaCons, String condEspe) throws DatosException {
    	
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(oSesionUsuario);
    	
    	String tieneCE = null;
	    Connection con = null;
	    
	    try
	    {
	        con = UtilidadesDatos.getInstancia().getConnectionJTA(oSesionUsuario);
	        tieneCE  = pfsCons.consultaCondicionEspecialEnFecha(con, oSesionUsuario, perCod, fechaCons, condEspe);
	        
	    }
	    catch(DatosException de)
	    {
	        throw tratarDatosException(de, perCod);
	    }
	    finally
	    {
	        UtilidadesDatos.getInstancia().closeConnection(con, oSesionUsuario);
	    }
	    
	    return tieneCE;
	}
	
	/**
	 * Metodo para guardar en auditoria un acceso a la consulta de indicadores en una fecha determinada.
	 * @param res
	 * @param oSesionUsuario
	 * @throws DatosException
	 */
	public void altaAuditoriaAccesConsultaIndiDCF(HashMap<String, Object> res,
            InterfaceSesionUsuario oSesionUsuario) throws DatosException {
		
		PersonaFisicaAltas pfsAltas = new PersonaFisicaAltas(oSesionUsuario);
		Connection con = null;
		
		try
		{
			con = UtilidadesDatos.getInstancia().getConnectionJTA(oSesionUsuario);
			pfsAltas.altaAuditoriaAccesConsultaIndiDCF(con, res, oSesionUsuario);
		}
		catch(DatosException de)
		{
			throw tratarDatosException(res, de);
		}
		finally
		{
			UtilidadesDatos.getInstancia().closeConnection(con, oSesionUsuario);
		}
		
	}
	
	/**
	* Dados los datos de entrada de una lista de demandantes, busca el perCod de cada uno en la bbdd local
	* y lo añade a la lista devuelta, en el mismo orden. El map de cada demandante se vacía.
	*/
	public List getPerCods(InterfaceSesionUsuario isu, List demandantes)
	throws SicasException, DatosException
	{
		List result = new ArrayList();
		try
		{			
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
			for (Iterator it=demandantes.iterator(); it.hasNext(); )
	    	{
				Map dem = (Map) it.next();
				String tipDoc = (String) dem.get("CAM_PFS_TIP_DOC");
				String numDoc = (String) dem.get("CAM_PFS_NUM_DOC");
				String letDoc = (String) dem.get("CAM_PFS_LET_DOC");
				String perCod = consulta.existePerCod(tipDoc,numDoc,letDoc);
				result.add(perCod);
				dem.clear();
	    	}
			return result;
		}
		catch(DatosException de)
		{
			throw de;
		}
	}
	
	/**
	 * Consultas Masivas
	 */
	
	public BigDecimal[] consultaSiPersCondEspeBIIds(InterfaceSesionUsuario isu)
    throws DatosException {
		PersonaFisicaConsultasMasivas consulta = new PersonaFisicaConsultasMasivas();
		BigDecimal[] ret = new BigDecimal[] {};
		try {
			ret = consulta.consultaSiPersCondEspeBIIds(isu);
		} catch (DatosException e) {
			myLog.error("Error al fer la consulta de consultaSiPersIds: ",e);
			throw new DatosException("ERROR GENERAL DATOS");
		}
		return ret;
	}
	
	public List<Map<String, String>> consultaSiPersCondEspeBIAll(BigDecimal[] perCods,
            InterfaceSesionUsuario isu) throws DatosException {
		PersonaFisicaConsultasMasivas consulta = new PersonaFisicaConsultasMasivas();
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		try {
			ret = consulta.consultaSiPersCondEspeBIAll(perCods,isu);
		} catch (DatosException e) {
			myLog.error("Error al fer la consulta de consultaSiPersCondEspeBI: ",e);
			throw new DatosException("ERROR GENERAL DATOS");
		}
		return ret;
	}
	
	public BigDecimal[] consultaHistPersIds(BigDecimal lastPerCod, int limit,
            InterfaceSesionUsuario isu) throws DatosException {
		PersonaFisicaConsultasMasivas consulta = new PersonaFisicaConsultasMasivas();
		BigDecimal[] ret = new BigDecimal[] {};
		try {
			ret = consulta.consultaHistPersIds(lastPerCod,limit, isu);
		} catch (DatosException e) {
			myLog.error("Error al fer la consulta de consultaSiPersIds: ",e);
			throw new DatosException("ERROR GENERAL DATOS");
		}
		return ret;
	}
	
	public List<Map<String, String>> consultaHistPersAll(BigDecimal[] perCods,
            InterfaceSesionUsuario isu) throws DatosException {
		PersonaFisicaConsultasMasivas consultaMasivaPer = new PersonaFisicaConsultasMasivas();
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		try {
			ret = consultaMasivaPer.consultaHistPersAll(perCods, isu); 
		} catch (DatosException e) {
			myLog.error("Error al fer la consulta de consultaSiDemaServReciAll: ",e);
			throw new DatosException("ERROR GENERAL DATOS");
		}
		return ret;
	}
	
	public List<Map<String, String>> consultaAgrupacions(InterfaceSesionUsuario isu)
    throws DatosException {
		PersonaFisicaConsultasMasivas consulta = new PersonaFisicaConsultasMasivas();
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		try {
			ret = consulta.consultaAgrupacions(isu);
		} catch (DatosException e) {
			myLog.error("Error al fer la consulta de consultaAgrupacions: ",e);
			throw new DatosException("ERROR GENERAL DATOS");
		}
		return ret;
	}
	
}
