package net.zenremex.personaFisica;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.clases.DatosException;
import net.zenremex.comunicaciones.InterfaceServicioComunicaciones;
import net.zenremex.comunicaciones.SicasWatchDog;
import net.zenremex.personaFisica.local.PersonaFisicaAltas;
import net.zenremex.personaFisica.local.PersonaFisicaConsultas;
import net.zenremex.personaFisica.local.PersonaFisicaConsultasMasivas;
import net.zenremex.personaFisica.local.PersonaFisicaModificacion;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.obj.UtilesInfo;
import net.servidor.util.UtilsServidor;
import net.util.DeepClone;
import net.util.comunes.UtilesReglas;
import org.apache.log4j.Logger;

public class EJBFachadaPersonaFisicaEJB implements SessionBean {

	Logger myLog = Logger.getLogger(this.getClass());

    public ArrayList consultaPersonasFisicasConEmailSinValidar(InterfaceSesionUsuario isu, ArrayList perCods)
            throws DatosException {
		try {
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            return consulta.consultaPersonasFisicasConEmailSinValidar(perCods);
		} catch (DatosException de) {
			throw tratarDatosException(null, de);
		} catch (Exception e) {
			throw tratarException(null, e);
		}
	}

    public int consultaNumeroRegistresConEmailSinValidar(InterfaceSesionUsuario isu) throws DatosException {
		try {
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            return consulta.consultaNumeroRegistresConEmailSinValidar();
		} catch (DatosException de) {
			throw tratarDatosException(null, de);
		} catch (Exception e) {
			throw tratarException(null, e);
		}
	}

    public String consultaETGIdUltimaValidacionMail(String szPerCod) throws DatosException {
		try {
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(null);
            return consulta.consultaETGIdUltimaValidacionMail(szPerCod);
		} catch (DatosException de) {
			throw tratarDatosException(null, de);
		} catch (Exception e) {
			throw tratarException(null, e);
		}
	}
    
    public String consultaETGIdUltimaValidacionMail(String szPerCod, InterfaceSesionUsuario isu) throws DatosException {
		try {
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            return consulta.consultaETGIdUltimaValidacionMail(szPerCod);
		} catch (DatosException de) {
			throw tratarDatosException(null, de);
		} catch (Exception e) {
			throw tratarException(null, e);
		}
	}

	/**
	 * Método que devuelve un hashmap con el número de documento.
	 *
	 * @param isu InterfaceSesionUsuario.
	 * @param perCod Clave del registro.
	 * @return Map.
	 * @throws DatosException Cualquier error en los datos.
	 */
	public Map consultaNIFporID(InterfaceSesionUsuario isu, String perCod) throws DatosException {
		Map hsRes = new HashMap();

		try {
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
			hsRes = consulta.existeClaveYDatosAgru(perCod);
			if (hsRes == null)
				throw new DatosException("NO_EXISTE_PFS");
		} catch (DatosException e) {
			DatosException de = new DatosException(e.getMensaje());
			de.setStackTrace(e.getStackTrace());
			throw de;
		}

		return hsRes;
	}

