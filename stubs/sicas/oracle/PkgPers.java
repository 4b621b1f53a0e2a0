// Stand-in: paquete PL/SQL PKG_PERS de la base de datos de SICAS, como funciones Java (CREATE ALIAS PKG_PERS.<NOMBRE>)
// sobre las tablas del esquema. El usuario de la sesion es la variable @USR_ID (client identifier de la conexion).
package sicas.oracle;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.h2.tools.SimpleResultSet;

public class PkgPers {

	private static final String DOC = "PER_TIP_DOC = ? AND PER_NUM_DOC = ? AND PER_LET_DOC = ?";
	/** Tutores de los colectivos protegidos actuales de la persona p. */
	private static final String TUTORES = "FROM PERS_COLE_PROT_TUTO t JOIN API_PERS_COND_ESPE e ON e.PER_COD = t.PER_COD"
			+ " AND e.PER_COL_CON_ESP = t.PER_COL_CON_ESP WHERE t.PER_COD = p.PER_COD";
	private static final String ACENTOS = "'ÁÉÍÓÚÀÈÌÒÙÄËÏÖÜÂÊÎÔÛ','AEIOUAEIOUAEIOUAEIOU'";

	private PkgPers() {
	}

	// ---- borrados

	/** -1 si la persona tiene demandas; si no, la borra con sus datos dependientes (ORA-01403 si no existe). */
	public static int BORR_PERS(Connection c, String perCod, Timestamp fecha, String usrId, String cmaOri)
			throws SQLException {
		if (((Number) valor(c, "SELECT COUNT(*) FROM SI_DEMA_G1 WHERE PER_COD = ?", perCod)).intValue() > 0) {
			return -1;
		}
		borraPersona(c, perCod, fecha, usrId, cmaOri, "PERS_GRUP_COMU");
		return 0;
	}

	/** Borra la condicion especial (y su tutor) y la anota en el historial: 1 si existia. */
	public static int BORR_PERS_COND_ESPE(Connection c, String perCod, String colectivo, Timestamp fecha, String usrId)
			throws SQLException {
		actualiza(c, "INSERT INTO HIST_PERS_COND_ESPE (PER_COD, PER_COL_CON_ESP, PER_FEC_INI_CON_ESP, PER_FEC_REA_CON_ESP,"
				+ " CCAA_PER_FOR_ACR_CON_ESP, PER_IND_ACT, AUD_FEC, ORD_ID, AUD_USR_ID) SELECT PER_COD, PER_COL_CON_ESP,"
				+ " PER_FEC_INI_CON_ESP, PER_FEC_REA_CON_ESP, CCAA_PER_FOR_ACR_CON_ESP, 'D', NVL(?, SYSDATE),"
				+ " SEC_ORD_ID.NEXTVAL, ? FROM API_PERS_COND_ESPE WHERE PER_COD = ? AND PER_COL_CON_ESP = ?",
				fecha, usrId, perCod, colectivo);
		quitaTutor(c, perCod, colectivo, null, fecha, usrId);
		return actualiza(c, "DELETE FROM API_PERS_COND_ESPE WHERE PER_COD = ? AND PER_COL_CON_ESP = ?", perCod, colectivo);
	}

	public static int BORR_HIST_PERS_CONF(Connection c, String perCod) throws SQLException {
		return actualiza(c, "DELETE FROM HIST_PERS_CONF WHERE PER_COD = ?", perCod);
	}

	public static int BORR_HIST_PERS_COND_ESPE(Connection c, String perCod) throws SQLException {
		return actualiza(c, "DELETE FROM HIST_PERS_COND_ESPE WHERE PER_COD = ?", perCod);
	}

	/**
	 * Deshace la agrupacion de la que perCod es la resultante: sus demandas vuelven a la persona principal (o a la
	 * secundaria) y la resultante se borra con sus datos e historiales. -1 si no existe.
	 */
	public static int DESAGRUPAR_PFS(Connection c, String perCod, Timestamp fecha, String usrId, String cmaOri)
			throws SQLException {
		if (valor(c, "SELECT PER_COD FROM SI_PERS WHERE PER_COD = ?", perCod) == null) {
			return -1;
		}
		Object origen = valor(c, "SELECT NVL(PER_COD_PRI, PER_COD_SEC) FROM SI_AGRU_PERS WHERE PER_COD_RES = ?"
				+ " ORDER BY AGP_ID DESC", perCod);
		if (origen != null) {
			actualiza(c, "UPDATE SI_DEMA_G1 SET PER_COD = ?, AUD_FEC = NVL(?, SYSDATE), AUD_USR_ID = ? WHERE PER_COD = ?",
					origen, fecha, usrId, perCod);
		}
		borraPersona(c, perCod, fecha, usrId, cmaOri, "PERS_GRUP_COMU", "HIST_PERS_IDNT", "HIST_PERS_COND_ESPE",
				"HIST_PERS_CONF", "HIST_PERS_COLE_PROT_TUT");
		return 0;
	}

