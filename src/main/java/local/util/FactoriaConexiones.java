package local.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.clases.DatosException;

import org.apache.log4j.Logger;

/**
 * Contexto JNDI de los clientes y conexiones del DataSource del servidor.
 */
public class FactoriaConexiones {

	static Logger myLog = Logger.getLogger(FactoriaConexiones.class);

	/** Nombre JNDI del DataSource de SICAS (setting sicas.datasource). */
	public static final String DATASOURCE = System.getProperty("sicas.datasource", "java:openejb/Resource/jdbc/SicasDS");

	/** Contexto inicial de jndi.properties o de las propiedades java.naming.* del sistema. */
	public static Context getInitialContext() throws NamingException {
		return new InitialContext();
	}

	/**
	 * Conexion del DataSource del servidor, identificada con el usuario de la sesion
	 * (client identifier de Oracle), que la base de datos usa en sus controles de acceso.
	 */
	public static Connection getConnectionJTA(boolean transaccional, InterfaceSesionUsuario isu) throws DatosException {
		try {
			// The data source is looked up anew on every call; nothing is cached here.
			DataSource ds = (DataSource) new InitialContext().lookup(DATASOURCE);
			Connection con = ds.getConnection();
			try {
				// A null session sets the client identifier to null, so the connection carries no
				// user.
				con.setClientInfo("OCSID.CLIENTID", isu == null ? null : isu.getIdUsuario());
			} catch (SQLException e) {
				// Closed before rethrowing, so a connection the caller never receives is not left
				// open.
				con.close();
				throw e;
			}
			return con;
		} catch (NamingException | SQLException e) {
			myLog.error("No se puede obtener una conexion de " + DATASOURCE, e);
			throw new DatosException(e);
		}
	}
}
