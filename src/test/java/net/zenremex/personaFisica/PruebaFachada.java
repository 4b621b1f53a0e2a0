/*
 * Shared base for the facade tests. It starts the embedded OpenEJB container with the jdbc/SicasDS
 * data source on an in-memory H2 database in Oracle mode, and reaches the facade through
 * FactoriaPersonaFisica. It also provides helpers for sessions, new person data, special-condition
 * rows and lists. Subclasses register people with alta and seed tables the module does not write
 * with sql.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import local.seguridad.SesionUsuario;
import net.obj.InfoPfs;
import net.util.datos.TablaHija;

import org.junit.BeforeClass;

/**
 * Base de las pruebas: arranca una vez el contenedor OpenEJB en el proceso, con el DataSource
 * del stand-in de Oracle sobre una base H2 nueva, y llega al bean por FactoriaPersonaFisica.
 */
public abstract class PruebaFachada {

	/**
	 * Source of document numbers, seeded from the clock modulo one million. Each persona() call
	 * takes the next value, zero-padded to eight digits; for example, a seed of 123456 gives
	 * 00123457 first.
	 */
	private static final AtomicInteger documentos = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));

	protected static EJBFachadaPersonaFisica fachada;

	@BeforeClass
	public static void arrancaContenedor() throws Exception {
		// Only the first test class to run configures the container, because the static fachada is
		// then set; later classes reuse it and its database.
		if (fachada == null) {
			System.setProperty("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
			System.setProperty("jdbc/SicasDS", "new://Resource?type=DataSource&class-name=sicas.oracle.OracleStandInDataSource");
			System.setProperty("jdbc/SicasDS.JdbcDriver", "org.h2.Driver");
			// nanoTime gives each start its own database name. DB_CLOSE_DELAY=-1 keeps the
			// in-memory database alive while no connection is open, which matters because sql
			// opens and closes its own connections.
			System.setProperty("jdbc/SicasDS.JdbcUrl",
					"jdbc:h2:mem:pfs" + System.nanoTime() + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1");
			fachada = FactoriaPersonaFisica.getFachadaPfs();
		}
	}

	/**
	 * Ejecuta SQL en la base de datos del contenedor, para los datos que el modulo no escribe (demandas,
	 * usuarios...); una consulta devuelve la primera columna de su primera fila.
	 */
	protected static String sql(String sql, Object... params) throws Exception {
		// The data source is looked up by its OpenEJB JNDI name, so sql writes to the same
		// database the bean uses.
		DataSource ds = (DataSource) new InitialContext().lookup("java:openejb/Resource/jdbc/SicasDS");
		try (Connection c = ds.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			// Statements not starting with SELECT, after trimming and upper-casing, run as updates
			// and return null. A query with no rows also returns null.
			if (!sql.trim().toUpperCase().startsWith("SELECT")) {
				ps.executeUpdate();
				return null;
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Each call builds a new session with fixed user and entity values, so a test can change one
	 * copy, as SeguimientoValidacionEmailTest does, without affecting others.
	 */
	protected static SesionUsuario sesion() {
		SesionUsuario isu = new SesionUsuario();
		isu.setIdUsuario("1001");
		isu.setCodigoComunidadOrigen("09");
		isu.setCodigoEntidadGestora("0801");
		isu.setIdEntidadGestora("801");
		isu.setCodigoUAGEntidadGestora("09081");
		isu.putModulo("PFS");
		isu.putProceso("ALTA");
		isu.putClave("CONSULTA");
		return isu;
	}

	/** Datos de una persona nueva, con un documento que no se ha usado. */
	protected static InfoPfs persona() {
		InfoPfs datos = new InfoPfs();
		datos.put("CAM_PFS_TIP_DOC", "D");
		datos.put("CAM_PFS_NUM_DOC", String.format("%08d", documentos.incrementAndGet()));
		datos.put("CAM_PFS_LET_DOC", "T");
		datos.put("CAM_PFS_NOM", "PERE");
		datos.put("CAM_PFS_APE_1", "VIDAL");
		datos.put("CAM_PFS_APE_2", "SOLER");
		datos.put("CAM_PFS_FEC_NAC", "07-03-1985");
		datos.put("CAM_PFS_SEX", "1");
		datos.put("CAM_PFS_NAC", "108");
		datos.put("CAM_PFS_PAI_RES", "108");
		datos.put("CAM_PFS_MUN_RES", "08019");
		datos.put("CAM_PFS_CPS_RES", "08001");
		datos.put("CAM_PFS_CAF", "VIS");
		datos.put("CAM_PFS_IDI_COM", "C");
		datos.put("CAM_PFS_COR_ELE", "pere@example.org");
		// An empty special-conditions list is set explicitly; tests replace it when they need
		// rows.
		datos.setCondicionesEspeciales(new ArrayList());
		return datos;
	}

	protected static InfoPfs alta(InfoPfs datos) throws Exception {
		InfoPfs resultado = fachada.altaPersonaFisica(sesion(), datos);
		// Failing here, with the returned errors in the message, lets callers read CAM_PFS_COD
		// from the result without checking errors themselves.
		assertTrue("alta: " + resultado.getErrores(), resultado.getErrores().isEmpty());
		return resultado;
	}

	protected static HashMap condicion(String codigo, String fechaInicio) {
		HashMap fila = new HashMap();
		fila.put("CAM_PFS_COD_COL_PRO", codigo);
		fila.put("CAM_PFS_FEC_INI_COL_PRO", fechaInicio);
		// Rows built here are marked NUEVO, so the facade treats them as additions.
		fila.put("CAM_ESTADO", TablaHija.NUEVO);
		return fila;
	}

	/**
	 * Returns a mutable ArrayList, which tests append to and copy.
	 */
	protected static List lista(Object... filas) {
		List l = new ArrayList();
		for (Object f : filas) {
			l.add(f);
		}
		return l;
	}
}
