package net.zenremex.personaFisica;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.candidato.FachadaCandidato;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.demanda.EJBFachadaDemanda;
import net.zenremex.demanda.FactoriaDemanda;
import net.zenremex.personaFisica.agrupacion.helper.FusioDades;
import net.zenremex.personaFisica.agrupacion.interfaces.AgrupacionDAO;
import net.zenremex.personaFisica.agrupacion.local.AgrupacionDAOImpl;
import net.zenremex.personaFisica.local.PersonaFisica;
import net.zenremex.personaFisica.local.PersonaFisicaAltas;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.servidor.util.UtilsServidor;
import net.util.comunes.UtilesReglas;
import net.util.datos.ordenacion.OrdenadorFecha;
import net.util.datos.ordenacion.OrdenadorString;
import net.util.dem.UtilesDem;
import org.apache.log4j.Logger;

public class EJBFachadaPersonaFisicaEJB implements SessionBean {

	Logger myLog = Logger.getLogger(this.getClass());

	/**
	 * Metodo que fusiona/agrupa una PFS y le da de alta en local
	 * 
	 * @param datos con la clave de agrupacion y los mapas de los datos de las personas a fusionar
	 * @param isu InterfaceSesionUsuario
	 * @param conn Connection
	 * @return InfoAgrupacionPFS con los datos de la agrupación
	 */
	private InfoAgrupacionPFS agrupacionFusionyAltaPfs(InfoAgrupacionPFS datos, InterfaceSesionUsuario isu,
			Connection conn) {
		if (myLog.isDebugEnabled()) {
			myLog.debug("fusionyAltaPfsDem:" + datos);
		}
		PersonaFisicaAltas altas = null;
		PersonaFisicaEntidad pfsEnt = null;
		
		try {
			// se consulta la persona remota con los datos identificativos de la agrupación
			String tipDocR = (String)datos.get("CAM_TIPO_DOC_NIF_PFR_AGRU");
			String numDocR = (String)datos.get("CAM_NUM_DOC_NIF_PFR_AGRU");
			String letDocR = (String)datos.get("CAM_LET_DOC_NIF_PFR_AGRU");		

			InfoPfs infoPfsRemoto = this.consultaPersonaFisicaCompletaSepeE(isu,tipDocR, numDocR, letDocR);

			List errores = infoPfsRemoto.getErrores();
			if((errores != null) && (!errores.isEmpty()) ) {
				errores.remove("PFS_BLOQUEADA_AGRUPACION");
			}
			
			if((errores != null) && (!errores.isEmpty()) ) {
				return datos;
			}
			InfoPfs infoPfsRes = this.agrupacionFusionarPfs(isu,datos.getPfsPrincipal(),datos.getPfsSecundaria(),infoPfsRemoto);
			
			if((infoPfsRes.getErrores() != null) && (!infoPfsRes.getErrores().isEmpty()) ) {
				// si ha habido error al fusionar la información
				datos.setErrores(infoPfsRes.getErrores());
				datos.setErrorLog((String)infoPfsRes.get("CAM_ERR_LOG_AGRU_PFS"));
				return datos;
			}

			List lstHisCambId = (List)infoPfsRes.get("AGR_PFS_CAM_IDE");
			List lstHisCondEspe = (List)infoPfsRes.get("AGR_HIS_COL_PRO_PFS_CONSULTADOS");
			List lstHisConf = (List)infoPfsRes.get("AGR_HIS_CONF_PFS_CONSULTADOS");
			
			// generar la nueva PFS en local
			PersonaFisicaEntidad pfsEnti = new PersonaFisicaEntidad();
			String perCodRes = null;
			
			try {
				pfsEnti.create(isu, conn, infoPfsRes);
				pfsEnti = new PersonaFisicaEntidad(tipDocR,numDocR,letDocR,isu);
				infoPfsRes = pfsEnti.getPersonaFisicaCompleta(isu);
				perCodRes = (String)infoPfsRes.get("CAM_PFS_COD");
				if(perCodRes == null) {
					throw new Exception("PFS_AGRU_FUSION_ALTA_LOCAL_PFR");
				}
				errores =  datos.getErrores();
				if((errores != null) && (!errores.isEmpty()) ) {
					errores.remove("PFS_BLOQUEADA_AGRUPACION");
				}
				datos.setPfsResultante(infoPfsRes);
				datos.put("CAM_PER_COD_PFS_RES", perCodRes);
			} catch (Exception e) {
				datos.addError("PFS_AGRU_FUSION_ALTA_LOCAL_PFR");
				datos.setErrorLog(UtilsServidor.stackTraceToString(e));
				return datos;
			}
			
			// se insertan los historiales de cambio de identificador localmente
			try {
				altas = new PersonaFisicaAltas(isu);
				// solo si la agrupación tiene persona principal
				if(datos.get("CAM_PER_COD_PFS_PRI") != null) {
					altas.altaHistorialCambioIdentificador(conn, perCodRes, lstHisCambId, isu);
				}
			} catch (Exception e) {
				datos.addError("PFS_AGRU_FUSION_ALTA_HIST_CAMB_ID");
				datos.setErrorLog(UtilsServidor.stackTraceToString(e));
				return datos;
			}
			
			// alta historial condiciones especiales local
			try {
				altas.insertarHistorialCondicionesEspeciales(lstHisCondEspe, perCodRes, isu, isu.getIdUsuario(), isu.getCodigoUAGEntidadGestora());
			} catch (Exception e) {
				datos.addError("PFS_AGRU_FUSION_ALTA_HIST_COND_ESPE");
				datos.setErrorLog(UtilsServidor.stackTraceToString(e));
				return datos;
			}

			// alta historial confi local
			try {
				altas.insertarHistorialConfidencialidad(lstHisConf, perCodRes, isu, isu.getIdUsuario(), isu.getCodigoUAGEntidadGestora());
			} catch (Exception e) {
				datos.addError("PFS_AGRU_FUSION_ALTA_HIST_CONF");
				datos.setErrorLog(UtilsServidor.stackTraceToString(e));
				return datos;
			}
			
			// se fusionan los contratos en la persona resultante
			try {
				String agruID = (String)datos.get("CAM_ID_AGR_PFS");
				altas.fusioContractes(conn,agruID,perCodRes,isu);
			}catch(Exception e) {
				datos.addError("ERPFS0256");
				datos.setErrorLog(UtilsServidor.stackTraceToString(e));
			}

			
		} catch (Exception e) {
			myLog.error("Error en la agrupació: ", e);
			datos.addError("PFS_AGRU_ERROR_GENERAL_FUSION");
			datos.setErrorLog(UtilsServidor.stackTraceToString(e));
			return datos;
		}

		return datos;
	}
	
