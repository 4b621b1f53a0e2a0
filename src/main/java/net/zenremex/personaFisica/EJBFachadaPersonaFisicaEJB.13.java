package net.zenremex.personaFisica;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.comunicaciones.SicasWatchDog;
import net.zenremex.personaFisica.agrupacion.interfaces.AgrupacionDAO;
import net.zenremex.personaFisica.agrupacion.interfaces.AgrupacionRemoto;
import net.zenremex.personaFisica.agrupacion.local.AgrupacionDAOImpl;
import net.zenremex.personaFisica.agrupacion.remoto.AgrupacionRemotoImpl;
import net.zenremex.personaFisica.local.PersonaFisica;
import net.zenremex.personaFisica.local.PersonaFisicaAltas;
import net.zenremex.personaFisica.local.PersonaFisicaBorrados;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoPfs;
import net.obj.InfoProceso;
import net.util.comunes.UtilesReglas;
import org.apache.log4j.Logger;

public class EJBFachadaPersonaFisicaEJB implements SessionBean{

	Logger myLog = Logger.getLogger(this.getClass());

	/**
	 * Anula una agrupacion y registra los nuevos estados en el historico
	 */
	public InfoAgrupacionPFS agrupacionAnulacion(InterfaceSesionUsuario isu,InfoAgrupacionPFS datos){
		if(myLog.isDebugEnabled())myLog.debug("agrupacionAnulacion " + datos);
		Connection conn = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		PersonaFisica pfs = new PersonaFisica();
		AgrupacionDAO agrDAO = AgrupacionDAOImpl.getInstancia();
		AgrupacionRemoto agrRemoto = AgrupacionRemotoImpl.getInstancia();
		Map auditoria = new HashMap();
		auditoria.put("AUD_USR_ID" ,isu.getIdUsuario());
		InfoAgrupacionPFS infoAgr = null;
		try{

			if(!UtilesReglas.conexionTuxedo()) {
				datos.addError("TUXEDO DESACTIVADO");
				return datos;
			}

			if(!SicasWatchDog.servicioDisponible("NAGANUSX")){
				datos.addError("NO HAY CONEXION CON TUXEDO");
				return datos;
			}

			conn = util.getConnectionTX(isu);
			String clave = (String)datos.get("CAM_CLAV_AGRU");
			//Buscamos la clave de agrupacion
			infoAgr = agrDAO.consultarAgrupacionPorClave(isu, pfs, conn, clave);
			if(infoAgr.getErrores() != null && !infoAgr.getErrores().isEmpty()){
				datos.setErrores(infoAgr.getErrores());
				return datos;
			}

			datos = agrRemoto.anulacionAgrupacion(isu, infoAgr);
			if(datos.getErrores() != null && !datos.getErrores().isEmpty()){
				return datos;
			}

			auditoria.put("AUD_FEC" ,new Fecha().fechaAStringCom());
			datos = agrDAO.modificacionAgrupacion(pfs, conn, datos, auditoria);
			if(datos.getErrores() != null && !datos.getErrores().isEmpty()){
				return datos;
			}

			//con nuevo historial
			PersonaFisicaAltas altas = new PersonaFisicaAltas(isu);
			String perCodPri = (String)datos.get("CAM_PER_COD_PFS_PRI");
			if(perCodPri !=null){
				altas.altaHistorialTipoAcciones(conn, perCodPri, "17");
			}
			String perCodSec = (String)datos.get("CAM_PER_COD_PFS_SEC");
			if(perCodSec !=null){
				altas.altaHistorialTipoAcciones(conn, perCodSec, "17");
			}
			//desagrupación
			datos.put("PROCEDENCIA", "PROCEDENCIA_CCAA");
			datos = agrupacionAnulacionDesagrupar(isu, datos, conn);

		}catch(Exception e){
			myLog.error(e);
			datos.addError("ERROR GENERAL DATOS");
		}finally{
			try{
				util.closeConnection(conn, isu);
			}catch(DatosException ex){
					myLog.error("ERROR EN CONNECTION");
				}

			if(myLog.isDebugEnabled())myLog.debug("FIN agrupacionAnulacion " + datos);
		}
		return datos;
	}

