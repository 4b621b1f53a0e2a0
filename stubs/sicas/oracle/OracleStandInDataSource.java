// Stand-in: la base de datos Oracle de SICAS (DataSource jdbc/SicasDS). Conexiones H2 en MODE=Oracle que se
// comportan como las de ojdbc; la primera conexion a una base crea el esquema (sql/sicas_pfs.sql), los paquetes
// PL/SQL PKG_PERS, PKG_DEMA, PKG_CONT y PKG_AUDI como alias Java y el trigger de auditoria de SI_PERS.
package sicas.oracle;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.h2.tools.RunScript;

/**
 * Hands out H2 connections wrapped by OracleJdbc; under a class-wide lock, the first connection to
 * a database lacking the PKG_PERS schema runs the bundled SQL script, registers each PKG_* class's
 * public static methods as aliases and adds the SI_PERS audit trigger. Unlike a pooled DataSource,
 * each call opens a new DriverManager connection, and the login timeout and log writer are only
 * stored, never applied.
 */
public class OracleStandInDataSource implements DataSource {

	private String jdbcDriver = "org.h2.Driver";
	private String jdbcUrl;
	private String userName;
	private String password;
	private PrintWriter logWriter;
	private int loginTimeout;

	public void setJdbcDriver(String jdbcDriver) {
		this.jdbcDriver = jdbcDriver;
	}

	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Connection getConnection() throws SQLException {
		return getConnection(userName, password);
	}

	public Connection getConnection(String usuario, String clave) throws SQLException {
		try {
			Class.forName(jdbcDriver);
		} catch (ClassNotFoundException e) {
			throw new SQLException(e);
		}
		Connection con = DriverManager.getConnection(jdbcUrl, usuario, clave);
		try {
			creaEsquema(con);
		} catch (SQLException | RuntimeException e) {
			con.close();
			throw e;
		}
		return OracleJdbc.conexion(con);
	}

	/** Una vez por base de datos (si no tiene aun el esquema PKG_PERS). */
	private static synchronized void creaEsquema(Connection con) throws SQLException {
		try (Statement st = con.createStatement()) {
			try (ResultSet rs = st.executeQuery(
					"SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'PKG_PERS'")) {
				rs.next();
				if (rs.getInt(1) > 0) {
					return;
				}
			}
			try (Reader r = new InputStreamReader(
					OracleStandInDataSource.class.getResourceAsStream("/sql/sicas_pfs.sql"), StandardCharsets.UTF_8)) {
				RunScript.execute(con, r);
			} catch (java.io.IOException e) {
				throw new SQLException(e);
			}
			for (Class<?> c : new Class<?>[] { PkgPers.class, PkgDema.class, PkgCont.class, PkgAudi.class }) {
				String pkg = "PKG_" + c.getSimpleName().substring(3).toUpperCase();
				st.execute("CREATE SCHEMA " + pkg);
				Set<String> hechos = new HashSet<>();
				for (Method m : c.getDeclaredMethods()) {
					if (Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers()) && hechos.add(m.getName())) {
						st.execute("CREATE ALIAS " + pkg + "." + m.getName() + " FOR '" + c.getName() + "." + m.getName() + "'");
					}
				}
			}
			st.execute("CREATE TRIGGER SI_PERS_AUDI AFTER INSERT, UPDATE ON SI_PERS FOR EACH ROW CALL '"
					+ PkgAudi.class.getName() + "'");
		}
	}

	public PrintWriter getLogWriter() {
		return logWriter;
	}

	public void setLogWriter(PrintWriter out) {
		logWriter = out;
	}

	public void setLoginTimeout(int seconds) {
		loginTimeout = seconds;
	}

	public int getLoginTimeout() {
		return loginTimeout;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("No es un " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
