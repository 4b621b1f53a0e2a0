/*
 * Checks the read side of the facade for a physical person: full and partial lookups by document
 * or by person code, the error returned for an unknown person, the generic lookup that falls back
 * to SISPE, and bulk lookups. Most tests register a person with the inherited alta helper and
 * rebuild the document triple with doc. They then compare the fields read back with those that
 * were stored.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.zenremex.comunicaciones.InterfaceServicioComunicaciones;
import net.zenremex.personaFisica.local.PersonaFisica;

import org.junit.Test;

public class LecturaPersonaFisicaTest extends PruebaFachada {

	/**
	 * Returns type, number and letter in the order the lookup methods take them as separate
	 * arguments.
	 */
	private static String[] doc(Map p) {
		return new String[] { (String) p.get("CAM_PFS_TIP_DOC"), (String) p.get("CAM_PFS_NUM_DOC"), (String) p.get("CAM_PFS_LET_DOC") };
	}

	/** La persona como la guarda SISPE, sin pasar por el modulo. */
	private static InfoPfs soloEnSispe(String nombre) throws Exception {
		InfoPfs datos = persona();
		datos.put("CAM_PFS_NOM", nombre);
		InfoComunicaciones in = new InfoComunicaciones();
		in.putAll(datos);
		// The message goes straight to the communications interface with level 1, so the person
		// exists only on the SISPE side; the local full lookup later reports it as missing.
		in.put("IND_NIV_01", "1");
		// A failed registration stops the test here rather than surfacing later as a confusing
		// lookup result.
		assertTrue(new InterfaceServicioComunicaciones().altaPersonaFisica(sesion(), in).getErrores().isEmpty());
		return datos;
	}

	@Test
	public void leeLaPersonaCompletaPorDocumento() throws Exception {
		InfoPfs datos = persona();
		datos.put("CAM_PFS_NOM", "LAIA");
		String cod = (String) alta(datos).get("CAM_PFS_COD");
		String[] d = doc(datos);
		InfoPfs leida = fachada.consultaPersonaFisicaCompleta(sesion(), d[0], d[1], d[2]);
		assertEquals(cod, leida.get("CAM_PFS_COD"));
		assertEquals("LAIA", leida.get("CAM_PFS_NOM"));
		// CAM_PFS_CAF belongs to the full read, but the next test shows it is left out of the
		// common data.
		assertEquals("VIS", leida.get("CAM_PFS_CAF"));
		// The same record is reached when the full read is given the whole input map or only the
		// person code.
		assertEquals(cod, fachada.consultaPersonaFisicaCompleta(sesion(), datos).get("CAM_PFS_COD"));
		assertEquals("LAIA", fachada.consultaPersonaFisicaCompleta(sesion(), cod).get("CAM_PFS_NOM"));
	}

	@Test
	public void cadaConsultaDevuelveSuParteDeLosDatos() throws Exception {
		InfoPfs datos = persona();
		String cod = (String) alta(datos).get("CAM_PFS_COD");
		String[] d = doc(datos);
		InfoPfs comunes = fachada.consultaDatosComunes(sesion(), d[0], d[1], d[2]);
		InfoPfs propios = fachada.consultaDatosPropios(sesion(), d[0], d[1], d[2]);
		// Every field listed in PersonaFisica.datosSispe must appear in the common data, except
		// those ending in _COL_PRO. None of them may appear in the module's own data, so the two
		// queries split the record between them.
		for (Object campo : PersonaFisica.datosSispe) {
			if (!((String) campo).endsWith("_COL_PRO")) {
				assertTrue("comunes sin " + campo, comunes.containsKey(campo));
			}
			assertFalse("propios con " + campo, propios.containsKey(campo));
		}
		assertEquals("VIDAL", comunes.get("CAM_PFS_APE_1"));
		assertFalse(comunes.containsKey("CAM_PFS_CAF"));
		assertEquals("VIS", propios.get("CAM_PFS_CAF"));
		assertEquals("C", propios.get("CAM_PFS_IDI_COM"));

		// getDatosPersonales leaves out the email, while consultaDatosMitjaPersonaFisica returns
		// it, whether called by document or by code.
		InfoPfs personales = fachada.getDatosPersonales(sesion(), d[0], d[1], d[2]);
		assertEquals("SOLER", personales.get("CAM_PFS_APE_2"));
		assertFalse(personales.containsKey("CAM_PFS_COR_ELE"));
		InfoPfs conf = fachada.getDatosPersonalesYConf(sesion(), d[0], d[1], d[2]);
		// The confidentiality variant adds CAM_PFS_IND_CONF and still carries the person code.
		assertTrue(conf.containsKey("CAM_PFS_IND_CONF"));
		assertEquals(cod, conf.get("CAM_PFS_COD"));
		assertEquals("pere@example.org", fachada.consultaDatosMitjaPersonaFisica(sesion(), d[0], d[1], d[2]).get("CAM_PFS_COR_ELE"));
		assertEquals("pere@example.org", fachada.consultaDatosMitjaPersonaFisica(sesion(), cod).get("CAM_PFS_COR_ELE"));
		// The abbreviated-demand read includes both a shared field (residence municipality) and a
		// module-only one (communication language).
		InfoPfs abreviada = fachada.consultaPFSInscripcionAbreviadaDemanda(sesion(), d[0], d[1], d[2]);
		assertEquals("08019", abreviada.get("CAM_PFS_MUN_RES"));
		assertEquals("C", abreviada.get("CAM_PFS_IDI_COM"));
	}

	@Test
	public void unaPersonaQueNoExisteSeDevuelveConSuError() throws Exception {
		InfoPfs nadie = persona();
		String[] d = doc(nadie);
		// An unknown document or code is reported through getErrores as NO_EXISTE_PFS, not thrown.
		assertEquals(lista("NO_EXISTE_PFS"), fachada.consultaPersonaFisicaCompleta(sesion(), d[0], d[1], d[2]).getErrores());
		assertEquals(lista("NO_EXISTE_PFS"), fachada.consultaDatosComunes(sesion(), d[0], d[1], d[2]).getErrores());
		assertEquals(lista("NO_EXISTE_PFS"), fachada.consultaPersonaFisicaCompleta(sesion(), "999999999").getErrores());
		assertEquals(lista("NO_EXISTE_PFS"), fachada.consultaDatosMitjaPersonaFisica(sesion(), "999999999").getErrores());
		// ni en la comunidad ni en SISPE
		assertEquals(lista("NO_EXISTE_PFS"), fachada.ConsultaGenericaPfs(sesion(), nadie).getErrores());
	}

	@Test
	public void laConsultaGenericaVaASispeSiNoEstaEnLocal() throws Exception {
		InfoPfs local = persona();
		alta(local);
		InfoPfs leida = fachada.ConsultaGenericaPfs(sesion(), local);
		// A person found locally is tagged PROCEDENCIA_CCAA and carries the local-only
		// CAM_PFS_CAF.
		assertEquals("PROCEDENCIA_CCAA", leida.get("PROCEDENCIA"));
		assertEquals("VIS", leida.get("CAM_PFS_CAF"));

		InfoPfs remota = soloEnSispe("ARNAU");
		String[] d = doc(remota);
		// getExiste is false for the SISPE-only person, which is what makes the generic lookup
		// fall through to SISPE.
		assertFalse(fachada.consultaPersonaFisicaCompleta(sesion(), d[0], d[1], d[2]).getExiste());
		leida = fachada.ConsultaGenericaPfs(sesion(), remota);
		assertTrue(leida.getErrores().isEmpty());
		// Data fetched from SISPE is tagged PROCEDENCIA_SEPE, with CAM_PFS_DEM_PROP set to N.
		assertEquals("PROCEDENCIA_SEPE", leida.get("PROCEDENCIA"));
		assertEquals("ARNAU", leida.get("CAM_PFS_NOM"));
		assertEquals("N", leida.get("CAM_PFS_DEM_PROP"));

		// SISPE le cambia el documento: se lee con el nuevo y se avisa
		InfoComunicaciones cambio = new InfoComunicaciones();
		cambio.putAll(remota);
		String[] nuevo = doc(persona());
		// The replacement document travels in the _NUE fields of the message sent to the
		// communications interface.
		cambio.put("CAM_PFS_TIP_DOC_NUE", nuevo[0]);
		cambio.put("CAM_PFS_NUM_DOC_NUE", nuevo[1]);
		cambio.put("CAM_PFS_LET_DOC_NUE", nuevo[2]);
		assertTrue(new InterfaceServicioComunicaciones().cambioIdentificadorPersonaFisica(sesion(), cambio, false).getErrores().isEmpty());
		// Reading with the old document still returns the person, now under the new number, and
		// adds PFS_CAMBIO_ID to the errors as a warning.
		leida = fachada.ConsultaGenericaPfs(sesion(), remota);
		assertEquals(lista("PFS_CAMBIO_ID"), leida.getErrores());
		assertEquals(nuevo[1], leida.get("CAM_PFS_NUM_DOC"));
		assertEquals("ARNAU", leida.get("CAM_PFS_NOM"));
	}

	@Test
	public void consultasMasivasConservanElOrdenYMarcanLasQueFaltan() throws Exception {
		InfoPfs a = persona(), b = persona(), nadie = persona();
		b.put("CAM_PFS_NOM", "NURIA");
		String codA = (String) alta(a).get("CAM_PFS_COD");
		String codB = (String) alta(b).get("CAM_PFS_COD");
		// The unknown person sits in the middle of the input. This checks that results keep input
		// order and that a miss leaves null in its slot.
		List porNif = fachada.obtenerPersonasFisicasPorNifs(sesion(), lista(new HashMap(b), new HashMap(nadie), new HashMap(a)), "PFS", "CONSULTA");
		assertEquals(3, porNif.size());
		assertEquals(codB, ((Map) porNif.get(0)).get("CAM_PFS_COD"));
		assertNull(porNif.get(1));
		assertEquals(codA, ((Map) porNif.get(2)).get("CAM_PFS_COD"));
		// The single-map overload returns the found record itself rather than a list.
		assertEquals("NURIA", fachada.obtenerPersonasFisicasPorNifs(sesion(), (Map) new HashMap(b), "PFS", "CONSULTA").get("CAM_PFS_NOM"));

		// By id, a miss is not null but an InfoPfs whose errors hold NO_EXISTE_PFS.
		List porId = fachada.obtenerPersonasFisicasPorId(sesion(), lista(codA, "999999999", codB), "PFS", "CONSULTA");
		assertEquals("PERE", ((Map) porId.get(0)).get("CAM_PFS_NOM"));
		assertEquals(lista("NO_EXISTE_PFS"), ((InfoPfs) porId.get(1)).getErrores());
		assertEquals("NURIA", ((Map) porId.get(2)).get("CAM_PFS_NOM"));
	}
}
