/*
 * Exercises the facade's update operations and checks each change both locally, read back with
 * leer, and on the SISPE side, read with sispe; leer, sispe and codigos come from
 * AltaPersonaFisicaTest. The level indicator IND_NIV_01 runs through every test. A request whose
 * level does not match the stored one is refused with INDICADORES_DIFERENTES, and the tests assert
 * how each kind of change moves the level.
 */
package net.zenremex.personaFisica;

import static net.zenremex.personaFisica.AltaPersonaFisicaTest.codigos;
import static net.zenremex.personaFisica.AltaPersonaFisicaTest.leer;
import static net.zenremex.personaFisica.AltaPersonaFisicaTest.sispe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import net.obj.InfoPfs;
import net.util.datos.TablaHija;
import net.zenremex.clases.DatosException;

import org.junit.Test;

public class ModificaPersonaFisicaTest extends PruebaFachada {

	@Test
	public void modificaElNombreAquiYEnSispe() throws Exception {
		InfoPfs datos = persona();
		alta(datos);
		// Starting from the stored record puts the current level indicator into the request, and
		// the update compares it.
		InfoPfs cambio = leer(datos);
		cambio.put("CAM_PFS_NOM", "PAU");
		InfoPfs modificada = fachada.modificaPersonaFisica(sesion(), cambio);
		assertTrue(modificada.getErrores().isEmpty());
		assertEquals("PAU", modificada.get("CAM_PFS_NOM"));
		// Changing a field shared with SISPE moves the level from 1 to 2, both in the result and
		// in SISPE.
		assertEquals("2", modificada.get("IND_NIV_01"));
		assertEquals("PAU", leer(datos).get("CAM_PFS_NOM"));
		assertEquals("PAU", sispe(datos).get("CAM_PFS_NOM"));
		assertEquals("2", sispe(datos).get("IND_NIV_01"));
	}

	@Test
	public void borraModificaYAnadeCondicionesPorElEstadoDeLaFila() throws Exception {
		InfoPfs datos = persona();
		datos.setCondicionesEspeciales(lista(condicion("41", "01-01-2020"), condicion("12", "02-02-2021")));
		alta(datos);
		InfoPfs cambio = leer(datos);
		// Each child row's CAM_ESTADO drives the update: condition 41 is marked BORRADO, condition
		// 12 is marked MODIFICADO with a real date, and 13 is appended as NUEVO by the condicion
		// helper. Result, local and SISPE lists should all end up holding only 12 and 13.
		for (Object o : cambio.getCondicionesEspeciales()) {
			Map fila = (Map) o;
			boolean borrar = "41".equals(fila.get("CAM_PFS_COD_COL_PRO"));
			fila.put("CAM_ESTADO", borrar ? TablaHija.BORRADO : TablaHija.MODIFICADO);
			fila.put("CAM_PFS_FEC_REAL_COL_PRO", "03-03-2021");
		}
		cambio.getCondicionesEspeciales().add(condicion("13", "04-04-2022"));
		assertEquals("[12, 13]", codigos(fachada.modificaPersonaFisica(sesion(), cambio).getCondicionesEspeciales()));

		List condiciones = leer(datos).getCondicionesEspeciales();
		assertEquals("[12, 13]", codigos(condiciones));
		// Only the modified row 12 has a real date, and the new row 13 has none. The date is cut
		// to ten characters in case a time part comes back.
		for (Object o : condiciones) {
			Map fila = (Map) o;
			String real = (String) fila.get("CAM_PFS_FEC_REAL_COL_PRO");
			assertEquals((String) fila.get("CAM_PFS_COD_COL_PRO"), "12".equals(fila.get("CAM_PFS_COD_COL_PRO")) ? "03-03-2021" : null,
					real == null ? null : real.substring(0, 10));
		}
		assertEquals("[12, 13]", codigos(sispe(datos).getCondicionesEspeciales()));
	}