	/**
	 * Éste metodo comprueba la visibilidad de una pfs en remoto.
	 * Si la pfs existe en local se recuperan sus colectivos protegidos
	 * para fundirlos con los remotos.
	 *
	 * @param datos La información remota de la pfs
	 * @param isu InterfaceSesionUsuario
	 * @return True si la pfs es visible y false si no lo es
	 * @throws DatosException Cualquier error en los datos.
	 */
	private boolean isPfsRemotaAccesible(InfoPfs datos, InterfaceSesionUsuario isu)
		throws DatosException
	{
		if (myLog.isDebugEnabled())
			myLog.debug(":esVisiblePfsRemota(InfoPfs datos, InterfaceSesionUsuario isu) ");

		boolean res = false;
		try {
			 //Si no esta activada la confidencialidad automaticamente sera accesible
		    String actConf = System.getProperty("sicas.activa.confidencialidad");
		    if (actConf == null || !actConf.equalsIgnoreCase("S"))
		    	return true;

			datos.setInterfaceTV(isu);
			if (datos.getConfidencialidadRemoto()) //Si es confidencial
			{
			    myLog.debug(":esVisiblePfsRemota: La pfs de remoto es confidencial ");
				if (isAccesoProtegidasSinRestriccion(isu.getModulo(), isu.getProceso(), isu.getClave(), isu)) //Si es superlopd
					return true;
				else if (isAccesoProtegidasRestriccionTotal(isu.getModulo(), isu.getProceso(), isu.getClave(), isu)) //Si tiene restricción total
					return false;
				else //Si no es superlopd
				{
					res = false;
					// clonamos informe remoto y isu
					InterfaceSesionUsuario isuTemp = (InterfaceSesionUsuario) DeepClone.clone(isu);
					InfoPfs oInfoPfsRemota = (InfoPfs) DeepClone.clone(datos);

					// guardar variables de modulo y proceso de isu
					// consulta en naciona/autonoma PFS con ISU y NIF
					// comprobar locales y remotos.
					// recuperar variables isu
					String modu = isuTemp.getModulo();
					String proc = isuTemp.getProceso();
					String clave = isuTemp.getClave();
					isuTemp.putModulo("PFS");
					isuTemp.putProceso("ALTA");
					isuTemp.putClave("CONSULTA");

					InfoPfs infoLocal = consultaPersonaFisicaCompleta(
						isuTemp,
						(String) datos.get("CAM_PFS_TIP_DOC"),
						(String) datos.get("CAM_PFS_NUM_DOC"),
						(String) datos.get("CAM_PFS_LET_DOC"));

					// recuperar variables isu
					isuTemp.putModulo(modu);
					isuTemp.putProceso(proc);
					isuTemp.putClave(clave);

					if (infoLocal.getExiste()) {
						if (myLog.isDebugEnabled())
							myLog.debug(
								":consultaPersonaFisicaCompletaSepeE: Los colectivos locales son: "
									+ infoLocal.getCondicionesEspeciales());
						// Relacionamos información local y de remoto utilizando el CAM_PFS_IND_CONF y unimos colectivos.
						String sIndConf = (String) datos.get("CAM_PFS_IND_CONF");
						ArrayList alColeProt = (ArrayList) oInfoPfsRemota.getCondicionesEspeciales();
						// agregar colectivos en oInfoPfs y modificar la columna indCof y tratarlos en macro
						oInfoPfsRemota.setCondicionesEspeciales(
							UtilsServidor.tratamientoCollectiusProtegits(
								isu,
								sIndConf,
								alColeProt,
								infoLocal));
						if (myLog.isDebugEnabled())
							myLog.debug(
								":consultaPersonaFisicaCompletaSepeE: Los colectivos totales son: "
									+ oInfoPfsRemota.getCondicionesEspeciales());
						oInfoPfsRemota.put("CAM_PFS_DEM_PROP", infoLocal.get("CAM_PFS_DEM_PROP"));
					} else
						oInfoPfsRemota.put("CAM_PFS_DEM_PROP", "N");
					
					//Llamamos al método que compruebe si la pfs es visible:
					if (isPfsConfidencialAccesibleGestor(oInfoPfsRemota, isu)) {
						if (myLog.isDebugEnabled())
							myLog.debug(":consultaPersonaFisicaCompletaSepeE: La pfs de remoto no tiene visibilidad ");
						res = true;
					} //final del if si tiene visibilidad en remoto
					
				}
			} //final del if es confidencial en remoto
		} catch (DatosException e) {
			throw new DatosException(e.getMensaje());
		} catch (Exception e) {
			throw new DatosException(e.getMessage());
		}

		if (myLog.isDebugEnabled())
			myLog.debug(":esVisiblePfsRemota::salida " + res);
		return res;
	} //final del método isPfsRemotaAccesible

