/*
 * Tests the facade's special-condition operations on persons registered fresh in each test: adding
 * and historizing conditions, checking whether a condition holds on a date, tutor-only reads,
 * writing and deleting condition history, searching by collective, and flagging persons from a
 * parameter. Most tests build a person with conCondiciones, call the facade inherited from
 * PruebaFachada, and check either the returned lists and maps or table rows read through sql.
 * Historizing a condition is the step several tests hinge on. It takes the condition out of the
 * active list and leaves a row in HIST_PERS_COND_ESPE, so results are compared before and after
 * that call.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.SesionUsuario;
import net.obj.InfoPfs;
import net.zenremex.clases.DatosException;

import org.junit.Test;

public class CondicionesEspecialesTest extends PruebaFachada {

	/** Alta de una persona con las condiciones dadas (codigo, fecha de inicio y real). */
	private static InfoPfs conCondiciones(String... codigos) throws Exception {
		InfoPfs p = persona();
		List l = lista();
		for (String c : codigos) {
			// Every condition gets the same start and real date, 01-01-2020, so the date checks in
			// the tests are measured against that day.
			HashMap f = condicion(c, "01-01-2020");
			f.put("CAM_PFS_FEC_REAL_COL_PRO", "01-01-2020");
			l.add(f);
		}
		p.setCondicionesEspeciales(l);
		// alta's result carries the generated CAM_PFS_COD. Copying it into p lets later calls that
		// take the whole InfoPfs, such as consultarCondicioEspecialData, find the registered
		// person, while p keeps its document fields.
		p.put("CAM_PFS_COD", alta(p).get("CAM_PFS_COD"));
		return p;
	}

	/**
	 * Only the document number; callers pair it with type "D" and letter "T".
	 */
	private static String doc(InfoPfs p) {
		return (String) p.get("CAM_PFS_NUM_DOC");
	}

	@Test
	public void insertaEHistorizaUnaCondicion() throws Exception {
		InfoPfs p = conCondiciones("10");
		String perCod = (String) p.get("CAM_PFS_COD");
		// The first date argument ends up as the real date: "01-03-2021" is read back below as
		// 2021-03-01.
		fachada.insertarCondicionEspecial("D", doc(p), "T", sesion(), "20", "01-03-2021", "01-02-2021");
		List conds = fachada.consultaPfsCondicionsEspecials(sesion(), perCod);
		// Condition 10 from registration plus the new 20 gives two active rows.
		assertEquals(2, conds.size());
		fachada.historizarCondicionEspecial("D", doc(p), "T", sesion(), "10");
		conds = fachada.consultaPfsCondicionsEspecials(sesion(), perCod);
		assertEquals(1, conds.size());
		assertEquals("20", ((Map) conds.get(0)).get("PER_COL_CON_ESP"));
		assertTrue(((String) ((Map) conds.get(0)).get("PER_FEC_REA_CON_ESP")).startsWith("2021-03-01"));
		// ORDER BY ORD_ID DESC puts the newest history row for condition 10 first, and that row
		// must carry PER_IND_ACT D.
		assertEquals("D", sql("SELECT PER_IND_ACT FROM HIST_PERS_COND_ESPE WHERE PER_COD = " + perCod
				+ " AND PER_COL_CON_ESP = '10' ORDER BY ORD_ID DESC"));
	}

	@Test
	public void condicionActivaEnUnaFecha() throws Exception {
		InfoPfs p = conCondiciones("10", "20");
		String perCod = (String) p.get("CAM_PFS_COD");
		// Condition 10 starts 01-01-2020. So 01-06-2021 falls inside it (S), 01-06-2019 comes
		// before it (N), and code 30 was never given (N).
		assertEquals("S", fachada.consultaCondicionEspecialEnFecha(sesion(), perCod, "01-06-2021", "10"));
		assertEquals("N", fachada.consultaCondicionEspecialEnFecha(sesion(), perCod, "01-06-2019", "10"));
		assertEquals("N", fachada.consultaCondicionEspecialEnFecha(sesion(), perCod, "01-06-2021", "30"));
		fachada.historizarCondicionEspecial("D", doc(p), "T", sesion(), "10");
		// After historizing, the past date still answers S, but 01-06-2099 answers N. Condition
		// 20, never historized, is still S in 2099.
		assertEquals("S", fachada.consultaCondicionEspecialEnFecha(sesion(), perCod, "01-06-2021", "10"));
		assertEquals("N", fachada.consultaCondicionEspecialEnFecha(sesion(), perCod, "01-06-2099", "10"));
		assertEquals("S", fachada.consultaCondicionEspecialEnFecha(sesion(), perCod, "01-06-2099", "20"));
	}

	@Test
	public void condicionEnFechaExigeTutor() throws Exception {
		InfoPfs p = conCondiciones("10");
		try {
			// While the condition is active, a session without the tutor flag is refused with
			// PFS_COND_ESP_TUTOR_OBLIGATORIO.
			fachada.consultarCondicioEspecialData(sesion(), p, "10", "01-06-2021");
			fail();
		} catch (DatosException e) {
			assertEquals("PFS_COND_ESP_TUTOR_OBLIGATORIO", e.getMessage());
		}
		SesionUsuario tutor = sesion();
		tutor.setTutor(true);
		Map c = fachada.consultarCondicioEspecialData(tutor, p, "10", "01-06-2021");
		// The tutor gets the condition as a map with history-style keys, and its real date starts
		// with the registration date.
		assertEquals("10", c.get("CAM_PFS_HIS_COL_PRO_IND"));
		assertEquals("01-01-2020", ((String) c.get("CAM_PFS_HIS_COL_PRO_FEC_REAL")).substring(0, 10));
		// When the date is before the start, or the person lacks the condition, the result is null
		// rather than an exception.
		assertNull(fachada.consultarCondicioEspecialData(tutor, p, "10", "01-06-2019"));
		assertNull(fachada.consultarCondicioEspecialData(tutor, p, "20", "01-06-2021"));
		fachada.historizarCondicionEspecial("D", doc(p), "T", sesion(), "10");
		// Once historized, the same call succeeds for an ordinary session, and the row carries
		// user 1001.
		c = fachada.consultarCondicioEspecialData(sesion(), p, "10", "01-06-2021");
		assertEquals("10", c.get("CAM_PFS_HIS_COL_PRO_IND"));
		assertEquals("1001", c.get("CAM_PFS_HIS_COL_PRO_USU"));
		try {
			// persona() without alta is not registered, so the lookup fails with NO_EXISTE_PFS.
			fachada.consultarCondicioEspecialData(tutor, persona(), "10", "01-06-2021");
			fail();
		} catch (DatosException e) {
			assertEquals("NO_EXISTE_PFS", e.getMessage());
		}
		try {
			// An empty condition code comes out as the generic ERROR GENERAL DATOS.
			fachada.consultarCondicioEspecialData(tutor, p, "", "01-06-2021");
			fail();
		} catch (DatosException e) {
			assertEquals("ERROR GENERAL DATOS", e.getMessage());
		}
	}

	@Test
	public void historialDeCondiciones() throws Exception {
		InfoPfs p = alta(persona());
		// h2 starts as a copy of h1 and then differs only in the active flag N and a real date in
		// 2022.
		Map h1 = new HashMap(), h2 = new HashMap();
		h1.put("CAM_PFS_HIS_COL_PRO_IND", "10");
		h1.put("CAM_PFS_HIS_COL_PRO_FEC_INI", "01-01-2020");
		h1.put("CAM_PFS_HIS_COL_PRO_FEC_REAL", "01-01-2020");
		h1.put("CAM_PFS_HIS_COL_PRO_IND_ACT", "S");
		h2.putAll(h1);
		h2.put("CAM_PFS_HIS_COL_PRO_IND_ACT", "N");
		h2.put("CAM_PFS_HIS_COL_PRO_FEC_REAL", "01-01-2022");
		// The user "1001" and UAG "09081" are passed as explicit arguments alongside the session.
		fachada.insertarHistorialCondicionesEspeciales(sesion(), lista(h1, h2), p, "1001", "09081");
		String perCod = (String) p.get("CAM_PFS_COD");
		assertEquals("2", sql("SELECT COUNT(*) FROM HIST_PERS_COND_ESPE WHERE PER_COD = " + perCod));
		// Only h2 has a real date after 2021-01-01, and its N flag is expected to be stored as
		// PER_IND_ACT D.
		assertEquals("D", sql("SELECT PER_IND_ACT FROM HIST_PERS_COND_ESPE WHERE PER_COD = " + perCod
				+ " AND PER_FEC_REA_CON_ESP > DATE '2021-01-01'"));
		// The delete removes every history row of the person, so the count falls from 2 to 0.
		fachada.borraHistorialesCondEspe(sesion(), p);
		assertEquals("0", sql("SELECT COUNT(*) FROM HIST_PERS_COND_ESPE WHERE PER_COD = " + perCod));
	}

	@Test
	public void consultaPorColectivos() throws Exception {
		InfoPfs a = conCondiciones("71"), b = conCondiciones("72");
		HashMap criterios = new HashMap();
		// Criteria map a group key to a list of codes. Key 7 with 71 matches only a, and its row
		// reports the matched code in CAM_COD_COL_PRO.
		criterios.put("7", lista("71"));
		List r = fachada.consultaPfsPorColectivos(criterios, sesion());
		assertEquals(1, r.size());
		assertEquals(a.get("CAM_PFS_COD"), ((Map) r.get(0)).get("CAM_PFS_COD"));
		assertEquals("71", ((Map) r.get(0)).get("CAM_COD_COL_PRO"));
		// A second key adds its own matches, so both persons come back.
		criterios.put("9", lista("72"));
		assertEquals(2, fachada.consultaPfsPorColectivos(criterios, sesion()).size());

		HashMap tutor = new HashMap();
		tutor.put("CAM_PFS_COD", b.get("CAM_PFS_COD"));
		tutor.put("CAM_PFS_COD_COL_PRO", "72");
		// Makes user 2002 the tutor of b for collective 72 from 01-02-2020.
		tutor.put("CAM_DEM_TCP_ID_TUT", "2002");
		tutor.put("CAM_DEM_TCP_DAT_INI", "01-02-2020");
		fachada.assignarTutorDemColProtegit(sesion(), lista(tutor));
		// With this flag only persons tutored by the session user qualify. The default session
		// tutors nobody and gets none; user 2002 gets b alone.
		criterios.put("CAM_INF_PFS_TUT_CRI_TUT_MEU", "S");
		assertTrue(fachada.consultaPfsPorColectivos(criterios, sesion()).isEmpty());
		SesionUsuario s2002 = sesion();
		s2002.setIdUsuario("2002");
		r = fachada.consultaPfsPorColectivos(criterios, s2002);
		assertEquals(1, r.size());
		assertEquals(b.get("CAM_PFS_COD"), ((Map) r.get(0)).get("CAM_PFS_COD"));
	}

	@Test
	public void protegeLasPersonasDeLosColectivosDelParametro() throws Exception {
		InfoPfs a = conCondiciones("81"), b = conCondiciones("82"), c = conCondiciones("83");
		// The parameter value is a comma-and-space separated list of codes, and 83 is not in it.
		sql("INSERT INTO SEG_PARM_FUNC (PAR_ID, PAR_VAL) VALUES ('COL_PROT_PRUEBA', '81, 82')");
		Map r = fachada.modificarCondProtPfsPorParametro("COL_PROT_PRUEBA", sesion());
		// Two persons are flagged, those under 81 and 82. NVL lets c's check pass whether its
		// column stays null or holds N.
		assertEquals(2, ((Number) r.get("NUM_PFS_MODIFICADAS")).intValue());
		assertEquals("S", sql("SELECT CCAA_PER_IND_CON FROM SI_PERS WHERE PER_COD = " + b.get("CAM_PFS_COD")));
		assertEquals("N", sql("SELECT NVL(CCAA_PER_IND_CON, 'N') FROM SI_PERS WHERE PER_COD = " + c.get("CAM_PFS_COD")));
		try {
			// An unknown parameter id is an error, not a count of zero.
			fachada.modificarCondProtPfsPorParametro("NO_EXISTE", sesion());
			fail();
		} catch (DatosException e) {
			assertEquals("ERROR GENERAL DATOS", e.getMessage());
		}
	}
}
