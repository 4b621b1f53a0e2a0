package net.zenremex.personaFisica;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;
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
import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.util.comunes.UtilesReglas;
import org.apache.log4j.Logger;

public class EJBFachadaPersonaFisicaEJB implements SessionBean {

	/** My Log */
	Logger myLog = Logger.getLogger(getClass());


	
	/** Alta de Agrupación a partir de dos personas físicas */

	public InfoAgrupacionPFS agrupacionNAGSARCK(InterfaceSesionUsuario isu,	InfoAgrupacionPFS datos) {
	
		if(myLog.isDebugEnabled())
			myLog.debug("agrupacionNAGSARCK: " + datos);
			
		Connection conn = null;

		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		PersonaFisica pfs = new PersonaFisica();
		AgrupacionDAO agrDAO = AgrupacionDAOImpl.getInstancia();
		Map auditoria = new HashMap();
		auditoria.put("AUD_USR_ID", isu.getIdUsuario());
		auditoria.put("AUD_CMA_ORI", "00");
		net.zenremex.demanda.util.UtilidadesDatos utiles = net.zenremex.demanda.util.UtilidadesDatos.getInstancia();
		EJBFachadaDemanda ejbDem = null;
		boolean bExistePfsPri = true;
		boolean bExistePfsSec = true;

		try {
		
			conn = util.getConnectionTX(isu);
			
			String tipoDocPrin = (String) datos.get("CAM_TIPO_DOC_NIF_PFP_AGRU");
			String numDocPrin = (String) datos.get("CAM_NUM_DOC_NIF_PFP_AGRU");
			String letDocPrin = (String) datos.get("CAM_LET_DOC_NIF_PFP_AGRU");

			InfoPfs infoPfsPri = new InfoPfs();
			infoPfsPri.setInterfaceTV(isu);
			infoPfsPri.put("CAM_PFS_TIP_DOC", tipoDocPrin);
			infoPfsPri.put("CAM_PFS_NUM_DOC", numDocPrin);
			infoPfsPri.put("CAM_PFS_LET_DOC", letDocPrin);

			String tipoDocSecu = (String) datos.get("CAM_TIPO_DOC_NIF_PFS_AGRU");
			String numDocSecu = (String) datos.get("CAM_NUM_DOC_NIF_PFS_AGRU");
			String letDocSecu = (String) datos.get("CAM_LET_DOC_NIF_PFS_AGRU");

			InfoPfs infoPfsSec = new InfoPfs();
			infoPfsSec.setInterfaceTV(isu);
			infoPfsSec.put("CAM_PFS_TIP_DOC", tipoDocSecu);
			infoPfsSec.put("CAM_PFS_NUM_DOC", numDocSecu);
			infoPfsSec.put("CAM_PFS_LET_DOC", letDocSecu);

			// La Agrupación debe estar en estado G
			String estado = (String) datos.get("CAM_ESTA_AGRU");
			if(!"G".equalsIgnoreCase(estado)) {
				datos.addError("PFS_AGRU_AGRU_ESTADO_ERRONEO");
				return datos;
			}

			// Validamos que no sean las mismas Personas Físicas
			if (tipoDocPrin.equalsIgnoreCase(tipoDocSecu)
					&& numDocPrin.equalsIgnoreCase(numDocSecu)
					&& letDocPrin.equalsIgnoreCase(letDocSecu)) {
				datos.addError("PFS_AGRU_PFS_IGUALES");
				return datos;
			}
			
			/* Identificamos a las Personas Físicas Principal y Secundaria
			 * Validamos la existencia y activación de ambas.
			 * Obtenemos su per_cod
			 */
			
			// Personas Principal
			String perCodPri = recuperaPerCod(tipoDocPrin, numDocPrin, letDocPrin, isu);

			// Si no existe se marca como no existente
			if (perCodPri == null) {
				bExistePfsPri = false;
			} else {
	
				// Si está DESACTIVADA se marca como no existente
			    boolean activa = estaActiva(tipoDocPrin, numDocPrin, letDocPrin, isu);
	
				if (!activa) {
					bExistePfsPri = false;
				}
	
			}
			
			// Personas Secundaria
			String perCodSec = recuperaPerCod(tipoDocSecu, numDocSecu, letDocSecu,isu);

			// Si no existe se marca como no existente
			if (perCodSec == null) {
				bExistePfsSec = false;
			} else {

				boolean activa = estaActiva(tipoDocSecu, numDocSecu, letDocSecu,isu);
	
				if (!activa) {
					bExistePfsSec = false;
				}
	
			}

			// Al menos una de las dos debe existir y estar activa
			if (!bExistePfsPri && !bExistePfsSec) {
				datos.addError("PFS_AGRU_PFS_PRI_NO_EXISTE_CA_SOL");
				return datos;
			}

			// La que no exista o esté desactivada se activa o se da de alta
			if (!bExistePfsPri) {
				if (perCodPri != null) {
					infoPfsPri = activaPersonaFisica(isu, infoPfsPri);
				} else {
					infoPfsPri = altaActivacionPersonaFisica(isu, infoPfsPri);
				}
				if (infoPfsPri.getErrores() != null && !infoPfsPri.getErrores().isEmpty()) {
					datos.addError("PFS_AGRU_PFS_PRI_NO_EXISTE_CA_SOL");
					return datos;
				}
			}
			if (!bExistePfsSec) {
				if (perCodSec != null) {
					infoPfsSec = activaPersonaFisica(isu, infoPfsSec);
				} else {
					infoPfsSec = altaActivacionPersonaFisica(isu, infoPfsSec);
				}
				if (infoPfsSec.getErrores() != null && !infoPfsSec.getErrores().isEmpty()) {
					datos.addError("PFS_AGRU_PFS_SEC_NO_EXISTE_CA_SOL");
					return datos;
				}
			}
						
			// Verificamos el estado de las inscripciones en demanda.
			ejbDem = FactoriaDemanda.getFachadaDemanda();
			Boolean bInscritaPri = true;
			if (bExistePfsPri && ejbDem.existeLocal(tipoDocPrin, numDocPrin, letDocPrin, isu, null, null)) {// Personas Principal
				bInscritaPri = ejbDem.estaInscritaCA(tipoDocPrin, numDocPrin, letDocPrin, isu, null, null);
				if(!bInscritaPri){
					datos.addError("PFS_AGRU_PFS_PRI_NO_DEM_CA_SOL");
					return datos;
				}
			}
			Boolean bInscritaSec = true;
			if (bExistePfsSec && ejbDem.existeLocal(tipoDocSecu, numDocSecu, letDocSecu, isu, null, null)) {// Personas Secundaria
				bInscritaSec = ejbDem.estaInscritaCA(tipoDocSecu, numDocSecu, letDocSecu, isu, null, null);
				if(!bInscritaSec){
					datos.addError("PFS_AGRU_PFS_PRI_NO_DEM_CA_SOL");
					return datos;
				}
			}
			
			/* Personas Físicas Principal y Secundaria */
			
			// Recuperación de datos para verificar las sincronizaciones
			infoPfsPri = consultaPersonaFisicaCompleta(isu, perCodPri);

			/* Personas Principal - Sincronizamos el NIVE */
			String indNivPfsPri = (String) ((String) infoPfsPri.get("IND_NIV_01"));
			String indNivPfsPriInb = (String) datos.get("IND_NIV_01_PF_PRINCIPAL");
			long lIndNivPri = Long.parseLong(indNivPfsPri);
			long lIndNivPriInb = Long.parseLong(indNivPfsPriInb);
			if (lIndNivPri != lIndNivPriInb) {
				datos.addError("PFS_AGRU_PFS_PRI_SINC_NIVE");
				return datos;
			}

			/* Personas Principal - Sincronizamos la DEMANDA */
			InfoComunicaciones oInfoCom = new InfoComunicaciones();
			Map indicadores = new HashMap();
			if(bInscritaPri){				
				oInfoCom.put("CAM_PFS_TIP_DOC", tipoDocPrin );
				oInfoCom.put("CAM_PFS_NUM_DOC", numDocPrin );
				oInfoCom.put("CAM_PFS_LET_DOC", letDocPrin );
				indicadores = ejbDem.consultarIndicadoresSispe(oInfoCom, isu);
				long indNivDemPri = utiles.sumarIndicadores((Map) indicadores.get("INDICADORES_NIVEL"), null);
				long indNivDemPriInb = Long.parseLong((String) datos.get("IND_NIV_01_DEM_PRINCIPAL"));
				if (indNivDemPri != indNivDemPriInb) {
					datos.addError("PFS_AGRU_ERR_SINC_DEM");
					return datos;
				}
			}
	
			/* Personas Secundaria - Sincronizamos el NIVE */
			infoPfsSec = consultaPersonaFisicaCompleta(isu, perCodSec);

			String indNivPfsSec = (String) ((String) infoPfsSec.get("IND_NIV_01"));
			String indNivPfsSecInb = (String) datos.get("IND_NIV_01_PF_SECUNDARIA");
			long lIndNivSec = Long.parseLong(indNivPfsSec);
			long lIndNivSecInb = Long.parseLong(indNivPfsSecInb);
			if (lIndNivSec != lIndNivSecInb) {
				datos.addError("PFS_AGRU_PFS_SEC_SINC_NIVE");
				return datos;
			}

			/* Personas Secundaria - Sincronizamos la DEMANDA */
			oInfoCom = new InfoComunicaciones();
			indicadores = new HashMap();
			if(bInscritaSec){
				oInfoCom = new InfoComunicaciones();
				oInfoCom.put("CAM_PFS_TIP_DOC", tipoDocSecu );
				oInfoCom.put("CAM_PFS_NUM_DOC", numDocSecu );
				oInfoCom.put("CAM_PFS_LET_DOC", letDocSecu );
				indicadores = ejbDem.consultarIndicadoresSispe(oInfoCom, isu);
				long indNivDemSec = utiles.sumarIndicadores((Map) indicadores.get("INDICADORES_NIVEL"), null);
				long indNivDemSecInb = Long.parseLong((String) datos.get("IND_NIV_01_DEM_SECUNDARIA"));
				if ( indNivDemSec != indNivDemSecInb) {
					datos.addError("PFS_AGRU_ERR_SINC_DEM");
					return datos;
				}
			}

			datos.put("CAM_PER_COD_PFS_PRI", perCodPri);
			datos.put("CAM_PER_COD_PFS_SEC", perCodSec);
			datos.put("CAM_ETG_ID_SOL_AGRU", isu.getIdEntidadGestora());
			datos.put("CAM_ESTA_AGRU", "H");
			datos.put("IND_NIV_01", "2");
			datos.setPfsPrincipal(infoPfsPri);
			datos.setPfsSecundaria(infoPfsSec);
					
			auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());
			
			datos.put("CAM_AGR_PFS_PRO", "2");
			
			datos = agrDAO.altaAgrupacion(pfs, conn, datos, auditoria);
			
		} catch (Exception e) {
			myLog.error(e);
			datos.addError("ERROR GENERAL DATOS");
			return datos;
		} finally {

			try {
								
				/* Cerrar recursos */
				if (ejbDem!= null)
					ejbDem.remove();
				
				util.closeConnection(conn,isu);
				
			} catch (Exception ex) {
				myLog.error(ex);
			}

			if(myLog.isDebugEnabled())
				myLog.debug("FIN agrupacionNAGSARCK: " + datos);
		}

