package net.zenremex.personaFisica;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.FechaException;
import net.zenremex.personaFisica.local.PersonaFisicaAltas;
import net.zenremex.personaFisica.local.PersonaFisicaBorrados;
import net.zenremex.personaFisica.local.PersonaFisicaConsultas;
import net.zenremex.personaFisica.local.PersonaFisicaConsultasMasivas;
import net.zenremex.personaFisica.local.PersonaFisicaModificacion;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.obj.InfoPfs;
import net.obj.UtilesInfo;
import net.util.StringUtils;
import org.apache.log4j.Logger;

@SuppressWarnings("rawtypes")
public class EJBFachadaPersonaFisicaEJB implements SessionBean {

	Logger myLog = Logger.getLogger(this.getClass());

	/*
	 * Consulta las personas físicas de colectivos protegidos con tutor, filtrando por
	 * los datos indicados, las entidades gestoras del ámbito y los colectivos del usuario.
	 */
	public List<Map<String, Object>> consultarTutorsPFColProtegitParam(InterfaceSesionUsuario isu, Map datos, List<String> entidadesSegunAmbito)
			throws DatosException {
		String etgs = "";
		List<Map<String, Object>> result = null;
		if (myLog.isDebugEnabled()) {
			myLog.debug("consultarTutorsPFColProtegitParam - inici");
		}
		UtilidadesDatos.getInstancia();

		try (Connection con = UtilidadesDatos.getInstancia().getConnectionJTA();) {

			if (entidadesSegunAmbito != null && !entidadesSegunAmbito.isEmpty()) {
				StringBuilder bld = new StringBuilder();
				for (int i = 0; i < entidadesSegunAmbito.size(); i++) {
					bld.append(entidadesSegunAmbito.get(i));
					bld.append(",");
				}
			
				etgs = bld.toString();
				etgs = etgs.substring(0, etgs.length() - 1);
			}
			
			if (StringUtils.isEmpty((String) datos.get("CAM_DEM_ID_ENT_GES_IA"))
					&& StringUtils.isNotEmpty((String) datos.get("CAM_DEM_TCP_CRI_COD_ENT_GES_IA"))) {
				// Si nos dan el código ENT_GES de demanda y no el id, lo pasamos a id
				String idEtgAdscDem = isu.getElemento("ENTIGESTIN", (String) datos.get("CAM_DEM_TCP_CRI_COD_ENT_GES_IA"), null);
				datos.put("CAM_DEM_ID_ENT_GES_IA", idEtgAdscDem);
			}

			String cols = this.getCadenaCollectius(isu);
			if (cols.isEmpty()) {
				return new ArrayList<>();
			}
			result = new PersonaFisicaConsultasMasivas().consultaLlistaPfDemColProTutor_param(datos, isu, etgs, cols);
		} catch (SQLException | FechaException e) {			
			myLog.error("Error  en consultarTutorsPFColProtegitParam", e);
			throw tratarException(datos, e);
		}
		return result;
	}
	
	
	public List consultarTutorsPFColProtegit(InterfaceSesionUsuario isu, Map datos) throws DatosException {
		try {
			String cols = getCadenaCollectius(isu);

			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
			List lResult = consulta.consultarTutorsPFColProtegit(datos, isu,cols);

			return lResult;
		} catch (DatosException de) {
			throw tratarDatosException(datos, de);
		} catch (Exception e) {
			throw tratarException(datos, e);
		}
	}	
	

	/**
	 * Obtiene la cadena con los códigos de los colectivos del usuario,
	 * cada uno entre comillas y separados por comas
	 * 
	 * @param isu
	 * @return String cadena de códigos de colectivos
	 * @throws DatosException
	 */
	public String getCadenaCollectius(InterfaceSesionUsuario isu) throws DatosException {
		try {
			String cols = "";
			List colNOPRoUsu = isu.getColectiusNoProtegides();
			List colPRoUsu = isu.getColectivosTotal();
			List lCol = new ArrayList();
			lCol.addAll(colNOPRoUsu);
			lCol.addAll(colPRoUsu);
			if (lCol.isEmpty())
				return cols;
			StringBuilder bld = new StringBuilder();
			for (int j = 0; j < lCol.size(); j++) {
				HashMap usuCol = (HashMap) lCol.get(j);
				bld.append("'");
				bld.append((String) usuCol.get("CAM_SEG_USR_COD_COL_PRO_CAR"));
				bld.append("',");
			}
			cols = bld.toString();
			cols = cols.substring(0, cols.length() - 1);
			return cols;
		} catch (Exception e) {
			throw tratarException(e, null);
		}
	}

