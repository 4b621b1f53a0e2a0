/*
 * Tests changing a person's identity document through the facade. The cambia helper puts the new
 * type, number and letter in the _NUE fields and calls cambioIdentificadorPersonaFisica;
 * afterwards the person keeps its code, answers to the new document, and the old one is kept in
 * the history, where lookups by old document, by date range and by validity date lead to the new
 * one. A separate path changes the type to H on SISPE only and gets a number back, and the last
 * test covers a taken document and an unknown person.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obj.InfoPfs;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;

import org.junit.Test;

public class CambioIdentificadorPersonaFisicaTest extends PruebaFachada {

	/** Alta de una persona nueva; devuelve sus datos completos leidos por la fachada. */
	private static InfoPfs registrada() throws Exception {
		InfoPfs datos = persona();
		alta(datos);
		// Reads back by type "D" and letter "T" so the result carries the person code assigned at
		// registration, which the tests compare against.
		return fachada.consultaPersonaFisicaCompleta(sesion(), "D", (String) datos.get("CAM_PFS_NUM_DOC"), "T");
	}

	private static String nuevoDocumento() {
		return (String) persona().get("CAM_PFS_NUM_DOC");
	}

	private static InfoPfs cambia(InfoPfs pfs, String tipo, String numero, String letra) throws Exception {
		pfs.put("CAM_PFS_TIP_DOC_NUE", tipo);
		pfs.put("CAM_PFS_NUM_DOC_NUE", numero);
		pfs.put("CAM_PFS_LET_DOC_NUE", letra);
		// pfs is both the person's current data and the carrier of the new document; the third
		// argument is false in every call made here.
		return fachada.cambioIdentificadorPersonaFisica(sesion(), pfs, false);
	}

	/**
	 * Scans the rows for one person's code and returns null when absent, so a missing row shows up
	 * as a NullPointerException in the caller.
	 */
	private static Map filaDe(List filas, String perCod) {
		for (Object f : filas) {
			if (perCod.equals(((Map) f).get("CAM_PFS_COD"))) {
				return (Map) f;
			}
		}
		return null;
	}

	@Test
	public void cambiaElDocumentoDeUnaPersona() throws Exception {
		InfoPfs pfs = registrada();
		String antiguo = (String) pfs.get("CAM_PFS_NUM_DOC"), nuevo = nuevoDocumento();

		// The letter also changes, from T to W, so the check on the old triple shows the whole
		// document was replaced, not only the number.
		InfoPfs resultado = cambia(pfs, "D", nuevo, "W");

		assertTrue(resultado.getErrores().isEmpty());
		assertEquals(pfs.get("CAM_PFS_COD"), resultado.get("CAM_PFS_COD"));
		assertEquals(nuevo, resultado.get("CAM_PFS_NUM_DOC"));
		assertEquals("W", resultado.get("CAM_PFS_LET_DOC"));
		assertTrue(fachada.existePersonaFisica("D", nuevo, "W"));
		assertFalse(fachada.existePersonaFisica("D", antiguo, "T"));
	}

	@Test
	public void elCambioQuedaEnElHistorialYElDocumentoAntiguoLlevaAlNuevo() throws Exception {
		InfoPfs pfs = registrada();
		String perCod = (String) pfs.get("CAM_PFS_COD");
		String antiguo = (String) pfs.get("CAM_PFS_NUM_DOC"), nuevo = nuevoDocumento();
		// existeIdPfsEnHistorial returns 0 for a document not in the history and the person code
		// as an int once it is, as the assertions after the change show.
		assertEquals(0, fachada.existeIdPfsEnHistorial(sesion(), "D", antiguo, "T"));
		cambia(pfs, "D", nuevo, "W");

		// HIST_PERS_IDNT: el documento antiguo lleva a la persona; el nuevo no esta en el historial
		assertEquals(Integer.parseInt(perCod), fachada.existeIdPfsEnHistorial(sesion(), "D", antiguo, "T"));
		assertEquals(0, fachada.existeIdPfsEnHistorial(sesion(), "D", nuevo, "W"));
		List historial = fachada.consultaHistorialesCambioDuplicados(sesion(), perCod);
		assertEquals(1, historial.size());
		Map fila = (Map) historial.get(0);
		assertEquals(antiguo, fila.get("CAM_PFS_NUM_DOC_ANT"));
		assertEquals("T", fila.get("CAM_PFS_LET_DOC_ANT"));
		assertEquals(nuevo, fila.get("CAM_PFS_NUM_DOC_NUE"));
		assertEquals("W", fila.get("CAM_PFS_LET_DOC_NUE"));

		String hoy = new Fecha().getFechaCorta();
		// Using today for both ends picks up the change just made, and filaDe separates it from
		// other changes made the same day.
		Map entreFechas = filaDe(fachada.consultaHistoricoCambiosEntreFechas(sesion(), hoy, hoy), perCod);
		assertEquals(antiguo, entreFechas.get("CAM_PFS_NUM_DOC_ANT"));
		assertEquals(nuevo, entreFechas.get("CAM_PFS_NUM_DOC_NUE"));
		Map variaciones = fachada.consultarVariacionesIPF(sesion(), new Fecha(hoy), new Fecha());
		assertEquals(nuevo, filaDe((List) variaciones.get("AGR_PFS_CAM_IDE"), perCod).get("CAM_PFS_NUM_DOC_NUE"));
		// A range with no changes gives a map whose ERRORES entry holds PFS_NO_DATOS_VARIACION_ID.
		Map sinVariaciones = fachada.consultarVariacionesIPF(sesion(), new Fecha("01-01-1990"), new Fecha("31-12-1990"));
		assertEquals(lista("PFS_NO_DATOS_VARIACION_ID"), sinVariaciones.get("ERRORES"));

		// identificador actual de un documento antiguo, valido en la fecha pedida
		Map id = new HashMap();
		id.put("CAM_PFS_TIP_DOC", "D");
		id.put("CAM_PFS_NUM_DOC", antiguo);
		id.put("CAM_PFS_LET_DOC", "T");
		id.put("CAM_DATA_IPF_DESDE", hoy);
		Map actual = fachada.consultarIdActualdeIdenData(sesion(), id);
		assertEquals(perCod, actual.get("CAM_PFS_COD_ACT"));
		assertEquals(nuevo, actual.get("CAM_PFS_NUM_DOC_SAL"));
		Fecha manana = new Fecha();
		manana.sumaDias(1);
		// Asking from tomorrow finds nothing valid for the old document, since the change was
		// recorded today.
		id.put("CAM_DATA_IPF_DESDE", manana.getFechaCorta());
		assertEquals(lista("PFS_NO_DATOS_CONS_IPF_DATA"), fachada.consultarIdActualdeIdenData(sesion(), id).get("ERRORES"));

		// en SISPE el documento antiguo lleva al nuevo
		InfoPfs sispe = fachada.consultaPersonaFisicaCompletaSepeE(sesion(), "D", antiguo, "T");
		assertEquals(nuevo, sispe.get("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO"));
	}

	@Test
	public void elCambioSoloEnSispeDaNumeroAlPasarAH() throws Exception {
		InfoPfs pfs = registrada();
		String antiguo = (String) pfs.get("CAM_PFS_NUM_DOC");
		// Only the new type is set; cambioIdentificadorSepeE supplies the number for type H itself
		// and returns it in CAM_PFS_NUM_DOC_NUE.
		pfs.put("CAM_PFS_TIP_DOC_NUE", "H");

		InfoPfs resultado = fachada.cambioIdentificadorSepeE(sesion(), pfs, false);

		assertTrue(resultado.getErrores().isEmpty());
		assertEquals("H", resultado.get("TIPO_DOCUMENTO_IDENTIDAD_NUEVO"));
		String numeroH = (String) resultado.get("CAM_PFS_NUM_DOC_NUE");
		assertNotNull(numeroH);
		assertEquals(numeroH, fachada.consultaPersonaFisicaCompletaSepeE(sesion(), "D", antiguo, "T")
				.get("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO"));
		assertTrue("en local sigue el documento antiguo", fachada.existePersonaFisica("D", antiguo, "T"));
	}

	@Test
	public void noCambiaAUnDocumentoQueYaExisteNiAUnaPersonaQueNoExiste() throws Exception {
		InfoPfs pfs = registrada(), otra = registrada();
		String antiguo = (String) pfs.get("CAM_PFS_NUM_DOC");

		// The target number and letter belong to otra, so the change is refused with EXISTE_PFS
		// and nothing is written, not even a history entry.
		InfoPfs resultado = cambia(pfs, "D", (String) otra.get("CAM_PFS_NUM_DOC"), "T");

		assertEquals(lista("EXISTE_PFS"), resultado.getErrores());
		assertTrue(fachada.existePersonaFisica("D", antiguo, "T"));
		assertEquals(0, fachada.existeIdPfsEnHistorial(sesion(), "D", antiguo, "T"));

		InfoPfs inexistente = persona();
		// A code no registered person holds makes the change throw DatosException with
		// NO_EXISTE_PFS rather than return an error list.
		inexistente.put("CAM_PFS_COD", "987654321");
		inexistente.put("IND_NIV_01", "1");
		try {
			cambia(inexistente, "D", nuevoDocumento(), "T");
			fail("cambio de una persona que no existe");
		} catch (DatosException e) {
			assertEquals("NO_EXISTE_PFS", e.getMensaje());
		}
	}
}