		return datos;		

	}


	/** Inicio de la Agrupación */
	public InfoAgrupacionPFS agrupacionInicio(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos) {
		
		if(myLog.isDebugEnabled())
			myLog.debug("inicioAgrupacion:");
			
		Connection conn = null;

		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionRemoto agrupacionRemoto = AgrupacionRemotoImpl.getInstancia();
		AgrupacionDAO agrupacionDAO = AgrupacionDAOImpl.getInstancia();
		boolean origenSpe = false;
		InfoPfs infoPfsPrin = null;
		InfoPfs infoPfsSec = null;
		InfoPfs infoPfsRes = null;
		PersonaFisica pfs = null;
		EJBFachadaDemanda ejbDem = null;
		InfoAgrupacionPFS iAgru = new InfoAgrupacionPFS();
		String accionAudi = null;

		try {

			PersonaFisicaAltas altas = new PersonaFisicaAltas(isu);

			if (!UtilesReglas.conexionTuxedo()) {
				datos.addError("TUXEDO DESACTIVADO");
				return datos;
			}

			if (!SicasWatchDog
					.servicioDisponible("NAGRUPSX")) {
				datos.addError("NO HAY CONEXION CON TUXEDO");
				return datos;
			}
			
			conn = util.getConnectionTX(isu);

			/** Obtenemos la Agrupación o la creamos */
			String clave = (String) datos.get("CAM_CLAV_AGRU");

			if (clave == null || "".equalsIgnoreCase((String) datos.get("CAM_CLAV_AGRU"))) {
				/* Generamos la Agrupación */
				datos.put("CAM_ESTA_AGRU", "S");
				datos.put("CAM_ETG_ID_SOL_AGRU", isu.getIdEntidadGestora());
				accionAudi = "10";
			} else {
				/* Obtenemos la Agrupación */
				origenSpe = true;

				iAgru = agrupacionDAO.consultarAgrupacionPorClave(isu, pfs, conn, clave);

				if (iAgru.getErrores() != null && !iAgru.getErrores().isEmpty()) {
					datos.addError("PFS_AGRU_CONSULTA_ENT_AGRUPACION");
					return datos;
				}
				accionAudi = "11";
			}

			ejbDem = FactoriaDemanda.getFachadaDemanda();
			datos = ejbDem.agrupacionObtenerDemandaPrevalenciaLocal(isu, datos);

			if (datos.getErrores() != null && !datos.getErrores().isEmpty()) {
				return datos;
			}

			datos = agrupacionRemoto.inicioAgrupacion(isu, datos);

			if (datos.getErrores() != null && !datos.getErrores().isEmpty()) {
				return datos;
			}

			pfs = new PersonaFisica();

			Map auditoria = new HashMap();
			auditoria.put("AUD_USR_ID", isu.getIdUsuario());

			/** Recuperamos las personas físicas */
			infoPfsPrin = datos.getPfsPrincipal();

			if (infoPfsPrin == null || infoPfsPrin.isEmpty()) {
				infoPfsPrin = new InfoPfs();
				infoPfsPrin.setInterfaceTV(isu);
			}

			infoPfsSec = datos.getPfsSecundaria();

			if (infoPfsSec == null || infoPfsSec.isEmpty()) {
				infoPfsSec = new InfoPfs();
				infoPfsSec.setInterfaceTV(isu);
			}

			infoPfsPrin.put("CAM_PFS_TIP_DOC", datos.get("CAM_TIP_DOC_AGRU_PFP_AGRU"));
			infoPfsPrin.put("CAM_PFS_NUM_DOC", datos.get("CAM_NUM_DOC_AGRU_PFP_AGRU"));
			infoPfsPrin.put("CAM_PFS_LET_DOC", datos.get("CAM_LET_DOC_AGRU_PFP_AGRU"));
			infoPfsSec.put("CAM_PFS_TIP_DOC", datos.get("CAM_TIP_DOC_AGRU_PFS_AGRU"));
			infoPfsSec.put("CAM_PFS_NUM_DOC", datos.get("CAM_NUM_DOC_AGRU_PFS_AGRU"));
			infoPfsSec.put("CAM_PFS_LET_DOC", datos.get("CAM_LET_DOC_AGRU_PFS_AGRU"));

			if (!UtilesReglas.conexionTuxedo()) {
				datos.addError("TUXEDO DESACTIVADO");
				return datos;
			}

			//Consulta de los datos remotos y anotación de las agrupaciones
			infoPfsPrin = agrupacionConsultaRemotaYAnotacion(isu, infoPfsPrin);

			if (infoPfsPrin.getErrores() != null && !infoPfsPrin.getErrores().isEmpty()) {
				datos.addError("PFS_AGRU_MODI_PFS_PRI");
				return datos;
			}

			datos.setPfsPrincipal(infoPfsPrin);
			
			infoPfsSec = agrupacionConsultaRemotaYAnotacion(isu, infoPfsSec);

			if (infoPfsSec.getErrores() != null && !infoPfsSec.getErrores().isEmpty()) {
				datos.addError("PFS_AGRU_MODI_PFS_SEC");
				return datos;
			}

			datos.setPfsSecundaria(infoPfsSec);
			

			/** Damos de alta o modificamos la agrupación según su origen */
			auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());

			if (!origenSpe) {
				datos.put("CAM_AGR_PFS_PRO", "1");
				datos = agrupacionDAO.altaAgrupacion(pfs, conn, datos, auditoria);
			} else {
				iAgru.putAll(datos);
				datos = agrupacionDAO.modificacionAgrupacion(pfs, conn, datos, auditoria);
			}

			String perCodPri = (String) datos.get("CAM_PER_COD_PFS_PRI");
			if (perCodPri != null) {
				altas.altaHistorialTipoAcciones(conn, perCodPri, accionAudi); /* 10 - Alta , 11 - Modificacion */
			}

			String perCodSec = (String) datos.get("CAM_PER_COD_PFS_SEC");
			if (perCodSec != null) {
				altas.altaHistorialTipoAcciones(conn, perCodSec, accionAudi); /* 10 - Alta , 11 - Modificacion */
			}

		} catch (Exception e) {
			myLog.error("Error en la agrupació: ", e);
			datos.addError("PFS_AGRU_ERROR_GENERAL_INICIO_AGRUPACION");
		} finally {

			try {
				//cerrar recursos
				util.closeConnection(conn,isu);

				if (ejbDem != null)
					ejbDem.remove();

			} catch (Exception e) {
				myLog.error(e);
			}

			if(myLog.isDebugEnabled())
				myLog.debug("FIN iniciarAgrupacion:" + datos);
		}

		return datos;
	}

}