	public void assignarTutorDemColProtegit(InterfaceSesionUsuario oSesionUsuario, List llistaDades) throws DatosException {
		PersonaFisicaAltas pfsAltas = new PersonaFisicaAltas(oSesionUsuario);
		Map auditoria;
		HashMap reg = new HashMap();
		try (Connection conn = UtilidadesDatos.getInstancia().getConnectionJTA();) {
			for (int i = 0; i < llistaDades.size(); i++) {
				reg = (HashMap) llistaDades.get(i);
				reg.put("CAM_ESTADO", "3");
			}			
			auditoria = UtilidadesDatos.getInstancia().rellenarAuditoria(oSesionUsuario);
			pfsAltas.insertarTutorDemCollectiuProtegit(llistaDades, auditoria,conn);					
		}catch (DatosException e) {
			myLog.error("Error al fer assignarTutorDemColProtegit: ",e);
			throw new DatosException("ERROR GENERAL DATOS");		
		} catch (SQLException se) {			
			myLog.error("Error  en assignarTutorDemColProtegit al cerrar la conexion.", se);			
		}	
	}
		

	public void modificarTutorDemColProtegit(InterfaceSesionUsuario oSesionUsuario, List llistaDades) throws DatosException {
		PersonaFisicaModificacion pfsMOd = new PersonaFisicaModificacion(oSesionUsuario);
		HashMap reg = new HashMap();
		try (Connection conn = UtilidadesDatos.getInstancia().getConnectionJTA();) {
			for (int i = 0; i < llistaDades.size(); i++) {
				reg = (HashMap) llistaDades.get(i);
				reg.put("CAM_ESTADO", "1");
			}
			UtilidadesDatos.getInstancia().rellenarAuditoria(oSesionUsuario);
			pfsMOd.modificarTutorDemCollectiuProtegit(llistaDades,conn);					
		}catch (DatosException e) {
			myLog.error("Error al fer modificarTutorDemColProtegit: ",e);
			throw new DatosException("ERROR GENERAL DATOS");		
		} catch (SQLException se) {			
			myLog.error("Error  en modificarTutorDemColProtegit al cerrar la conexion.", se);			
		}			 
	}

	
	public void dessasignarTutorDemColProtegit(InterfaceSesionUsuario oSesionUsuario, List llistaDades) throws DatosException {
		PersonaFisicaBorrados pfsB = new PersonaFisicaBorrados(oSesionUsuario);
		Map auditoria;
		HashMap reg = new HashMap();
		try (Connection conn = UtilidadesDatos.getInstancia().getConnectionJTA();) {
			for (int i = 0; i < llistaDades.size(); i++) {
				reg = (HashMap) llistaDades.get(i);
				reg.put("CAM_ESTADO", "2");
			}
			auditoria = UtilidadesDatos.getInstancia().rellenarAuditoria(oSesionUsuario);
			pfsB.elimTutorDemCollectiuProtegit(llistaDades, auditoria,conn);
		}catch (DatosException e) {
			myLog.error("Error al fer dessasignarTutorDemColProtegit: ",e);
			throw new DatosException("ERROR GENERAL DATOS");		
		} catch (SQLException se) {			
			myLog.error("Error  en dessasignarTutorDemColProtegit al cerrar la conexion.", se);			
		}	
	}

	
	
	/**
	 * Miro si la persona física no es confidencial, tiene demanda propia
	 * y alguno de sus colectivos se encuentra entre los colectivos del gestor.
	 */
	