	/**
	 * Éste metodo comprueba la visibilidad de una pfs para el usuario logueado (GESTOR)
	 * En en los gestores hay que comprobar que el usuario tenga un colectivo de la pfs para
	 * que pueda recuperar la información de la persona física.
	 * Si la pfs no tiene colectivos se evalúa el colectivo 99.
	 *
	 * @param oPfs InfoPfs
	 * @param isu InterfaceSesionUsuario
	 * @return True si la pfs es accesible y false si no lo es.
	 */
	private boolean isPfsConfidencialAccesibleGestor(
		InfoPfs oPfs,
		InterfaceSesionUsuario isu)
	{
		if (myLog.isDebugEnabled())
			myLog.debug("esVisiblePFSRemota (InfoPfs oPfs, InterfaceSesionUsuario isu)");
		boolean res = true;
		try {
			 //Si no esta activada la confidencialidad automaticamente sera accesible
		    String actConf = System.getProperty("sicas.activa.confidencialidad");
		    if (actConf == null || !actConf.equalsIgnoreCase("S"))
		    	return true;
			
			ArrayList coleGeneral = new ArrayList();
			oPfs.setInterfaceTV(isu);
			if (oPfs.getConfidencialidad()) //Si es confidencial
			{
				if (isAccesoProtegidasSinRestriccion(isu.getModulo(), isu.getProceso(), isu.getClave(), isu)) //Si es superlopd
					return true;
				else if (isAccesoProtegidasRestriccionTotal(isu.getModulo(), isu.getProceso(), isu.getClave(), isu)) //Si tiene restricción total
					return false;
				else //Si no es superlopd
				{
					if (myLog.isDebugEnabled())
						myLog.debug("esVisiblePFSRemota:: La pfs es confidencial");

					if (oPfs.get("CAM_PFS_DEM_PROP") != null
						&&
						!((String) oPfs.get("CAM_PFS_DEM_PROP")).equalsIgnoreCase("N")) 
					{
						if (myLog.isDebugEnabled())
							myLog.debug("esVisiblePFSRemota:: La pfs tiene demanda propia");
						coleGeneral = (ArrayList) isu.getColectivosTotal();
					} //final del if if (oPfs.get("CAM_PFS_DEM_PROP") != null)
					else 
					{
						if (myLog.isDebugEnabled())
							myLog.debug("esVisiblePFSRemota:: La pfs no tiene demanda propia");
						coleGeneral = (ArrayList) isu.getColectivosGeneral();
					} //final del else if (oPfs.get("CAM_PFS_DEM_PROP") != null)

					if (myLog.isDebugEnabled())
						myLog.debug("esVisiblePFSRemota:: El usuario tiene los colectivos " + coleGeneral);
					
					ArrayList alColePfs = (ArrayList) oPfs.getCondicionesEspeciales();
					if (myLog.isDebugEnabled())
						myLog.debug("esVisiblePFSRemota:: La pfs tiene los colectivos " + alColePfs);

					List alColePfsClone = (List) DeepClone.clone(alColePfs);
					
					// Sin colectivos se evalúa el colectivo 99
					if ((alColePfsClone == null) || (alColePfsClone.isEmpty())) {
						alColePfsClone = new ArrayList();
						HashMap map = new HashMap();
						map.put("CAM_PFS_COD_COL_PRO", "99");
						alColePfsClone.add(map);
					}
					
					res = false;
					for (int i = 0; i < alColePfsClone.size() && !res; i++)					
					{
						HashMap hsColePfs = (HashMap) alColePfsClone.get(i);
						if (myLog.isDebugEnabled())
							myLog.debug("esVisiblePFSRemota:: Evaluo el colectivo " + (String) hsColePfs.get("CAM_PFS_COD_COL_PRO"));
						
						//Miro si existe un colectivo con ese código:
						if (UtilesInfo.buscaRegistro(coleGeneral, "CAM_SEG_USR_COD_COL_PRO_CAR", (String) hsColePfs.get("CAM_PFS_COD_COL_PRO")) != null)
						{
							if (myLog.isDebugEnabled())
								myLog.debug("esVisiblePFSRemota:: El usuario está autorizado ");
							res = true;
						} //final del if el colectivo existe
					} //final del bucle por los colectivos de la pfs
				} //final del else si no es superlopd
			} //final del if es confidencial
		} catch (Exception e) {
			if (myLog.isDebugEnabled())
				myLog.error("metodo esVisiblePFSRemota en UtilsServidor:   " + e);
			return false;
		}
		if (myLog.isDebugEnabled())
			myLog.debug("esVisiblePFSRemota:: Salida" + res);
		return res;

	} //final del método isPfsConfidencialAccesibleGestor

	
	/**
	 * Método que llama al core para la recuperación de históricos de pfs.
	 *
	 * @param perTipDoc Tipo documento B, S, J etc... Dependiendo de la entidad.
	 * @param perNumDoc Número de documento que define a la persona.
	 * @param perLetDoc Letra de documento que defone a la persona.(S, V etc...)
	 * @param historial Tipo de histórico a consultar.
	 * @param dataInici Data d'inici dels missatges que s'han de recuperar.
	 * @param dataFi Data de fi dels missatges que s'han de recuperar.
	 * @param indColCE Colectivo especial.
	 * @param iiu InterfaceSesionUsuario
	 * @return InfoComunicaciones con la información de salida.
	 */
	public InfoComunicaciones consultarHistorialProtegitRemot(
		String perTipDoc,
		String perNumDoc,
		String perLetDoc,
		String historial,
		String dataInici,
		String dataFi,
		String indColCE,
		InterfaceSesionUsuario iiu,
		String modulo,
		String proceso)
		throws DatosException
	{
		InfoComunicaciones ret = new InfoComunicaciones();
		InfoComunicaciones dades = new InfoComunicaciones();
		String servei = "";

		if (historial.equalsIgnoreCase("CAM_PFS_SEL_HIST_COND_ESPE"))
			servei = "NCECONSK";
		else if (historial.equalsIgnoreCase("CAM_PFS_SEL_HIST_CONFIDEN"))
			servei = "NCDCONSK";
		else {
			ret.addError("ERROR GENERAL REMOTO");
			return ret;
		}

		if (UtilesReglas.conexionTuxedo()) {
			if (!SicasWatchDog.servicioDisponible(servei))
				throw new DatosException("NO HAY CONEXION CON TUXEDO");
			InterfaceServicioComunicaciones com = new InterfaceServicioComunicaciones();
			dades.put("CAM_PFS_TIP_DOC", perTipDoc);
			dades.put("CAM_PFS_NUM_DOC", perNumDoc);
			dades.put("CAM_PFS_LET_DOC", perLetDoc);
			dades.put("CAM_HIST_NEXT_BUFFER","1");
			if (historial.equalsIgnoreCase("CAM_PFS_SEL_HIST_COND_ESPE")) {
				if (dataInici != null)
					dades.put("CAM_HIS_COL_PRO_FEC_INI_CONS", dataInici);
				if (dataFi != null)
					dades.put("CAM_HIS_COL_PRO_FEC_FIN_CONS", dataFi);
				dades.put("CAM_HIS_COL_PRO_COL_PRO_CONS", indColCE);
				ret = com.consultaHistorialCondicionesEspecialesPFS(iiu, dades);
			} else if (historial.equalsIgnoreCase("CAM_PFS_SEL_HIST_CONFIDEN")) {
				if (dataInici != null)
					dades.put("CAM_HIS_CONF_FEC_INI_CONS", dataInici);
				if (dataFi != null)
					dades.put("CAM_HIS_CONF_FEC_FIN_CONS", dataFi);
				ret = com.consultaHistorialConfidencialidadPFS(iiu, dades);
			}
		} //final del if hay que conectar con remoto
		else {
			ret.putAll(dades);
			ret.addError("TUXEDO DESACTIVADO");
		}

		return ret;
	} //final del método consultarHistorialProtegitRemot

