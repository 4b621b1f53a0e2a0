/*
 * Tests deactivation and reactivation of a person through the facade. The local state is checked
 * with estaActiva and the SISPE copy through sispe(). Deactivation sets CAM_PFS_FEC_DES.
 * Activation clears it and leaves IND_NIV_01 at 2 both locally and in SISPE. Activation with the
 * extra true argument changes only the local data. A stale level or an unknown person is rejected
 * with an error code, or with an exception when sicas.conexion.tuxedo is N.
 */
package net.zenremex.personaFisica;

import static net.zenremex.personaFisica.AltaPersonaFisicaTest.leer;
import static net.zenremex.personaFisica.AltaPersonaFisicaTest.sispe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.obj.InfoPfs;
import net.zenremex.clases.DatosException;

import org.junit.Test;

public class ActivaDesactivaPersonaFisicaTest extends PruebaFachada {

	@Test
	public void desactivaYVuelveAActivar() throws Exception {
		InfoPfs datos = persona();
		alta(datos);
		InfoPfs desactivada = fachada.desactivaPersonaFisica(sesion(), leer(datos));
		assertTrue(desactivada.getErrores().isEmpty());
		assertNotNull(desactivada.get("CAM_PFS_FEC_DES"));
		assertFalse(activa(datos));
		assertFalse(fachada.estaActiva(tip(datos), num(datos), let(datos), sesion()));
		assertNotNull(sispe(datos).get("CAM_PFS_FEC_DES"));

		InfoPfs activada = fachada.activaPersonaFisica(sesion(), leer(datos));
		assertTrue(activada.getErrores().isEmpty());
		assertNull(activada.get("CAM_PFS_FEC_DES"));
		assertEquals("2", activada.get("IND_NIV_01"));
		assertTrue(activa(datos));
		assertTrue(fachada.estaActiva(tip(datos), num(datos), let(datos), sesion()));
		assertNull(sispe(datos).get("CAM_PFS_FEC_DES"));
		assertEquals("2", sispe(datos).get("IND_NIV_01"));
	}

	@Test
	public void activaSoloEnLocal() throws Exception {
		InfoPfs datos = persona();
		alta(datos);
		fachada.desactivaPersonaFisica(sesion(), leer(datos));
		InfoPfs activada = fachada.activaPersonaFisica(sesion(), leer(datos), true);
		assertTrue(activada.getErrores().isEmpty());
		assertTrue(activa(datos));
		// SISPE still shows the deactivation date and level 1, so the local-only activation left
		// the SISPE copy unchanged.
		assertNotNull(sispe(datos).get("CAM_PFS_FEC_DES"));
		assertEquals("1", sispe(datos).get("IND_NIV_01"));
	}

	@Test
	public void noDesactivaConOtroNivelNiPersonasQueNoExisten() throws Exception {
		InfoPfs datos = persona();
		alta(datos);
		InfoPfs atrasada = leer(datos);
		// A level of 0 is behind the stored one, so the facade answers INDICADORES_DIFERENTES and
		// the person stays active on both sides.
		atrasada.put("IND_NIV_01", "0");
		assertEquals(lista("INDICADORES_DIFERENTES"), fachada.desactivaPersonaFisica(sesion(), atrasada).getErrores());
		assertTrue(activa(datos));
		assertNull(sispe(datos).get("CAM_PFS_FEC_DES"));

		// With this property set to N, the same rejection comes as a DatosException instead of a
		// returned error list. clearProperty in finally keeps the setting from reaching other
		// tests.
		System.setProperty("sicas.conexion.tuxedo", "N");
		try {
			fachada.desactivaPersonaFisica(sesion(), atrasada);
			fail("desactivacion local con un nivel atrasado");
		} catch (DatosException e) {
			assertEquals("INDICADORES_DIFERENTES", e.getMessage());
		} finally {
			System.clearProperty("sicas.conexion.tuxedo");
		}
		assertTrue(activa(datos));

		InfoPfs nueva = persona();
		// A person built but never registered gives NO_EXISTE_PFS in the error list, while
		// estaActiva throws it as an exception.
		assertEquals(lista("NO_EXISTE_PFS"), fachada.desactivaPersonaFisica(sesion(), nueva).getErrores());
		try {
			activa(nueva);
			fail("estaActiva de una persona que no existe");
		} catch (DatosException e) {
			assertEquals("NO_EXISTE_PFS", e.getMessage());
		}
	}

	/**
	 * Overload without the session, unlike the four-argument estaActiva calls in the tests.
	 */
	private static boolean activa(InfoPfs d) throws Exception {
		return fachada.estaActiva(tip(d), num(d), let(d));
	}

	private static String tip(InfoPfs d) {
		return (String) d.get("CAM_PFS_TIP_DOC");
	}

	private static String num(InfoPfs d) {
		return (String) d.get("CAM_PFS_NUM_DOC");
	}

	private static String let(InfoPfs d) {
		return (String) d.get("CAM_PFS_LET_DOC");
	}
}
