/*
 * Updates a person's stored data and some related tables. Most public methods build a
 * column-to-value Map and pass it to modificaPersona. That method merges in audit columns from
 * UtilidadesDatos for the session in isu, writes an identifier history row when the document
 * changes, and runs the UPDATE keyed by PER_COD; it fails with NO_EXISTE_PFS when no row matches.
 * Every method except borrarConsNomApe and actualizarEstadoConsNomApe works on a Connection from
 * the caller and does not close it. Those two get their own connection from getConnectionTX and
 * close it in finally.
 */
package net.zenremex.personaFisica.local;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoPfs;
import net.util.datos.TablaHija;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;
import net.zenremex.personaFisica.util.UtilidadesDatos;

import org.apache.log4j.Logger;

/**
 * PersonaFisicaModificacion: clase con los metodos para modificar datos de la PersonaFisica
 * perteneciente al modulo de Gestion (Persona Fisica)
 */
public class PersonaFisicaModificacion extends PersonaFisica {

	Logger myLog = Logger.getLogger(getClass());
	/**
	 * Set once in the constructor, so every deactivation from this instance that has no date gets
	 * the construction moment, not the time of the call.
	 */
	private Fecha fecha = null;
	/**
	 * Session used for the audit columns in modificaPersona and in the two special-condition
	 * methods. borrarConsNomApe and actualizarEstadoConsNomApe take their own session parameter,
	 * which hides this field.
	 */
	private InterfaceSesionUsuario isu = null;

	/**
	 * The 20 notification-address columns that borrarDomicilioNotificacion sets to null; a column
	 * left out of this array keeps its value when the address is deleted.
	 */
	private static final String[] DOMICILIO_NOTIFICACION = { "PAI_NOT_COD", "VIA_NOT_COD", "PER_NOM_VIA_NOT",
			"PER_NUM_VIA_NOT", "BIS_DUP_NOT", "PER_ESC_NOT", "PER_PIS_NOT", "PER_LET_NUM_PUE_NOT", "MUN_NOT_COD",
			"CPS_NOT_COD", "DOM_NOT_EXT_1", "DOM_NOT_EXT_2", "CPS_NOT_EXT_COD", "PER_APD_NOT", "PER_APD_CP_NOT",
			"PER_APD_MUN_NOT", "CCAA_PER_LOC_NOT_COD", "CCAA_PER_ENT_NOT_COD", "CCAA_PER_FEC_CAD_DOM_NOT",
			"CCAA_PER_FEC_ACT_DOM_NOT" };

	/**
	 * Constructor de PersonaFisicaModificacion
	 */
	public PersonaFisicaModificacion(InterfaceSesionUsuario isu) throws DatosException {
		fecha = new Fecha();
		if (myLog.isDebugEnabled())
			myLog.debug("LA FECHA DEL SISTEMA ES " + fecha);
		this.isu = isu;
	}

	/**
	 * Modifica los datos de SI_PERS presentes en datos, con el indicador de nivel indicado
	 */
	public void modificaPersonaFisica(Connection con, InfoPfs datos, String indNivel01) throws DatosException {
		// nivel adds indNivel01 as IND_NIV_01 only when it is non-null; with null, the level is
		// not in the column map.
		modificaPersona(con, (String) datos.get(CAM_PFS_COD), nivel(PersonaFisicaAltas.columnas(datos), indNivel01));
	}

	/**
	 * Cambio de identificador local: documento nuevo en CAM_PFS_TIP/NUM/LET_DOC (y nacionalidad en CAM_PFS_NAC)
	 */
	public void modificaIdentificadorPersonaFisica(Connection con, InfoPfs datos) throws DatosException {
		// These three document columns make modificaPersona compare them with the stored ones and
		// record the change in the history when any of them differs.
		Map cols = PersonaFisicaAltas.fila("PER_TIP_DOC", datos.get(CAM_PFS_TIP_DOC), "PER_NUM_DOC",
				datos.get(CAM_PFS_NUM_DOC), "PER_LET_DOC", datos.get(CAM_PFS_LET_DOC));
		// Nationality goes in only when given, so a null CAM_PFS_NAC keeps the stored PAI_COD. A
		// nationality change alone does not produce a history row.
		if (datos.get(CAM_PFS_NAC) != null)
			cols.put("PAI_COD", datos.get(CAM_PFS_NAC));
		modificaPersona(con, (String) datos.get(CAM_PFS_COD), cols);
	}

