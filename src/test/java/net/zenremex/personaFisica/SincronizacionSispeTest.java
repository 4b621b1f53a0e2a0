/*
 * Covers inbound synchronisation with SISPE: reading level indicators and shared data, synchronous
 * and asynchronous updates, levelling, identifier changes, and historical demand indicators at a
 * date. Messages are built by mensaje from the document triple plus IND_NIV_01, and nivel reads
 * the current level back through obtenIndicadoresNivelSispe. The tests expect the synchronous
 * calls to refuse a message whose level is not above the stored one. The asynchronous update,
 * nivelaPersonaFisicaInBound and cambioIdentificadorInBound apply the message without that
 * comparison.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;

import org.junit.Test;

public class SincronizacionSispeTest extends PruebaFachada {

	/** Mensaje de SISPE sobre la persona, con su nivel. */
	private static InfoComunicaciones mensaje(InfoPfs p, String nivel) {
		// Read calls get a null level; update calls pass the level the message claims.
		InfoComunicaciones in = new InfoComunicaciones();
		in.put("CAM_PFS_TIP_DOC", p.get("CAM_PFS_TIP_DOC"));
		in.put("CAM_PFS_NUM_DOC", p.get("CAM_PFS_NUM_DOC"));
		in.put("CAM_PFS_LET_DOC", p.get("CAM_PFS_LET_DOC"));
		in.put("IND_NIV_01", nivel);
		return in;
	}

	private static String nivel(InfoPfs p) throws Exception {
		// Fails the test if the lookup reports errors, and otherwise returns the stored level.
		InfoComunicaciones r = fachada.obtenIndicadoresNivelSispe(sesion(), mensaje(p, null));
		assertTrue(r.getErrores().toString(), r.getErrores().isEmpty());
		return (String) r.get("IND_NIV_01");
	}

	@Test
	public void daLosIndicadoresYLosDatosDeUnaPersona() throws Exception {
		InfoPfs p = persona();
		InfoPfs alta = alta(p);
		InfoComunicaciones ind = fachada.obtenIndicadoresNivelSispe(sesion(), mensaje(p, null));
		assertEquals(alta.get("CAM_PFS_COD"), ind.get("CAM_PFS_COD"));
		// A freshly registered person starts at level 1.
		assertEquals("1", ind.get("IND_NIV_01"));
		InfoComunicaciones datos = fachada.obtenDatosSispe(sesion(), mensaje(p, null));
		assertEquals("VIDAL", datos.get("CAM_PFS_APE_1"));
		assertEquals(p.get("CAM_PFS_NUM_DOC"), datos.get("CAM_PFS_NUM_DOC"));
	}

	@Test
	public void aceptaLaModificacionSincronaSoloConNivelMayor() throws Exception {
		InfoPfs p = persona();
		// The person is stored with conditions T5 and 95, while the message below sends only 41.
		p.setCondicionesEspeciales(lista(condicion("T5", "01-02-2020"), condicion("95", "01-02-2020")));
		alta(p);
		InfoComunicaciones in = mensaje(p, "1");
		in.put("CAM_PFS_APE_1", "PUIG");
		HashMap pgj = new HashMap();
		pgj.put("CAM_PFS_COD_COL_PRO", "41");
		pgj.put("CAM_PFS_FEC_INI_COL_PRO", "01-05-2021");
		in.put("AGR_PFS_COL_PRO", lista(pgj));
		InfoComunicaciones r = fachada.modificaPersonaFisicaInBoundSincrono(sesion(), in);
		// Level 1 equals the stored level, so the synchronous update is refused and the SISPE
		// surname stays VIDAL.
		assertEquals(lista("INDICADORES_DIFERENTES"), r.getErrores());
		assertEquals("VIDAL", fachada.obtenDatosSispe(sesion(), mensaje(p, null)).get("CAM_PFS_APE_1"));

		// At level 3 the update goes through. The result carries the new level under
		// INDICADORES_NIVEL, and the stored level follows.
		in.put("IND_NIV_01", "3");
		r = fachada.modificaPersonaFisicaInBoundSincrono(sesion(), in);
		assertTrue(r.getErrores().toString(), r.getErrores().isEmpty());
		assertEquals("PUIG", r.get("CAM_PFS_APE_1"));
		assertEquals("3", ((java.util.Map) r.get("INDICADORES_NIVEL")).get("IND_NIV_01"));
		assertEquals("3", nivel(p));
		// las condiciones especiales son las de SISPE, mas las propias de SICAS (9x)
		java.util.List conds = fachada.consultaPersonaFisicaCompleta(sesion(), "D", (String) p.get("CAM_PFS_NUM_DOC"), "T")
				.getCondicionesEspeciales();
		java.util.Set codigos = new java.util.HashSet();
		for (Object c : conds) {
			codigos.add(((java.util.Map) c).get("CAM_PFS_COD_COL_PRO"));
		}
		// T5 is gone because the message's list replaced it, while 95 survives, giving exactly 41
		// and 95.
		assertEquals(new java.util.HashSet(lista("41", "95")), codigos);
		// A document that was never registered gives NO_EXISTE_PFS.
		assertEquals(lista("NO_EXISTE_PFS"), fachada.obtenIndicadoresNivelSispe(sesion(), mensaje(persona(), null)).getErrores());
	}

	@Test
	public void conDemandaInscritaRechazaUnDomicilioFueraDeCatalunyaSoloEnSincrono() throws Exception {
		InfoPfs p = persona();
		String perCod = (String) alta(p).get("CAM_PFS_COD");
		// The inscribed demand row is what makes the residence check apply.
		sql("INSERT INTO SI_DEMA_G1 (PER_COD, SIT_ADM_COD, CCAA_DEM_EST, DEM_FEC_INS,"
				+ " CCAA_DEM_ETG_INS) VALUES (?, 'S', 'I', DATE '2020-02-01', '801')", perCod);
		InfoComunicaciones in = mensaje(p, "2");
		in.put("CAM_PFS_CPS_RES", "28001");
		in.put("CAM_PFS_MUN_RES", "28079");
		InfoComunicaciones r = fachada.modificaPersonaFisicaInBoundSincrono(sesion(), in);
		// The test expects this residence to be rejected with NPF0011. In the synchronous path
		// nothing is stored and the level stays 1.
		assertEquals(lista("NPF0011"), r.getErrores());
		assertEquals("08001", fachada.obtenDatosSispe(sesion(), mensaje(p, null)).get("CAM_PFS_CPS_RES"));
		assertEquals("1", nivel(p));

		// The asynchronous path reports the same error but stores the postcode anyway and raises
		// the level to 2.
		r = fachada.modificaPersonaFisicaInBoundAsincrono(sesion(), in);
		assertEquals(lista("NPF0011"), r.getErrores());
		assertEquals("28001", r.get("CAM_PFS_CPS_RES"));
		assertEquals("2", nivel(p));

		// el asincrono no compara niveles; el nivelado tampoco
		in = mensaje(p, "2");
		// The level 2 equals the stored 2, yet both calls succeed, and the name written last,
		// MARC, is what SISPE shows.
		in.put("CAM_PFS_CPS_RES", "08002");
		in.put("CAM_PFS_NOM", "JOAN");
		r = fachada.modificaPersonaFisicaInBoundAsincrono(sesion(), in);
		assertTrue(r.getErrores().toString(), r.getErrores().isEmpty());
		in.put("CAM_PFS_NOM", "MARC");
		r = fachada.nivelaPersonaFisicaInBound(sesion(), in);
		assertTrue(r.getErrores().toString(), r.getErrores().isEmpty());
		assertEquals("MARC", fachada.obtenDatosSispe(sesion(), mensaje(p, null)).get("CAM_PFS_NOM"));
		assertEquals("08002", fachada.obtenDatosSispe(sesion(), mensaje(p, null)).get("CAM_PFS_CPS_RES"));
	}

	@Test
	public void cambiaElIdentificadorPorInbound() throws Exception {
		InfoPfs p = persona();
		String perCod = (String) alta(p).get("CAM_PFS_COD");
		InfoPfs nuevo = persona();
		InfoComunicaciones in = mensaje(p, "1");
		// Here the replacement document goes in the *_NUEVO fields, unlike the _NUE names used by
		// the communications interface.
		in.put("TIPO_DOCUMENTO_IDENTIDAD_NUEVO", "D");
		in.put("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO", nuevo.get("CAM_PFS_NUM_DOC"));
		in.put("LETRA_DOCUMENTO_IDENTIDAD_NUEVO", "T");
		InfoComunicaciones r = fachada.cambioIdentificadorInBoundSincron(sesion(), in);
		// Level 1 equals the stored level, so the synchronous change is refused.
		assertEquals(lista("INDICADORES_DIFERENTES"), r.getErrores());

		in.put("IND_NIV_01", "2");
		r = fachada.cambioIdentificadorInBoundSincron(sesion(), in);
		assertTrue(r.getErrores().toString(), r.getErrores().isEmpty());
		// The person keeps its code and is now found under the new document.
		assertEquals(perCod, r.get("CAM_PFS_COD"));
		assertEquals(nuevo.get("CAM_PFS_NUM_DOC"), r.get("CAM_PFS_NUM_DOC"));
		assertEquals(perCod, fachada.obtenIndicadoresNivelSispe(sesion(), mensaje(nuevo, null)).get("CAM_PFS_COD"));
		// After the change, the old document gives NO_EXISTE_PFS both for a repeated identifier
		// change and for a synchronous update, even at level 9.
		assertEquals(lista("NO_EXISTE_PFS"), fachada.cambioIdentificadorInBoundSincron(sesion(), in).getErrores());
		assertEquals(lista("NO_EXISTE_PFS"), fachada.modificaPersonaFisicaInBoundSincrono(sesion(), mensaje(p, "9")).getErrores());

		// y vuelta al documento original, sin comparar niveles
		in = mensaje(nuevo, "1");
		in.put("TIPO_DOCUMENTO_IDENTIDAD_NUEVO", "D");
		in.put("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO", p.get("CAM_PFS_NUM_DOC"));
		in.put("LETRA_DOCUMENTO_IDENTIDAD_NUEVO", "T");
		// The non-synchronous variant accepts level 1 and moves the person back to the original
		// document.
		r = fachada.cambioIdentificadorInBound(sesion(), in);
		assertTrue(r.getErrores().toString(), r.getErrores().isEmpty());
		assertEquals(perCod, fachada.obtenIndicadoresNivelSispe(sesion(), mensaje(p, null)).get("CAM_PFS_COD"));
	}

	@Test
	public void daLosIndicadoresDeLaDemandaEnUnaFecha() throws Exception {
		String perCod = (String) alta(persona()).get("CAM_PFS_COD");
		sql("INSERT INTO SI_DEMA_G1 (PER_COD, SIT_ADM_COD, CCAA_DEM_EST, DEM_FEC_INS,"
				+ " CCAA_DEM_ETG_INS) VALUES (?, 'S', 'I', DATE '2020-02-01', '801')", perCod);
		// Two history rows a year apart, two labour-situation rows and one administrative row let
		// the lookup pick, for a given date, the rows in force on that date.
		String hist = "INSERT INTO API_HIST_PERS_DEMA_INDI_INT (PER_COD, AUD_FEC, NIV_ACA_COD, MUN_RES_COD, PER_FEC_NAC,"
				+ " CCAA_DEM_EST, OCU_COD) VALUES (?, ?, ?, ?, DATE '1985-03-07', ?, ?)";
		sql(hist, perCod, java.sql.Date.valueOf("2020-01-01"), "10", "08019", "I", "OC1");
		sql(hist, perCod, java.sql.Date.valueOf("2021-01-01"), "20", "17079", "B", "OC2");
		sql("INSERT INTO VW_INSC_ATUR_SITU_LABO VALUES (?, 'L1', DATE '2019-06-01')", perCod);
		sql("INSERT INTO VW_INSC_ATUR_SITU_LABO VALUES (?, 'L2', DATE '2020-12-01')", perCod);
		sql("INSERT INTO VW_INSC_ATUR_SITU_ADMI VALUES (?, 'A', DATE '2019-06-01', 1)", perCod);

		// A date between the two history rows returns the first row's academic level,
		// municipality, occupation and demand state, together with the earlier labour situation
		// and the administrative one. The birth date comes back in day-month-year form.
		HashMap ind = fachada.consultaIndicadoresHistEnFecha(sesion(), perCod, "01-06-2020");
		assertEquals("10", ind.get("CAM_PFS_NIV_ACA"));
		assertEquals("08019", ind.get("CAM_PFS_MUN_RES"));
		assertEquals("07-03-1985", ind.get("CAM_PFS_FEC_NAC"));
		assertEquals("OC1", ind.get("CAM_DEM_COD_OCU"));
		assertEquals("L1", ind.get("CAM_DEM_COD_SIT_LAB_ACT"));
		assertEquals("A", ind.get("CAM_DEM_COD_SIT_ADM_ACT"));
		assertEquals("I", ind.get("CAM_DEM_EST_DEM_ACT"));
		// A date a year later selects the second labour situation.
		assertEquals("L2", fachada.consultaIndicadoresHistEnFecha(sesion(), perCod, "01-06-2021").get("CAM_DEM_COD_SIT_LAB_ACT"));
		// A date before the first history row gives an empty map, even though labour and
		// administrative rows exist on that same day.
		assertTrue(fachada.consultaIndicadoresHistEnFecha(sesion(), perCod, "01-06-2019").isEmpty());
	}
}