	/**
	 * Método que consulta en local los históricos de pfs.
	 *
	 * @param perTipDoc Tipo documento B, S, J etc... Dependiendo de la entidad.
	 * @param perNumDoc Número de documento que define a la persona.
	 * @param perLetDoc Letra de documento que defone a la persona.(S, V etc...)
	 * @param tipusHistorial Tipo de histórico a consultar.
	 * @param dataInici Data d'inici dels missatges que s'han de recuperar.
	 * @param dataFi Data de fi dels missatges que s'han de recuperar.
	 * @param indColCE Colectivo especial.
	 * @param iiu InterfaceSesionUsuario
	 * @return InfoComunicaciones con la información de salida.
	 */
	public InfoComunicaciones consultarHistorialProtegitLocal(
		String perTipDoc,
		String perNumDoc,
		String perLetDoc,
		String tipusHistorial,
		String dataInici,
		String dataFi,
		String indColCE,
		InterfaceSesionUsuario iiu)
		throws DatosException
	{
		InfoComunicaciones ret = new InfoComunicaciones();
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(iiu);
		List historials = new ArrayList();
		String per_cod = recuperaPerCod(perTipDoc, perNumDoc, perLetDoc, iiu);

		if (per_cod != null) {
			if (tipusHistorial.equalsIgnoreCase("CAM_PFS_SEL_HIST_COND_ESPE"))
				historials =
					pfsCons.consultaHistorialsProtegitsCondEspe(iiu, per_cod, dataInici, dataFi, indColCE);
			else if (tipusHistorial.equalsIgnoreCase("CAM_PFS_SEL_HIST_CONFIDEN"))
				historials = pfsCons.consultaHistorialsProtegitsConfidencialitat(iiu, per_cod, dataInici, dataFi);
			ret =
				construeixMapaRetornHistorialProtegit(
					perTipDoc,
					perNumDoc,
					perLetDoc,
					historials,
					tipusHistorial,
					dataInici,
					dataFi,
					indColCE);
		} //final del if existe per_cod
		else
			ret.addError("NO_EXISTE_PFS");

		return ret;
	} //final del método consultarHistorialProtegitLocal
	