	public void activaPersonaFisica(Connection con, String perCod, String indNivel01) throws DatosException {
		// Reactivation sets the deactivation date to null; the level is handled the same way as in
		// modificaPersonaFisica.
		modificaPersona(con, perCod, nivel(PersonaFisicaAltas.fila(C_PER_FEC_DES, null), indNivel01));
	}

	public void desactivaPersonaFisica(Connection con, InfoPfs datos, String indNivel01) throws DatosException {
		Object fechaDes = datos.get(CAM_PFS_FEC_DES);
		// Both null and an empty string count as no date, and the instance's fecha is used
		// instead.
		if (fechaDes == null || "".equals(fechaDes))
			fechaDes = fecha;
		modificaPersona(con, (String) datos.get(CAM_PFS_COD), nivel(PersonaFisicaAltas.fila(C_PER_FEC_DES, fechaDes), indNivel01));
	}

	/**
	 * Modificacion con los datos recibidos de SISPE (tambien el cambio de identificador); IND_NIV_01 va en datos
	 */
	public void modificaPfsInBound(Connection con, InfoPfs datos) throws DatosException {
		// nivel is not called here, so the level is set only if the map built from datos contains
		// it.
		modificaPersona(con, (String) datos.get(CAM_PFS_COD), PersonaFisicaAltas.columnas(datos));
	}

	public void borrarDomicilioNotificacion(Connection con, String perCod) throws DatosException {
		// HashMap accepts null values, so each address column goes in as null and the update
		// blanks the whole notification address; the level column is not touched.
		Map cols = new HashMap();
		for (int i = 0; i < DOMICILIO_NOTIFICACION.length; i++)
			cols.put(DOMICILIO_NOTIFICACION[i], null);
		modificaPersona(con, perCod, cols);
	}

	/**
	 * Marca como dado el aviso de discapacidad de la persona
	 */
	public void actualizarIndicadorAvisoDiscapacidad(Connection con, String perCod) throws DatosException {
		// Going through modificaPersona also updates the audit columns and raises NO_EXISTE_PFS
		// for an unknown person.
		modificaPersona(con, perCod, PersonaFisicaAltas.fila(C_CCAA_PER_AVI_DIS_IND, "S"));
	}

