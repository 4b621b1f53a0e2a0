// Stand-in: paquete PL/SQL PKG_AUDI y trigger de auditoria de SI_PERS de la base de datos de SICAS: cada alta o
// modificacion de SI_PERS deja una copia de la fila en AUDI_SI_PERS, que GET_AUDI_PERS lee.
package sicas.oracle;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.h2.api.Trigger;

public class PkgAudi implements Trigger {

	private String insert;

	/** Cursor con la persona tal como era en la fecha: la ultima copia con AUD_FEC <= fecha. */
	public static ResultSet GET_AUDI_PERS(Connection c, String perCod, Timestamp fecha) throws SQLException {
		return PkgPers.cursor(c, "SELECT A.*, A.AUD_FEC FECHA_ULTIMA_MODI, CASE WHEN EXISTS (SELECT 1 FROM SI_DEMA_G1 D"
				+ " WHERE D.PER_COD = A.PER_COD) THEN 'S' ELSE 'N' END IND_EXI_DEM FROM AUDI_SI_PERS A WHERE PER_COD = ?"
				+ " AND AUD_FEC <= NVL(?, SYSDATE) ORDER BY AUD_FEC DESC, _ROWID_ DESC FETCH FIRST 1 ROW ONLY", perCod, fecha);
	}

	public void init(Connection c, String esquema, String trigger, String tabla, boolean antes, int tipo)
			throws SQLException {
		StringBuilder cols = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		try (ResultSet rs = c.getMetaData().getColumns(null, esquema, tabla, null)) {
			while (rs.next()) {
				cols.append(cols.length() == 0 ? "" : ",").append(rs.getString("COLUMN_NAME"));
				vals.append(vals.length() == 0 ? "?" : ",?");
			}
		}
		insert = "INSERT INTO AUDI_SI_PERS (" + cols + ") VALUES (" + vals + ")";
	}

	public void fire(Connection c, Object[] anterior, Object[] nueva) throws SQLException {
		PkgPers.actualiza(c, insert, nueva);
	}
}
