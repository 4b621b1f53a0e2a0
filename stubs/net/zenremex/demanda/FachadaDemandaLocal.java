// Stand-in: fachada del modulo de Demanda. Lee y guarda las demandas en SI_DEMA_G1 (la persona por documento en
// SI_PERS); guarda en memoria lo que la tabla no tiene: colectivos de la demanda e indicadores de nivel.
package net.zenremex.demanda;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

import local.seguridad.InterfaceSesionUsuario;
import local.util.FactoriaConexiones;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoComunicaciones;
import net.obj.InfoConsentimentEURES;
import net.obj.InfoDem;
import net.obj.InfoItinServer;
import net.obj.InfoList;
import net.obj.InfoPfs;
import net.util.datos.DefaultFactoriaMap;
import net.util.datos.FactoriaMap;
import net.util.datos.UtilesConsultas;
import net.zenremex.clases.DatosException;
import net.zenremex.demanda.local.FactoriaMapInfoDem;

import org.apache.log4j.Logger;

/**
 * Runs as a plain in-process singleton over SI_DEMA_G1 and SI_PERS through JTA connections, with
 * collectives and level indicators held only in memory, rather than as a container-managed EJB, so
 * none of its methods throws RemoteException and the EJBObject methods below return null or do
 * nothing.
 */
public class FachadaDemandaLocal implements EJBFachadaDemanda {

	static Logger myLog = Logger.getLogger(FachadaDemandaLocal.class);

	private static final FachadaDemandaLocal instancia = new FachadaDemandaLocal();

	private static final String SELECT = "SELECT D.PER_COD, D.SIT_ADM_COD, D.CCAA_DEM_EST, D.DEM_FEC_INS, D.CCAA_DEM_ETG_INS,"
			+ " D.CCAA_DEM_UAG_INS, D.CCAA_DEM_CON_EURES, P.PER_TIP_DOC, P.PER_NUM_DOC, P.PER_LET_DOC"
			+ " FROM SI_DEMA_G1 D JOIN SI_PERS P ON P.PER_COD = D.PER_COD"
			+ " WHERE P.PER_TIP_DOC = ? AND P.PER_NUM_DOC = ? AND P.PER_LET_DOC = ?"
			+ " ORDER BY CASE WHEN D.CCAA_DEM_EST IN ('C','I','G') THEN 0 ELSE 1 END, D.DEM_FEC_INS DESC";

	private static final Map correspondencia = new HashMap();
	static {
		String[] pares = { "PER_COD", "CAM_PFS_COD", "SIT_ADM_COD", "CAM_DEM_COD_SIT_ACT", "CCAA_DEM_EST", "CAM_DEM_EST_DEM",
				"DEM_FEC_INS", "CAM_DEM_FEC_INS", "CCAA_DEM_ETG_INS", "CAM_DEM_ID_ENT_GES_IA", "CCAA_DEM_UAG_INS",
				"CAM_DEM_UAG_INS", "CCAA_DEM_CON_EURES", "CAM_DEM_CON_EURES", "PER_TIP_DOC", "CAM_PFS_TIP_DOC",
				"PER_NUM_DOC", "CAM_PFS_NUM_DOC", "PER_LET_DOC", "CAM_PFS_LET_DOC" };
		for (int i = 0; i < pares.length; i += 2) {
			correspondencia.put(pares[i], pares[i + 1]);
		}
	}

	/** PER_COD -> (codigo de colectivo -> fecha de inicio). */
	private final Map<String, Map> colectivos = new HashMap<String, Map>();
	/** PER_COD -> indicadores de nivel de la demanda {IND_NIV_00, IND_NIV_01}. */
	private final Map<String, Map> indicadores = new HashMap<String, Map>();

	static FachadaDemandaLocal getInstancia() {
		return instancia;
	}

	public Boolean estaInscritaCA(String tipDoc, String numDoc, String letDoc, InterfaceSesionUsuario isu,
			String modulo, String proceso) throws DatosException {
		return Boolean.valueOf(inscrita(demanda(tipDoc, numDoc, letDoc, isu)));
	}

	public InfoDem consultarProSiPers(String tipDoc, String numDoc, String letDoc, InterfaceSesionUsuario isu,
			String modulo, String proceso) throws DatosException {
		return demanda(tipDoc, numDoc, letDoc, isu);
	}

	public InfoDem consultarLocal(String tipDoc, String numDoc, String letDoc, InterfaceSesionUsuario isu,
			String modulo, String proceso) throws DatosException {
		InfoDem dem = demanda(tipDoc, numDoc, letDoc, isu);
		return dem == null ? new InfoDem() : dem;
	}

