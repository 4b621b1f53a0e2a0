/*
 * Tests how the facade decides whether a person exists and maps documents to person codes and
 * back. It covers both batch and single lookups, marking local matches for persons received from
 * the remote source, and the two duplicate rules. A duplicate is either the same sex, CAF and
 * birth date, or the same full Social Security code. Requests are maps built by doc with type D
 * and letter T. One test compares the database session count before and after a failing call to
 * check that no connection is left open.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.zenremex.clases.DatosException;

import org.junit.Test;

public class ExistenciaIdentidadPersonaFisicaTest extends PruebaFachada {

	/**
	 * A document number that no test registers.
	 */
	private static final String NO_REGISTRADO = "99999990";

	private static Map doc(String numero) {
		Map m = new InfoComunicaciones();
		m.put("CAM_PFS_TIP_DOC", "D");
		m.put("CAM_PFS_NUM_DOC", numero);
		m.put("CAM_PFS_LET_DOC", "T");
		return m;
	}

	@Test
	public void buscaLasPersonasPorSuDocumento() throws Exception {
		InfoPfs a = persona(), b = persona();
		String codA = (String) alta(a).get("CAM_PFS_COD"), codB = (String) alta(b).get("CAM_PFS_COD");
		String numA = (String) a.get("CAM_PFS_NUM_DOC");
		Map pedidoB = doc((String) b.get("CAM_PFS_NUM_DOC"));

		// One code per request, in request order, with "-1" for a document that is not found.
		List codigos = fachada.getPerCods(sesion(), lista(doc(numA), pedidoB, doc(NO_REGISTRADO)));

		assertEquals(lista(codA, codB, "-1"), codigos);
		assertTrue(fachada.existePersonaFisica("D", numA, "T"));
		assertTrue(fachada.existePersonaFisica("D", numA, "T", sesion()));
		assertTrue(fachada.existePersonaFisica(codA));
		assertTrue(fachada.existePersonaFisica(codB, sesion()));
		assertEquals(codA, fachada.recuperaPerCod("D", numA, "T", sesion()));
		// consultaNIFporID goes the other way, from a code to the document number and letter.
		Map nif = fachada.consultaNIFporID(sesion(), codB);
		assertEquals(b.get("CAM_PFS_NUM_DOC"), nif.get("CAM_PFS_NUM_DOC"));
		assertEquals("T", nif.get("CAM_PFS_LET_DOC"));
	}

	@Test
	public void unaPersonaQueNoExiste() throws Exception {
		assertFalse(fachada.existePersonaFisica("D", NO_REGISTRADO, "T"));
		assertFalse(fachada.existePersonaFisica("D", NO_REGISTRADO, "T", sesion()));
		assertFalse(fachada.existePersonaFisica("987654321"));
		assertFalse(fachada.existePersonaFisica("987654321", sesion()));
		assertNull(fachada.recuperaPerCod("D", NO_REGISTRADO, "T", sesion()));
		try {
			// Unlike existePersonaFisica, this call throws NO_EXISTE_PFS for an unknown code.
			fachada.consultaNIFporID(sesion(), "987654321");
			fail("consulta del documento de una persona que no existe");
		} catch (DatosException e) {
			assertEquals("NO_EXISTE_PFS", e.getMensaje());
		}
	}

	@Test
	public void unCodigoNoValidoDaErrorYDevuelveLaConexion() throws Exception {
		// Counting sessions before and after the failing call shows whether it gave its connection
		// back; an equal count means none was left open.
		String conexiones = sql("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
		try {
			// An empty code is an error, not false.
			fachada.existePersonaFisica("", sesion());
			fail("codigo de persona vacio");
		} catch (DatosException e) {
			assertEquals("ERROR GENERAL DATOS", e.getMensaje());
		}
		assertEquals(conexiones, sql("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS"));
	}

	@Test
	public void compruebaEnLocalLasPersonasRecibidasDeSispe() throws Exception {
		InfoPfs a = persona();
		alta(a);
		Map local = doc((String) a.get("CAM_PFS_NUM_DOC"));
		// The name is sent with the request and is kept in the result.
		local.put("CAM_PFS_NOM", "PERE");

		List resultado = fachada.compruebaPFsLocal(sesion(), lista(local, doc(NO_REGISTRADO)));

		assertEquals(2, resultado.size());
		InfoPfs existe = (InfoPfs) resultado.get(0), noExiste = (InfoPfs) resultado.get(1);
		assertEquals("PERE", existe.get("CAM_PFS_NOM"));
		// For a registered person: a 10-character last-change date, no deletion date, no demand
		// (N), and procedencia SEPE.
		assertEquals(10, ((String) existe.get("CAM_PFS_FEC_ULT_MOD")).length());
		assertNull(existe.get("CAM_PFS_FEC_DES"));
		assertEquals("N", existe.get("CAM_PFS_IND_EXI_DEM"));
		assertEquals("PROCEDENCIA_SEPE", existe.getProcedencia());
		// For an unregistered person: empty strings for the date and the demand flag, with the
		// document number kept.
		assertEquals("", noExiste.get("CAM_PFS_FEC_ULT_MOD"));
		assertEquals("", noExiste.get("CAM_PFS_IND_EXI_DEM"));
		assertEquals(NO_REGISTRADO, noExiste.get("CAM_PFS_NUM_DOC"));
	}

	@Test
	public void duplicadosPorSeguridadSocialOPorSexoCafYFechaDeNacimiento() throws Exception {
		InfoPfs registrada = persona();
		String num = (String) registrada.get("CAM_PFS_NUM_DOC");
		// CAF and Social Security number come from the document number: "12345678" gives CAF
		// "C12345678" and number "12345678".
		String caf = "C" + num, ss = num.substring(0, 8);
		registrada.put("CAM_PFS_CAF", caf);
		registrada.put("CAM_PFS_SSO_PRO", "08");
		registrada.put("CAM_PFS_SSO_NUM", ss);
		registrada.put("CAM_PFS_SSO_DIG", "17");
		alta(registrada);

		InfoPfs nueva = persona();
		nueva.put("CAM_PFS_CAF", caf);
		// Same sex, CAF and birth date as the registered person counts as a duplicate.
		assertTrue("mismo sexo, CAF y fecha", fachada.existenDuplicados(nueva));
		nueva.put("CAM_PFS_SEX", "2");
		assertFalse("otro sexo", fachada.existenDuplicados(nueva, sesion()));
		// Sex is set back to 1 so that only the birth date differs, and that alone is enough to
		// avoid a match.
		nueva.put("CAM_PFS_SEX", "1");
		nueva.put("CAM_PFS_FEC_NAC", "08-03-1985");
		assertFalse("otra fecha", fachada.existenDuplicados(nueva));
		assertFalse(fachada.existeCodigoSeguridadSocial(nueva, sesion()));

		// Matching province, number and check digits of the Social Security code makes a duplicate
		// even with a different birth date. Changing the digits to 18 breaks the match.
		nueva.put("CAM_PFS_SSO_PRO", "08");
		nueva.put("CAM_PFS_SSO_NUM", ss);
		nueva.put("CAM_PFS_SSO_DIG", "17");
		assertTrue(fachada.existeCodigoSeguridadSocial(nueva, sesion()));
		assertTrue("mismo codigo de la Seguridad Social", fachada.existenDuplicados(nueva, sesion()));
		nueva.put("CAM_PFS_SSO_DIG", "18");
		assertFalse(fachada.existeCodigoSeguridadSocial(nueva, sesion()));
	}
}
