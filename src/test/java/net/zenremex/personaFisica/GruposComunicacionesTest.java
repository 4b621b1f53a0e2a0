/*
 * Exercises the facade's communication-group calls for a freshly registered person. Groups are
 * created with altaGrupoComunicaciones, then read back by person and offer, and checked for
 * existence one at a time and in bulk. Each test first registers a person through the inherited
 * alta helper, so that the groups belong to a stored person code.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obj.InfoPfs;

import org.junit.Test;

public class GruposComunicacionesTest extends PruebaFachada {

	/**
	 * Builds the input for one group. Only person code, offer and plan vary; the contact medium,
	 * date, entity and user are fixed, so the query test can assert them back.
	 */
	private static InfoPfs grupo(String perCod, String ofeSec, String plan) {
		InfoPfs g = new InfoPfs();
		g.put("CAM_PFS_COD", perCod);
		g.put("CAM_OFE_IDE_OFE_BDA", ofeSec);
		g.put("CAM_PFS_COM_TIP_PLAN", plan);
		g.put("CAM_PFS_COM_MEDIO_CONT", "SMS");
		g.put("CAM_PFS_COM_FEC_CONT", "10-05-2023");
		g.put("CAM_PFS_ETG_COD_CONT", "0801");
		g.put("CAM_PFS_USR_ID_CONT", "1001");
		return g;
	}

	@Test
	public void daDeAltaDosGruposYLosConsulta() throws Exception {
		String perCod = (String) alta(persona()).get("CAM_PFS_COD");
		// The two groups share person and offer and differ only in plan, and each must still get
		// its own CAM_PFS_COM_SEC.
		InfoPfs g1 = fachada.altaGrupoComunicaciones(sesion(), grupo(perCod, "7", "A"));
		InfoPfs g2 = fachada.altaGrupoComunicaciones(sesion(), grupo(perCod, "7", "B"));
		assertFalse(g1.get("CAM_PFS_COM_SEC").equals(g2.get("CAM_PFS_COM_SEC")));

		// Rows come back under AGR_GRUP_COMU. For an offer with no groups, here "8", the list is
		// expected to be empty rather than absent.
		List grupos = (List) fachada.consultaGrupoComunicaciones(sesion(), perCod, "7").get("AGR_GRUP_COMU");
		assertEquals(2, grupos.size());
		Map f = (Map) grupos.get(0);
		assertEquals(perCod, f.get("CAM_PFS_COD"));
		assertEquals("SMS", f.get("CAM_PFS_COM_MEDIO_CONT"));
		// Only the first ten characters are compared, since the stored date may come back with a
		// time part appended.
		assertEquals("10-05-2023", ((String) f.get("CAM_PFS_COM_FEC_CONT")).substring(0, 10));
		assertTrue(((List) fachada.consultaGrupoComunicaciones(sesion(), perCod, "8").get("AGR_GRUP_COMU")).isEmpty());
	}

	@Test
	public void existeGrupoPorPersonaOfertaYPlan() throws Exception {
		String perCod = (String) alta(persona()).get("CAM_PFS_COD");
		fachada.altaGrupoComunicaciones(sesion(), grupo(perCod, "3", "A"));
		// Existence needs person, offer and plan all to match, so changing either the plan or the
		// offer gives false.
		assertTrue(fachada.existeGrupoComunicaciones(sesion(), perCod, "3", "A"));
		assertFalse(fachada.existeGrupoComunicaciones(sesion(), perCod, "3", "B"));
		assertFalse(fachada.existeGrupoComunicaciones(sesion(), perCod, "4", "A"));

		// The null entry in the bulk input yields no result: three entries go in, two come out, in
		// input order, each marked S or N under EXISTE_GRUPO.
		ArrayList entrada = new ArrayList(lista(grupo(perCod, "3", "A"), null, grupo(perCod, "3", "B")));
		ArrayList salida = fachada.existeGrupoComunicacionesMasivo(sesion(), entrada);
		assertEquals(2, salida.size());
		assertEquals("S", ((Map) salida.get(0)).get("EXISTE_GRUPO"));
		assertEquals("N", ((Map) salida.get(1)).get("EXISTE_GRUPO"));
	}
}