	/**
	 * Borra los parametros de busqueda por nombre y apellidos de una transaccion
	 */
	public BigDecimal borrarConsNomApe(InterfaceSesionUsuario isu, String ruta, String idTransaccion) throws DatosException {
		Connection con = null;
		try {
			con = getConnectionTX(isu);
			// With ruta null, both the route filter and its placeholder are left out, so every row
			// of the transaction is deleted whatever its route.
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM SI_COMU_CONT_REFE_PARAMS WHERE COM_TRA_ID = ?"
					+ (ruta == null ? "" : " AND COM_RUT = ?"))) {
				ps.setString(1, idTransaccion);
				if (ruta != null)
					ps.setString(2, ruta);
				// The number of deleted rows is returned; zero means nothing matched and is not
				// treated as an error.
				return new BigDecimal(ps.executeUpdate());
			}
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, sqle, idTransaccion);
		} finally {
			// Runs on success and on failure, because this method opened the connection itself.
			PersonaFisicaAltas.cierra(con, myLog);
		}
	}

	/**
	 * Cambia el estado de los parametros de busqueda por nombre y apellidos de una transaccion
	 */
	public BigDecimal actualizarEstadoConsNomApe(InterfaceSesionUsuario isu, String idTransaccion, String estado)
			throws DatosException {
		Connection con = null;
		try {
			con = getConnectionTX(isu);
			// Every row of the transaction gets the new state, and the returned count is how many
			// were updated.
			return new BigDecimal(PersonaFisicaAltas.actualiza(con, "SI_COMU_CONT_REFE_PARAMS",
					PersonaFisicaAltas.fila("COM_ESTA", estado), "COM_TRA_ID = ?", idTransaccion));
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, sqle, idTransaccion);
		} catch (FechaException fe) {
			throw tratarFechaException(myLog, fe);
		} finally {
			PersonaFisicaAltas.cierra(con, myLog);
		}
	}

	/**
	 * El parametro (SEG_PARM_FUNC.PAR_VAL) lista, separados por comas, los colectivos (condiciones especiales) que
	 * protegen: las personas con alguno de ellos pasan a protegidas (CCAA_PER_IND_CON = 'S').
	 * Devuelve NUM_PFS_MODIFICADAS.
	 */
	public Map modificarCondProtPfsPorParametro(String parametro, Connection con) throws DatosException {
		try {
			String valor = null;
			// A missing PAR_ID is logged and reported as ERROR GENERAL DATOS.
			try (PreparedStatement ps = con.prepareStatement("SELECT PAR_VAL FROM SEG_PARM_FUNC WHERE PAR_ID = ?")) {
				ps.setString(1, parametro);
				try (ResultSet rs = ps.executeQuery()) {
					valor = rs.next() ? rs.getString(1) : null;
				}
			}
			if (valor == null) {
				myLog.error("modificarCondProtPfsPorParametro: no existe el parametro " + parametro);
				throw new DatosException("ERROR GENERAL DATOS");
			}
			// Example: PAR_VAL "01, 91" splits into two items, the IN list becomes (?, ?), and
			// each item is bound trimmed, so "01" and "91" are compared.
			String[] colectivos = valor.split(",");
			// NVL treats a null indicator as 'N', so those persons are included; persons already
			// at 'S' are skipped. DISTINCT keeps a person with two listed collectives from being
			// updated twice.
			StringBuilder sql = new StringBuilder("SELECT DISTINCT P.PER_COD FROM SI_PERS P JOIN API_PERS_COND_ESPE C "
					+ "ON C.PER_COD = P.PER_COD WHERE NVL(P.CCAA_PER_IND_CON, 'N') <> 'S' AND C.PER_COL_CON_ESP IN (");
			for (int i = 0; i < colectivos.length; i++)
				sql.append(i == 0 ? "?" : ", ?");
			List perCods = new ArrayList();
			try (PreparedStatement ps = con.prepareStatement(sql.append(")").toString())) {
				for (int i = 0; i < colectivos.length; i++)
					ps.setString(i + 1, colectivos[i].trim());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next())
						perCods.add(rs.getString(1));
				}
			}
			// Each person is updated through modificaPersona so the audit columns are set. An
			// exception on one person stops the loop, and the persons before it remain updated on
			// this connection.
			for (int i = 0; i < perCods.size(); i++)
				modificaPersona(con, (String) perCods.get(i), PersonaFisicaAltas.fila("CCAA_PER_IND_CON", "S"));
			Map resultado = new HashMap();
			// The count is of persons found by the query; it matches the number updated because
			// modificaPersona throws when an update finds no row.
			resultado.put("NUM_PFS_MODIFICADAS", Integer.valueOf(perCods.size()));
			return resultado;
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, sqle, parametro);
		}
	}

	/**
	 * Modifica las condiciones especiales modificadas (CAM_ESTADO 1) de una PFS
	 */
	public void modificarCondicionesEspeciales(List datos, String clave, Connection conexion) throws DatosException {
		try {
			// The audit values are computed once, so every row updated in this call gets the same
			// audit columns.
			Map aud = PersonaFisicaAltas.aud(UtilidadesDatos.getInstancia().rellenarAuditoria(isu));
			List modificadas = TablaHija.obtener(datos, TablaHija.MODIFICADO);
			for (int i = 0; i < modificadas.size(); i++) {
				Map r = (Map) modificadas.get(i);
				Map cols = PersonaFisicaAltas.fila("PER_FEC_INI_CON_ESP", r.get(CAM_PFS_FEC_INI_COL_PRO),
						"PER_FEC_REA_CON_ESP", r.get(CAM_PFS_FEC_REAL_COL_PRO),
						"CCAA_PER_FOR_ACR_CON_ESP", r.get(CAM_PFS_FORM_ACRED_COL_PRO));
				cols.putAll(aud);
				// The update count is not checked, so a modified entry with no matching condition
				// row is skipped without error.
				PersonaFisicaAltas.actualiza(conexion, "API_PERS_COND_ESPE", cols, "PER_COD = ? AND PER_COL_CON_ESP = ?",
						clave, r.get(CAM_PFS_COD_COL_PRO));
			}
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, sqle, clave);
		} catch (FechaException fe) {
			throw tratarFechaException(myLog, fe);
		}
	}

	/**
	 * Modifica el tutor de cada col.lectiu protegit modificat (CAM_ESTADO 1): tanca l'historial obert i n'obre un de nou
	 */
	public void modificarTutorDemCollectiuProtegit(List datos, Connection conexion) throws DatosException {
		try {
			Map auditoria = UtilidadesDatos.getInstancia().rellenarAuditoria(isu);
			List modificats = TablaHija.obtener(datos, TablaHija.MODIFICADO);
			for (int i = 0; i < modificats.size(); i++) {
				Map r = (Map) modificats.get(i);
				Object perCod = r.get(CAM_PFS_COD);
				Object colectivo = r.get(CAM_PFS_COD_COL_PRO);
				Map cols = PersonaFisicaAltas.fila("USR_ID_TUT", r.get(CAM_DEM_TCP_ID_TUT), "CET_DAT_INI",
						r.get(CAM_DEM_TCP_DAT_INI), "ETG_ID_SEG_CON_ESP", r.get(CAM_SEG_ETG_ID));
				cols.putAll(PersonaFisicaAltas.aud(auditoria));
				// The history is written only when the tutor row existed and was updated; with no
				// matching row, nothing else is done for that collective.
				if (PersonaFisicaAltas.actualiza(conexion, "PERS_COLE_PROT_TUTO", cols, "PER_COD = ? AND PER_COL_CON_ESP = ?",
						perCod, colectivo) > 0) {
					// The open history row (no end date) is closed with the audit date and user
					// before the new one is added, so the close only reaches rows that existed
					// before this call.
					PersonaFisicaAltas.actualiza(conexion, "HIST_PERS_COLE_PROT_TUT", PersonaFisicaAltas.fila("HCT_DAT_FI",
							auditoria.get(C_AUD_FEC), "USR_ID_TUT_FI", auditoria.get(C_AUD_USR_ID)),
							"PER_COD = ? AND PER_COL_CON_ESP = ? AND HCT_DAT_FI IS NULL", perCod, colectivo);
					PersonaFisicaAltas.altaHistorialTutor(conexion, r, auditoria);
				}
			}
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, null, sqle);
		} catch (FechaException fe) {
			throw tratarFechaException(myLog, fe);
		}
	}

	/**
	 * Changes and returns the same map; a null level leaves IND_NIV_01 out of it.
	 */
	private static Map nivel(Map cols, String indNivel01) {
		if (indNivel01 != null)
			cols.put(IND_NIV_01, indNivel01);
		return cols;
	}

	/**
	 * UPDATE de SI_PERS con auditoria; si cambia el documento, fila en HIST_PERS_IDNT (antiguo = el guardado)
	 */
	private void modificaPersona(Connection con, String perCod, Map cols) throws DatosException {
		try {
			Map aud = UtilidadesDatos.getInstancia().rellenarAuditoria(isu);
			// The history check runs only when a document column is being set; a map that changes
			// only PAI_COD skips it.
			if (cols.containsKey("PER_TIP_DOC") || cols.containsKey("PER_NUM_DOC") || cols.containsKey("PER_LET_DOC")) {
				String[] c = { "PER_TIP_DOC", "PER_NUM_DOC", "PER_LET_DOC", "PAI_COD" };
				// v holds the stored values at 0-3 and the resulting values at 4-7, in the order
				// of c. Example: stored X/123/A/P with only PER_NUM_DOC=456 in cols gives
				// {X,123,A,P,X,456,A,P}. The number differs, so a history row is written.
				String[] v = new String[8];
				try (PreparedStatement ps = con.prepareStatement(
						"SELECT PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC, PAI_COD FROM SI_PERS WHERE PER_COD = ?")) {
					ps.setString(1, perCod);
					try (ResultSet rs = ps.executeQuery()) {
						if (!rs.next())
							throw new DatosException(NO_EXISTE_PFS);
						for (int i = 0; i < 4; i++) {
							v[i] = rs.getString(i + 1);
							// A column present with a null value counts as a change to null, not
							// as unchanged.
							v[i + 4] = cols.containsKey(c[i]) ? (String) cols.get(c[i]) : v[i];
						}
					}
				}
				// Only the three document values are compared. The nationality travels in v, but a
				// difference there alone writes no history.
				if (!Objects.equals(v[0], v[4]) || !Objects.equals(v[1], v[5]) || !Objects.equals(v[2], v[6]))
					PersonaFisicaAltas.historialIdentificador(con, perCod, v, aud.get(C_AUD_FEC), aud.get(C_AUD_USR_ID));
			}
			// Audit columns are merged last and replace any entry of the same name; the caller's
			// map is changed.
			cols.putAll(aud);
			// Zero updated rows means no person has this PER_COD.
			if (PersonaFisicaAltas.actualiza(con, T_SI_PERS, cols, "PER_COD = ?", perCod) == 0)
				throw new DatosException(NO_EXISTE_PFS);
		} catch (SQLException sqle) {
			throw tratarSQLException(myLog, sqle, perCod);
		} catch (FechaException fe) {
			throw tratarFechaException(myLog, fe);
		}
	}

}//fin class PersonaFisicaModificacion
