// Stand-in: el driver JDBC de Oracle (ojdbc) tal como lo usa el modulo, sobre H2 en MODE=Oracle: conexiones y
// sentencias que se pueden convertir a OracleConnection / OraclePreparedStatement / OracleCallableStatement.
package sicas.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleTypes;

/**
 * Wraps an H2 connection in dynamic proxies typed as the ojdbc OracleConnection and statement
 * interfaces, rewriting each prepared or called SQL text so :NAME and :1 binds become positional ?
 * marks recorded per name, and a setXxxAtName call binds every position sharing that name. Unlike
 * ojdbc, any method the underlying H2 object lacks throws SQLFeatureNotSupportedException, only
 * three H2 error codes gain an ORA number, and a NUMBER_TT out parameter is a BigDecimal copy
 * whose Array methods other than getArray, the base type getters and free throw.
 */
final class OracleJdbc {

	private static final Pattern TABLA = Pattern.compile("TABLE\\s*\\(\\s*\\?\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern TRUNC = Pattern.compile("TRUNC\\s*\\(\\s*\\?\\s*\\)", Pattern.CASE_INSENSITIVE);

	private OracleJdbc() {
	}

	static Connection conexion(Connection h2) {
		return (Connection) proxy(new Conexion(h2), OracleConnection.class);
	}

	private static Object proxy(InvocationHandler h, Class<?> i) {
		return Proxy.newProxyInstance(OracleJdbc.class.getClassLoader(), new Class<?>[] { i }, h);
	}

	/** SQL de Oracle a H2: :NOMBRE y :1 pasan a ? (posiciones en nombres), TABLE(?) y TRUNC(?) con tipo. */
	static String traduce(String sql, Map<String, List<Integer>> nombres) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		int len = sql.length();
		for (int i = 0; i < len; i++) {
			char c = sql.charAt(i);
			int fin = c == '\'' || c == '"' ? sql.indexOf(c, i + 1) + 1
					: sql.startsWith("--", i) ? sql.indexOf('\n', i) + 1
					: sql.startsWith("/*", i) ? sql.indexOf("*/", i + 2) + 2 : i;
			if (fin != i) {
				fin = fin <= i + 1 ? len : fin;
				sb.append(sql, i, fin);
				i = fin - 1;
			} else if (c == ':' && i + 1 < len && Character.isLetterOrDigit(sql.charAt(i + 1))) {
				int j = i + 1;
				while (j < len && (Character.isLetterOrDigit(sql.charAt(j)) || "_$#".indexOf(sql.charAt(j)) >= 0)) {
					j++;
				}
				nombres.computeIfAbsent(sql.substring(i + 1, j).toUpperCase(), k -> new ArrayList<>()).add(++n);
				sb.append('?');
				i = j - 1;
			} else {
				n += c == '?' ? 1 : 0;
				sb.append(c);
			}
		}
		String s = TABLA.matcher(sb).replaceAll("TABLE(COLUMN_VALUE NUMBER(12) = ?)");
		return TRUNC.matcher(s).replaceAll("TRUNC(CAST(? AS DATE))");
	}

	/** Error de H2 con el numero ORA que le corresponde. */
	static SQLException error(SQLException e) {
		int c = e.getErrorCode();
		int ora = c == 23505 ? 1 : c == 23502 ? 1400 : c == 22001 ? 1401 : 0;
		return ora == 0 ? e : new SQLException("ORA-" + ora + ": " + e.getMessage(), e.getSQLState(), ora, e);
	}

	/** El proxy p responde a unwrap, isWrapperFor y equals como el mismo; lo demas lo hace el objeto de H2. */
	private static Object delega(Object p, Object h2, String n, Class<?>[] tipos, Object[] a) throws Throwable {
		if ((n.equals("unwrap") || n.equals("isWrapperFor")) && ((Class<?>) a[0]).isInstance(p)) {
			return n.equals("unwrap") ? p : Boolean.TRUE;
		}
		return n.equals("equals") ? Boolean.valueOf(p == a[0]) : invoca(h2, n, tipos, a);
	}

	private static Object invoca(Object h2, String nombre, Class<?>[] tipos, Object[] a) throws Throwable {
		Method m;
		try {
			m = h2.getClass().getMethod(nombre, tipos);
		} catch (NoSuchMethodException e) {
			throw new SQLFeatureNotSupportedException(nombre);
		}
		try {
			return m.invoke(h2, a);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof SQLException ? error((SQLException) e.getCause()) : e.getCause();
		}
	}

