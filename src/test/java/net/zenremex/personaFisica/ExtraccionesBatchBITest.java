/*
 * Tests the facade's extraction queries for batch and BI jobs. These cover reading persons by code
 * list, paging person ids, the rows for a page of ids, identifier-change history, special
 * conditions, last inscription date, persons without demand, and person groups. The paging methods
 * take the last id seen and a page size and return ids above it in ascending order. Their All
 * counterparts return one map of columns per row for a given array of ids. Some tests insert
 * demand and group rows directly with sql, and cambiaDocumento drives the identifier changes that
 * feed the history queries.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.obj.InfoPfs;
import net.obj.UtilesInfo;
import net.zenremex.clases.DatosException;

import org.junit.Test;

public class ExtraccionesBatchBITest extends PruebaFachada {

	private static String cod(InfoPfs p) {
		return (String) p.get("CAM_PFS_COD");
	}

	/**
	 * The person code as a BigDecimal, the type the id-paging methods take and return.
	 */
	private static BigDecimal id(InfoPfs p) {
		return new BigDecimal(cod(p));
	}

	/** Cambia el documento de la persona a un NIE y devuelve el numero del documento nuevo. */
	private static String cambiaDocumento(InfoPfs p, String prefijo) throws Exception {
		InfoPfs datos = fachada.consultaPersonaFisicaCompleta(sesion(), cod(p));
		// The new number is the prefix plus the old number without its first character: "12345678"
		// with X gives "X2345678".
		String nuevo = prefijo + ((String) p.get("CAM_PFS_NUM_DOC")).substring(1);
		datos.put("CAM_PFS_TIP_DOC_NUE", "E");
		datos.put("CAM_PFS_NUM_DOC_NUE", nuevo);
		datos.put("CAM_PFS_LET_DOC_NUE", "T");
		// The change must end without errors, or the test stops here with the errors as its
		// message.
		InfoPfs r = fachada.cambioIdentificadorPersonaFisica(sesion(), datos, false);
		assertTrue(r.getErrores().toString(), r.getErrores().isEmpty());
		return nuevo;
	}

	@Test
	public void consultaVariasPersonasParaProcesosBatch() throws Exception {
		InfoPfs a = alta(persona());
		InfoPfs b = alta(persona());
		// Rows come back in the order the codes were asked for.
		List r = fachada.consultaPFSParaProcesosBatch(sesion(), new ArrayList(lista(cod(a), cod(b))));
		assertEquals(2, r.size());
		assertEquals(a.get("CAM_PFS_NUM_DOC"), ((Map) r.get(0)).get("CAM_PFS_NUM_DOC"));
		assertEquals(b.get("CAM_PFS_NUM_DOC"), ((Map) r.get(1)).get("CAM_PFS_NUM_DOC"));
		assertEquals("VIDAL", ((Map) r.get(1)).get("CAM_PFS_APE_1"));
	}

	@Test
	public void batchLeeCadaFechaEnSuCampoYSaltaLosCodigosQueNoExisten() throws Exception {
		InfoPfs a = alta(persona());
		sql("UPDATE SI_PERS SET PER_DIS_FEC_FIN = DATE '2030-01-02', PER_AUT_ADM_FEC_FIN = DATE '2031-03-04',"
				+ " PER_FEC_MIN_IND = DATE '2032-05-06', PER_AUT_ADM_COD = 'R1' WHERE PER_COD = " + cod(a));
		// Code "0" matches nobody and is skipped, leaving one row.
		List r = fachada.consultaPFSParaProcesosBatch(sesion(), new ArrayList(lista("0", cod(a))));
		assertEquals(1, r.size());
		Map f = (Map) r.get(0);
		// Each date column lands in its own field as day-month-year: PER_DIS_FEC_FIN 2030-01-02
		// becomes 02-01-2030 in CAM_PFS_FEC_FIN_DIS.
		assertEquals("02-01-2030", ((String) f.get("CAM_PFS_FEC_FIN_DIS")).substring(0, 10));
		assertEquals("04-03-2031", ((String) f.get("CAM_PFS_FEC_CAD_AUT_ADM")).substring(0, 10));
		assertEquals("06-05-2032", ((String) f.get("CAM_PFS_FEC_IND_MIN")).substring(0, 10));
		assertEquals("R1", f.get("CAM_PFS_TIP_AUT_ADM"));
		assertEquals("C", f.get("CAM_PFS_IDI_COM"));
	}

	@Test
	public void paginaLosIdsDePersonasYDevuelveSusFilas() throws Exception {
		InfoPfs a = alta(persona());
		InfoPfs b = alta(persona());
		InfoPfs c = alta(persona());
		// Paging returns ids above the given one, ascending, up to the page size. Starting just
		// below a's id gives a and b.
		BigDecimal[] pagina = fachada.consultaSiPersIds(id(a).subtract(BigDecimal.ONE), 2, sesion());
		assertArrayEquals(new BigDecimal[] { id(a), id(b) }, pagina);
		// la siguiente empieza tras el ultimo id y, al ser la ultima, es corta
		assertArrayEquals(new BigDecimal[] { id(c) }, fachada.consultaSiPersIds(pagina[1], 2, sesion()));
		// A null start begins at the lowest id, which cannot be above a's.
		assertTrue(fachada.consultaSiPersIds(null, 1, sesion())[0].compareTo(id(a)) <= 0);

		// Id 0 is skipped, so three ids give two rows, and their order is not asserted.
		List<Map<String, String>> filas = fachada.consultaSiPersAll(new BigDecimal[] { id(c), new BigDecimal(0), id(a) }, sesion());
		assertEquals(2, filas.size());
		for (Map<String, String> f : filas) {
			InfoPfs p = f.get("PER_COD").equals(cod(a)) ? a : c;
			assertEquals(p.get("CAM_PFS_NUM_DOC"), f.get("PER_NUM_DOC"));
			assertEquals("08019", f.get("MUN_RES_COD"));
			// The extraction date is an 8-character string.
			assertEquals(8, f.get("DATA_EXTRACCIO").length());
		}
	}

	@Test
	public void historialDeIdentificadoresYRelacionesDelIdentificadorAntiguo() throws Exception {
		InfoPfs a = alta(persona());
		InfoPfs sin = alta(persona());
		InfoPfs b = alta(persona());
		String viejo = (String) a.get("CAM_PFS_NUM_DOC");
		// a changes its document once and b twice; sin never changes.
		String nuevo = cambiaDocumento(a, "X");
		cambiaDocumento(b, "X");
		// The second change also builds its number from b's original document, so that original
		// number appears among b's old numbers.
		cambiaDocumento(b, "Y");

		// tipo, letra y numero del identificador antiguo
		ArrayList rel = fachada.consultaRelacionesPfsId(sesion(), "D", "T", viejo);
		assertEquals(1, rel.size());
		Map r = (Map) rel.get(0);
		assertEquals(cod(a), r.get("PER_COD"));
		assertEquals("E", r.get("CAM_PFS_TIP_DOC"));
		assertEquals(nuevo, r.get("CAM_PFS_NUM_DOC"));
		assertTrue(fachada.consultaRelacionesPfsId(sesion(), "D", "T", (String) sin.get("CAM_PFS_NUM_DOC")).isEmpty());

		// una persona con dos cambios sale una vez; la que no tiene cambios no sale
		assertArrayEquals(new BigDecimal[] { id(a) }, fachada.consultaHistPersIds(id(a).subtract(BigDecimal.ONE), 1, sesion()));
		assertArrayEquals(new BigDecimal[] { id(b) }, fachada.consultaHistPersIds(id(a), 5, sesion()));
		List<Map<String, String>> filas = fachada.consultaHistPersAll(new BigDecimal[] { id(b) }, sesion());
		// b has two history rows, one per change, and one of them holds its original number.
		assertEquals(2, filas.size());
		List<String> antiguos = Arrays.asList(filas.get(0).get("PER_NUM_DOC_OLD"), filas.get(1).get("PER_NUM_DOC_OLD"));
		assertTrue(antiguos.toString(), antiguos.contains(b.get("CAM_PFS_NUM_DOC")));
		assertEquals(cod(b), filas.get(0).get("PER_COD"));
	}

	@Test
	public void condicionesEspecialesParaBI() throws Exception {
		InfoPfs p = persona();
		p.setCondicionesEspeciales(new ArrayList(lista(condicion("41", "01-01-2020"), condicion("42", "02-02-2021"))));
		InfoPfs c = alta(p);
		InfoPfs sin = alta(persona());
		// Each person with any condition is listed once: c, with two conditions, appears a single
		// time, and sin does not appear.
		List<BigDecimal> ids = Arrays.asList(fachada.consultaSiPersCondEspeBIIds(sesion()));
		assertEquals(1, ids.stream().filter(id(c)::equals).count());
		assertTrue(!ids.contains(id(sin)));
		// Rows are one per condition, so c gives two and sin none. Each start date matches its
		// code: 41 gives 2020-01-01 and 42 gives 2021-02-02.
		List<Map<String, String>> filas = fachada.consultaSiPersCondEspeBIAll(new BigDecimal[] { id(c), id(sin) }, sesion());
		assertEquals(2, filas.size());
		for (Map<String, String> f : filas) {
			assertEquals(cod(c), f.get("PER_COD"));
			assertEquals(f.get("PER_COL_CON_ESP").equals("41") ? "2020-01-01" : "2021-02-02", f.get("PER_FEC_INI_CON_ESP").substring(0, 10));
		}
	}

	@Test
	public void ultimaInscripcionYPersonasSinDemanda() throws Exception {
		InfoPfs a = alta(persona());
		// Two demand rows for a: 2019-02-01 and 2021-05-10 at 14:30.
		sql("INSERT INTO SI_DEMA_G1 (PER_COD, SIT_ADM_COD, CCAA_DEM_EST, DEM_FEC_INS) VALUES (" + cod(a) + ", 'B', 'B', DATE '2019-02-01')");
		sql("INSERT INTO SI_DEMA_G1 (PER_COD, SIT_ADM_COD, CCAA_DEM_EST, DEM_FEC_INS) VALUES (" + cod(a) + ", 'A', 'I', TIMESTAMP '2021-05-10 14:30:00')");
		// Returns the latest inscription on or before the date: for 01-01-2021 that is the 2019
		// one. On 10-05-2021 the later row counts despite its 14:30 time.
		assertEquals("01-02-2019", fachada.consultaFechaUltimaInscripcion(sesion(), cod(a), "01-01-2021").fechaAString().substring(0, 10));
		// el mismo dia cuenta
		assertEquals("10-05-2021", fachada.consultaFechaUltimaInscripcion(sesion(), cod(a), "10-05-2021").fechaAString().substring(0, 10));
		// The result is null before both inscriptions, and also for a person with no demand.
		assertNull(fachada.consultaFechaUltimaInscripcion(sesion(), cod(a), "31-01-2019"));
		InfoPfs sinDemanda = alta(persona());
		assertNull(fachada.consultaFechaUltimaInscripcion(sesion(), cod(sinDemanda), "01-01-2021"));
		// Lists persons with no demand: a has rows and is absent, while sinDemanda is present.
		List noVinculadas = fachada.consultaPersonasDemandasAsociadas(sesion());
		assertNull(UtilesInfo.buscaRegistro(noVinculadas, "CAM_PFS_COD", cod(a)));
		assertNotNull(UtilesInfo.buscaRegistro(noVinculadas, "CAM_PFS_COD", cod(sinDemanda)));
		try {
			// A reference date that cannot be parsed raises ERROR GENERAL DATOS.
			fachada.consultaFechaUltimaInscripcion(sesion(), cod(a), "no es fecha");
			fail();
		} catch (DatosException e) {
			assertEquals("ERROR GENERAL DATOS", e.getMessage());
		}
	}

	@Test
	public void agrupacionesParaBI() throws Exception {
		InfoPfs a = alta(persona());
		InfoPfs b = alta(persona());
		// The last seven characters of a's code, or the whole code if shorter, form the group
		// number: code "123456789" gives "B3456789".
		String num = cod(a).substring(Math.max(0, cod(a).length() - 7));
		sql("INSERT INTO SI_AGRU_PERS (AGP_ID, AGP_NUM, AGP_EST, PER_COD_PRI, PER_COD_SEC, PER_COD_RES, AGP_FEC)"
				+ " VALUES (SEC_AGP_PFS_SEC.NEXTVAL, 'B" + num + "', 'F', " + cod(a) + ", " + cod(b) + ", " + cod(a) + ", DATE '2022-06-07')");
		Map<String, String> fila = null;
		// Keeps the last row whose number matches; fila stays null if none matches.
		for (Map<String, String> f : fachada.consultaAgrupacions(sesion())) {
			fila = ("B" + num).equals(f.get("AGP_NUM")) ? f : fila;
		}
		assertEquals(cod(b), fila.get("PER_COD_SEC"));
		assertEquals(cod(a), fila.get("PER_COD_RES"));
		assertEquals("F", fila.get("AGP_EST"));
		assertTrue(fila.get("AGP_FEC").startsWith("2022-06-07"));
	}
}