	/**
	 * Anula una agrupacion y desagrupa las personas fisicas
	 */
	private InfoAgrupacionPFS agrupacionAnulacionDesagrupar(InterfaceSesionUsuario isu,InfoAgrupacionPFS datos,Connection conn){
		if(myLog.isDebugEnabled())myLog.debug("agrupacionAnulacionDesagrupar:" + datos);
		Map auditoria = new HashMap();
		auditoria.put("AUD_USR_ID" ,isu.getIdUsuario());
		String idMsj = null;
		try{
			String estado = (String)datos.get("CAM_ESTA_AGRU");
			String clave = (String)datos.get("CAM_CLAV_AGRU");
			if(clave == null || "".equalsIgnoreCase(clave)){
				throw new DatosException("ERROR GENERAL DATOS");
			}

			if("A".equalsIgnoreCase(estado) || "K".equalsIgnoreCase(estado)){
				//Desagrupación de los datos asociados
				if(myLog.isDebugEnabled())myLog.debug("Desagrupación de los datos asociados. Estado: " + estado);
				datos = agrupacionDesagruparPFS(isu, datos, conn);
				idMsj ="1216";
			}else if("L".equalsIgnoreCase(estado)){
				// Estado L: no se asigna mensaje
			}else{
				idMsj = "1217";
			}
		}catch(Exception e){
			myLog.error("Error en la agrupació: ", e);
			datos.addError("ERROR GENERAL DATOS");
		}
		try{
			if(myLog.isDebugEnabled())myLog.debug("Envio de mensaje a la agenda del gestor " + idMsj);
			InfoProceso ip = new InfoProceso("PFS", "ANULLAR_AGRUPACIONS", "", "", isu);
			agrupacion_enviarMensajeAgenda(ip, isu, idMsj, datos);
		}catch(Exception e){
			myLog.error("Error al enviar mensaje a la agenda del gestor " + idMsj + "\n" + e);
		}

		if(myLog.isDebugEnabled())myLog.debug("FIN agrupacionAnulacionDesagrupar: " + datos);
		return datos;
	}