	/**
	 * Metodo que finaliza la agrupación: fusiona las personas principal y secundaria y actualiza la agrupación
	 * 
	 * @param datos con la clave de agrupación
	 * @param isu
	 * @return InfoAgrupacionPFS con los datos de la agrupación
	 */
	public InfoAgrupacionPFS agrupacionFinalizacion(InfoAgrupacionPFS datos, InterfaceSesionUsuario isu) {
		if (myLog.isDebugEnabled()) {
			myLog.debug("finalizacionAgrupacion:" + datos);
		}
		
		EJBFachadaDemanda ejbDem = null;
		PersonaFisicaEntidad pfsEnt = null;
		PersonaFisica pfs = null;
		Connection conn=null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionDAO agrupacionDAO = AgrupacionDAOImpl.getInstancia();
		Map auditoria = new HashMap();
		auditoria.put("AUD_USR_ID", isu.getIdUsuario());
		FachadaCandidato ejbCan = null;
		
		try {
			// se abre la conexion
			 conn = util.getConnectionTX(isu);
			
		    // se consulta la entidad persona con la clave de agrupación
			 String clave = (String)datos.get("CAM_CLAV_AGRU");
			 
			 if(clave == null || "".equalsIgnoreCase(clave) ) {
				 datos.addError("PFS_AGRU_PARAMETROS_ENTRADA");
				 datos.setErrorLog("PFS_AGRU_PARAMETROS_ENTRADA");
				 return datos;
			 }
			 
			 datos = agrupacionDAO.consultarAgrupacionPorClave(isu, pfs, conn, clave);
			 
			 if((datos.getErrores() != null) && (!datos.getErrores().isEmpty()) ) {
				 datos.addError("PFS_AGRU_CONSULTA_ENT_AGRUPACION");
				 datos.setErrorLog("PFS_AGRU_CONSULTA_ENT_AGRUPACION");
				 return datos;
			 }
			 
			 // se comprueba si hay conexión con tuxedo
			 if(!UtilesReglas.conexionTuxedo()){
				datos.addError("NO HAY CONEXION CON TUXEDO");
				datos.setErrorLog("NO HAY CONEXION CON TUXEDO");
				return datos;
			 }
			 
			 if(myLog.isDebugEnabled()) {
					myLog.debug("La agrupación consultada en local :" + datos);
			 }
			 
			// se comprueba si está en estado 'FA'
			 
			 String estado = (String)datos.get("CAM_ESTA_AGRU");
			
			 if("FA".equalsIgnoreCase(estado)) {
				 
				 // SE CONSULTA LA ENTIDAD PERSONA FISICA
				 // se consulta la entidad PRINCIPAL
				 String perCodPrin = (String)datos.get("CAM_PER_COD_PFS_PRI");
				 EJBPersonaFisicaPK key = new EJBPersonaFisicaPK(perCodPrin);
				 pfsEnt = new PersonaFisicaEntidad(key,isu);
				 // se consulta la informacion de la persona
				 InfoPfs oInfoPfsPrin = pfsEnt.getPersonaFisicaCompleta(isu);
				 
				 List errores = oInfoPfsPrin.getErrores();
					if((errores != null) && (!errores.isEmpty()) ) {
						errores.remove("PFS_BLOQUEADA_AGRUPACION");
						
					}					
					if((errores != null) && (!errores.isEmpty()) ) {
						throw new Exception("PFS_AGRU_ERROR_GENERAL_FUSION");
					}else {
						datos.setPfsPrincipal(oInfoPfsPrin);
					}
						 
					// se consulta la entidad SECUNDARIA
					 String perCodSec = (String)datos.get("CAM_PER_COD_PFS_SEC");
					 key = new EJBPersonaFisicaPK(perCodSec);
					 pfsEnt = new PersonaFisicaEntidad(key,isu);
					 // se consulta la informacion de la secundaria
					 InfoPfs oInfoPfsSec = pfsEnt.getPersonaFisicaCompleta(isu);
					 errores = oInfoPfsSec.getErrores();
						if((errores != null) && (!errores.isEmpty()) ) {
							errores.remove("PFS_BLOQUEADA_AGRUPACION");
						}				
						if((errores != null) && (!errores.isEmpty()) ) {
							throw new Exception("PFS_AGRU_ERROR_GENERAL_FUSION");
						}else {
							datos.setPfsSecundaria(oInfoPfsSec);
						}
 
						// se fusionan las PFS y se da de alta la resultante
						datos = this.agrupacionFusionyAltaPfs(datos, isu,conn);
						
						// se miran si hay errores, sino se actualiza la agrupación
						if((datos.getErrores() == null || datos.getErrores().isEmpty()) ) {
							// se fusiona en Demanda las PFS en local
							ejbDem = FactoriaDemanda.getFachadaDemanda();
							datos = ejbDem.agrupacionAltaFusionDemLocal(isu,datos);
							
							if((datos.getErrores() == null || datos.getErrores().isEmpty()) ) {
								// se actualiza la agrupación
								datos.put("CAM_ESTA_AGRU", "FB");
								auditoria.put("AUD_USR_ID", isu.getIdUsuario());
								auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());

								datos = agrupacionDAO.modificacionAgrupacion(pfs,conn, datos, auditoria);
							}
						}
					}else{
						
						 datos.addError("PFS_AGRU_ERROR_GENERAL_INICIO_AGRUPACION");
					}
		} catch (Exception e) {
			myLog.error("Error en la agrupació: ", e);
			datos.addError("PFS_AGRU_ERROR_GENERAL_FUSION");
			datos.setErrorLog(UtilsServidor.stackTraceToString(e));
			return datos;
		}finally {
			 try {
				 if(ejbDem!=null){
					 ejbDem.remove();
				 }
				 if(ejbCan!=null){
					 ejbCan.remove();
				 }
				 if(conn!=null){
					 util.closeConnection(conn, isu);
				 }
			} catch (Exception e) {
				myLog.error(e);
			}
			if (myLog.isDebugEnabled()) {
				myLog.debug("FIN fusionyAltaPfsDem:" + datos);
			}

		
		}
		 