	/** Quita el tutor del colectivo y cierra su fila del historial de tutores: 1 si estaba asignado. */
	public static int BORR_PERS_COND_ESPE_TUTO(Connection c, String perCod, String colectivo, String tutor,
			Timestamp fecha, String usrId) throws SQLException {
		return quitaTutor(c, perCod, colectivo, tutor, fecha, usrId);
	}

	public static int BORR_PERS_LLENGUATGE(Connection c, String perCod, String llenguatge, Timestamp fecha, String usrId)
			throws SQLException {
		return actualiza(c, "DELETE FROM PERS_LENG_SORD_MUTS WHERE PER_COD = ? AND PER_COD_LLENGUATGE = ?", perCod,
				llenguatge);
	}

	// ---- consultas

	/** Cursor del historial de identificadores de la persona, del mas antiguo al mas reciente. */
	public static ResultSet LEER_IDEN_ANTI(Connection c, String perCod, Timestamp desde, Timestamp hasta)
			throws SQLException {
		List<Object> p = new ArrayList<>(Arrays.asList(desde, hasta));
		p.removeIf(x -> x == null);
		p.add(0, perCod);
		return cursor(c, "SELECT * FROM HIST_PERS_IDNT WHERE PER_COD = ?" + (desde == null ? "" : " AND AUD_FEC >= ?")
				+ (hasta == null ? "" : " AND AUD_FEC <= ?") + " ORDER BY AUD_FEC", p.toArray());
	}

