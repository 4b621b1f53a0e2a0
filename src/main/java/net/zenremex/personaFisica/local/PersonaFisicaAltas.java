/*
 * Inserts the rows of a natural person: the main SI_PERS row, action and identifier history,
 * special conditions and their history, confidentiality history, communication groups, access
 * audits, languages and protected-group tutors. Each insert first builds an ordered
 * column-to-value map with fila, columnas or aud. The static inserta then turns that map into a
 * parameterised INSERT, and enlaza binds it, using a timestamp for date-named columns. Methods
 * that receive a Connection leave it open for the caller. Those that open one with getConnectionTX
 * close it in finally through cierra. SQL and date-parsing failures become DatosException through
 * the tratar helpers that this class uses but does not define.
 */
package net.zenremex.personaFisica.local;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoPfs;
import net.util.datos.TablaHija;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;
import net.zenremex.personaFisica.util.UtilidadesDatos;

import org.apache.log4j.Logger;

/**
 * PersonaFisicaAltas: clase con los metodos para dar de alta datos de la PersonaFisica
 * perteneciente al modulo de Gestion (Persona Fisica)
 */
public class PersonaFisicaAltas extends PersonaFisica {

	Logger myLog = Logger.getLogger(getClass());
	private Fecha fecha = null;
	/**
	 * Session given at construction. altaPersonaFisica, altaHistorialTipoAcciones and
	 * insertarCondicionesEspeciales audit with it. The methods that take their own isu parameter
	 * use that argument instead, which shadows this field.
	 */
	private InterfaceSesionUsuario isu = null;

	/** Columnas de SI_PERS y su clave de datos: correspondenciaCam sin las columnas que no son de la persona. */
	static final Map COLUMNAS_PERS = new LinkedHashMap();
	static {
		// Left out of the person row. PER_COD must not be there, or a PER_COD value in the data
		// would replace the sequence value put first in altaPersonaFisica. The four
		// special-condition columns are written to API_PERS_COND_ESPE by
		// insertarCondicionesEspeciales instead.
		Set otras = new HashSet(Arrays.asList("PER_COD", "AUD_FEC", "AUD_USR_ID", "AUD_CMA_ORI", "FECHA_ULTIMA_MODI",
				"IND_EXI_DEM", "PER_COL_CON_ESP", "PER_FEC_INI_CON_ESP", "PER_FEC_REA_CON_ESP", "CCAA_PER_FOR_ACR_CON_ESP"));
		// LinkedHashMap keeps the insertion order, so the INSERT column list follows the order of
		// correspondenciaCam.
		for (Iterator it = correspondenciaCam.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (!otras.contains(e.getKey()))
				COLUMNAS_PERS.put(e.getKey(), e.getValue());
		}
		// Added after the filter, each mapped to its own data key.
		COLUMNAS_PERS.put(C_CCAA_PER_CAR_FAM_IND, "CAM_PFS_IND_CAR_FAM");
		COLUMNAS_PERS.put(C_CCAA_PER_CAR_FAM_DES, "CAM_PFS_DES_CAR_FAM");
	}

	/**
	 * Constructor de PersonaFisicaAltas
	 */
	public PersonaFisicaAltas(InterfaceSesionUsuario isu) throws DatosException {
		fecha = new Fecha();
		if (myLog.isDebugEnabled())
			myLog.debug("LA FECHA DEL SISTEMA ES " + fecha);
		this.isu = isu;
	}