	@Test
	public void respetaElIndicadorDeNivelDeSispe() throws Exception {
		InfoPfs datos = persona();
		alta(datos);
		InfoPfs atrasada = leer(datos);
		// A stale level of 0 makes the update report INDICADORES_DIFERENTES, and the stored name
		// stays unchanged.
		atrasada.put("IND_NIV_01", "0");
		atrasada.put("CAM_PFS_NOM", "ATRASADA");
		assertEquals(lista("INDICADORES_DIFERENTES"), fachada.modificaPersonaFisica(sesion(), atrasada).getErrores());
		assertEquals("PERE", leer(datos).get("CAM_PFS_NOM"));

		InfoPfs soloLocal = leer(datos);
		// A change to the module-only communication language leaves the level at 1.
		soloLocal.put("CAM_PFS_IDI_COM", "E");
		InfoPfs modificada = fachada.modificaPersonaFisica(sesion(), soloLocal);
		assertEquals("E", modificada.get("CAM_PFS_IDI_COM"));
		assertEquals("1", modificada.get("IND_NIV_01"));

		InfoPfs abreviada = leer(datos);
		abreviada.put("CAM_PFS_APE_1", "SERRA");
		// The abbreviated-registration update raises the level to 2 and writes the surname through
		// to SISPE.
		modificada = fachada.modificaPersonaFisicaInscAbreviadaDemanda(sesion(), abreviada);
		assertEquals("SERRA", modificada.get("CAM_PFS_APE_1"));
		assertEquals("2", modificada.get("IND_NIV_01"));
		assertEquals("SERRA", sispe(datos).get("CAM_PFS_APE_1"));
		abreviada = leer(datos);
		// With the stored level now 2, a request still at 1 makes this variant throw
		// DatosException rather than return errors, and the language keeps its earlier value.
		abreviada.put("IND_NIV_01", "1");
		abreviada.put("CAM_PFS_IDI_COM", "C");
		noModifica(abreviada, "INDICADORES_DIFERENTES");
		assertEquals("E", leer(datos).get("CAM_PFS_IDI_COM"));
		abreviada = leer(datos);
		// An unknown person code also throws, with NO_EXISTE_PFS as the message.
		abreviada.put("CAM_PFS_COD", "-1");
		noModifica(abreviada, "NO_EXISTE_PFS");
	}

	@Test
	public void trasladoSepeAutomaticaYAvisoDeDiscapacidad() throws Exception {
		InfoPfs datos = persona();
		alta(datos);
		InfoPfs traslado = leer(datos);
		traslado.put("CAM_PFS_MUN_RES", "17079");
		traslado.put("CAM_PFS_CPS_RES", "17001");
		// The transfer update writes the new residence both to the returned record and to SISPE.
		assertEquals("17079", fachada.modificaPFSTrasladoDemanda(sesion(), traslado).get("CAM_PFS_MUN_RES"));
		assertEquals("17001", sispe(datos).get("CAM_PFS_CPS_RES"));

		InfoPfs sepe = leer(datos);
		sepe.put("CAM_PFS_APE_2", "PUIG");
		// modificaPersonaFisicaSepeE sets the level to 3 and changes SISPE only; the local second
		// surname stays as it was.
		assertEquals("3", fachada.modificaPersonaFisicaSepeE(sesion(), sepe).get("IND_NIV_01"));
		assertEquals("PUIG", sispe(datos).get("CAM_PFS_APE_2"));
		assertEquals("SOLER", leer(datos).get("CAM_PFS_APE_2"));

		InfoPfs auto = leer(datos);
		// Removing a required field makes the automatic update return a map under
		// ERROR_OBLIGATORIEDAD naming the field as CAMPO_OBLIGATORIO.
		auto.remove("CAM_PFS_SEX");
		List errores = fachada.modificaAutoPersonaFisica(sesion(), auto).getErrores();
		assertEquals("{CAM_PFS_SEX=CAMPO_OBLIGATORIO}", ((Map) errores.get(0)).get("ERROR_OBLIGATORIEDAD").toString());
		auto = leer(datos);
		auto.put("CAM_PFS_APE_2", "PUIG");
		// Sent with the current level 3, the automatic update succeeds and SISPE moves to level 4.
		auto.put("IND_NIV_01", "3");
		InfoPfs modificada = fachada.modificaAutoPersonaFisica(sesion(), auto);
		assertEquals("PUIG", modificada.get("CAM_PFS_APE_2"));
		assertEquals("4", sispe(datos).get("IND_NIV_01"));

		String perCod = (String) modificada.get("CAM_PFS_COD");
		fachada.actualizarIndicadorAvisoDiscapacidad(sesion(), perCod);
		// After the call, the stored disability notice indicator reads S.
		assertEquals("S", leer(datos).get("CAM_PFS_IND_AVI_DEM_DIS_IMP"));
	}

	@Test
	public void reactivaConLosDatosModificados() throws Exception {
		InfoPfs datos = persona();
		alta(datos);
		// The person must be deactivated first. The reactivation then clears CAM_PFS_FEC_DES and
		// saves the phone change locally and in SISPE.
		assertTrue(fachada.desactivaPersonaFisica(sesion(), leer(datos)).getErrores().isEmpty());
		InfoPfs reactivacion = leer(datos);
		reactivacion.put("CAM_PFS_TLF_CON_1", "931112233");
		InfoPfs activa = fachada.modificaActivacionPersonaFisica(sesion(), reactivacion);
		assertEquals(null, activa.get("CAM_PFS_FEC_DES"));
		assertEquals("931112233", leer(datos).get("CAM_PFS_TLF_CON_1"));
		assertEquals("931112233", sispe(datos).get("CAM_PFS_TLF_CON_1"));
	}

	/**
	 * Runs the abbreviated update expecting a DatosException whose message equals the given error
	 * code; returning normally fails the test.
	 */
	private static void noModifica(InfoPfs datos, String error) throws Exception {
		try {
			fachada.modificaPersonaFisicaInscAbreviadaDemanda(sesion(), datos);
			fail(error);
		} catch (DatosException e) {
			assertEquals(error, e.getMessage());
		}
	}
}
