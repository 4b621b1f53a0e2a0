/*
 * Returns a remote person facade by looking up its home interface through the naming context and
 * calling create on it; any naming or creation failure is rethrown as SicasException.
 */
package net.zenremex.personaFisica;

import javax.naming.Context;
import javax.naming.NamingException;

import local.util.FactoriaConexiones;

import net.util.SicasException;

public class FactoriaPersonaFisica {

	/**
	 * Static caches shared by all callers, filled on first use and then reused.
	 */
	static Context ctx = null;
	static EJBFachadaPersonaFisicaHome ejbFachadaPersonaFisicaHome = null;

	public static EJBFachadaPersonaFisica getFachadaPfs() throws SicasException {
		EJBFachadaPersonaFisica ejbFachada = null;

		try {
			if (ctx == null)
				ctx = FactoriaConexiones.getInitialContext();
		} catch (NamingException ne) {
			throw new SicasException(ne.getMessage(), ne);
		}

		try {
			if (ejbFachadaPersonaFisicaHome == null)
				ejbFachadaPersonaFisicaHome = (EJBFachadaPersonaFisicaHome) ctx
						.lookup("SICAS/EJB/BSE/FachadaPersonaFisica");

		} catch (NamingException ne) {
			throw new SicasException(ne.getMessage(), ne);
		}

		try {
			// Each call still creates a fresh remote facade.
			ejbFachada = ejbFachadaPersonaFisicaHome.create();

		} catch (Exception e) {
			throw new SicasException(e.getMessage(), e);
		}

		return ejbFachada;

	}
}
