/*
 * Gives subclasses tied to one entity a shared way to open and close database connections and
 * statements. Every connection getter ends in getConexion, which passes the transactional flag and
 * session to FactoriaConexiones. The no-argument variants ask for a non-transactional connection
 * with a null session. A failed close is logged with the entity name and rethrown as
 * DatosException.
 */
package net.util.datos;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import local.seguridad.InterfaceSesionUsuario;
import local.util.FactoriaConexiones;
import net.zenremex.clases.DatosException;

import org.apache.log4j.Logger;

/**
 * Acceso a las conexiones de la base de datos de una entidad de SICAS.
 */
public abstract class UtilidadesDatos {

	static Logger myLog = Logger.getLogger(UtilidadesDatos.class);

	/**
	 * Entity name, used only to label close errors in the log.
	 */
	protected final String entidad;

	protected UtilidadesDatos(String entidad) {
		this.entidad = entidad;
	}

	/**
	 * All the other getters call this method, so overriding it changes how each of them obtains a
	 * connection.
	 */
	public Connection getConexion(boolean transaccional, InterfaceSesionUsuario isu) throws DatosException {
		return FactoriaConexiones.getConnectionJTA(transaccional, isu);
	}

	public Connection getConnectionJTA(InterfaceSesionUsuario isu) throws DatosException {
		return getConexion(false, isu);
	}

	public Connection getConnectionJTA() throws DatosException {
		return getConexion(false, null);
	}

	public Connection getConnection() throws DatosException {
		return getConexion(false, null);
	}

	public void closeConnection(Connection con) throws DatosException {
		try {
			// A null or already closed connection is skipped, so closing twice does nothing the
			// second time.
			if (con != null && !con.isClosed()) {
				con.close();
			}
		} catch (SQLException e) {
			myLog.error("Error al cerrar la conexion de " + entidad, e);
			throw new DatosException(e);
		}
	}

	/**
	 * The session is ignored; this behaves exactly like closeConnection(con).
	 */
	public void closeConnection(Connection con, InterfaceSesionUsuario isu) throws DatosException {
		closeConnection(con);
	}

	public void closeResultSet(Statement st, ResultSet rs) {
		UtilesConsultas.cierra(st, rs);
	}
}