	/** Cursor de personas por nombre y apellidos (sin acentos ni mayusculas) o por CAF. */
	public static ResultSet LEER_PERS_NOMB(Connection c, String nombre, String apellido1, String apellido2, String caf)
			throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT PER_COD, PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC, PER_NOM, PER_APE_1,"
				+ " PER_APE_2, MUN_RES_COD, PER_FEC_DES, PER_FEC_NAC, PAI_RES_COD, PER_TLF_CON, PER_COR_ELE,"
				+ " PER_COR_ELE_NO_INF, AUD_FEC FROM SI_PERS WHERE ");
		List<Object> p = new ArrayList<>();
		if (caf != null) {
			sql.append("CCAA_PER_CAF = ?");
			p.add(caf);
		} else {
			sql.append(nombre == null && apellido1 == null && apellido2 == null ? "1 = 0" : "1 = 1");
			String[][] filtros = { { nombre, "PER_NOM", "CCAA_PER_NOM_VIS" }, { apellido1, "PER_APE_1" },
					{ apellido2, "PER_APE_2" } };
			for (String[] f : filtros) {
				if (f[0] != null) {
					sql.append(" AND (").append(plano(f[1])).append(" = ").append(plano("?"));
					p.add(f[0]);
					if (f.length == 3) {
						sql.append(" OR ").append(plano(f[2])).append(" = ").append(plano("?"));
						p.add(f[0]);
					}
					sql.append(')');
				}
			}
		}
		return cursor(c, sql.append(" ORDER BY PER_APE_1, PER_APE_2, PER_NOM").toString(), p.toArray());
	}

	/** PER_COD cuyo identificador antiguo es el dado (el cambio mas reciente), o 0. */
	public static long EXISTE_HIST_PERS_IDNT(Connection c, String tipDoc, String numDoc, String letDoc)
			throws SQLException {
		Object perCod = valor(c, "SELECT PER_COD FROM HIST_PERS_IDNT WHERE PER_TIP_DOC_OLD = ? AND PER_NUM_DOC_OLD = ?"
				+ " AND PER_LET_DOC_OLD = ? ORDER BY AUD_FEC DESC", tipDoc, numDoc, letDoc);
		return perCod == null ? 0 : ((Number) perCod).longValue();
	}

	/**
	 * Cambios (identificador, datos de la persona o demanda) de la resultante desde que se grabo la agrupacion:
	 * 0 = anulable. 1 si la agrupacion no existe.
	 */
	public static int AGRU_ANULABLE_POR_CAMBIOS(Connection c, String agpId) throws SQLException {
		Object n = valor(c, "SELECT (SELECT COUNT(*) FROM HIST_PERS_IDNT WHERE PER_COD = A.RES AND AUD_FEC > A.F)"
				+ " + (SELECT COUNT(*) FROM SI_PERS WHERE PER_COD = A.RES AND AUD_FEC > A.F)"
				+ " + (SELECT COUNT(*) FROM SI_DEMA_G1 WHERE PER_COD = A.RES AND AUD_FEC > A.F)"
				+ " FROM (SELECT PER_COD_RES RES, GREATEST(AGP_FEC, NVL(CCAA_AGP_FEC_EST, AGP_FEC), NVL(AUD_FEC, AGP_FEC)) F"
				+ " FROM SI_AGRU_PERS WHERE AGP_ID = ?) A", agpId);
		return n == null ? 1 : ((Number) n).intValue();
	}

	/**
	 * PER_COD actual de un identificador valido en la fecha: el de la persona (por codigo, documento actual o
	 * documento antiguo cambiado despues de la fecha), seguido por las agrupaciones realizadas. -1 si no existe.
	 */
	public static long GET_ID_PERS_ACTUAL(Connection c, String perCod, String tipDoc, String numDoc, String letDoc,
			Timestamp fecha) throws SQLException {
		Object p = perCod != null ? perCod : valor(c, "SELECT PER_COD FROM SI_PERS WHERE " + DOC, tipDoc, numDoc, letDoc);
		if (p == null) {
			p = valor(c, "SELECT PER_COD FROM HIST_PERS_IDNT WHERE PER_TIP_DOC_OLD = ? AND PER_NUM_DOC_OLD = ?"
					+ " AND PER_LET_DOC_OLD = ? AND AUD_FEC >= ? ORDER BY AUD_FEC", tipDoc, numDoc, letDoc, fecha);
		}
		for (int i = 0; p != null && i < 10; i++) {
			Object res = valor(c, "SELECT PER_COD_RES FROM SI_AGRU_PERS WHERE (PER_COD_PRI = ? OR PER_COD_SEC = ?)"
					+ " AND PER_COD_RES <> ? AND AGP_EST IN ('R','B','N') ORDER BY AGP_ID DESC", p, p, p);
			if (res == null) {
				break;
			}
			p = res;
		}
		p = p == null ? null : valor(c, "SELECT PER_COD FROM SI_PERS WHERE PER_COD = ?", p);
		return p == null ? -1 : ((Number) p).longValue();
	}

	/** 'S' si la persona tenia la condicion especial en la fecha (actual o, ya borrada, en el historial). */
	public static String CALC_IS_COND_ESPE_IN_DATE(Connection c, String perCod, Date fecha, String colectivo)
			throws SQLException {
		Object n = valor(c, "SELECT COUNT(*) FROM API_PERS_COND_ESPE WHERE PER_COD = ? AND PER_COL_CON_ESP = ?"
				+ " AND TRUNC(NVL(PER_FEC_REA_CON_ESP, PER_FEC_INI_CON_ESP)) <= ?", perCod, colectivo, fecha);
		Object h = valor(c, "SELECT COUNT(*) FROM HIST_PERS_COND_ESPE WHERE PER_COD = ? AND PER_COL_CON_ESP = ?"
				+ " AND PER_IND_ACT = 'D' AND TRUNC(NVL(PER_FEC_REA_CON_ESP, PER_FEC_INI_CON_ESP)) <= ? AND AUD_FEC > ?",
				perCod, colectivo, fecha, fecha);
		return ((Number) n).intValue() + ((Number) h).intValue() > 0 ? "S" : "N";
	}

	/**
	 * Procedimiento con salidas: una fila con los parametros por posicion (1 codigo, 2 fecha, 3 codigo y 4-6
	 * documento validos en la fecha: antes de las agrupaciones y de los cambios de identificador posteriores).
	 */
	public static ResultSet GET_IPF_ANTIC(Connection c, String perCod, Date fecha, Object o3, Object o4, Object o5,
			Object o6) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		for (int i = 1; i <= 6; i++) {
			rs.addColumn("P" + i, i == 3 ? java.sql.Types.NUMERIC : java.sql.Types.VARCHAR, 20, 0);
		}
		if (preparando(c)) {
			return rs;
		}
		Object p = perCod;
		Object[] doc = null;
		for (int i = 0; p != null && i < 10; i++) {
			Object[] agr = fila(c, "SELECT PER_COD_PRI, PER_TIP_DOC_PRI, PER_NUM_DOC_PRI, PER_LET_DOC_PRI FROM SI_AGRU_PERS"
					+ " WHERE PER_COD_RES = ? AND PER_COD_PRI IS NOT NULL AND AGP_EST IN ('R','B','N') AND AGP_FEC > ?"
					+ " ORDER BY AGP_FEC DESC", p, fecha);
			if (agr == null) {
				break;
			}
			p = agr[0];
			doc = new Object[] { agr[1], agr[2], agr[3] };
		}
		Object[] antiguo = fila(c, "SELECT PER_TIP_DOC_OLD, PER_NUM_DOC_OLD, PER_LET_DOC_OLD FROM HIST_PERS_IDNT"
				+ " WHERE PER_COD = ? AND AUD_FEC > ? ORDER BY AUD_FEC", p, fecha);
		doc = antiguo != null ? antiguo
				: doc != null ? doc : fila(c, "SELECT PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC FROM SI_PERS WHERE PER_COD = ?", p);
		doc = doc == null ? new Object[3] : doc;
		rs.addRow(perCod, fecha == null ? null : fecha.toString(), p == null ? null : new BigDecimal(p.toString()),
				doc[0], doc[1], doc[2]);
		return rs;
	}

	// ---- acceso a personas protegidas

	/** Parametro SEG_PARM_FUNC 'PROT_SIN_RESTR.<modulo>.<proceso>.<clave>' = 'S'. */
	public static String PROTEGIDAS_SIN_RESTRICCION(Connection c, String modulo, String proceso, String clave)
			throws SQLException {
		return parametro(c, "PROT_SIN_RESTR." + modulo + "." + proceso + "." + clave);
	}

	/** Parametro SEG_PARM_FUNC 'PROT_RESTR_TOTAL.<modulo>.<proceso>.<clave>' = 'S'. */
	public static String PROTEGIDAS_RESTRICCION_TOTAL(Connection c, String modulo, String proceso, String clave)
			throws SQLException {
		return parametro(c, "PROT_RESTR_TOTAL." + modulo + "." + proceso + "." + clave);
	}

	/** NULL si la persona no existe; 'true' si no esta protegida o si el usuario de la sesion es su tutor. */
	public static String IS_PFS_ACCES(Connection c, String perCod) throws SQLException {
		Object protegida = valor(c, "SELECT CASE WHEN PER_IND_CON = 'S' OR CCAA_PER_IND_CON = 'S' OR EXISTS (SELECT 1 "
				+ TUTORES + " AND t.USR_ID_TUT IS NOT NULL) THEN 'S' ELSE 'N' END FROM SI_PERS p WHERE PER_COD = ?", perCod);
		return protegida == null ? null : "N".equals(protegida) ? "true" : IS_MEVA_TUTO(c, perCod);
	}

	public static String IS_PFS_ACCES(Connection c, String tipDoc, String numDoc, String letDoc) throws SQLException {
		Object perCod = valor(c, "SELECT PER_COD FROM SI_PERS WHERE " + DOC, tipDoc, numDoc, letDoc);
		return perCod == null ? null : IS_PFS_ACCES(c, perCod.toString());
	}

	public static String IS_MEVA_TUTO(Connection c, String perCod) throws SQLException {
		return IS_MEVA_TUTO(c, perCod, null, usuario(c));
	}

	public static String IS_MEVA_TUTO(Connection c, String perCod, String indProt) throws SQLException {
		return IS_MEVA_TUTO(c, perCod, indProt, usuario(c));
	}

	/** 'true' si usrId es el tutor asignado de un colectivo protegido actual de la persona (indProt: su CCAA_PER_IND_CON). */
	public static String IS_MEVA_TUTO(Connection c, String perCod, String indProt, String usrId) throws SQLException {
		Object n = valor(c, "SELECT COUNT(*) FROM SI_PERS p WHERE p.PER_COD = ?" + (indProt == null ? "" : " AND p.CCAA_PER_IND_CON = ?")
				+ " AND EXISTS (SELECT 1 " + TUTORES + " AND TO_CHAR(t.USR_ID_TUT) = ?)",
				indProt == null ? new Object[] { perCod, usrId } : new Object[] { perCod, indProt, usrId });
		return ((Number) n).intValue() > 0 ? "true" : "false";
	}

	// ---- extracciones masivas

	public static BigDecimal[] GET_MASSIVE_IDS(Connection c, String sql) throws SQLException {
		return GET_MASSIVE_IDS(c, sql, null, null);
	}

	/** Ejecuta la consulta dada (:1 :2 :3 = ultimo id, ultimo id, limite) y devuelve la primera columna (NUMBER_TT). */
	public static BigDecimal[] GET_MASSIVE_IDS(Connection c, String sql, BigDecimal ultimo, Integer limite)
			throws SQLException {
		Object[] v = { ultimo, ultimo, limite };
		List<BigDecimal> ids = new ArrayList<>();
		try (PreparedStatement ps = c.prepareStatement(OracleJdbc.traduce(sql, new HashMap<>()))) {
			for (int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++) {
				ps.setObject(i, v[i - 1]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getBigDecimal(1));
				}
			}
		}
		return ids.toArray(new BigDecimal[0]);
	}

	// ---- utilidades (no publicas: no se registran como funciones)

	private static void borraPersona(Connection c, String perCod, Timestamp fecha, String usrId, String cmaOri,
			String... otras) throws SQLException {
		// ultima copia de auditoria (trigger de SI_PERS) con quien y cuando se borra
		if (actualiza(c, "UPDATE SI_PERS SET AUD_FEC = NVL(?, SYSDATE), AUD_USR_ID = ?, AUD_CMA_ORI = NVL(?, AUD_CMA_ORI)"
				+ " WHERE PER_COD = ?", fecha, usrId, cmaOri, perCod) == 0) {
			throw new SQLException("ORA-01403: no data found", "02000", 1403);
		}
		List<String> tablas = new ArrayList<>(Arrays.asList("PERS_COLE_PROT_TUTO", "API_PERS_COND_ESPE", "PERS_LENG_SORD_MUTS"));
		tablas.addAll(Arrays.asList(otras));
		tablas.add("SI_PERS");
		for (String t : tablas) {
			actualiza(c, "DELETE FROM " + t + " WHERE PER_COD = ?", perCod);
		}
	}

	private static int quitaTutor(Connection c, String perCod, String colectivo, String tutor, Timestamp fecha,
			String usrId) throws SQLException {
		String donde = " WHERE PER_COD = ? AND PER_COL_CON_ESP = ?" + (tutor == null ? "" : " AND USR_ID_TUT = ?");
		List<Object> p = new ArrayList<>(Arrays.asList(fecha, usrId, perCod, colectivo, tutor));
		if (tutor == null) {
			p.remove(4);
		}
		actualiza(c, "UPDATE HIST_PERS_COLE_PROT_TUT SET HCT_DAT_FI = NVL(?, SYSDATE), USR_ID_TUT_FI = ?" + donde
				+ " AND HCT_DAT_FI IS NULL", p.toArray());
		p = p.subList(2, p.size());
		return actualiza(c, "DELETE FROM PERS_COLE_PROT_TUTO" + donde, p.toArray());
	}

	private static String parametro(Connection c, String parId) throws SQLException {
		return "S".equals(valor(c, "SELECT PAR_VAL FROM SEG_PARM_FUNC WHERE PAR_ID = ?", parId)) ? "true" : "false";
	}

	private static String plano(String expr) {
		return "TRANSLATE(UPPER(" + expr + ")," + ACENTOS + ")";
	}

	/** Usuario de la sesion (client identifier). */
	static String usuario(Connection c) throws SQLException {
		Object u = valor(c, "SELECT @USR_ID");
		return u == null ? null : u.toString();
	}

	/** Llamada de H2 al preparar la sentencia (solo quiere las columnas). */
	static boolean preparando(Connection c) throws SQLException {
		return "jdbc:columnlist:connection".equals(c.getMetaData().getURL());
	}

	static ResultSet cursor(Connection c, String sql, Object... p) throws SQLException {
		PreparedStatement ps = c.prepareStatement(preparando(c) ? "SELECT * FROM (" + sql + ") WHERE 1 = 0" : sql);
		enlaza(ps, p);
		return ps.executeQuery();
	}

	static int actualiza(Connection c, String sql, Object... p) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			enlaza(ps, p);
			return ps.executeUpdate();
		}
	}

	/** Primera fila de la consulta, o null. */
	static Object[] fila(Connection c, String sql, Object... p) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			enlaza(ps, p);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				Object[] f = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < f.length; i++) {
					f[i] = rs.getObject(i + 1);
				}
				return f;
			}
		}
	}

	static Object valor(Connection c, String sql, Object... p) throws SQLException {
		Object[] f = fila(c, sql, p);
		return f == null ? null : f[0];
	}

	private static void enlaza(PreparedStatement ps, Object[] p) throws SQLException {
		for (int i = 0; i < p.length; i++) {
			ps.setObject(i + 1, p[i]);
		}
	}
}