	/**
	 * Alta de la fila principal (SI_PERS) de una PersonaFisica; devuelve el PER_COD nuevo
	 */
	public String altaPersonaFisica(Connection con, InfoPfs datos) throws DatosException {
		try {
			String perCod = secuencia(con, "SEC_PER_COD");
			// PER_COD is the first column and keeps the sequence value, because COLUMNAS_PERS
			// never contains it.
			Map cols = fila("PER_COD", perCod);
			cols.putAll(columnas(datos));
			// Added last, so any key of the audit map that columnas also produced takes the
			// session's value.
			cols.putAll(UtilidadesDatos.getInstancia().rellenarAuditoria(isu));
			inserta(con, T_SI_PERS, cols);
			if (myLog.isDebugEnabled())
				myLog.debug("ALTA DE PFS CON PER_COD " + perCod);
			return perCod;
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, datos, sqle);
		} catch (FechaException fe) {
			throw tratarFechaException(myLog, fe);
		}
	}

	/**
	 * Registra en el historial de acciones de la persona la accion indicada (01 alta, 03 modificacion...)
	 */
	public void altaHistorialTipoAcciones(Connection con, String perCod, String codAccion) throws DatosException {
		try {
			// Only AUD_FEC and AUD_USR_ID are taken from the audit map, renamed through aud.
			Map cols = fila("PER_COD", perCod, "ACC_COD", codAccion);
			cols.putAll(aud(UtilidadesDatos.getInstancia().rellenarAuditoria(isu)));
			inserta(con, "HIST_PERS_ACCI", cols);
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, sqle, perCod);
		} catch (FechaException fe) {
			throw tratarFechaException(myLog, fe);
		}
	}

	/**
	 * Alta del cambio de identificador (antiguo CAM_PFS_*_ANT, nuevo el recibido de SISPE) de una persona
	 * que no existe en local con el identificador antiguo
	 */
	public void altaHistorialCambioIdentificador(InfoPfs datos, InterfaceSesionUsuario isu) throws DatosException {
		Connection con = null;
		try {
			con = getConnectionTX(isu);
			// v holds the old type, number, letter and country from the _ANT keys, then the new
			// ones. Each new value is the first non-null among the keys listed, e.g.
			// CAM_PFS_TIP_DOC_NUE is used when TIPO_DOCUMENTO_IDENTIDAD_NUEVO is absent or null.
			String[] v = { (String) datos.get("CAM_PFS_TIP_DOC_ANT"), (String) datos.get("CAM_PFS_NUM_DOC_ANT"),
					(String) datos.get("CAM_PFS_LET_DOC_ANT"), (String) datos.get("CAM_PFS_NAC_ANT"),
					primero(datos, "TIPO_DOCUMENTO_IDENTIDAD_NUEVO", "CAM_PFS_TIP_DOC_NUE", CAM_PFS_TIP_DOC),
					primero(datos, "NUMERO_DOCUMENTO_IDENTIDAD_NUEVO", "CAM_PFS_NUM_DOC_NUE", CAM_PFS_NUM_DOC),
					primero(datos, "LETRA_DOCUMENTO_IDENTIDAD_NUEVO", "CAM_PFS_LET_DOC_NUE", CAM_PFS_LET_DOC),
					primero(datos, "CAM_PFS_NAC_NUE", CAM_PFS_NAC) };
			String perCod = (String) datos.get(CAM_PFS_COD);
			// Without a PER_COD in the data, the person is found by the new type, number and
			// letter (v[4] to v[6]). If no row matches, perCod stays null and is passed on as it
			// is.
			if (perCod == null) {
				try (PreparedStatement ps = con.prepareStatement(
						"SELECT PER_COD FROM SI_PERS WHERE PER_TIP_DOC = ? AND PER_NUM_DOC = ? AND PER_LET_DOC = ?")) {
					for (int i = 0; i < 3; i++)
						ps.setString(i + 1, v[i + 4]);
					try (ResultSet rs = ps.executeQuery()) {
						// Only the first matching row is read.
						perCod = rs.next() ? rs.getString(1) : null;
					}
				}
			}
			Map aud = UtilidadesDatos.getInstancia().rellenarAuditoria(isu);
			// Date and user are the session's audit values at the time of the call.
			historialIdentificador(con, perCod, v, aud.get(C_AUD_FEC), aud.get(C_AUD_USR_ID));
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, datos, sqle);
		} catch (FechaException fe) {
			throw tratarFechaException(myLog, fe);
		} finally {
			// Runs on success and failure alike; a close error is only logged.
			cierra(con, myLog);
		}
	}

	/**
	 * Copia en la persona resultante de una agrupacion el historial de cambios de identificador recibido
	 */
	public void altaHistorialCambioIdentificador(Connection con, String perCod, List historial, InterfaceSesionUsuario isu)
			throws DatosException {
		try {
			Map aud = UtilidadesDatos.getInstancia().rellenarAuditoria(isu);
			// A null list inserts nothing.
			for (int i = 0; historial != null && i < historial.size(); i++) {
				Map h = (Map) historial.get(i);
				Object[] v = { h.get("CAM_PFS_TIP_DOC_ANT"), h.get("CAM_PFS_NUM_DOC_ANT"), h.get("CAM_PFS_LET_DOC_ANT"),
						h.get("CAM_PFS_NAC_ANT"), h.get("CAM_PFS_TIP_DOC_NUE"), h.get("CAM_PFS_NUM_DOC_NUE"),
						h.get("CAM_PFS_LET_DOC_NUE"), h.get("CAM_PFS_NAC_NUE") };
				// Each entry keeps its own AUD_FEC and AUD_USR_ID when present, so copied history
				// keeps its original stamps; the session's values fill only the gaps.
				historialIdentificador(con, perCod, v, nvl(h.get("AUD_FEC"), aud.get(C_AUD_FEC)),
						nvl(h.get("AUD_USR_ID"), aud.get(C_AUD_USR_ID)));
			}
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, sqle, perCod);
		} catch (FechaException fe) {
			throw tratarFechaException(myLog, fe);
		}
	}

	/**
	 * Inserta el historial de condiciones especiales de una PFS (el remoto traduce PER_IND_ACT: N baja, S alta)
	 */
	public void insertarHistorialCondicionesEspeciales(List historial, String perCod, InterfaceSesionUsuario isu,
			String usrId, String uagCod) throws DatosException {
		Connection con = null;
		try {
			// Returns before any connection is opened. finally still runs with con null, which
			// cierra skips.
			if (historial == null || historial.isEmpty())
				return;
			con = getConnectionTX(isu);
			// One timestamp shared by every row that carries no AUD_FEC of its own.
			Object ahora = UtilidadesDatos.getInstancia().rellenarAuditoria(isu).get(C_AUD_FEC);
			for (int i = 0; i < historial.size(); i++) {
				Map h = (Map) historial.get(i);
				Map cols = new LinkedHashMap();
				// Copies each mapped column from the entry's data key; a missing key gives null.
				for (Iterator it = correspondenciaCamHistCondEspe.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					cols.put(e.getKey(), h.get(e.getValue()));
				}
				String act = (String) cols.get("PER_IND_ACT");
				cols.put("PER_COD", perCod);
				// N or D becomes D, and anything else, including null, becomes I; e.g. S gives I.
				cols.put("PER_IND_ACT", "N".equals(act) || "D".equals(act) ? "D" : "I");
				cols.put("PER_UAG_COD_MOD", nvl(cols.get("PER_UAG_COD_MOD"), uagCod));
				cols.put("AUD_FEC", nvl(cols.get("AUD_FEC"), ahora));
				cols.put("AUD_USR_ID", nvl(cols.get("AUD_USR_ID"), usrId));
				// A new ORD_ID is drawn from SEC_ORD_ID only when the entry has none.
				if (cols.get("ORD_ID") == null)
					cols.put("ORD_ID", secuencia(con, "SEC_ORD_ID"));
				inserta(con, "HIST_PERS_COND_ESPE", cols);
			}
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, sqle, perCod);
		} catch (FechaException fe) {
			throw tratarFechaException(myLog, fe);
		} finally {
			cierra(con, myLog);
		}
	}

	/**
	 * Inserta el historial de confidencialidad de una PFS
	 */
	public void insertarHistorialConfidencialidad(List historial, String perCod, InterfaceSesionUsuario isu,
			String usrId, String uagCod) throws DatosException {
		Connection con = null;
		try {
			if (historial == null || historial.isEmpty())
				return;
			con = getConnectionTX(isu);
			Object ahora = UtilidadesDatos.getInstancia().rellenarAuditoria(isu).get(C_AUD_FEC);
			for (int i = 0; i < historial.size(); i++) {
				Map h = (Map) historial.get(i);
				// One row per entry. A missing UAG, audit date or audit user falls back to uagCod,
				// the shared timestamp or usrId.
				inserta(con, "HIST_PERS_CONF", fila("PER_COD", perCod, "PER_IND_CON", h.get("CAM_PFS_HIS_CONF_IND_CONF"),
						"PER_FEC_CON", h.get("CAM_PFS_HIS_CONF_FEC_INI"),
						"PER_UAG_COD_MOD", nvl(h.get("CAM_PFS_HIS_CONF_UAG"), uagCod),
						"AUD_FEC", nvl(h.get("CAM_PFS_HIS_CONF_FEC_AUD"), ahora),
						"AUD_USR_ID", nvl(h.get("CAM_PFS_HIS_CONF_USU"), usrId), "AUD_DML", h.get("CAM_PFS_HIS_AUD_DML")));
			}
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, sqle, perCod);
		} catch (FechaException fe) {
			throw tratarFechaException(myLog, fe);
		} finally {
			cierra(con, myLog);
		}
	}

	/**
	 * Alta de un grupo de comunicaciones (GCM); lo devuelve con el COM_SEC asignado
	 */
	public InfoPfs altaGrupoComunicaciones(InfoPfs grupo, InterfaceSesionUsuario isu) throws DatosException {
		Connection con = null;
		try {
			con = getConnectionTX(isu);
			String comSec = secuencia(con, "SEC_COM_SEC");
			// Offer id from CAM_PFS_COM_OFE_SEC, falling back to CAM_OFE_IDE_OFE_BDA; the value
			// chosen is also returned in the result.
			Object ofeSec = nvl(grupo.get("CAM_PFS_COM_OFE_SEC"), grupo.get("CAM_OFE_IDE_OFE_BDA"));
			Map cols = fila("PER_COD", grupo.get(CAM_PFS_COD), "OFE_SEC", ofeSec, "COM_SEC", comSec,
					"COM_TIP_PLAN", grupo.get("CAM_PFS_COM_TIP_PLAN"), "COM_MEDIO_CONT", grupo.get("CAM_PFS_COM_MEDIO_CONT"),
					"COM_FEC_CONT", grupo.get("CAM_PFS_COM_FEC_CONT"), "ETG_COD_CONT", grupo.get("CAM_PFS_ETG_COD_CONT"),
					"USR_ID_CONT", grupo.get("CAM_PFS_USR_ID_CONT"));
			cols.putAll(aud(UtilidadesDatos.getInstancia().rellenarAuditoria(isu)));
			inserta(con, "PERS_GRUP_COMU", cols);
			// The returned clone carries the new COM_SEC and the offer id that was actually
			// stored.
			InfoPfs resultado = (InfoPfs) grupo.clone();
			resultado.put("CAM_PFS_COM_SEC", comSec);
			resultado.put("CAM_PFS_COM_OFE_SEC", ofeSec);
			return resultado;
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, grupo, sqle);
		} catch (FechaException fe) {
			throw tratarFechaException(myLog, fe);
		} finally {
			cierra(con, myLog);
		}
	}

	/**
	 * Auditoria de la consulta de informes de PFS confidenciales: un acceso por PFS
	 */
	public void insertarAuditoriaPersConf(List pfs, Connection con, InterfaceSesionUsuario isu) throws DatosException {
		// One AUDI_ACCE_PERS row per map, keyed by its CAM_PFS_COD; a null list writes nothing.
		for (int i = 0; pfs != null && i < pfs.size(); i++)
			auditaAcceso(con, ((Map) pfs.get(i)).get(CAM_PFS_COD), "INF_CONF", isu);
	}

	/**
	 * Auditoria de un acceso a la consulta de indicadores en una fecha
	 */
	public void altaAuditoriaAccesConsultaIndiDCF(Connection con, HashMap<String, Object> datos, InterfaceSesionUsuario isu)
			throws DatosException {
		// Null datos is audited with a null PER_COD.
		auditaAcceso(con, datos == null ? null : datos.get(CAM_PFS_COD), "IND_DCF", isu);
	}

	private void auditaAcceso(Connection con, Object perCod, String tipo, InterfaceSesionUsuario isu) throws DatosException {
		try {
			Map aud = UtilidadesDatos.getInstancia().rellenarAuditoria(isu);
			// Access date and audit date both take the session's current audit date; the entity id
			// is null when there is no session.
			inserta(con, "AUDI_ACCE_PERS", fila("PER_COD", perCod, C_AUD_ETG_ID, isu == null ? null : isu.getIdEntidadGestora(),
					C_AUD_USR_ID, aud.get(C_AUD_USR_ID), C_AUD_TIP_ACC, tipo, C_AUD_FEC_ACC, aud.get(C_AUD_FEC),
					C_AUD_FEC, aud.get(C_AUD_FEC)));
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, sqle, (String) perCod);
		} catch (FechaException fe) {
			throw tratarFechaException(myLog, fe);
		}
	}

	/**
	 * Inserta las condiciones especiales nuevas (CAM_ESTADO 3) de una PFS y su alta en el historial
	 */
	public void insertarCondicionesEspeciales(List datos, String clave, Map auditoria, Connection conexion)
			throws DatosException {
		try {
			// Only the rows that TablaHija.obtener returns for NUEVO are inserted; the others in
			// datos are not touched here.
			List nuevas = TablaHija.obtener(datos, TablaHija.NUEVO);
			for (int i = 0; i < nuevas.size(); i++) {
				Map r = (Map) nuevas.get(i);
				Map cols = fila("PER_COD", clave, "PER_COL_CON_ESP", r.get(CAM_PFS_COD_COL_PRO),
						"PER_FEC_INI_CON_ESP", r.get(CAM_PFS_FEC_INI_COL_PRO), "PER_FEC_REA_CON_ESP", r.get(CAM_PFS_FEC_REAL_COL_PRO),
						"CCAA_PER_FOR_ACR_CON_ESP", r.get(CAM_PFS_FORM_ACRED_COL_PRO));
				// The history copy is taken before ETG_ID_SEG_CON_ESP and the audit columns are
				// added, so the history row lacks that column and receives its own audit pair
				// below.
				Map hist = new LinkedHashMap(cols);
				// The row's own entity id wins; the session's managing entity is the fallback.
				cols.put("ETG_ID_SEG_CON_ESP", nvl(r.get(CAM_SEG_ETG_ID), isu == null ? null : isu.getIdEntidadGestora()));
				cols.putAll(aud(auditoria));
				inserta(conexion, "API_PERS_COND_ESPE", cols);
				hist.put("PER_IND_ACT", "I");
				hist.put("PER_UAG_COD_MOD", isu == null ? null : isu.getCodigoUAGEntidadGestora());
				// Each history row draws its own ORD_ID on the same connection.
				hist.put("ORD_ID", secuencia(conexion, "SEC_ORD_ID"));
				hist.putAll(aud(auditoria));
				inserta(conexion, "HIST_PERS_COND_ESPE", hist);
			}
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, sqle, clave);
		} catch (FechaException fe) {
			throw tratarFechaException(myLog, fe);
		}
	}

	/**
	 * Inserta los llenguatges nous (CAM_ESTADO 3) d'una PF
	 */
	public void insertarLlenguatges(List datos, String clave, Map auditoria, Connection conexion) throws DatosException {
		try {
			List nous = TablaHija.obtener(datos, TablaHija.NUEVO);
			for (int i = 0; i < nous.size(); i++) {
				Map r = (Map) nous.get(i);
				Map cols = fila("PER_COD", clave, "PER_COD_LLENGUATGE", r.get("CAM_CODI_LLENGUATGE"),
						"DESC_LLENGUATGE", r.get("CAM_DESC_LLENGUATGE"));
				// Both rows take the audit date and user from the caller's audit map.
				cols.putAll(aud(auditoria));
				inserta(conexion, "PERS_LENG_SORD_MUTS", cols);
			}
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, sqle, clave);
		} catch (FechaException fe) {
			throw tratarFechaException(myLog, fe);
		}
	}

	/**
	 * Assigna el tutor de cada col.lectiu protegit nou (CAM_ESTADO 3) i n'obre l'historial
	 */
	public void insertarTutorDemCollectiuProtegit(List datos, Map auditoria, Connection conexion) throws DatosException {
		try {
			List nous = TablaHija.obtener(datos, TablaHija.NUEVO);
			for (int i = 0; i < nous.size(); i++) {
				Map r = (Map) nous.get(i);
				Map cols = fila("PER_COD", r.get(CAM_PFS_COD), "PER_COL_CON_ESP", r.get(CAM_PFS_COD_COL_PRO),
						"USR_ID_TUT", r.get(CAM_DEM_TCP_ID_TUT), "CET_DAT_INI", r.get(CAM_DEM_TCP_DAT_INI),
						"ETG_ID_SEG_CON_ESP", r.get(CAM_SEG_ETG_ID), "USR_ID_TUT_INI", auditoria.get(C_AUD_USR_ID));
				cols.putAll(aud(auditoria));
				inserta(conexion, "PERS_COLE_PROT_TUTO", cols);
				// Each assignment also opens its history row on the same connection, inside the
				// same try.
				altaHistorialTutor(conexion, r, auditoria);
			}
		} catch (SQLException sqle) {
			// No data map is passed, so the error is handled without row details.
			throw tratarSQLException(myLog, null, sqle);
		} catch (FechaException fe) {
			throw tratarFechaException(myLog, fe);
		}
	}

	/**
	 * Fusio dels contractes de l'agrupacio: el modul de contractes no forma part d'aquest esquema
	 */
	public void fusioContractes(Connection con, String agrupacionId, String perCodResultante, InterfaceSesionUsuario isu)
			throws DatosException {
		// Only logs; no rows are written.
		myLog.info("fusioContractes: sin tabla de contratos en el esquema; agrupacion " + agrupacionId + " -> PER_COD "
				+ perCodResultante);
	}

	/** Abre la fila del historial de tutores (HIST_PERS_COLE_PROT_TUT) de una asignacion. */
	static void altaHistorialTutor(Connection con, Map r, Map auditoria) throws SQLException, FechaException {
		String nomApe = null;
		String etgNom = null;
		// Reads the tutor's name as "surname1 surname2, name" and the entity name. Both stay null
		// when the user is not found, and the history row is still inserted.
		try (PreparedStatement ps = con.prepareStatement(
				"SELECT USR_APE_1 || ' ' || USR_APE_2 || ', ' || USR_NOM, ETG_NOM FROM SEG_USUA WHERE USR_ID = ?")) {
			// USR_ID has neither FEC nor _DAT_ in its name, so it is bound as text.
			enlaza(ps, 1, "USR_ID", r.get(CAM_DEM_TCP_ID_TUT));
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					nomApe = rs.getString(1);
					etgNom = rs.getString(2);
				}
			}
		}
		Map cols = fila("PER_COD", r.get(CAM_PFS_COD), "PER_COL_CON_ESP", r.get(CAM_PFS_COD_COL_PRO),
				"USR_ID_TUT", r.get(CAM_DEM_TCP_ID_TUT), "HCT_NOM_APE_TUT", nomApe, "CET_DAT_INI", r.get(CAM_DEM_TCP_DAT_INI),
				"ETG_ID_TUT", r.get(CAM_SEG_ETG_ID), "HCT_ETG_TUT_NOM", etgNom, "USR_ID_TUT_INI", auditoria.get(C_AUD_USR_ID));
		cols.putAll(aud(auditoria));
		inserta(con, "HIST_PERS_COLE_PROT_TUT", cols);
	}

	/** Fila de HIST_PERS_IDNT: v = tipo, numero, letra y pais antiguos y luego los nuevos. */
	static void historialIdentificador(Connection con, String perCod, Object[] v, Object audFec, Object usrId)
			throws SQLException, FechaException {
		inserta(con, "HIST_PERS_IDNT", fila("PER_COD", perCod, "PER_TIP_DOC_OLD", v[0], "PER_NUM_DOC_OLD", v[1],
				"PER_LET_DOC_OLD", v[2], "CCAA_PAI_COD_OLD", v[3], "PER_TIP_DOC_NEW", v[4], "PER_NUM_DOC_NEW", v[5],
				"PER_LET_DOC_NEW", v[6], "CCAA_PAI_COD_NEW", v[7], "AUD_FEC", audFec, "AUD_USR_ID", usrId));
	}

	/** Columna de SI_PERS -> valor, para las claves de datos presentes (un valor nulo tambien se escribe). */
	static Map columnas(Map datos) {
		// A key that is present with a null value still adds a column, so NULL is written. Absent
		// keys are left out of the INSERT, so those columns get their table defaults.
		Map cols = new LinkedHashMap();
		for (Iterator it = COLUMNAS_PERS.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (datos.containsKey(e.getValue()))
				cols.put(e.getKey(), datos.get(e.getValue()));
		}
		return cols;
	}

	/** Mapa ordenado de pares columna, valor. */
	static Map fila(Object... pares) {
		Map m = new LinkedHashMap();
		// Expects an even count of alternating column and value. A repeated column replaces the
		// earlier value but keeps its first position.
		for (int i = 0; i < pares.length; i += 2)
			m.put(pares[i], pares[i + 1]);
		return m;
	}

	/** AUD_FEC y AUD_USR_ID de un mapa de auditoria. */
	static Map aud(Map auditoria) {
		// Copies the audit map's C_AUD_FEC and C_AUD_USR_ID entries under the literal column
		// names.
		return fila("AUD_FEC", auditoria.get(C_AUD_FEC), "AUD_USR_ID", auditoria.get(C_AUD_USR_ID));
	}

	static void inserta(Connection con, String tabla, Map cols) throws SQLException, FechaException {
		StringBuilder c = new StringBuilder();
		StringBuilder v = new StringBuilder();
		for (Iterator it = cols.keySet().iterator(); it.hasNext();) {
			// Column names and placeholders come from the same key iteration, so they line up by
			// position; e.g. keys PER_COD, AUD_FEC give (PER_COD, AUD_FEC) VALUES (?, ?).
			c.append(c.length() == 0 ? "" : ", ").append(it.next());
			v.append(v.length() == 0 ? "?" : ", ?");
		}
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + tabla + " (" + c + ") VALUES (" + v + ")")) {
			// Binding starts at index 1 and follows the same key order.
			enlaza(ps, 1, cols);
			ps.executeUpdate();
		}
	}

	/** UPDATE tabla SET columnas WHERE condicion (con sus parametros); devuelve las filas modificadas. */
	static int actualiza(Connection con, String tabla, Map cols, String where, Object... params)
			throws SQLException, FechaException {
		StringBuilder sql = new StringBuilder("UPDATE ").append(tabla).append(" SET ");
		for (Iterator it = cols.keySet().iterator(); it.hasNext();)
			sql.append(it.next()).append(it.hasNext() ? " = ?, " : " = ?");
		try (PreparedStatement ps = con.prepareStatement(sql.append(" WHERE ").append(where).toString())) {
			// enlaza returns the next free index, so the WHERE parameters follow the SET ones;
			// e.g. two SET columns leave i at 3.
			int i = enlaza(ps, 1, cols);
			for (int j = 0; j < params.length; j++)
				enlaza(ps, i + j, "", params[j]);
			return ps.executeUpdate();
		}
	}

	private static int enlaza(PreparedStatement ps, int i, Map cols) throws SQLException, FechaException {
		for (Iterator it = cols.entrySet().iterator(); it.hasNext(); i++) {
			Map.Entry e = (Map.Entry) it.next();
			enlaza(ps, i, (String) e.getKey(), e.getValue());
		}
		return i;
	}

	/** Las columnas de fecha (DATE) son las que tienen FEC o _DAT_ en el nombre; reciben texto de Fecha o Fecha. */
	static void enlaza(PreparedStatement ps, int i, String columna, Object valor) throws SQLException, FechaException {
		// Chosen by column name alone, e.g. AUD_FEC or CET_DAT_INI. A Fecha, a Date or Fecha text
		// is accepted. Null or blank text becomes a NULL timestamp. Text that matches no Fecha
		// pattern raises FechaException.
		if (columna.contains("FEC") || columna.contains("_DAT_")) {
			Timestamp t = valor instanceof Fecha ? ((Fecha) valor).fecha2Timestamp()
					: valor instanceof java.util.Date ? new Timestamp(((java.util.Date) valor).getTime())
					: valor == null ? null : new Fecha(valor.toString()).fecha2Timestamp();
			if (t == null)
				ps.setNull(i, Types.TIMESTAMP);
			else
				ps.setTimestamp(i, t);
		} else if (valor == null || "".equals(valor)) {
			ps.setNull(i, Types.VARCHAR);
		} else {
			ps.setString(i, valor.toString());
		}
	}

	static String secuencia(Connection con, String secuencia) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement("SELECT " + secuencia + ".NEXTVAL FROM DUAL");
				ResultSet rs = ps.executeQuery()) {
			// The query returns one row holding the next sequence value, which is read as text.
			rs.next();
			return rs.getString(1);
		}
	}

	static Object nvl(Object valor, Object defecto) {
		return valor != null ? valor : defecto;
	}

	private static String primero(Map datos, String... claves) {
		// Returns the value of the first key whose value is non-null, or null when none has one.
		for (int i = 0; i < claves.length; i++)
			if (datos.get(claves[i]) != null)
				return (String) datos.get(claves[i]);
		return null;
	}

	static void cierra(Connection con, Logger log) {
		try {
			if (con != null)
				con.close();
		} catch (SQLException sqle) {
			// Close failures are swallowed and only logged at debug level, so they do not replace
			// the outcome of the work already done.
			if (log.isDebugEnabled())
				log.debug(PersonaFisicaAltas.class.getName() + "| " + sqle.getMessage());
		}
	}

}//fin class PersonaFisicaAltas