		return datos;
	
	}
	
	/**
	 * Metodo que fusiona los datos propios y los historiales de la persona fisica
	 * 
	 * @param isu InterfaceSesionUsuario
	 * @param infoPfsPri InfoPfs con los datos de la principal
	 * @param infoPfsSec InfoPfs con los datos de la secundaria
	 * @param infoPfsRes InfoPfs con los datos de la resultante
	 * @return InfoPfs con los datos de la persona con todos los datos fusionados
	 */
	private InfoPfs agrupacionFusionarPfs(InterfaceSesionUsuario isu,InfoPfs infoPfsPri,InfoPfs infoPfsSec,InfoPfs infoPfsRes) {
		if(myLog.isDebugEnabled()) {
			myLog.debug("fusionarPfsAgru");
		}
		//se extraen los datos necesarios para fusionar los historiales
		InfoPfs salida = new InfoPfs();
		
		// datos primaria
		String perCodPri = (String)(infoPfsPri.get("CAM_PFS_COD"));
		String tipDocPri = (String)(infoPfsPri.get("CAM_PFS_TIP_DOC"));
		String numDocPri = (String)(infoPfsPri.get("CAM_PFS_NUM_DOC"));
		String letDocPri = (String)(infoPfsPri.get("CAM_PFS_LET_DOC"));
		
		// datos secundaria
		String perCodSec = null;
		String tipDocSec = null;
		String numDocSec = null;
		String letDocSec = null;
		
		if(infoPfsSec != null) {
			perCodSec = (String)(infoPfsSec.get("CAM_PFS_COD"));
			tipDocSec = (String)(infoPfsSec.get("CAM_PFS_TIP_DOC"));
			numDocSec = (String)(infoPfsSec.get("CAM_PFS_NUM_DOC"));
			letDocSec = (String)(infoPfsSec.get("CAM_PFS_LET_DOC"));
		}
		
		// datos resultantes
		String perCodRes = (String)(infoPfsRes.get("CAM_PFS_COD"));
		String tipDocRes = (String)(infoPfsRes.get("CAM_PFS_TIP_DOC"));
		String numDocRes = (String)(infoPfsRes.get("CAM_PFS_NUM_DOC"));
		String letDocRes = (String)(infoPfsRes.get("CAM_PFS_LET_DOC"));
		
		InfoComunicaciones infoCom = new InfoComunicaciones();
		List errores = null;
		
		try {
			
			// fusion de los datos propios
			salida = this.agrupacionMergeInfoLocalRemoto(infoPfsPri, infoPfsSec, infoPfsRes, isu);
			

			// fusion de los datos entre la localprincipal y la remota dentro de la secundaria.
			salida = this.agrupacionFusionarDatosPropiosPfs(salida,infoPfsSec,infoPfsRes,isu);

			// fusion de las condiciones especiales
			List<Map<String,Object>> lstCondEspeResu = FusioDades.getInstance().fusionarCondicionesEspeciales(
					infoPfsPri != null ? infoPfsPri.getCondicionesEspeciales() : null,
					infoPfsSec != null ? infoPfsSec.getCondicionesEspeciales() : null,
					infoPfsRes != null ? infoPfsRes.getCondicionesEspeciales() : null);
			salida.setCondicionesEspeciales(lstCondEspeResu);
			
			if((salida.getErrores() !=null) && (!salida.getErrores().isEmpty())) {
				salida.getErrores().clear();
				salida.addError("PFS_AGRU_FUSION_DATOS_PFS");
				salida.put("CAM_ERR_LOG_AGRU_PFS","PFS_AGRU_FUSION_DATOS_PFS");
				return salida;
			}

			// fusion de los historiales de cambio de identificador
			try {
				List hisCambioId = this.consultaHistorialesCambioDuplicados(isu, perCodPri);
				salida.put("AGR_PFS_CAM_IDE", hisCambioId);
			}catch(Exception e) {
				salida.addError("PFS_AGRU_FUSION_DATOS_HIST_CAMB_ID");
				salida.put("CAM_ERR_LOG_AGRU_PFS", UtilsServidor.stackTraceToString(e));
				return salida;
			}
			
			// historial condiciones especiales
			try {
				// se consulta el historial remoto resultante
				infoCom = consultarHistorialProtegitRemot(tipDocRes, numDocRes, letDocRes, "CAM_PFS_SEL_HIST_COND_ESPE", 
						null, null, null, isu, null, null);
				errores = infoCom.getErrores();
				if((errores != null) && (!errores.isEmpty()) ) {
					errores.remove("PFS_NO_EXISTE_HISTORIAL_COND_ESPECIALES");
					if(!errores.isEmpty()) {
						throw new Exception("PFS_AGRU_FUSION_DATOS_HIST_COND_ESPE");
					}
				}
				
				List hisCondEspeRes = (List)infoCom.get("AGR_HIS_COL_PRO_PFS_CONSULTADOS");
				
				if(myLog.isDebugEnabled()) {
					myLog.debug("historial remoto cond espe resultante "+hisCondEspeRes);
				}
				
				// se consulta el historial local principal
				if(myLog.isDebugEnabled()) {
					myLog.debug("Consulta historial local cond espe principal "+tipDocPri+numDocPri+letDocPri);
				}
				infoCom = new InfoComunicaciones();
				infoCom = consultarHistorialProtegitLocal(tipDocPri,numDocPri,letDocPri,"CAM_PFS_SEL_HIST_COND_ESPE",null,null,null,isu);
				errores = infoCom.getErrores();
				if((errores != null) && (!errores.isEmpty()) ) {
					errores.remove("ERPFS0130");
					errores.remove("ERPFS0131");
					errores.remove("ERPFS0132");
					if(!errores.isEmpty()) {
						throw new Exception("PFS_AGRU_FUSION_DATOS_HIST_COND_ESPE");
					}
				}
				List hisCondEspePrin = (List)infoCom.get("AGR_HIS_COL_PRO_PFS_CONSULTADOS");
				
				if(myLog.isDebugEnabled()) {
					myLog.debug("historial local cond espe principal "+hisCondEspePrin);
				}
				
				//se consulta el historial local secundaria
				List hisCondEspeSec = null;
				if(infoPfsSec != null) {
					if(myLog.isDebugEnabled()) {
						myLog.debug("Consulta historial local cond espe secundaria "+tipDocSec+numDocSec+letDocSec);
					}
					infoCom = new InfoComunicaciones();
					infoCom = consultarHistorialProtegitLocal(tipDocSec,numDocSec,letDocSec,"CAM_PFS_SEL_HIST_COND_ESPE",null,null,null,isu);
					errores = infoCom.getErrores();
					if((errores != null) && (!errores.isEmpty()) ) {
						errores.remove("ERPFS0130");
						errores.remove("ERPFS0131");
						errores.remove("ERPFS0132");
						if(!errores.isEmpty()) {
							throw new Exception("PFS_AGRU_FUSION_DATOS_HIST_COND_ESPE");
						}
					}
					hisCondEspeSec = (List)infoCom.get("AGR_HIS_COL_PRO_PFS_CONSULTADOS");
					if(myLog.isDebugEnabled()) {
						myLog.debug("historial local cond espe secundaria "+hisCondEspeSec);
					}
				}
				
				//se fusionan los historiales
				List camposIgualdad = new ArrayList();
				camposIgualdad.add(new OrdenadorString("CAM_PFS_HIS_COL_PRO_IND",false));
				camposIgualdad.add(new OrdenadorFecha("CAM_PFS_HIS_COL_PRO_FEC_INI",false,false));
				camposIgualdad.add(new OrdenadorFecha("CAM_PFS_HIS_COL_PRO_FEC_REAL",false,false));
				List histCondEspeFinal = UtilesDem.fusionarDatosPropiosTablasAgrup(hisCondEspePrin,hisCondEspeSec,hisCondEspeRes,camposIgualdad);
				salida.put("AGR_HIS_COL_PRO_PFS_CONSULTADOS", histCondEspeFinal);
			}catch(Exception e) {
				salida.addError("PFS_AGRU_FUSION_DATOS_HIST_COND_ESPE");
				salida.put("CAM_ERR_LOG_AGRU_PFS", UtilsServidor.stackTraceToString(e));
				return salida;
			}
			
			
			// historial confidencialidades remoto
			try {
				infoCom = new InfoComunicaciones();
				infoCom = consultarHistorialProtegitRemot(tipDocRes, numDocRes, letDocRes, "CAM_PFS_SEL_HIST_CONFIDEN", 
						null, null, null, isu, null, null);
				errores = infoCom.getErrores();
				if((errores != null) && (!errores.isEmpty()) ) {
					errores.remove("PFS_NO_EXISTE_HISTORIAL_CONFIDENCIALIDAD");
					if(!errores.isEmpty()) {
						throw new DatosException("ERROR GENERAL DATOS");
					}
				}
				salida.put("AGR_HIS_CONF_PFS_CONSULTADOS", infoCom.get("AGR_HIS_CONF_PFS_CONSULTADOS"));
			}catch(Exception e) {
				salida.addError("PFS_AGRU_FUSION_DATOS_HIST_CONF");
				salida.put("CAM_ERR_LOG_AGRU_PFS", UtilsServidor.stackTraceToString(e));
				return salida;
			}
			
		}catch (Exception e) {
			myLog.error(e);
			salida.addError("PFS_AGRU_FUSION_DATOS_PFS");
			salida.put("CAM_ERR_LOG_AGRU_PFS", UtilsServidor.stackTraceToString(e));
			return salida;
		}finally{
			if(myLog.isDebugEnabled()) {
				myLog.debug("FIN fusionarPfsAgru "+salida);
			}
		}
		return salida;
	}
	
	/**
	 * Metodo que fusiona los datos propios no Sepe entre los tres origenes remoto, local principal y secundaria
	 * 
	 * @param infoPrin InfoPfs con los datos fusionados de primaria, secundaria y remota
	 * @param infoSec InfoPfs con los datos de la secundaria
	 * @param infoRemoto InfoPfs con los datos de la resultante
	 * @param isu InterfaceSesionUsuario
	 * @return InfoPfs con los datos de la persona con todos los datos fusionados
	 */
	private InfoPfs agrupacionFusionarDatosPropiosPfs(InfoPfs infoPrin,InfoPfs infoSec,InfoPfs infoRemoto,InterfaceSesionUsuario isu) {
		if(myLog.isDebugEnabled()) {
			myLog.debug("fusionarDatosPropiosPfs");
		}
		// se crea un set con los campos que no se fusionan
			
		Set exclusiones = new HashSet();
		exclusiones.add("AUD_FEC");
		exclusiones.add("AUD_CMA_ORI");
		exclusiones.add("AUD_USR_ID");
		exclusiones.add("CAM_ESTADO");
		exclusiones.add("IND_NIV_00");
		exclusiones.add("IND_NIV_01");
		exclusiones.add("CAM_PFS_COD");
		exclusiones.add("CAM_PFS_IND_EXI_DEM");
		exclusiones.add("CAM_CCAA_PFS_IND_CONF");
		
		//preparo lo que sera la primaria
		InfoPfs salida = new InfoPfs();
		salida.setInterfaceTV(isu);
		try {
			// se copian los datos remotos si existen
			salida.putAll(infoRemoto);
			
			// se copian los datos locales de la primaria
			Iterator it = infoPrin.keySet().iterator();
			while(it.hasNext()) {
				String campo = (String)it.next();
				
				// si el campo y su valor no esta en la lista de exclusiones se fusiona
				if((!PersonaFisica.datosSispe.contains(campo)) && (!exclusiones.contains(campo)) && (infoPrin.get(campo) != null) && (infoPrin.get(campo) instanceof String)) {
					String valorPri = (String)infoPrin.get(campo);
	
					salida.put(campo,valorPri);
				}
			}
			
			// se copian los datos locales de la secundaria que no existan en la primaria
			if((infoSec != null) && (!infoSec.isEmpty())) {
				
				it = infoSec.keySet().iterator();
				while(it.hasNext()) {
					String campo = (String)it.next();
					
					// si el campo y su valor no esta en la lista de exclusiones se fusiona
					if((!PersonaFisica.datosSispe.contains(campo)) && (!exclusiones.contains(campo)) && (infoSec.get(campo) != null) && (infoSec.get(campo) instanceof String)) {
						String valorSec = (String)infoSec.get(campo);
						
						String valorPri = (String)infoPrin.get(campo);
				
						if(valorPri == null) {
							if(valorSec != null) {
								salida.put(campo,valorSec);
							}
						}
					}
				}
			}
		}catch(Exception e) {
			myLog.error(e);
			salida.addError("ERROR GENERAL DATOS");
			salida.put("CAM_ERR_LOG_AGRU_PFS", UtilsServidor.stackTraceToString(e));
		}
		if(myLog.isDebugEnabled()) {
			myLog.debug("FIN fusionarDatosPropiosPfs "+salida);
		}
		return salida;
	}

}