	/**
	 * Método que construye un mapa para devolver los históricos en caso necesario.
	 *
	 * @param tipDoc Tipo documento B, S, J etc... Dependiendo de la entidad.
	 * @param numDoc Número de documento que define a la persona.
	 * @param letDoc Letra de documento que defone a la persona.(S, V etc...)
	 * @param historials Históricos recuperados.
	 * @param tipusHistorial Tipo de histórico consultado.
	 * @param dataInici Data d'inici dels missatges que s'han de recuperar.
	 * @param dataFi Data de fi dels missatges que s'han de recuperar.
	 * @param indColCE Colectivo especial.
	 * @return Map de salida.
	 */
	private InfoComunicaciones construeixMapaRetornHistorialProtegit(
		String tipDoc,
		String numDoc,
		String letDoc,
		List historials,
		String tipusHistorial,
		String dataInici,
		String dataFi,
		String indColCE)
	{
		InfoComunicaciones solucio = new InfoComunicaciones();
		HashMap pfs = new HashMap();
		pfs.put("CAM_PFS_TIP_DOC", tipDoc);
		pfs.put("CAM_PFS_NUM_DOC", numDoc);
		pfs.put("CAM_PFS_LET_DOC", letDoc);
		solucio.put("AGR_DATOS_CONSULTA", pfs);

		if (tipusHistorial.equalsIgnoreCase("CAM_PFS_SEL_HIST_COND_ESPE")) {
			solucio.put("AGR_HIS_COL_PRO_PFS_CONSULTADOS", historials);
			if ((historials == null) || historials.isEmpty()) {
				if ((indColCE != null) && (!indColCE.equals("")))
					solucio.addError("ERPFS0132");
				else if ((dataInici != null) && (!dataInici.equals("")))
					solucio.addError("ERPFS0131");
				else
					solucio.addError("ERPFS0130");
			}
		} //final del if condiciones especiales
		else {
			solucio.put("AGR_HIS_CONF_PFS_CONSULTADOS", historials);
			if ((historials == null) || historials.isEmpty()) {
				if ((dataInici != null) && (!dataInici.equals("")))
					solucio.addError("ERPFS0127");
				else
					solucio.addError("ERPFS0126");
			}
		} //final del else condiciones especiales
		return solucio;
	} //final del método construeixMapaRetornHistorialProtegit

