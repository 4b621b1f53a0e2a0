package net.util.datos;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleTypes;

import org.apache.log4j.Logger;

/**
 * Consultas genericas: ejecuta una sentencia, una funcion o un procedimiento que devuelve
 * un cursor y construye una fila por registro, con las columnas renombradas segun la
 * correspondencia del llamante y las fechas en formato de Fecha.
 */
public class UtilesConsultas {

	static Logger myLog = Logger.getLogger(UtilesConsultas.class);

	private static UtilesConsultas instancia = new UtilesConsultas();

	public static UtilesConsultas getInstancia() {
		return instancia;
	}

	/** Filas de la consulta, o null si no hay ninguna. */
	public List consulta(Connection con, String sql, Object[] params, Map correspondencia, FactoriaMap factoria,
			Map errores) throws DatosException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement(sql);
			enlaza(ps, params, 1);
			rs = ps.executeQuery();
			return filas(rs, correspondencia, factoria);
		} catch (SQLException e) {
			myLog.error("Error en la consulta " + sql, e);
			throw convierteErrorSQL(e, errores);
		} finally {
			// Statement and result set are closed here in every path; the connection stays open
			// and belongs to the caller.
			cierra(ps, rs);
		}
	}

	/** Llama a una funcion que devuelve un cursor: {? = call nombre(?,...)}. Null si no hay filas. */
	public List consultaProcedure(Connection con, String nombre, Object[] params, Map correspondencia,
			FactoriaMap factoria, Map errores) throws DatosException {
		CallableStatement cs = null;
		ResultSet rs = null;
		try {
			cs = con.prepareCall(llamada(nombre, params));
			// Placeholder 1 is the returned cursor, so the caller's parameters start at 2.
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			enlaza(cs, params, 2);
			cs.execute();
			// The cursor comes back as the out value and is closed with the statement in cierra.
			rs = (ResultSet) cs.getObject(1);
			return filas(rs, correspondencia, factoria);
		} catch (SQLException e) {
			myLog.error("Error en la llamada a " + nombre, e);
			throw convierteErrorSQL(e, errores);
		} finally {
			cierra(cs, rs);
		}
	}

	/** Llama a una funcion y devuelve su resultado como texto. */
	public String consultaFunction(Connection con, int tipoSql, String nombre, Object[] params, Map errores)
			throws DatosException {
		CallableStatement cs = null;
		try {
			cs = con.prepareCall(llamada(nombre, params));
			cs.registerOutParameter(1, tipoSql);
			enlaza(cs, params, 2);
			cs.execute();
			// Read as text whatever tipoSql was registered.
			return cs.getString(1);
		} catch (SQLException e) {
			myLog.error("Error en la llamada a " + nombre, e);
			throw convierteErrorSQL(e, errores);
		} finally {
			cierra(cs, null);
		}
	}

	/** Error de la base de datos con el codigo que le corresponde (por numero ORA), o ERROR GENERAL DATOS. */
	public DatosException convierteErrorSQL(SQLException e, Map errores) {
		// Looked up by the Oracle error number as text, e.g. ORA-00001 gives key 1; unmapped
		// numbers give ERROR GENERAL DATOS.
		Object codigo = errores == null ? null : errores.get(String.valueOf(e.getErrorCode()));
		DatosException de = new DatosException(codigo == null ? "ERROR GENERAL DATOS" : codigo.toString());
		de.initCause(e);
		return de;
	}

	/**
	 * Consulta de extraccion (BI): con ids, los enlaza como una coleccion NUMBER_TT del unico
	 * parametro; anade a result una fila por registro (etiqueta de columna y valor como texto).
	 */
	public static void getBIResultSet(Connection con, String sql, BigDecimal[] ids, List<Map<String, String>> result)
			throws SQLException {
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			if (ids != null) {
				// Only placeholder 1 is bound; without ids the statement must have no
				// placeholders.
				ps.setArray(1, con.unwrap(OracleConnection.class).createOracleArray("NUMBER_TT", ids));
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, String> fila = new HashMap<String, String>();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						// Labels as the driver gives them, not upper-cased as in filas; dates come
						// as the driver's text, not Fecha text.
						fila.put(md.getColumnLabel(i), rs.getString(i));
					}
					// Rows are appended to the caller's list, which is not cleared first.
					result.add(fila);
				}
			}
		}
	}

	private static String llamada(String nombre, Object[] params) {
		// One placeholder per parameter after the result: two parameters give {? = call
		// nombre(?,?)}.
		StringBuilder sb = new StringBuilder("{? = call ").append(nombre).append("(");
		for (int i = 0; params != null && i < params.length; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.append(")}").toString();
	}

	private static void enlaza(PreparedStatement ps, Object[] params, int primero) throws SQLException {
		for (int i = 0; params != null && i < params.length; i++) {
			Object p = params[i];
			if (p == null) {
				// Every null is bound as VARCHAR, whatever the type of the target parameter.
				ps.setNull(primero + i, Types.VARCHAR);
			} else if (p instanceof Fecha) {
				ps.setTimestamp(primero + i, ((Fecha) p).fecha2Timestamp());
			} else if (p instanceof java.sql.Date) {
				// java.sql.Date goes as its yyyy-mm-dd text, not as a date value.
				ps.setString(primero + i, p.toString());
			} else {
				ps.setObject(primero + i, p);
			}
		}
	}

	private static List filas(ResultSet rs, Map correspondencia, FactoriaMap factoria) throws SQLException {
		List filas = new ArrayList();
		ResultSetMetaData md = rs.getMetaData();
		while (rs.next()) {
			Map fila = factoria.crearMap();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				// Labels are upper-cased before lookup, so correspondence keys must be upper case;
				// columns missing from it are dropped.
				String columna = md.getColumnLabel(i).toUpperCase();
				// Without a correspondence every column keeps its upper-cased label as key.
				Object clave = correspondencia == null ? columna : correspondencia.get(columna);
				if (clave != null) {
					fila.put(clave, valor(rs, i, md.getColumnType(i)));
				}
			}
			filas.add(fila);
		}
		return filas.isEmpty() ? null : filas;
	}

	private static String valor(ResultSet rs, int i, int tipo) throws SQLException {
		// Dates, timestamps and times become Fecha text; a Fecha error aborts the whole query as
		// SQLException.
		if (tipo == Types.DATE || tipo == Types.TIMESTAMP || tipo == Types.TIME) {
			try {
				return new Fecha(rs.getTimestamp(i)).fechaAString();
			} catch (FechaException fe) {
				throw new SQLException(fe.getMessage(), fe);
			}
		}
		return rs.getString(i);
	}

	static void cierra(java.sql.Statement st, ResultSet rs) {
		try {
			// Result set before statement; close failures are only logged, never thrown.
			if (rs != null) {
				rs.close();
			}
			if (st != null) {
				st.close();
			}
		} catch (SQLException e) {
			myLog.warn("Error al cerrar la consulta", e);
		}
	}
}
