package net.zenremex.personaFisica;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.comunicaciones.SicasWatchDog;
import net.zenremex.demanda.EJBFachadaDemanda;
import net.zenremex.demanda.FactoriaDemanda;
import net.zenremex.personaFisica.agrupacion.interfaces.AgrupacionDAO;
import net.zenremex.personaFisica.agrupacion.interfaces.AgrupacionRemoto;
import net.zenremex.personaFisica.agrupacion.local.AgrupacionDAOImpl;
import net.zenremex.personaFisica.agrupacion.remoto.AgrupacionRemotoImpl;
import net.zenremex.personaFisica.local.PersonaFisica;
import net.zenremex.personaFisica.local.PersonaFisicaAltas;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoDem;
import net.obj.InfoItinServer;
import net.obj.InfoList;
import net.obj.InfoPfs;
import net.servidor.reglas.dem.itineraris.utiles.ItinerarisDemFactory;
import net.servidor.util.UtilsServidor;
import net.util.SicasException;
import net.util.comunes.UtilesReglas;
import org.apache.log4j.Logger;

public class EJBFachadaPersonaFisicaEJB implements SessionBean {
	
	Logger myLog = Logger.getLogger(this.getClass());
	/** 
	 * Funcion donde se realiza la consulta de agrupación de personas desde el EJB Local
	 * @param isu
	 * @param datos
	 * @return
	 */
	public InfoList agrupacionConsultaLocal(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos){
		if (myLog.isDebugEnabled()) myLog.debug("agrupacionConsultaLocal " + datos);
		InfoList salida = new InfoList();
		Connection conn = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionDAO agrDAO = AgrupacionDAOImpl.getInstancia();
		PersonaFisica pfs = new PersonaFisica();
		try{			
			conn = util.getConnectionTX(isu);
			salida = agrDAO.consultarAgrupacion(pfs, conn, datos);		
		}catch(Exception e){
			myLog.error(e);
			salida.addError("ERROR GENERAL DATOS");
		}finally{
			try{util.closeConnection(conn, isu);}															
				catch(DatosException ex){myLog.error("ERROR EN CONNECTION");}
			if (myLog.isDebugEnabled()) myLog.debug("FIN agrupacionConsultaLocal " + salida);
		}
		return salida;
	}
	/** 
	 * Funcion donde se realiza el alta de agrupación de personas desde el EJB Local
	 * @param isu
	 * @param datos
	 * @return
	 */
	public InfoAgrupacionPFS agrupacionAltaLocal(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos){
		if (myLog.isDebugEnabled()) myLog.debug("agrupacionAltaLocal " + datos);
		Connection conn = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionDAO agrDAO = AgrupacionDAOImpl.getInstancia();
		PersonaFisica pfs = new PersonaFisica();
		Map auditoria = new HashMap();
		try{			
			conn = util.getConnectionTX(isu);			
			auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());
			auditoria.put("AUD_USR_ID", isu.getIdUsuario());
			datos = agrDAO.altaAgrupacion(pfs, conn, datos, auditoria);			
		}catch(Exception e){
			myLog.error(e);
			datos.addError("ERROR GENERAL DATOS");
		}finally{
			try{util.closeConnection(conn, isu);}															
				catch(DatosException ex){myLog.error("ERROR EN CONNECTION");}
			if (myLog.isDebugEnabled()) myLog.debug("FIN agrupacionAltaLocal " + datos);
		}
		return datos;
	}
	/** 
	 * Funcion donde se realiza la modificación de agrupación de personas desde el EJB Local
	 * @param isu
	 * @param datos
	 * @return
	 */
	public InfoAgrupacionPFS agrupacionModificaLocal(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos){
		if (myLog.isDebugEnabled()) myLog.debug("agrupacionModificaLocal " + datos);
		Connection conn = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionDAO agrDAO = AgrupacionDAOImpl.getInstancia();
		PersonaFisica pfs = new PersonaFisica();
		Map auditoria = new HashMap();
		String clave; 
		InfoAgrupacionPFS agrLocal;
		try{			
			clave = (String) datos.get("CAM_CLAV_AGRU");
			if (clave == null || "".equalsIgnoreCase(clave))
				throw new DatosException("ERROR GENERAL DATOS");			
			conn = util.getConnectionTX(isu);
			agrLocal = agrDAO.consultarAgrupacionPorClave(isu, pfs, conn, clave);
			if (agrLocal.getErrores() !=null && !agrLocal.getErrores().isEmpty())
				return agrLocal;
			if ("NAGMESCW".equalsIgnoreCase(isu.getClave())){
				PersonaFisicaAltas altas = new PersonaFisicaAltas(isu);
				String perCodRes = (String) datos.get("CAM_PER_COD_PFS_RES");
				if(perCodRes!=null){
					// registra en el historial de la persona indicada la acción "16"
					altas.altaHistorialTipoAcciones(conn, perCodRes,
							"16");
				}					
			}
			agrLocal.putAll(datos);			
			auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());
			auditoria.put("AUD_USR_ID", isu.getIdUsuario());
			datos = agrDAO.modificacionAgrupacion(pfs, conn, agrLocal, auditoria);			
		}catch(Exception e){
			myLog.error(e);
			datos.addError("ERROR GENERAL DATOS");
		}finally{
			try{util.closeConnection(conn);}															
				catch(DatosException ex){myLog.error("ERROR EN CONNECTION");}
			if (myLog.isDebugEnabled()) myLog.debug("FIN agrupacionModificaLocal " + datos);
		}
		return datos;
	}
	/** 
	 * Funcion donde se realiza la consulta por clave de agrupación de personas desde el EJB Local
	 * @param isu
	 * @param clave
	 * @return
	 */
	public InfoAgrupacionPFS agrupacionConsultaPorClave(InterfaceSesionUsuario isu, String clave){
		if (myLog.isDebugEnabled()) myLog.debug("agrupacionConsultaPorClave " + clave);
		Connection conn = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionDAO agrDAO = AgrupacionDAOImpl.getInstancia();
		PersonaFisica pfs = new PersonaFisica();
		InfoAgrupacionPFS agrLocal = new InfoAgrupacionPFS();
		try{			
			if (clave == null || "".equalsIgnoreCase(clave))
				throw new DatosException("ERROR GENERAL DATOS");			
			conn = util.getConnectionTX(isu);
			agrLocal = agrDAO.consultarAgrupacionPorClave(isu, pfs, conn, clave);			
		}catch(Exception e){
			myLog.error(e);
			agrLocal.addError("ERROR GENERAL DATOS");
		}finally{
			try{util.closeConnection(conn);}															
				catch(DatosException ex){myLog.error("ERROR EN CONNECTION");}
			if (myLog.isDebugEnabled()) myLog.debug("FIN agrupacionConsultaPorClave " + agrLocal);
		}
		return agrLocal;
	}
	/** 
	 * Funcion donde se realiza la consultar la agrupación de personas desde el EJB Remoto (Tuxedo).
	 * @param isu
	 * @param datos
	 * @return
	 */
	public InfoList agrupacionConsultaRemoto(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos){
		if (myLog.isDebugEnabled()) myLog.debug("agrupacionConsultaRemoto " + datos);
		InfoList salida = new InfoList();
		Connection conn = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionRemoto agrRemoto = AgrupacionRemotoImpl.getInstancia();
		try{			
			if (UtilesReglas.conexionTuxedo()){				
				if (SicasWatchDog.servicioDisponible("NAGCONSK"))	{
					conn = util.getConnectionTX(isu);
					salida = agrRemoto.consultaAgrupacion(isu, datos);					
				}else{
					salida.addError("NO HAY CONEXION CON TUXEDO");
				}
			}else{
				salida.addError("TUXEDO DESACTIVADO");
			}
		}catch(Exception e){
			myLog.error(e);
			salida.addError("ERROR GENERAL DATOS");
		}finally{
			try{util.closeConnection(conn, isu);}															
				catch(DatosException ex){myLog.error("ERROR EN CONNECTION");}
			if (myLog.isDebugEnabled()) myLog.debug("FIN agrupacionConsultaRemoto " + datos);
		}
		return salida;
	}
	/** 
	 * Funcion donde se realiza las validaciones para la agrupación de personas desde el EJB Local
	 * y las validaciones remotas con Tuxedo
	 * @param isu
	 * @param datos
	 * @return
	 */
	public InfoAgrupacionPFS agrupacionValidacionPrevias(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos){
		if (myLog.isDebugEnabled()) myLog.debug("agrupacionValidacionPrevias ");
		Connection conn = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionRemoto agrupacionRemoto = AgrupacionRemotoImpl.getInstancia();
		List errores = new ArrayList();
		String tipoDocumentoP;
		String numeroDocumentoP;
		String letraDocumentoP;
		String tipoDocumentoS;
		String numeroDocumentoS;
		String letraDocumentoS;		
		InfoPfs infoPrin = null;
		InfoPfs infoSec = null;
		boolean agrupablePrin = false;
		boolean agrupableSec = false;		
		try{
			if (UtilesReglas.conexionTuxedo()){
				if (!SicasWatchDog.servicioDisponible("NAGVAPSK"))	{
					datos.addError("NO HAY CONEXION CON TUXEDO");
					return datos;
				}				
			}else{
				datos.addError("TUXEDO DESACTIVADO");	
				return datos;
			}
			conn = util.getConnectionTX(isu);
			tipoDocumentoP = (String) datos.get("CAM_TIPO_DOC_NIF_PFP_AGRU");
			numeroDocumentoP =(String) datos.get("CAM_NUM_DOC_NIF_PFP_AGRU");
			letraDocumentoP = (String) datos.get("CAM_LET_DOC_NIF_PFP_AGRU");
			tipoDocumentoS = (String) datos.get("CAM_TIPO_DOC_NIF_PFS_AGRU");
			numeroDocumentoS =(String) datos.get("CAM_NUM_DOC_NIF_PFS_AGRU");
			letraDocumentoS = (String) datos.get("CAM_LET_DOC_NIF_PFS_AGRU");			
			if (tipoDocumentoP == null || numeroDocumentoP == null || letraDocumentoP == null ||
				tipoDocumentoS == null || numeroDocumentoS == null || letraDocumentoS == null){
				if (myLog.isDebugEnabled()) myLog.debug("Faltan datos");
				datos.addError("PFS_AGRU_PARAMETROS_ENTRADA");				
				return datos;
			}			
			infoPrin = new InfoPfs();
			infoPrin.setInterfaceTV(isu);
			infoPrin.put("CAM_PFS_TIP_DOC", tipoDocumentoP);
			infoPrin.put("CAM_PFS_NUM_DOC", numeroDocumentoP);
			infoPrin.put("CAM_PFS_LET_DOC", letraDocumentoP);
			infoSec = new InfoPfs();
			infoSec.setInterfaceTV(isu);
			infoSec.put("CAM_PFS_TIP_DOC", tipoDocumentoS);
			infoSec.put("CAM_PFS_NUM_DOC", numeroDocumentoS);
			infoSec.put("CAM_PFS_LET_DOC", letraDocumentoS);		
			infoPrin = agrupacionEsPfsAgrupable (isu, infoPrin);
			if (infoPrin.getErrores() !=null && !infoPrin.getErrores().isEmpty()){
				// tenemos errores dentro del principal, los pasamos a errores propios de agrupación
				List erroresPfs = infoPrin.getErrores();
				String error;
				for(int i = 0; erroresPfs != null && i < erroresPfs.size(); i++){
					error = (String)erroresPfs.get(i);
					if ("NO_EXISTE_PFS".equalsIgnoreCase(error))
						errores.add("PFS_AGRU_PFS_PRI_NO_EXISTE");
					else if ("NO_EXISTE_PFS_LOCAL".equalsIgnoreCase(error))
						errores.add("PFS_AGRU_PFS_PRI_NO_EXISTE");
					else if ("EXISTE_PFS_DESACTIVADA".equalsIgnoreCase(error))
						errores.add("PFS_AGRU_NO_PERM_PF_ACTIVA");	
					else
						errores.add(error);// otros errores
				}
			}else
				agrupablePrin = true;

			if (!agrupablePrin){
				datos.setErrores(errores);
				return datos;
			}
			
			infoSec = agrupacionEsPfsAgrupable (isu, infoSec);
			if (infoSec.getErrores() !=null && !infoSec.getErrores().isEmpty()){
				// tenemos errores dentro del secundario, los pasamos a errores propios de agrupación
				List erroresPfs = infoSec.getErrores();
				String error;
				for(int i = 0; erroresPfs != null && i < erroresPfs.size(); i++){
					error = (String)erroresPfs.get(i);
					if ("NO_EXISTE_PFS".equalsIgnoreCase(error))
						errores.add("PFS_AGRU_PFS_SEC_NO_EXISTE");
					else if ("NO_EXISTE_PFS_LOCAL".equalsIgnoreCase(error))
						errores.add("PFS_AGRU_PFS_SEC_NO_EXISTE");
					else if ("EXISTE_PFS_DESACTIVADA".equalsIgnoreCase(error))
						errores.add("PFS_AGRU_NO_PERM_PF_ACTIVA");	
					else
						errores.add(error);// otros errores
				}
			}else
				agrupableSec = true;
			if (!agrupableSec){
				datos.setErrores(errores);
				return datos;
			}

			if (!validacionGJAgrupacionDemanda(infoPrin, infoSec, isu)){
				errores.add("PFS_AGRU_CON_GARANTIA_JUVENIL");
				datos.setErrores(errores);
				return datos;
			}
			datos.setPfsPrincipal(infoPrin);
			datos.setPfsSecundaria(infoSec);
			datos = agrupacionRemoto.validacionAgrupacion(isu, datos);
			// sacar el codigo de las personas
			if (datos.getErrores()==null || datos.getErrores().isEmpty()){
				datos.put("CAM_PER_COD_PFS_PRI", infoPrin.get("CAM_PFS_COD"));
				datos.put("CAM_PER_COD_PFS_SEC", infoSec.get("CAM_PFS_COD"));				
			}
				
		}catch(Exception e){
			myLog.error("Error en la validació de l'agrupació: ",e);
			datos.addError("PFS_AGRU_ERROR_GENERAL_VALIDACION_PREVIA");				
			return datos;
		}finally{
			try{util.closeConnection(conn);}															
				catch(DatosException ex){myLog.error("ERROR EN CONNECTION");}
			if (myLog.isDebugEnabled()) myLog.debug("FIN agrupacionValidacionPrevias " + datos);
		}
		return datos;
	}
	
	/**
	 * Función que devuelve booleano indicando si una persona pertenece aL colectivo de especial atención de  la dimensión de GJ 
	 * @param isu
	 * @param infoPfs
	 * @return
	 * @throws DatosException 
	 * @throws SicasException 
	 */
	private boolean perteneceGJ (InterfaceSesionUsuario isu, InfoPfs infoPfs) throws DatosException, RemoteException, SicasException{
		
		EJBFachadaDemanda ejbDem= null;
		
		if (myLog.isDebugEnabled()) myLog.debug("perteneceaPGJ " + infoPfs);
		String tipDoc, numDoc, letDoc;
		tipDoc = (String)infoPfs.get("CAM_PFS_TIP_DOC");
		numDoc = (String)infoPfs.get("CAM_PFS_NUM_DOC");
		letDoc = (String)infoPfs.get("CAM_PFS_LET_DOC");
		
		try{
			
			ejbDem = FactoriaDemanda.getFachadaDemanda();
			
			if(infoPfs.isPGJ())
			{
				if (ejbDem.tieneColectivoEspecial(tipDoc, numDoc, letDoc, isu, "41"))
					return true;
			}
			return false;
			
		}finally{
			UtilsServidor.removeEJB(ejbDem, null);
		}
	}	
	
	/**
	 * Validción de agrupaci-o de demandas.
	 * Si demanda secundaria tiene garantia-juvenil y la primaria no no se puede agrupar
	 * @param infoPrin, InfoPfs, persona Principal
	 * @param infoSec, InfoPfs, persona Secundaria
	 * @param isu, InterfaceSesionUsuario, datos de la sesion de usuario en Sicas
	 * @return boolean, indicando si se puede agrupar
	 * @throws DatosException 
	 * @throws SicasException 
	 */
	public boolean validacionGJAgrupacionDemanda(InfoPfs infoPrin, InfoPfs infoSec, InterfaceSesionUsuario isu) throws DatosException, RemoteException, SicasException{
		
		String tipDocPrin, numDocPrin, letDocPrin, tipDocSec, numDocSec, letDocSec;
		tipDocPrin = (String)infoPrin.get("CAM_PFS_TIP_DOC");
		numDocPrin = (String)infoPrin.get("CAM_PFS_NUM_DOC");
		letDocPrin = (String)infoPrin.get("CAM_PFS_LET_DOC");
		tipDocSec = (String)infoSec.get("CAM_PFS_TIP_DOC");
		numDocSec = (String)infoSec.get("CAM_PFS_NUM_DOC");
		letDocSec = (String)infoSec.get("CAM_PFS_LET_DOC");

				if (!perteneceGJ(isu, infoPrin) && perteneceGJ(isu, infoSec))
				{
					return false;
				}

		return true;
	}
	/**
	 * Funcion que devuelve true si una demanda tiene itineraris y false sino.
	 * @param isu
	 * @param infoPfs
	 * @param ejbDem
	 * @return
	 * @throws DatosException
	 * @throws RemoteException
	 */
	
	private boolean isDemandaAmbItineraris(InterfaceSesionUsuario isu, InfoPfs infoPfs,
			EJBFachadaDemanda ejbDem) throws DatosException, RemoteException {

		boolean retorno = false;

		InfoItinServer info = ItinerarisDemFactory.crearInfoItinServer(isu);
		info.setTipDoc((String) infoPfs.get("CAM_PFS_TIP_DOC"));
		info.setNumDoc((String) infoPfs.get("CAM_PFS_NUM_DOC"));
		info.setLetDoc((String) infoPfs.get("CAM_PFS_LET_DOC"));
		String perCod = (String) infoPfs.get("CAM_PFS_COD");

		InfoList infoList = ejbDem.consultarItineraris(isu,false,info);

		if (infoList != null && infoList.getErrores().isEmpty()) {
			List itinerarisDemanda = infoList.getLista();
			if (itinerarisDemanda != null && itinerarisDemanda.size() > 0) {
				retorno = true;
			}
		}

		return retorno;
	}

	/** 
	 * Funcion que detecta si una persona es agrupable y devuelve su información
	 * @param isu
	 * @param infoPfs
	 * @return
	 */ 
	private InfoPfs agrupacionEsPfsAgrupable(InterfaceSesionUsuario isu, InfoPfs infoPfs){
		if (myLog.isDebugEnabled()) myLog.debug("esPfsAgrupable " + infoPfs);
		List errores = new ArrayList();
		EJBFachadaDemanda ejbDem = null;
		String tipDoc, numDoc, letDoc;
		tipDoc = (String)infoPfs.get("CAM_PFS_TIP_DOC");
		numDoc = (String)infoPfs.get("CAM_PFS_NUM_DOC");
		letDoc = (String)infoPfs.get("CAM_PFS_LET_DOC");
		Boolean inscrita = new Boolean(true);
		try{
			infoPfs = ConsultaGenericaPfs(isu, infoPfs);
			if (!infoPfs.getExiste()){
				errores.add("NO_EXISTE_PFS");
			}
			if (errores.isEmpty())
				if (!"PROCEDENCIA_CCAA".equalsIgnoreCase(infoPfs.getProcedencia()))
					errores.add("NO_EXISTE_PFS_LOCAL");
			if (errores.isEmpty())
				if (!infoPfs.getActivada())
					errores.add("EXISTE_PFS_DESACTIVADA");
			if (errores.isEmpty()){
				// validar la inscripción como demandante si no se da => error
				ejbDem = FactoriaDemanda.getFachadaDemanda();
				inscrita = ejbDem.estaInscritaCA(tipDoc, numDoc, letDoc, isu, null, null);
				if (inscrita == null ||  (!inscrita && UtilesReglas.conexionTuxedo()) ){
					// demanda remota
					InfoDem infoDem = ejbDem.consultarDemandaCompletaRemoto(tipDoc, numDoc, letDoc, isu, null, null);
					if ((infoDem.getErrores() == null || infoDem.getErrores().isEmpty()) 
							&&  infoDem.getExiste()){
						String UAGIns = (String)infoDem.get("CAM_DEM_UAG_INS");
						inscrita = new Boolean(net.zenremex.demanda.util.UtilidadesDatos.getInstancia().estaInscritaCA(isu, UAGIns));
						if (!inscrita)
							errores.add("PFS_AGRU_NO_DEMANDA_PROPIA");
					}
				}
			}
			
			if (!errores.isEmpty())
				infoPfs.setErrores(errores);			
		}catch(Exception e){
			myLog.error("Error en la validació de l'agrupació: ",e);
			infoPfs.addError("PFS_AGRU_ERROR_GENERAL_VALIDACION_PREVIA");				
			return infoPfs;
		}finally{
			if (ejbDem != null){
				try {
					ejbDem.remove();
				} catch (Exception e) {
					myLog.error(e);
				}
			}
			if (myLog.isDebugEnabled()) myLog.debug("FIN esPfsAgrupable " + infoPfs);
		}		 
		return infoPfs;
	}

}