	public boolean isPfsNOConfidencialAccesibleGestor(InfoPfs oPfs, InterfaceSesionUsuario isu) {

		if (myLog.isDebugEnabled()) {
			myLog.debug("isPfsNOConfidencialAccesibleGestor (InfoPfs oPfs, InterfaceSesionUsuario isu)");
		}
		boolean res = true;
		try {
			ArrayList colsUsuariPerNP = new ArrayList();

			oPfs.setInterfaceTV(isu);

			if (oPfs.getConfidencialidad()) {
				return false;
			}

			if (oPfs.get("CAM_PFS_DEM_PROP") == null || ((String) oPfs.get("CAM_PFS_DEM_PROP")).equalsIgnoreCase("N")) {
				if (myLog.isDebugEnabled()) {
					myLog.debug("isPfsNOConfidencialAccesibleGestor:: La pfs no tiene demanda propia");
				}
				return false;
			}

			if (myLog.isDebugEnabled()) {
				myLog.debug("isPfsNOConfidencialAccesibleGestor:: La pfs tiene demanda propia");
			}

			colsUsuariPerNP.addAll((ArrayList) isu.getColectivosTotal());
			colsUsuariPerNP.addAll((ArrayList) isu.getColectiusNoProtegides());

			if (myLog.isDebugEnabled()) {
				myLog.debug("isPfsNOConfidencialAccesibleGestor:: El usuario tiene los colectivos " + colsUsuariPerNP);
			}

			if (colsUsuariPerNP == null || colsUsuariPerNP.isEmpty()) {
				return false;
			}

			ArrayList alColePfs = (ArrayList) oPfs.getCondicionesEspeciales();

			if (myLog.isDebugEnabled()) {
				myLog.debug("isPfsNOConfidencialAccesibleGestor:: La pfs tiene los colectivos " + alColePfs);
			}

			res = false;
			HashMap hsColePfs = null;
			for (int i = 0; i < alColePfs.size() && !res; i++) {
				hsColePfs = (HashMap) alColePfs.get(i);
				if (myLog.isDebugEnabled()) {
					myLog.debug("isPfsNOConfidencialAccesibleGestor:: Evaluo el colectivo " + (String) hsColePfs.get("CAM_PFS_COD_COL_PRO"));
				}
				if (UtilesInfo.buscaRegistro(colsUsuariPerNP, "CAM_SEG_USR_COD_COL_PRO_CAR", (String) hsColePfs.get("CAM_PFS_COD_COL_PRO")) != null) {
					if (myLog.isDebugEnabled()) {
						myLog.debug("isPfsNOConfidencialAccesibleGestor:: El usuario está autorizado ");
					}
					res = true;
				}
			}

			if (myLog.isDebugEnabled()) {
				myLog.debug("isPfsNOConfidencialAccesibleGestor:: Salida" + res);
			}

			return res;
		}

		catch (Exception e) {
			if (myLog.isDebugEnabled()) {
				myLog.error("metodo isPfsNOConfidencialAccesibleGestor en UtilsServidor:   " + e);
			}
			return false;
		}
	}
	

	
	/**
	 * Método que se encarga de identificar si una persona es o no accesible
	 * desde la UBP origen 
	 * @param perCod
	 * @param isu
	 * @return
	 * @throws DatosException 
	 */
	public Boolean isPfsAccesible(String perCod,
			InterfaceSesionUsuario isu) throws DatosException {
		Boolean retorno = null;
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(isu);
		String ret = pfsCons.isPfsAccesible(perCod,isu);
		if(ret != null){
			retorno = new Boolean(ret);
		}
		return retorno;
	}
	
	
	/**
	 * Método que se encarga de identificar si una persona es o no accesible
	 * desde la UBP origen 
	 * @param perTipDoc
	 * @param perNumDoc
	 * @param perLetDoc
	 * @param isu
	 * @return
	 * @throws DatosException 
	 */
	public Boolean isPfsAccesible(String perTipDoc, String perNumDoc, String perLetDoc,
			InterfaceSesionUsuario isu) throws DatosException {
		Boolean retorno = null;
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(isu);
		String ret = pfsCons.isPfsAccesible(perTipDoc,perNumDoc,perLetDoc,isu);
		if(ret != null){
			retorno = new Boolean(ret);
		}
		return retorno;
	}
	
	
	/**
	 * Método que retorna el historial de tutores
	 * de colectivos protegidos de una PF
	 * @param perTipDoc
	 * @param perNumDoc
	 * @param perLetDoc
	 * @param dataInici
	 * @param dataFi
	 * @param iiu
	 * @return
	 * @throws DatosException 
	 */
	public List consultaHistorialsTutorColProt(String perTipDoc, String perNumDoc, String perLetDoc, String dataInici, String dataFi, InterfaceSesionUsuario iiu) throws DatosException {
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(iiu);
		List historials = new ArrayList();	
		String per_cod = recuperaPerCod(perTipDoc, perNumDoc, perLetDoc, iiu);
		if(per_cod != null) {
			historials = pfsCons.consultaHistorialsTutorColProt(iiu, per_cod, dataInici, dataFi);
		}
		return historials;
	}
	
	

	/**
	 * Método que se encarga de decidir si la persona física
	 * cuyo código paso por parámetro se encuentra dentro
	 * de las autorizaciones del usuario que ha iniciado sesión 
	 * @param perCod
	 * @param isu
	 * @return
	 * @throws DatosException 
	 */
	public Boolean isPfsMevaTutoritzada(String perCod,InterfaceSesionUsuario  isu) throws DatosException {
		Boolean retorno = null;
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(isu);
		String ret = pfsCons.isPfsMevaTutoritzada(perCod,null,isu);
		if(ret != null){
			retorno = new Boolean(ret);
		}
		return retorno;
	}
	
	public Boolean isPfsMevaTutoritzada(String perCod,String indProt,InterfaceSesionUsuario  isu) throws DatosException {
		Boolean retorno = null;
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(isu);
		String ret = pfsCons.isPfsMevaTutoritzada(perCod,indProt,isu);
		if(ret != null){
			retorno = new Boolean(ret);
		}
		return retorno;
	}

}
