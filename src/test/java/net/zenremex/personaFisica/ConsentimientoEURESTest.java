/*
 * Tests how a person's EURES consent reacts when the person becomes confidential. Each test
 * inserts a demand row directly with a chosen consent, and builds before and after copies of the
 * person that differ only in the confidentiality flag. It then calls gestioConsentimentEURES with
 * a process and an inbound flag. Consent is reset to 0 and stored only when the person goes from N
 * to S, the process is a modification or the call is inbound, and consent was 1. In every other
 * case shown, the call returns null and leaves the stored value unchanged.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.obj.InfoDem;
import net.obj.InfoPfs;
import net.obj.InfoProceso;

import org.junit.Test;

public class ConsentimientoEURESTest extends PruebaFachada {

	/**
	 * The modification process passed to gestioConsentimentEURES. An ALTA process, used further
	 * down, leaves consent alone.
	 */
	private static final InfoProceso MODIFICACION = new InfoProceso("PFS", "MODIFICACION", "CONSULTA", "", null);

	/** Persona con una demanda (fila de SI_DEMA_G1, del modulo de demanda) con el consentimiento EURES dado. */
	private static InfoPfs demandante(String consentimiento) throws Exception {
		InfoPfs p = alta(persona());
		// Direct insert into the demand table, with the person code and consent value bound as
		// parameters.
		sql("INSERT INTO SI_DEMA_G1 (PER_COD, SIT_ADM_COD, CCAA_DEM_EST, DEM_FEC_INS, CCAA_DEM_CON_EURES)"
				+ " VALUES (?, 'A', 'I', DATE '2020-03-01', ?)", p.get("CAM_PFS_COD"), consentimiento);
		return p;
	}

	private static String consentimiento(InfoPfs p) throws Exception {
		return fachada.consultarConsentimentEURES(sesion(), (String) p.get("CAM_PFS_TIP_DOC"), (String) p.get("CAM_PFS_NUM_DOC"),
				(String) p.get("CAM_PFS_LET_DOC")).getConsentiment();
	}

	/**
	 * Re-reads the person and overrides only the confidentiality flag, so the before and after
	 * copies differ in that field alone.
	 */
	private static InfoPfs leida(InfoPfs p, String confidencial) throws Exception {
		InfoPfs l = fachada.consultaPersonaFisicaCompleta(sesion(), (String) p.get("CAM_PFS_COD"));
		l.put("CAM_CCAA_PFS_IND_CONF", confidencial);
		return l;
	}

	@Test
	public void alVolverseConfidencialDejaDeConsentirEURES() throws Exception {
		InfoPfs p = demandante("1");
		assertEquals("1", consentimiento(p));
		// Arguments are before (N) then after (S). Becoming confidential with consent 1 resets it
		// to 0, returns the demand with the person's code, and persists the change.
		InfoDem dem = fachada.gestioConsentimentEURES(MODIFICACION, sesion(), leida(p, "N"), leida(p, "S"), false);
		assertEquals("0", dem.getConsentimentEURES().getConsentiment());
		assertEquals(p.get("CAM_PFS_COD"), dem.get("CAM_PFS_COD"));
		assertEquals("0", consentimiento(p));
	}

	@Test
	public void enInboundLoGuardaElTrabajoDeDemanda() throws Exception {
		InfoPfs p = demandante("1");
		// With no process but inbound set to true, the same transition still resets and stores
		// consent, here visible as CAM_DEM_CON_EURES.
		InfoDem dem = fachada.gestioConsentimentEURES(null, sesion(), leida(p, "N"), leida(p, "S"), true);
		assertEquals("0", dem.get("CAM_DEM_CON_EURES"));
		assertEquals("0", consentimiento(p));
	}

	@Test
	public void noCambiaSiNoPasaAConfidencialONoEsModificacionONoConsentia() throws Exception {
		InfoPfs p = demandante("1");
		// deja de ser confidencial
		assertNull(fachada.gestioConsentimentEURES(MODIFICACION, sesion(), leida(p, "S"), leida(p, "N"), false));
		// otro proceso que no es modificacion ni inbound
		assertNull(fachada.gestioConsentimentEURES(new InfoProceso("PFS", "ALTA", "CONSULTA", "", null), sesion(),
				leida(p, "N"), leida(p, "S"), false));
		// None of the null-returning calls above changed the stored consent.
		assertEquals("1", consentimiento(p));
		// no consentia: nada que guardar
		InfoPfs q = demandante("0");
		// Consent is already 0, so nothing is stored and null is returned.
		assertNull(fachada.gestioConsentimentEURES(MODIFICACION, sesion(), leida(q, "N"), leida(q, "S"), false));
		assertEquals("0", consentimiento(q));
		// persona sin demanda: ni consentimiento ni cambio
		InfoPfs sin = alta(persona());
		// Without a demand row there is no consent object and nothing changes.
		assertNull(fachada.consultarConsentimentEURES(sesion(), "D", (String) sin.get("CAM_PFS_NUM_DOC"), "T"));
		assertNull(fachada.gestioConsentimentEURES(MODIFICACION, sesion(), leida(sin, "N"), leida(sin, "S"), false));
	}
}
