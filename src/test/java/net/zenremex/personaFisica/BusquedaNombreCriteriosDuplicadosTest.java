/*
 * Tests the facade's searches: by name and surnames, by CAF, with optional criteria such as
 * province, birth date, sex and social security number, through SISPE with a result cap, full
 * reads of persons held only on SISPE, the duplicate search, and the stored search parameters.
 * Each test makes its surnames or CAF unique with apellido so rows left by other tests do not join
 * the results. Results are compared as sorted, space-separated document numbers built by docs and
 * de, so row order does not matter.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import local.seguridad.SesionUsuario;
import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.zenremex.clases.DatosException;
import net.zenremex.comunicaciones.InterfaceServicioComunicaciones;

import org.junit.Test;

public class BusquedaNombreCriteriosDuplicadosTest extends PruebaFachada {

	/** Un apellido que no ha usado ninguna otra prueba. */
	private static String apellido(String base) {
		// The remainder of nanoTime divided by 10000000 has at most seven digits, so "ROCA"
		// becomes something like "ROCA4821937".
		return base + (System.nanoTime() % 10000000);
	}

	private static InfoPfs persona(String nombre, String ape1, String caf) {
		InfoPfs p = persona();
		p.put("CAM_PFS_NOM", nombre);
		p.put("CAM_PFS_APE_1", ape1);
		p.put("CAM_PFS_CAF", caf);
		return p;
	}

	/** Numeros de documento de la lista, ordenados. */
	private static String docs(Object filas) {
		// A TreeSet sorts the numbers so the joined string does not depend on row order; a null
		// document number would throw.
		TreeSet<String> nums = new TreeSet<String>();
		for (Object fila : (List) filas) {
			nums.add((String) ((Map) fila).get("CAM_PFS_NUM_DOC"));
		}
		return String.join(" ", nums);
	}

	/**
	 * Puts the given persons in a list and passes it to docs, giving the expected value in the
	 * same form as a search result.
	 */
	private static String de(InfoPfs... personas) {
		List l = new ArrayList();
		for (InfoPfs p : personas) {
			l.add(p);
		}
		return docs(l);
	}

	/** Sesion que sabe que el municipio 08019 es de la provincia 08. */
	private static SesionUsuario sesionConMunicipios() {
		SesionUsuario s = sesion();
		HashMap municipios = new HashMap();
		municipios.put("08019", "BARCELONA");
		// The searches given province "08" below use this session, and girona and mujer, moved to
		// municipality 17079, are the ones they leave out.
		s.setElementos("TDPMUNIC-TCGPROVI", "08", municipios);
		return s;
	}

	@Test
	public void buscaPorNombreYApellidosSinAcentos() throws Exception {
		String ape = apellido("GÜELL");
		// The search term "jose" is lower case and unaccented yet matches both JOSÉ and JOSE,
		// while JOAN shares the surname but not the name.
		InfoPfs a = alta(persona("JOSÉ", ape, "C1")), b = alta(persona("JOSE", ape, "C1"));
		alta(persona("JOAN", ape, "C1"));
		// The boolean says what the first argument is: false for a name, as here, true for a CAF,
		// as in the next test.
		assertEquals(de(a, b), docs(fachada.consultaPorNombreApellidos(sesion(), "jose", ape, "SOLER", false, "PFS", "CONSULTA")));
	}

	@Test
	public void buscaPorCafYFiltraPorProvincia() throws Exception {
		String ape = apellido("ROCA"), caf = apellido("K");
		InfoPfs a = persona("EVA", ape, caf), girona = persona("EVA", ape, caf);
		girona.put("CAM_PFS_MUN_RES", "17079");
		girona.put("CAM_PFS_CPS_RES", "17001");
		alta(a);
		alta(girona);
		// Searching by CAF alone finds both persons; with province "08" added, girona drops out.
		assertEquals(de(a, girona), docs(fachada.consultaPorNombreApellidos(sesion(), caf, null, null, true, "PFS", "CONSULTA")));
		assertEquals(de(a), docs(fachada.consultaPorNombreApellidos(sesionConMunicipios(), "EVA", ape, "SOLER", false, "08", "PFS", "CONSULTA")));
		assertEquals(de(a), docs(fachada.consultaPorNombreApellidos(sesionConMunicipios(), caf, null, null, true, "08", "PFS", "CONSULTA")));
	}

	@Test
	public void losCriteriosFiltranLaBusqueda() throws Exception {
		String ape = apellido("NÚÑEZ"), caf = apellido("Q");
		InfoPfs a = persona("MARÍA", ape, caf), otraFecha = persona("MARIA", ape, caf), mujer = persona("Maria", ape, caf);
		a.put("CAM_PFS_SSO_PRO", "08");
		a.put("CAM_PFS_SSO_NUM", "12345678");
		a.put("CAM_PFS_SSO_DIG", "90");
		otraFecha.put("CAM_PFS_FEC_NAC", "08-03-1985");
		mujer.put("CAM_PFS_SEX", "2");
		mujer.put("CAM_PFS_MUN_RES", "17079");
		mujer.put("CAM_PFS_CPS_RES", "17001");
		alta(a);
		alta(otraFecha);
		alta(mujer);
		SesionUsuario s = sesionConMunicipios();
		// The first call sets no criterion beyond the names, with the accent removed from the
		// surname, so all three persons match; each later call adds one criterion.
		assertEquals(de(a, otraFecha, mujer), docs(fachada.consultaPorNombreApellidosCriterios(s, false, "maria", ape.replace('Ú', 'U'), "", null, null, null, null, null, null, "PFS", "CONSULTA")));
		// Province "08" leaves out mujer, who lives in 17079.
		assertEquals(de(a, otraFecha), docs(fachada.consultaPorNombreApellidosCriterios(s, false, "MARIA", ape, null, "08", null, null, null, null, null, "PFS", "CONSULTA")));
		// Birth date 07-03-1985 leaves out otraFecha, born a day later.
		assertEquals(de(a, mujer), docs(fachada.consultaPorNombreApellidosCriterios(s, false, "MARIA", ape, null, null, "07-03-1985", null, null, null, null, "PFS", "CONSULTA")));
		// With the CAF flag set, sex "2" finds only mujer, and the social security triple in the
		// next call finds only a.
		assertEquals(de(mujer), docs(fachada.consultaPorNombreApellidosCriterios(s, true, caf, null, null, null, null, "2", null, null, null, "PFS", "CONSULTA")));
		assertEquals(de(a), docs(fachada.consultaPorNombreApellidosCriterios(s, true, caf, null, null, null, null, null, "08", "12345678", "90", "PFS", "CONSULTA")));
	}

	@Test
	public void laBusquedaEnSispeFiltraPorFechaYLimitaLosResultados() throws Exception {
		String ape = apellido("PUIG");
		InfoPfs a = persona("ORIOL", ape, "VIS"), otraFecha = persona("ORIOL", ape, "VIS");
		otraFecha.put("CAM_PFS_FEC_NAC", "08-03-1985");
		alta(a);
		alta(otraFecha);
		// The result map carries the matches under AGR_PFS_NOM_APE and, under resultadoValido,
		// whether the list can be used.
		HashMap r = fachada.consultaPorNombreApellidosCriteriosSepeEE(sesion(), false, "oriol", ape, "SOLER", "08", "07-03-1985", "X", "PFS", "CONSULTA", new ArrayList());
		assertEquals(Boolean.TRUE, r.get("resultadoValido"));
		assertEquals(de(a), docs(r.get("AGR_PFS_NOM_APE")));

		// mas de los que SISPE devuelve de una vez (personas de SISPE, no del modulo)
		String muchos = apellido("MAS");
		// The 51 persons are created only on SISPE; the search then gives resultadoValido false
		// with an empty list rather than a partial one.
		for (int i = 0; i < 51; i++) {
			InfoComunicaciones in = new InfoComunicaciones();
			in.putAll(persona("POL", muchos, "VIS"));
			new InterfaceServicioComunicaciones().altaPersonaFisica(sesion(), in);
		}
		r = fachada.consultaPorNombreApellidosCriteriosSepeEE(sesion(), false, "POL", muchos, null, null, null, "X", "PFS", "CONSULTA", new ArrayList());
		assertEquals(Boolean.FALSE, r.get("resultadoValido"));
		assertTrue(((List) r.get("AGR_PFS_NOM_APE")).isEmpty());
	}

	@Test
	public void leeEnSispeUnaPersonaQueNoEstaEnLocal() throws Exception {
		InfoPfs remota = persona("BIEL", apellido("SISPE"), "VIS");
		InfoComunicaciones in = new InfoComunicaciones();
		in.putAll(remota);
		in.put("IND_NIV_01", "1");
		new InterfaceServicioComunicaciones().altaPersonaFisica(sesion(), in);
		String t = (String) remota.get("CAM_PFS_TIP_DOC"), n = (String) remota.get("CAM_PFS_NUM_DOC"), l = (String) remota.get("CAM_PFS_LET_DOC");

		InfoPfs leida = fachada.consultaPersonaFisicaCompletaSepeE(sesion(), t, n, l);
		assertTrue(leida.getErrores().isEmpty());
		// A person found only on SISPE comes back marked PROCEDENCIA_SEPE with CAM_PFS_IND_AGRU
		// "N", and its duplicate check answers with the single code PFS_SIN_DUP.
		assertEquals("PROCEDENCIA_SEPE", leida.get("PROCEDENCIA"));
		assertEquals("BIEL", leida.get("CAM_PFS_NOM"));
		assertEquals("N", leida.get("CAM_PFS_IND_AGRU"));
		assertEquals(lista("PFS_SIN_DUP"), fachada.consultaDuplicadosPFSSepe(sesion(), t, n, l));

		// A fresh document number from persona() that is never registered, so both lookups report
		// NO_EXISTE_PFS.
		String nadie = (String) persona().get("CAM_PFS_NUM_DOC");
		assertEquals(lista("NO_EXISTE_PFS"), fachada.consultaPersonaFisicaCompletaSepeE(sesion(), "D", nadie, "T").getErrores());
		assertEquals(lista("NO_EXISTE_PFS"), fachada.consultaDuplicadosPFSSepe(sesion(), "D", nadie, "T"));

		// Marking NPFCONSK as down makes the SISPE read throw; clearing it in finally keeps the
		// setting from reaching other tests.
		System.setProperty("sicas.tuxedo.servicios.caidos", "NPFCONSK");
		try {
			fachada.consultaPersonaFisicaCompletaSepeE(sesion(), t, n, l);
			fail("sin servicio NPFCONSK");
		} catch (DatosException e) {
			assertEquals("NO HAY CONEXION CON TUXEDO", e.getMessage());
		} finally {
			System.clearProperty("sicas.tuxedo.servicios.caidos");
		}
	}

	@Test
	public void buscaDuplicadosPorCafSexoYFechaDeNacimiento() throws Exception {
		String caf = apellido("D");
		InfoPfs a = persona("ADRIA", "FONT", caf), b = persona("ADRIA", "FONTS", caf), otraFecha = persona("ADRIA", "FONT", caf);
		otraFecha.put("CAM_PFS_FEC_NAC", "08-03-1985");
		alta(a);
		alta(b);
		alta(otraFecha);
		// The result ignores b's different surname but not otraFecha's birth date, a day later
		// than a's.
		assertEquals(de(a, b), docs(fachada.consultaDuplicados(sesion(), a)));
	}

	@Test
	public void guardaLeeYBorraLosParametrosDeBusqueda() throws Exception {
		// nada del modulo escribe SI_COMU_CONT_REFE_PARAMS (lo informan los servicios): se rellena aqui
		String tra = apellido("T"), modulo = String.valueOf(System.nanoTime() % 1000000);
		String ins = "INSERT INTO SI_COMU_CONT_REFE_PARAMS (COM_TRA_ID, COM_RUT, COM_ESTA, COM_MOD, COM_NOM, COM_APE_1, COM_FEC_NAC, AUD_FEC, AUD_USR_ID) VALUES ('";
		sql(ins + tra + "', 'R1', 'P', " + modulo + ", 'PERE', 'VIDAL', DATE '1985-03-07', SYSDATE, 1001)");
		sql(ins + tra + "', 'R2', 'P', " + modulo + ", 'ANNA', 'VIDAL', NULL, SYSDATE, 1001)");
		// R3 differs from R1 and R2 in its AUD_USR_ID, 2002 against 1001, and is left out of the
		// rows read back.
		sql(ins + tra + "', 'R3', 'P', " + modulo + ", 'ALTRE', 'USUARI', NULL, SYSDATE, 2002)");
		List leidos = fachada.consultaParamBusquedaSepeE(sesion(), modulo);
		assertEquals(2, leidos.size());
		// Row order is not fixed, so R1 is picked by its CAM_RUT_FIC_LLI; columns come back under
		// _LLI names with the date as dd-MM-yyyy.
		Map r1 = (Map) ("R1".equals(((Map) leidos.get(0)).get("CAM_RUT_FIC_LLI")) ? leidos.get(0) : leidos.get(1));
		assertEquals("PERE", r1.get("CAM_PFS_NOM_LLI"));
		assertEquals("07-03-1985", r1.get("CAM_PFS_FEC_NAC_LLI"));

		// The status update sets every row of the transaction to F; borrarConsNomApe with route R1
		// removes only that row, and with a null route removes what is left of the transaction.
		fachada.actualizarEstadoConsNomApe(sesion(), tra, "F");
		fachada.borrarConsNomApe(sesion(), "R1", tra);
		leidos = fachada.consultaParamBusquedaSepeE(sesion(), modulo);
		assertEquals(1, leidos.size());
		assertEquals("R2", ((Map) leidos.get(0)).get("CAM_RUT_FIC_LLI"));
		assertEquals("F", ((Map) leidos.get(0)).get("CAM_EST_LLI"));
		fachada.borrarConsNomApe(sesion(), null, tra);
		assertTrue(fachada.consultaParamBusquedaSepeE(sesion(), modulo).isEmpty());
	}
}
