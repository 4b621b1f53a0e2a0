// Stand-in: paquete PL/SQL PKG_DEMA de la base de datos de SICAS (modulo de Demanda), como funcion Java sobre SI_DEMA_G1.
package sicas.oracle;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

public class PkgDema {

	private PkgDema() {
	}

	/** Ultima fecha de inscripcion (DEM_FEC_INS) de la persona hasta la fecha dada, o null. */
	public static Timestamp CALC_ULTI_DATA_INSC_BDI(Connection c, String perCod, Date fecha) throws SQLException {
		return (Timestamp) PkgPers.valor(c, "SELECT MAX(DEM_FEC_INS) FROM SI_DEMA_G1 WHERE PER_COD = ?"
				+ " AND TRUNC(DEM_FEC_INS) <= NVL(?, SYSDATE)", perCod, fecha);
	}
}