	/**
	 * Método para la desagrupación de las PFS
	 */
	private InfoAgrupacionPFS agrupacionDesagruparPFS(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos, Connection conn){
		if(myLog.isDebugEnabled())myLog.debug("agrupacionDesagruparPFS: " + datos);
		try{
			String procedencia = (String)datos.get("PROCEDENCIA");
			String tipoDocPrin = null, numDocPrin = null, letDocPrin = null, perCodPri = null;
			String tipoDocSecu = null, numDocSecu = null, letDocSecu = null, perCodSec = null;
			String tipoDocResu = null, numDocResu = null, letDocResu = null, perCodRes = null;

			tipoDocPrin = (String) datos.get("CAM_TIPO_DOC_NIF_PFP_AGRU");
			numDocPrin = (String) datos.get("CAM_NUM_DOC_NIF_PFP_AGRU");
			letDocPrin = (String) datos.get("CAM_LET_DOC_NIF_PFP_AGRU");

			tipoDocSecu = (String) datos.get("CAM_TIPO_DOC_NIF_PFS_AGRU");
			numDocSecu = (String) datos.get("CAM_NUM_DOC_NIF_PFS_AGRU");
			letDocSecu = (String) datos.get("CAM_LET_DOC_NIF_PFS_AGRU");

			tipoDocResu = (String) datos.get("CAM_TIPO_DOC_NIF_PFR_AGRU");
			numDocResu = (String) datos.get("CAM_NUM_DOC_NIF_PFR_AGRU");
			letDocResu = (String) datos.get("CAM_LET_DOC_NIF_PFR_AGRU");
			if("PROCEDENCIA_CCAA".equalsIgnoreCase(procedencia)){
				//recogemos los perCodes
				perCodPri = (String) datos.get("CAM_PER_COD_PFS_PRI");
				perCodSec = (String) datos.get("CAM_PER_COD_PFS_SEC");
				perCodRes = (String) datos.get("CAM_PER_COD_PFS_RES");
			}else{
				//recuperamos los perCodes
				perCodPri = recuperaPerCod(tipoDocPrin, numDocPrin, letDocPrin, isu);
				perCodSec = recuperaPerCod(tipoDocSecu, numDocSecu, letDocSecu, isu);
			}

			//resultante
			{
				if(perCodRes != null){
					if(myLog.isDebugEnabled())myLog.debug("PFSR Existe procedemos al borrado: " + perCodRes);
					PersonaFisicaBorrados bajas = new PersonaFisicaBorrados(isu);
					String agruID = (String)datos.get("CAM_ID_AGR_PFS");
					bajas.borrarContratos(agruID, isu);
					InfoPfs oInfoPfsResu = null;
					oInfoPfsResu = new InfoPfs(); // new
					oInfoPfsResu.setInterfaceTV(isu); // inicializaciones
					oInfoPfsResu.put("CAM_PFS_TIP_DOC", tipoDocResu);
					oInfoPfsResu.put("CAM_PFS_NUM_DOC", numDocResu);
					oInfoPfsResu.put("CAM_PFS_LET_DOC", letDocResu);
					oInfoPfsResu.put("CAM_PFS_COD", perCodRes); // Establecimiento valores
					PersonaFisicaBorrados borrados = new PersonaFisicaBorrados(isu);
					Map auditoria = new HashMap();
					auditoria.put("AUD_FEC" ,new Fecha().fechaAStringCom());
					auditoria.put("AUD_USR_ID" , isu.getIdUsuario());
					auditoria.put("AUD_CMA_ORI" , "09");

					borrados.borradoDesagrupacion(perCodRes, auditoria, isu, conn);
					datos.put("CAM_PER_COD_PFS_RES", perCodRes);
					if(myLog.isDebugEnabled())myLog.debug(" PFSR Borrada ");
				}
			}

			// Procesamiento de los datos de la PFS principal
			InfoPfs oInfoPfsPrin = null;
			{
				if(perCodPri != null){

					if(myLog.isDebugEnabled())myLog.debug("PFSP Existe procedemos al modificar " + perCodPri);
					oInfoPfsPrin = new InfoPfs(); // new
					oInfoPfsPrin.setInterfaceTV(isu); // inicializaciones
					oInfoPfsPrin.put("CAM_PFS_TIP_DOC", tipoDocPrin);
					oInfoPfsPrin.put("CAM_PFS_NUM_DOC", numDocPrin);
					oInfoPfsPrin.put("CAM_PFS_LET_DOC", letDocPrin);
					oInfoPfsPrin.put("CAM_PFS_COD", perCodPri); // Establecimiento
					oInfoPfsPrin = agrupacionConsultaRemotaYAnotacion(isu, oInfoPfsPrin);
					if(oInfoPfsPrin.getErrores() != null && !oInfoPfsPrin.getErrores().isEmpty()){
						throw new Exception("PFS_AGRU_DESAGRUPAR_PFSDEM");
					}
					datos.put("CAM_PER_COD_PFS_PRI", perCodPri);
					datos.setPfsPrincipal(oInfoPfsPrin);
					if(myLog.isDebugEnabled())myLog.debug("PFSP Modificada " + oInfoPfsPrin);
				}
			}

			// Procesamiento de los datos de la PFS secundaria
			InfoPfs oInfoPfsSecu = null;
			{
				if(perCodSec != null){
					if(myLog.isDebugEnabled())myLog.debug("PFSS Existe procedemos al modificar " + perCodSec);
					oInfoPfsSecu = new InfoPfs(); // new
					oInfoPfsSecu.setInterfaceTV(isu); // inicializaciones
					oInfoPfsSecu.put("CAM_PFS_TIP_DOC", tipoDocSecu);
					oInfoPfsSecu.put("CAM_PFS_NUM_DOC", numDocSecu);
					oInfoPfsSecu.put("CAM_PFS_LET_DOC", letDocSecu);
					oInfoPfsSecu.put("CAM_PFS_COD", perCodSec); // Establecimiento
					oInfoPfsSecu = agrupacionConsultaRemotaYAnotacion(isu, oInfoPfsSecu);
					if(oInfoPfsSecu.getErrores() != null && !oInfoPfsSecu.getErrores().isEmpty()){
						throw new Exception("PFS_AGRU_DESAGRUPAR_PFSDEM");
					}
					datos.put("CAM_PER_COD_PFS_SEC", perCodSec);
					datos.setPfsSecundaria(oInfoPfsSecu);
					if(myLog.isDebugEnabled())myLog.debug("PFSS Modificada " + oInfoPfsSecu);
				}
			}

		}catch(Exception e){
			datos.addError("PFS_AGRU_DESAGRUPAR_PFSDEM");
			myLog.error(e);
		}

		if(myLog.isDebugEnabled())myLog.debug("FIN agrupacionDesagruparPFS: " + datos);
		return datos;
	}