	/** Coleccion NUMBER_TT: copia BigDecimal[] del ARRAY de H2, legible tras cerrar la sentencia. */
	private static Array numberTt(Array h2) throws SQLException {
		if (h2 == null) {
			return null;
		}
		Object[] o = (Object[]) h2.getArray();
		BigDecimal[] v = new BigDecimal[o.length];
		for (int i = 0; i < o.length; i++) {
			v[i] = o[i] == null ? null : new BigDecimal(o[i].toString());
		}
		return (Array) proxy((p, m, a) -> switch (m.getName()) {
			case "getArray" -> v;
			case "getBaseTypeName" -> "NUMBER";
			case "getBaseType" -> Types.NUMERIC;
			case "free" -> null;
			case "toString" -> Arrays.toString(v);
			case "hashCode" -> System.identityHashCode(p);
			case "equals" -> p == a[0];
			default -> throw new SQLFeatureNotSupportedException(m.getName());
		}, Array.class);
	}

	private static final class Conexion implements InvocationHandler {
		private final Connection h2;

		Conexion(Connection h2) {
			this.h2 = h2;
		}

		public Object invoke(Object p, Method m, Object[] a) throws Throwable {
			String n = m.getName();
			switch (n) {
			case "prepareStatement":
			case "prepareCall":
			case "createStatement":
				Map<String, List<Integer>> nombres = new HashMap<>();
				if (!n.equals("createStatement")) {
					a[0] = traduce((String) a[0], nombres);
				}
				Statement st = (Statement) invoca(h2, n, m.getParameterTypes(), a);
				return proxy(new Sentencia(st, p, nombres), n.equals("prepareCall") ? OracleCallableStatement.class
						: n.equals("prepareStatement") ? OraclePreparedStatement.class : Statement.class);
			case "setClientInfo":
				if (a.length == 2 && "OCSID.CLIENTID".equals(a[0])) {
					try (PreparedStatement ps = h2.prepareStatement("SET @USR_ID = ?")) {
						ps.setString(1, (String) a[1]);
						ps.execute();
					}
					return null;
				}
				break;
			case "createOracleArray":
				return h2.createArrayOf("NUMERIC", (Object[]) a[1]);
			default:
			}
			return delega(p, h2, n, m.getParameterTypes(), a);
		}
	}

	private static final class Sentencia implements InvocationHandler {
		private final Statement h2;
		private final Object conexion;
		private final Map<String, List<Integer>> nombres;
		private final Map<Object, Integer> salidas = new HashMap<>();

		Sentencia(Statement h2, Object conexion, Map<String, List<Integer>> nombres) {
			this.h2 = h2;
			this.conexion = conexion;
			this.nombres = nombres;
		}

		public Object invoke(Object p, Method m, Object[] a) throws Throwable {
			String n = m.getName();
			Class<?>[] t = m.getParameterTypes();
			if (n.endsWith("AtName")) {
				List<Integer> pos = nombres.get(((String) a[0]).toUpperCase());
				if (pos == null) {
					throw new SQLException("ORA-17147: no existe el parametro " + a[0], "99999", 17147);
				}
				t = t.clone();
				t[0] = int.class;
				for (int i : pos) {
					Object[] b = a.clone();
					b[0] = i;
					invoca(h2, n.substring(0, n.length() - 6), t, b);
				}
				return null;
			}
			switch (n) {
			case "registerOutParameter":
				if (a[1].equals(OracleTypes.CURSOR) || a[1].equals(Types.REF_CURSOR)
						|| a.length == 3 && "NUMBER_TT".equals(a[2])) {
					salidas.put(a[0], (Integer) a[1]);
				}
				break;
			case "getObject":
				Integer tipo = a.length == 1 ? salidas.get(a[0]) : null;
				if (tipo != null) {
					return tipo == Types.ARRAY ? numberTt(((CallableStatement) h2).getArray((Integer) a[0])) : h2.getResultSet();
				}
				break;
			case "execute":
			case "executeQuery":
			case "executeUpdate":
			case "executeLargeUpdate":
			case "addBatch":
				if (a != null && a[0] instanceof String) {
					a[0] = traduce((String) a[0], new HashMap<>());
				}
				break;
			case "getConnection":
				return conexion;
			default:
			}
			return delega(p, h2, n, t, a);
		}
	}
}
