package net.servidor.util.eecc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoPfs;
import net.util.StringUtils;
import net.util.eecc.UtilesPfs;
import net.zenremex.clases.DatosException;
import net.zenremex.personaFisica.util.UtilidadesDatos;

import org.apache.log4j.Logger;

/**
 * Reglas de mantenimiento de personas fisicas del servidor.
 */
public class MantenPfs {

	static Logger myLog = Logger.getLogger(MantenPfs.class);

	private static final String[] OBLIGATORIOS_ALTA_AUTO = { "CAM_PFS_TIP_DOC", "CAM_PFS_NUM_DOC", "CAM_PFS_NOM",
			"CAM_PFS_APE_1", "CAM_PFS_FEC_NAC", "CAM_PFS_SEX", "CAM_PFS_PAI_RES" };

	/** Comunicacion de validacion del correo electronico (API_GES_COMU_PERS_INT.GCC_ID). */
	private static final int GCC_VALIDACION_MAIL = 301;

	/** {ERROR_OBLIGATORIEDAD: {campo: error}} con los campos obligatorios del alta automatica que faltan. */
	public static HashMap validarCamposObligatoriosAltaAutoPFS(InfoPfs datos) {
		HashMap errores = new HashMap();
		for (String campo : OBLIGATORIOS_ALTA_AUTO) {
			// Empty means null or zero length; a field holding only blanks counts as filled.
			if (StringUtils.isEmpty((String) datos.get(campo))) {
				errores.put(campo, "CAMPO_OBLIGATORIO");
			}
		}
		HashMap resultado = new HashMap();
		// The wrapper is always returned, with an empty inner map when nothing is missing.
		resultado.put("ERROR_OBLIGATORIEDAD", errores);
		return resultado;
	}

	/** Con un correo electronico nuevo, pide su validacion en nombre de la entidad gestora de la sesion. */
	public void confirmarEmailPfsInBound(InterfaceSesionUsuario isu, InfoPfs anterior, InfoPfs nuevo) throws DatosException {
		String email = (String) nuevo.get("CAM_PFS_COR_ELE");
		// Only a non-empty address that borraFechaValEmail accepts against the previous one leads
		// to a validation request.
		if (StringUtils.isEmpty(email) || !UtilesPfs.borraFechaValEmail(email, (String) anterior.get("CAM_PFS_COR_ELE"))) {
			return;
		}
		// Obtained after the checks, so no connection is taken when nothing is sent.
		Connection con = UtilidadesDatos.getInstancia().getConnectionTX(isu);
		try (PreparedStatement ps = con.prepareStatement(
				"INSERT INTO API_GES_COMU_PERS_INT (PER_COD, GCC_ID, ETG_ID, AUD_FEC) VALUES (?, ?, ?, SYSDATE)")) {
			ps.setString(1, (String) nuevo.get("CAM_PFS_COD"));
			ps.setInt(2, GCC_VALIDACION_MAIL);
			ps.setString(3, isu.getIdEntidadGestora());
			ps.executeUpdate();
		} catch (SQLException e) {
			myLog.error("Error al pedir la validacion del correo de " + nuevo.get("CAM_PFS_COD"), e);
			throw new DatosException(e);
		} finally {
			// The connection goes back through closeConnection with the session, also after a
			// failed insert.
			UtilidadesDatos.getInstancia().closeConnection(con, isu);
		}
	}
}
