/*
 * Physical-person data helpers built on net.util.datos.UtilidadesDatos with the entity code "PFS".
 * getInstancia creates one instance lazily and reuses it. Its methods build an InfoPfs that
 * carries only errors, copy rows into factory-made maps marked with CAM_ESTADO "0", and open
 * connections through the inherited getConexion, passing true from getConnectionTX and false from
 * getConnection. rellenarAuditoria fills an audit map keyed by CtesPersonaFisica constants.
 */
package net.zenremex.personaFisica.util;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;
import net.obj.InfoPfs;
import net.util.datos.FactoriaMap;

import org.apache.log4j.Logger;

public class UtilidadesDatos extends net.util.datos.UtilidadesDatos {

	static UtilidadesDatos instancia = null;
	static Logger logger = Logger.getLogger(UtilidadesDatos.class.getName());

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static UtilidadesDatos getInstancia() {
		if (instancia == null) {
			instancia = new UtilidadesDatos();
		}
		return instancia;
	}

	protected UtilidadesDatos() {
		super("PFS");
	}

	/**
	 * With a null error the list holds the single code "NO_EXISTE"; otherwise it holds the given
	 * text. Procedencia is set to null.
	 */
	public InfoPfs getInfoPfsInexistente(InterfaceSesionUsuario iiu, String error) {
		InfoPfs info = new InfoPfs();
		info.setInterfaceTV(iiu);
		ArrayList aErrores = new ArrayList();
		if (error == null) {

			aErrores.add("NO_EXISTE");
		} else {

			aErrores.add(error);
		}
		info.setErrores(aErrores);
		info.setProcedencia(null);
		return info;
	}

	/**
	 * putAll runs before the CAM_ESTADO put, so any incoming CAM_ESTADO is replaced by "0"; a null
	 * list gives an empty result, and each element must be a Map or the cast fails.
	 */
	public List getLista(List datos, FactoriaMap factoria) {
		List retorno = new ArrayList();
		if (datos != null) {
			for (int i = 0; i < datos.size(); i++) {
				Map registro = factoria.crearMap();
				registro.putAll((Map) datos.get(i));
				registro.put("CAM_ESTADO", "0");
				retorno.add(registro);
			}
		}
		return retorno;
	}

	public Connection getConnectionTX(InterfaceSesionUsuario isu) throws DatosException {
		return getConexion(true, isu);
	}

	public Connection getConnection(InterfaceSesionUsuario isu) throws DatosException {
		return getConexion(false, isu);
	}

	/**
	 * Example: with no session the map holds the current date text plus "1" for both the origin
	 * community and the user id; a FechaException from Fecha is rethrown as a DatosException with
	 * the same message.
	 */
	public HashMap rellenarAuditoria(InterfaceSesionUsuario isu) throws DatosException {
		HashMap auditoria = new HashMap();
		Fecha fecha = null;
		try {
			fecha = new Fecha();
			auditoria.put(CtesPersonaFisica.C_AUD_FEC, fecha.fechaAStringCom());
			if (isu == null) { // Sin sesión se usa la comunidad de origen y el usuario 1 por defecto
				auditoria.put(CtesPersonaFisica.C_AUD_CMA_ORI, "1");
				auditoria.put(CtesPersonaFisica.C_AUD_USR_ID, "1");
			} else {
				auditoria.put(CtesPersonaFisica.C_AUD_CMA_ORI, isu.getCodigoComunidadOrigen());
				auditoria.put(CtesPersonaFisica.C_AUD_USR_ID, isu.getIdUsuario());
			}
			return auditoria;
		} catch (FechaException fe) {
			throw new DatosException(fe.getMessage());
		}
	}
}