	public synchronized void insertarOActualizarColectivo(InfoDem infoDem, InterfaceSesionUsuario isu,
			String codColectivo, String fechaInicio) throws DatosException {
		Map cols = colectivos.get(perCod(infoDem));
		if (cols == null) {
			colectivos.put(perCod(infoDem), cols = new HashMap());
		}
		cols.put(codColectivo, fechaInicio);
	}

	public synchronized void historizarColectivo(InfoDem infoDem, InterfaceSesionUsuario isu, String codColectivo)
			throws DatosException {
		Map cols = colectivos.get(perCod(infoDem));
		if (cols != null) {
			cols.remove(codColectivo);
		}
	}

	public synchronized boolean tieneColectivoEspecial(String tipDoc, String numDoc, String letDoc,
			InterfaceSesionUsuario isu, String codColectivo) throws DatosException {
		Map persona = persona(tipDoc, numDoc, letDoc, isu);
		Map cols = persona == null ? null : colectivos.get(persona.get("PER_COD"));
		return cols != null && cols.containsKey(codColectivo);
	}

	/** No guarda itinerarios: la lista esta vacia. */
	public InfoList consultarItineraris(InterfaceSesionUsuario isu, boolean historicos, InfoItinServer info) {
		return new InfoList();
	}

	/** La demanda tal como la conoce SISPE: la de la tabla, sea cual sea su estado. */
	public InfoDem consultarDemandaCompletaRemoto(String tipDoc, String numDoc, String letDoc,
			InterfaceSesionUsuario isu, String modulo, String proceso) throws DatosException {
		return consultarLocal(tipDoc, numDoc, letDoc, isu, modulo, proceso);
	}

	public boolean existeLocal(String tipDoc, String numDoc, String letDoc, InterfaceSesionUsuario isu, String modulo,
			String proceso) throws DatosException {
		return demanda(tipDoc, numDoc, letDoc, isu) != null;
	}

	public synchronized Map consultarIndicadoresSispe(InfoComunicaciones datos, InterfaceSesionUsuario isu)
			throws DatosException {
		Map persona = persona((String) datos.get("CAM_PFS_TIP_DOC"), (String) datos.get("CAM_PFS_NUM_DOC"),
				(String) datos.get("CAM_PFS_LET_DOC"), isu);
		HashMap retorno = new HashMap();
		retorno.put("INDICADORES_NIVEL", new HashMap(indicadores(persona == null ? null : (String) persona.get("PER_COD"))));
		return retorno;
	}

	/**
	 * Rellena las personas principal y secundaria (documento, CAM_PFS_COD e IND_NIV_00 = nivel local) y la demanda que prevalece:
	 * la de la principal si esta inscrita, si no la de la secundaria si lo esta.
	 */
	public InfoAgrupacionPFS agrupacionObtenerDemandaPrevalenciaLocal(InterfaceSesionUsuario isu,
			InfoAgrupacionPFS datos) throws DatosException {
		InfoPfs pri = pfsAgrupacion(datos, "PFP", isu);
		InfoPfs sec = pfsAgrupacion(datos, "PFS", isu);
		if (!datos.getErrores().isEmpty()) {
			return datos;
		}
		datos.setPfsPrincipal(pri);
		datos.setPfsSecundaria(sec);
		InfoDem dem = demanda((String) pri.get("CAM_PFS_TIP_DOC"), (String) pri.get("CAM_PFS_NUM_DOC"),
				(String) pri.get("CAM_PFS_LET_DOC"), isu);
		if (!inscrita(dem)) {
			InfoDem demSec = demanda((String) sec.get("CAM_PFS_TIP_DOC"), (String) sec.get("CAM_PFS_NUM_DOC"),
					(String) sec.get("CAM_PFS_LET_DOC"), isu);
			dem = inscrita(demSec) ? demSec : dem;
		}
		InfoDem principal = null;
		if (dem != null) {
			principal = new InfoDem();
			for (Object clave : dem.keySet()) {
				if (((String) clave).startsWith("CAM_DEM_")) {
					principal.put(clave, dem.get(clave));
				}
			}
		}
		datos.setDemandaPrincipal(principal);
		return datos;
	}

	public InfoAgrupacionPFS agrupacionAltaFusionDemLocal(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos)
			throws DatosException {
		return fusionar(isu, datos);
	}

	public InfoAgrupacionPFS agrupacionAltaFusionDemRemoto(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos)
			throws DatosException {
		return fusionar(isu, datos);
	}