	/*
	 * Método que llama a PersonaFisicaAltas para que inserte
	 * las auditorías de consulta de pfs confidenciales.
	 * @param alPfs List con los datos de las pfs.
	 * @param iiu InterfaceSesionUsuario
	 */
	public void auditarConsultasInformesPfsConf(List alPfs, InterfaceSesionUsuario iiu)
		throws DatosException
	{
		PersonaFisicaAltas alta = new PersonaFisicaAltas(iiu);
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		Connection con = null;

		try {
			con = util.getConnectionTX(iiu);
			alta.insertarAuditoriaPersConf(alPfs, con, iiu);
		} catch (DatosException de) {
			throw new DatosException(de.getMensaje());
		} catch (Exception e) {
			throw new DatosException(e.getMessage());
		} finally {
			try {
				util.closeConnection(con, iiu);
			} catch (Exception e) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled())
					l.debug(
						EJBFachadaPersonaFisicaEJB.class.getName()
							+ "| "
							+ e.getMessage());
			}
		}
	} //final del método auditarConsultasInformesPfsConf

	/** Consulta las pfs según los criterios de colectivos recibidos.
	 * @param hmCriteris
	 * @param isu
	 * @return alresultado
	 * @throws DatosException Cualquier error en los datos.
	 */
	public List<InfoPfs> consultaPfsPorColectivos (HashMap<String,Object> hmCriteris, InterfaceSesionUsuario isu) throws DatosException{
		List<InfoPfs> alresultado = null;
		PersonaFisicaConsultasMasivas consultaMasiva = null;
		try {
			consultaMasiva = new PersonaFisicaConsultasMasivas();
			alresultado = consultaMasiva.consultaPorColectivos(hmCriteris, isu);
			
		} catch (DatosException de) {
			throw tratarDatosException(null, de);
		} catch (Exception e) {
			throw tratarException(null, e);
		}
		return alresultado;
	} // Fin consultaPfsPorColectivos
	
	/** Modifica las condiciones protegidas de las pfs según el parámetro recibido.
	 * @param sParametro
	 * @param iiu
	 * @return hsDatos
	 * @throws DatosException Cualquier error en los datos.
	 */
	public Map modificarCondProtPfsPorParametro(String sParametro,
			InterfaceSesionUsuario iiu) throws DatosException {
		PersonaFisicaModificacion modi = new PersonaFisicaModificacion(iiu);
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		Connection con = null;
		Map hsDatos = new HashMap();

		try {
			con = util.getConnectionTX(iiu);
			hsDatos = modi.modificarCondProtPfsPorParametro(sParametro, con);
				
		} catch (DatosException de) {
			throw new DatosException(de.getMensaje());
		} catch (Exception e) {
			throw new DatosException(e.getMessage());
		} finally {
			try {
				util.closeConnection(con, iiu);
			} catch (Exception e) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled())
					l.debug(EJBFachadaPersonaFisicaEJB.class.getName() + "| "
							+ e.getMessage());
			}
		}

		return hsDatos;

	}

	/**
	 * Método que consulta la información de confidencialidad de las
	 * personas físicas recibidas.
	 *
	 * @param isu InterfaceSesionUsuario.
	 * @param datos id confidencialidad y condiciones especiales de la persona con idconfidencialidad.
	 * @return List con información agregada.
	 * @throws DatosException.
	 */
	public List consultaListaCodConfPfs(InterfaceSesionUsuario isu, ArrayList datos)
		throws DatosException
	{
		try {
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
			return consulta.consultaConfidenciales(datos);
		} catch (DatosException de) {
			throw tratarDatosException(null, de);
		} catch (Exception e) {
			throw tratarException(null, e);
		}
	}

	
	/**
	 * Este método genérico realiza la consulta de una PFS en varios orígenes de datos. 
	 * 	
	 * Puede utilizarse en lugar de los métodos:
	 * - consultaPersonaFisicaCompleta(): solicitará información a las fuente de datos locales
	 * - consultaPersonaFisicaCompletaSepeE(): solicitará información a las fuente de datos remota
	 * 
	 * @param sesionUsuario
	 * @param infoPfs datos de la PFS a consultar
	 * 
	 * @return infoPfs información de la PFS
	 * 
	 * @throws DatosException
	 */
	public InfoPfs ConsultaGenericaPfs(InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs) throws DatosException {
		InfoPfs info = new InfoPfs();
		info.setInterfaceTV(sesionUsuario);
		InfoPfs infoRemoto = null;
		boolean tuxedo = false;

		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		
		if (infoPfs == null)
			return util.getInfoPfsInexistente(sesionUsuario, null);

		//
		// Obtener parámetros para la consulta
		//
		String tipoDocumento = (String)infoPfs.get("CAM_PFS_TIP_DOC");
		String numeroDocumento = (String)infoPfs.get("CAM_PFS_NUM_DOC");
		String letraDocumento = (String)infoPfs.get("CAM_PFS_LET_DOC");
		
		try {
			info = consultaPersonaFisicaCompleta(sesionUsuario, infoPfs);
			if (info.isErrores()) 
				return info;

			if (info.getExiste() && info.getActivada()) { //Si existe y está activada devolvemos la información local
				info.put("PROCEDENCIA", "PROCEDENCIA_CCAA");			
				return info;
			}
			
			if (!info.getExiste()) {
				// Comprobar si la pfs es accesible para el usuario
				Boolean access = isPfsAccesible(tipoDocumento, numeroDocumento, letraDocumento, sesionUsuario);
				if ((access != null) && (!access.booleanValue())) {
					info = new InfoPfs();
					info.putAll(infoPfs);
					info.getErrores().clear();
					info.addError("PFS_VVG_NO_VISIBLE");
					return info;
				}
			}

			tuxedo = UtilesReglas.conexionTuxedo();
			if (!tuxedo) //Si no ha tuxedo devolvemos la información en local
				return info;

			//Si no existe o no está activada en local la consultamos en remoto
			infoRemoto = consultaPersonaFisicaCompletaSepeE(sesionUsuario, tipoDocumento, numeroDocumento, letraDocumento);

			if (infoRemoto.isErrores()) {
				info.setErrores(infoRemoto.getErrores());
				return info;
			}

			//Si no existe en remoto devolvemos la información local y sale
			if (!infoRemoto.getExiste()) {
				if (!info.getErrores().contains("NO_EXISTE_PFS"))
					info.addError("NO_EXISTE_PFS");
				return info;
			}

			//Si existe en remoto y no está información local nos quedamos la información remota
			if (!info.getExiste()) {
				if (infoRemoto.getExisteConIdNuevo()) {
					info = ConsultaGenericaPfs(sesionUsuario, infoRemoto);
					if (!info.isErrores()) {
						if (!info.getExiste()) {
							info = new InfoPfs();
							info.setInterfaceTV(sesionUsuario);
							info.putAll(infoRemoto);
							info.put("CAM_PFS_DEM_PROP", "N");
						}
						info.addError("PFS_CAMBIO_ID");
					}
				} else {
					info = new InfoPfs();
					info.setInterfaceTV(sesionUsuario);
					info.putAll(infoRemoto);
					info.put("CAM_PFS_DEM_PROP", "N");
					info.put("PROCEDENCIA", "PROCEDENCIA_SEPE");			
				}					
			}

			//Si la información obtenida no está activada nos quedamos la información remota
			if (!info.getActivada()) {
			    info.putAll(infoRemoto);
			    info.put("CAM_PFS_DEM_PROP", "N");
				info.put("PROCEDENCIA", "PROCEDENCIA_CCAA");			
			}
			
		} catch (Exception e) {
			myLog.error(e);
			throw new DatosException("ERROR GENERAL DATOS");
		}

		return info;
	}
	
}
