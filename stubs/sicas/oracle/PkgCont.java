// Stand-in: paquete PL/SQL PKG_CONT de la base de datos de SICAS (modulo de Contratos), como funcion Java.
package sicas.oracle;

import java.sql.Connection;
import java.sql.Timestamp;

public class PkgCont {

	private PkgCont() {
	}

	/** Devuelve los contratos de la agrupacion a las personas originales: el esquema no tiene tabla de contratos, 0 (nada que deshacer). */
	public static int DESFER_AGRUPACIO_CTO(Connection c, String agpId, Timestamp fecha, String usrId) {
		return 0;
	}
}