	/**
	 * Guarda los datos de la demanda presentes en infoDem (situacion, estado, oficina, entidad, consentimiento EURES);
	 * si se sincroniza con SISPE sube el indicador de nivel 01 de la demanda.
	 */
	public InfoDem modificar(InfoDem infoDem, Boolean sincronizar, InterfaceSesionUsuario isu) throws DatosException {
		String perCod = (String) infoDem.get("CAM_PFS_COD");
		if (perCod == null) {
			Map persona = persona((String) infoDem.get("CAM_PFS_TIP_DOC"), (String) infoDem.get("CAM_PFS_NUM_DOC"),
					(String) infoDem.get("CAM_PFS_LET_DOC"), isu);
			perCod = persona == null ? null : (String) persona.get("PER_COD");
		}
		int filas = actualizar("UPDATE SI_DEMA_G1 SET SIT_ADM_COD = NVL(?, SIT_ADM_COD), CCAA_DEM_EST = NVL(?, CCAA_DEM_EST),"
				+ " CCAA_DEM_UAG_INS = NVL(?, CCAA_DEM_UAG_INS), CCAA_DEM_ETG_INS = NVL(?, CCAA_DEM_ETG_INS),"
				+ " CCAA_DEM_CON_EURES = NVL(?, CCAA_DEM_CON_EURES), AUD_FEC = SYSDATE, AUD_USR_ID = ? WHERE PER_COD = ?",
				new Object[] { infoDem.get("CAM_DEM_COD_SIT_ACT"), infoDem.get("CAM_DEM_EST_DEM"),
						infoDem.get("CAM_DEM_UAG_INS"), infoDem.get("CAM_DEM_ID_ENT_GES_IA"),
						infoDem.get("CAM_DEM_CON_EURES"), isu.getIdUsuario(), perCod }, isu);
		if (filas == 0) {
			infoDem.addError("NO_EXISTE");
		} else if (Boolean.TRUE.equals(sincronizar)) {
			synchronized (this) {
				Map nuevos = new HashMap(indicadores(perCod));
				nuevos.put("IND_NIV_01", String.valueOf(Long.parseLong((String) nuevos.get("IND_NIV_01")) + 1));
				indicadores.put(perCod, nuevos);
			}
		}
		return infoDem;
	}

	/** Consentimiento EURES de la demanda (CAM_DEM_CON_EURES), o null si la persona no tiene demanda. */
	public InfoConsentimentEURES consultarConsentimentEURES(InterfaceSesionUsuario isu, String tipDoc, String numDoc,
			String letDoc) throws DatosException {
		InfoDem dem = demanda(tipDoc, numDoc, letDoc, isu);
		if (dem == null) {
			return null;
		}
		InfoConsentimentEURES consentimiento = new InfoConsentimentEURES();
		consentimiento.putAll(dem);
		return consentimiento;
	}

	public InfoDem consultarDemBasica(String tipDoc, String numDoc, String letDoc, InterfaceSesionUsuario isu,
			String modulo, String proceso) throws DatosException {
		return demanda(tipDoc, numDoc, letDoc, isu);
	}

	/** Guarda el consentimiento EURES adjunto a la demanda. */
	public InfoDem gestioConsentimentEURES(InterfaceSesionUsuario isu, InfoDem infoDem) throws DatosException {
		if (infoDem.getConsentimentEURES() != null) {
			infoDem.put("CAM_DEM_CON_EURES", infoDem.getConsentimentEURES().getConsentiment());
		}
		return modificar(infoDem, Boolean.TRUE, isu);
	}

	/**
	 * Gives null in this stub; an EJB object supplied by a container returns the bean's remote
	 * home interface.
	 */
	public EJBHome getEJBHome() {
		return null;
	}

	/**
	 * Gives null in this stub; a container EJB object returns the entity's primary key, and on a
	 * session bean the call throws RemoteException instead.
	 */
	public Object getPrimaryKey() {
		return null;
	}

	/**
	 * Does nothing in this stub, so the singleton and its in-memory collectives and indicators
	 * stay as they are; a container EJB object removes the bean and may throw RemoveException.
	 */
	public void remove() {
	}

	/**
	 * Gives null in this stub; a container EJB object returns a serializable Handle from which a
	 * reference to the same object can be obtained again.
	 */
	public Handle getHandle() {
		return null;
	}

	/**
	 * Compares references in this stub; a container decides identity from the bean itself, so two
	 * distinct references to the same bean can still be identical.
	 */
	public boolean isIdentical(EJBObject obj) {
		return obj == this;
	}