	/**
	 * Agrupación solicitud remota
	 */
	public InfoAgrupacionPFS agrupacionSolicitudRemota(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos){
		InfoPfs infoPfsPrin = null, infoPfsSec = null;
		try{
			//consulta principal
			infoPfsPrin = new InfoPfs();
			infoPfsPrin.setInterfaceTV(isu);
			infoPfsPrin.put("CAM_PFS_TIP_DOC", datos.get("CAM_TIP_DOC_AGRU_PFP_AGRU"));
			infoPfsPrin.put("CAM_PFS_NUM_DOC", datos.get("CAM_NUM_DOC_AGRU_PFP_AGRU"));
			infoPfsPrin.put("CAM_PFS_LET_DOC", datos.get("CAM_LET_DOC_AGRU_PFP_AGRU"));
			infoPfsPrin = consultaPersonaFisicaCompleta(isu, infoPfsPrin);
			List errores = infoPfsPrin.getErrores();
			if(errores != null && !errores.isEmpty()){
				errores.remove("PFS_BLOQUEADA_AGRUPACION");
			}
			if(infoPfsPrin.getErrores() != null && ! infoPfsPrin.getErrores().isEmpty()){
				throw new Exception("ERROR GENERAL DATOS");
			}

			datos.put("CAM_PER_COD_PFS_PRI", infoPfsPrin.get("CAM_PFS_COD"));

			//consulta secundaria
			infoPfsSec = new InfoPfs();
			infoPfsSec.setInterfaceTV(isu);
			infoPfsSec.put("CAM_PFS_TIP_DOC", datos.get("CAM_TIP_DOC_AGRU_PFS_AGRU"));
			infoPfsSec.put("CAM_PFS_NUM_DOC", datos.get("CAM_NUM_DOC_AGRU_PFS_AGRU"));
			infoPfsSec.put("CAM_PFS_LET_DOC", datos.get("CAM_LET_DOC_AGRU_PFS_AGRU"));
			infoPfsSec = consultaPersonaFisicaCompleta(isu, infoPfsSec);
			errores = infoPfsSec.getErrores();
			if(errores != null && !errores.isEmpty()){
				errores.remove("PFS_BLOQUEADA_AGRUPACION");
			}
			if(infoPfsSec.getErrores() != null && !infoPfsSec.getErrores().isEmpty()){
				throw new Exception("ERROR GENERAL DATOS");
			}
			datos.put("CAM_PER_COD_PFS_SEC", infoPfsSec.get("CAM_PFS_COD"));
			datos.put("CAM_ETG_ID_SOL_AGRU", isu.getIdEntidadGestora());
			datos = agrupacionAltaLocal(isu, datos);
		}catch(Exception e){
			myLog.error(e);
			datos.addError("ERROR GENERAL DATOS");
		}

		return datos;
	}



}
