/*
 * Exercises the facade's ways of registering a natural person, then checks the result through the
 * leer and sispe helpers, which look a person up by document type, number and letter, locally and
 * on the SISPE side. The cases cover a full registration, a repeated document, registration with
 * the remote link switched off or a remote service marked down, activation of someone who exists
 * only on SISPE, and automatic registration with its mandatory fields and duplicate check. System
 * properties that change remote behaviour are set inside try blocks and cleared in finally, so
 * they do not carry over into later steps or tests.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.zenremex.clases.DatosException;
import net.zenremex.comunicaciones.InterfaceServicioComunicaciones;

import org.junit.Test;

public class AltaPersonaFisicaTest extends PruebaFachada {

	@Test
	public void registraUnaPersonaYLaLeeCompleta() throws Exception {
		InfoPfs datos = persona();
		// The two conditions are given out of code order; codigos sorts them, so the checks below
		// expect "[12, 41]" whatever order the stores return them in.
		datos.setCondicionesEspeciales(lista(condicion("41", "01-01-2020"), condicion("12", "02-02-2021")));
		InfoPfs alta = alta(datos);
		assertNotNull(alta.get("CAM_PFS_COD"));

		InfoPfs leida = leer(datos);
		assertEquals(alta.get("CAM_PFS_COD"), leida.get("CAM_PFS_COD"));
		assertEquals("VIDAL", leida.get("CAM_PFS_APE_1"));
		// Only the first ten characters, the dd-MM-yyyy part, are compared, so any text the read
		// adds after the date is ignored.
		assertEquals("07-03-1985", ((String) leida.get("CAM_PFS_FEC_NAC")).substring(0, 10));
		assertEquals("1", leida.get("IND_NIV_01"));
		assertEquals("[12, 41]", codigos(leida.getCondicionesEspeciales()));
		// The same person must also be readable on the SISPE side with the same level indicator
		// and conditions, which shows the registration reached both stores.
		InfoPfs sispe = sispe(datos);
		assertTrue(sispe.getErrores().isEmpty());
		assertEquals("1", sispe.get("IND_NIV_01"));
		assertEquals("[12, 41]", codigos(sispe.getCondicionesEspeciales()));
	}

	@Test
	public void noRegistraUnDocumentoQueYaExiste() throws Exception {
		InfoPfs datos = persona();
		alta(datos);
		InfoPfs otra = persona();
		// otra gets its own data from persona() and then takes over the document number of datos,
		// so only the document collides; its different name lets the last assertion prove the
		// first record was not overwritten.
		otra.put("CAM_PFS_NUM_DOC", datos.get("CAM_PFS_NUM_DOC"));
		otra.put("CAM_PFS_NOM", "ALTRE");
		// The two registration calls fail differently on a repeated document: the abbreviated one
		// returns the EXISTE_PFS code in its error list, while the local one throws
		// DatosException.
		assertEquals(lista("EXISTE_PFS"), fachada.altaPersonaFisicaInscAbreviadaDemanda(sesion(), otra).getErrores());
		try {
			fachada.altaLocalPersonaFisica(sesion(), otra);
			fail("alta local de un documento que ya existe");
		} catch (DatosException esperada) {
		}
		assertEquals("PERE", leer(datos).get("CAM_PFS_NOM"));
	}

	@Test
	public void sinTuxedoYEnLocalSoloSeRegistraAqui() throws Exception {
		InfoPfs sinTuxedo = persona();
		// With sicas.conexion.tuxedo set to N, altaPersonaFisica still registers the person but
		// reports IND_NIV_01 as "0", and a SISPE lookup throws instead of answering.
		System.setProperty("sicas.conexion.tuxedo", "N");
		try {
			InfoPfs alta = fachada.altaPersonaFisica(sesion(), sinTuxedo);
			assertNotNull(alta.get("CAM_PFS_COD"));
			assertEquals("0", alta.get("IND_NIV_01"));
			try {
				sispe(sinTuxedo);
				fail("consulta a SISPE sin Tuxedo");
			} catch (DatosException e) {
				assertEquals("TUXEDO DESACTIVADO", e.getMessage());
			}
		} finally {
			// Clearing the property in finally restores the remote link even when an assertion
			// fails; the next check then reaches SISPE and finds the person never got there.
			System.clearProperty("sicas.conexion.tuxedo");
		}
		assertEquals(lista("NO_EXISTE_PFS"), sispe(sinTuxedo).getErrores());

		InfoPfs caido = persona();
		// Marking NPFALTAX as down makes the registration throw, and the existePersonaFisica check
		// after it shows nothing was kept locally either.
		System.setProperty("sicas.tuxedo.servicios.caidos", "NPFALTAX");
		try {
			fachada.altaPersonaFisica(sesion(), caido);
			fail("alta con el servicio de alta de SISPE caido");
		} catch (DatosException e) {
			assertEquals("NO HAY CONEXION CON TUXEDO", e.getMessage());
		} finally {
			System.clearProperty("sicas.tuxedo.servicios.caidos");
		}
		assertFalse(fachada.existePersonaFisica((String) caido.get("CAM_PFS_TIP_DOC"), (String) caido.get("CAM_PFS_NUM_DOC"),
				(String) caido.get("CAM_PFS_LET_DOC")));

		InfoPfs local = persona();
		local.setCondicionesEspeciales(lista(condicion("13", "03-03-2022")));
		// altaLocalPersonaFisica stores the person and its condition locally only, so SISPE still
		// answers NO_EXISTE_PFS for this document.
		InfoPfs alta = fachada.altaLocalPersonaFisica(sesion(), local);
		assertEquals(alta.get("CAM_PFS_COD"), leer(local).get("CAM_PFS_COD"));
		assertEquals("[13]", codigos(leer(local).getCondicionesEspeciales()));
		assertEquals(lista("NO_EXISTE_PFS"), sispe(local).getErrores());
	}

	@Test
	public void activaAquiUnaPersonaQueSoloEstaEnSispe() throws Exception {
		InfoPfs datos = persona();
		// The person is created straight through InterfaceServicioComunicaciones instead of the
		// facade, so it exists only on SISPE, with its own name, level "3" and one condition under
		// AGR_PFS_COL_PRO.
		InfoComunicaciones otraComunidad = new InfoComunicaciones();
		otraComunidad.putAll(datos);
		otraComunidad.put("CAM_PFS_NOM", "JOAN");
		otraComunidad.put("IND_NIV_01", "3");
		otraComunidad.put("AGR_PFS_COL_PRO", lista(condicion("12", "05-05-2019")));
		assertTrue(new InterfaceServicioComunicaciones().altaPersonaFisica(sesion(), otraComunidad).getErrores().isEmpty());

		// The activation request carries only the document triple and a level; the name and
		// condition read back locally must therefore have come from SISPE.
		InfoPfs peticion = new InfoPfs();
		for (String clave : new String[] { "CAM_PFS_TIP_DOC", "CAM_PFS_NUM_DOC", "CAM_PFS_LET_DOC" }) {
			peticion.put(clave, datos.get(clave));
		}
		peticion.put("IND_NIV_01", "3");
		InfoPfs activada = fachada.altaActivacionPersonaFisica(sesion(), peticion);
		assertTrue(activada.getErrores().isEmpty());
		assertNotNull(activada.get("CAM_PFS_COD"));
		InfoPfs leida = leer(datos);
		assertEquals("JOAN", leida.get("CAM_PFS_NOM"));
		// The request sent level "3", yet both stores end at "4", so the stored level is not the
		// requested one copied as is.
		assertEquals("4", leida.get("IND_NIV_01"));
		assertEquals("[12]", codigos(leida.getCondicionesEspeciales()));
		assertEquals("4", sispe(datos).get("IND_NIV_01"));
		assertTrue(fachada.estaActiva((String) datos.get("CAM_PFS_TIP_DOC"), (String) datos.get("CAM_PFS_NUM_DOC"),
				(String) datos.get("CAM_PFS_LET_DOC")));
	}

	@Test
	public void elAltaAutomaticaPideLosObligatoriosYNoDuplica() throws Exception {
		InfoPfs datos = persona();
		// A CAF built from the document number keeps this person's CAF apart from other persons,
		// which the duplicate check at the end depends on.
		datos.put("CAM_PFS_CAF", "AUT" + datos.get("CAM_PFS_NUM_DOC"));
		datos.remove("CAM_PFS_NOM");
		datos.remove("CAM_PFS_FEC_NAC");
		List errores = fachada.altaAutoPersonaFisica(sesion(), datos).getErrores();
		// The first error is a map whose ERROR_OBLIGATORIEDAD entry is itself a map keyed by
		// missing field names; exactly the two removed fields must be there.
		Map obligatorios = (Map) ((Map) errores.get(0)).get("ERROR_OBLIGATORIEDAD");
		assertEquals(2, obligatorios.size());
		assertTrue(obligatorios.containsKey("CAM_PFS_NOM") && obligatorios.containsKey("CAM_PFS_FEC_NAC"));
		assertFalse(fachada.existePersonaFisica((String) datos.get("CAM_PFS_TIP_DOC"), (String) datos.get("CAM_PFS_NUM_DOC"),
				(String) datos.get("CAM_PFS_LET_DOC")));

		datos.put("CAM_PFS_NOM", "MARTA");
		datos.put("CAM_PFS_FEC_NAC", "12-12-1990");
		InfoPfs alta = fachada.altaAutoPersonaFisica(sesion(), datos);
		assertTrue(alta.getErrores().isEmpty());
		assertEquals("MARTA", leer(datos).get("CAM_PFS_NOM"));
		assertEquals("1", sispe(datos).get("IND_NIV_01"));

		// gemela has a new document but the same CAF and birth date as datos; the automatic
		// registration rejects it as PFS_DUPLICADA and, as the next line shows, writes nothing to
		// SISPE.
		InfoPfs gemela = persona();
		gemela.put("CAM_PFS_CAF", datos.get("CAM_PFS_CAF"));
		gemela.put("CAM_PFS_FEC_NAC", "12-12-1990");
		assertEquals(lista("PFS_DUPLICADA"), fachada.altaAutoPersonaFisica(sesion(), gemela).getErrores());
		assertEquals(lista("NO_EXISTE_PFS"), sispe(gemela).getErrores());
	}

	/**
	 * Reads the full local record by the document triple taken from d.
	 */
	static InfoPfs leer(InfoPfs d) throws Exception {
		return fachada.consultaPersonaFisicaCompleta(sesion(), (String) d.get("CAM_PFS_TIP_DOC"),
				(String) d.get("CAM_PFS_NUM_DOC"), (String) d.get("CAM_PFS_LET_DOC"));
	}

	/**
	 * Same lookup as leer, but against SISPE through consultaPersonaFisicaCompletaSepeE.
	 */
	static InfoPfs sispe(InfoPfs d) throws Exception {
		return fachada.consultaPersonaFisicaCompletaSepeE(sesion(), (String) d.get("CAM_PFS_TIP_DOC"),
				(String) d.get("CAM_PFS_NUM_DOC"), (String) d.get("CAM_PFS_LET_DOC"));
	}

	/** Codigos de las condiciones especiales, ordenados. */
	static String codigos(List filas) {
		// A TreeSet drops repeated codes and sorts the rest, and its toString gives the "[12, 41]"
		// form the tests compare with; a null list throws.
		TreeSet c = new TreeSet();
		for (Object f : filas) {
			c.add(((Map) f).get("CAM_PFS_COD_COL_PRO"));
		}
		return c.toString();
	}
}