	/** Pasa las demandas (filas, colectivos e indicadores) de las personas principal y secundaria a la resultante. */
	private InfoAgrupacionPFS fusionar(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos) throws DatosException {
		String res = (String) datos.get("CAM_PER_COD_PFS_RES");
		if (res == null) {
			datos.addError("ERROR GENERAL DATOS");
			return datos;
		}
		String[] origenes = { (String) datos.get("CAM_PER_COD_PFS_PRI"), (String) datos.get("CAM_PER_COD_PFS_SEC") };
		actualizar("UPDATE SI_DEMA_G1 SET PER_COD = ?, AUD_FEC = SYSDATE, AUD_USR_ID = ? WHERE PER_COD IN (?, ?)",
				new Object[] { res, isu.getIdUsuario(), origenes[0], origenes[1] }, isu);
		synchronized (this) {
			for (String origen : origenes) {
				if (origen != null && !origen.equals(res)) {
					Map cols = colectivos.remove(origen);
					if (cols != null) {
						if (colectivos.containsKey(res)) {
							colectivos.get(res).putAll(cols);
						} else {
							colectivos.put(res, cols);
						}
					}
					Map ind = indicadores.remove(origen);
					if (ind != null && !indicadores.containsKey(res)) {
						indicadores.put(res, ind);
					}
				}
			}
		}
		return datos;
	}

	private InfoPfs pfsAgrupacion(InfoAgrupacionPFS datos, String rol, InterfaceSesionUsuario isu) throws DatosException {
		InfoPfs pfs = new InfoPfs();
		pfs.setInterfaceTV(isu);
		pfs.put("CAM_PFS_TIP_DOC", datos.get("CAM_TIPO_DOC_NIF_" + rol + "_AGRU"));
		pfs.put("CAM_PFS_NUM_DOC", datos.get("CAM_NUM_DOC_NIF_" + rol + "_AGRU"));
		pfs.put("CAM_PFS_LET_DOC", datos.get("CAM_LET_DOC_NIF_" + rol + "_AGRU"));
		Map persona = persona((String) pfs.get("CAM_PFS_TIP_DOC"), (String) pfs.get("CAM_PFS_NUM_DOC"),
				(String) pfs.get("CAM_PFS_LET_DOC"), isu);
		if (persona == null) {
			datos.addError("NO_EXISTE_PFS");
		} else {
			pfs.put("CAM_PFS_COD", persona.get("PER_COD"));
			pfs.put("IND_NIV_00", persona.get("IND_NIV_01"));
		}
		return pfs;
	}

	private static boolean inscrita(InfoDem dem) {
		return dem != null && Arrays.asList("C", "I", "G").contains(dem.get("CAM_DEM_EST_DEM"));
	}

	private static String perCod(InfoDem dem) throws DatosException {
		String perCod = dem == null ? null : (String) dem.get("CAM_PFS_COD");
		if (perCod == null) {
			throw new DatosException("ERROR GENERAL DATOS");
		}
		return perCod;
	}

	private Map indicadores(String perCod) {
		Map ind = perCod == null ? null : indicadores.get(perCod);
		if (ind == null) {
			ind = new HashMap();
			ind.put("IND_NIV_00", "0");
			ind.put("IND_NIV_01", "0");
		}
		return ind;
	}

	/** La demanda de la persona (la inscrita si hay varias), o null. */
	private InfoDem demanda(String tipDoc, String numDoc, String letDoc, InterfaceSesionUsuario isu) throws DatosException {
		List filas = consulta(SELECT, new Object[] { tipDoc, numDoc, letDoc }, correspondencia, new FactoriaMapInfoDem(false, isu), isu);
		return filas == null ? null : (InfoDem) filas.get(0);
	}

	/** PER_COD e IND_NIV_01 de la persona en SI_PERS, o null. */
	private Map persona(String tipDoc, String numDoc, String letDoc, InterfaceSesionUsuario isu) throws DatosException {
		List filas = consulta("SELECT PER_COD, IND_NIV_01 FROM SI_PERS WHERE PER_TIP_DOC = ? AND PER_NUM_DOC = ? AND PER_LET_DOC = ?",
				new Object[] { tipDoc, numDoc, letDoc }, null, new DefaultFactoriaMap(), isu);
		return filas == null ? null : (Map) filas.get(0);
	}

	private List consulta(String sql, Object[] params, Map campos, FactoriaMap factoria, InterfaceSesionUsuario isu)
			throws DatosException {
		try (Connection con = FactoriaConexiones.getConnectionJTA(false, isu)) {
			return UtilesConsultas.getInstancia().consulta(con, sql, params, campos, factoria, null);
		} catch (SQLException e) {
			throw new DatosException(e);
		}
	}

	private int actualizar(String sql, Object[] params, InterfaceSesionUsuario isu) throws DatosException {
		try (Connection con = FactoriaConexiones.getConnectionJTA(false, isu);
				PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				if (params[i] == null) {
					ps.setNull(i + 1, Types.VARCHAR);
				} else {
					ps.setObject(i + 1, params[i]);
				}
			}
			return ps.executeUpdate();
		} catch (SQLException e) {
			myLog.error("Error en " + sql, e);
			throw new DatosException(e);
		}
	}
}
