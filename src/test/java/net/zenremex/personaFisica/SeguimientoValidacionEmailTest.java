/*
 * Tests the tracking of unvalidated emails. People with an inscribed demand and an email not yet
 * validated are listed first by code, then with full data. An inbound email change makes a person
 * pending again and records which managing entity asked for validation. Demand rows are inserted
 * straight into SI_DEMA_G1 with the sql helper.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import local.seguridad.SesionUsuario;
import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;

import org.junit.Test;

public class SeguimientoValidacionEmailTest extends PruebaFachada {

	/** Alta de la persona y, si se pide, una demanda inscrita (fila del modulo de demanda). */
	private static String conDemanda(InfoPfs datos, boolean demanda) throws Exception {
		// The demand row is added only when asked for. The pending list below includes only people
		// who have one.
		String perCod = (String) alta(datos).get("CAM_PFS_COD");
		if (demanda) {
			sql("INSERT INTO SI_DEMA_G1 (PER_COD, SIT_ADM_COD, CCAA_DEM_EST, DEM_FEC_INS,"
					+ " CCAA_DEM_ETG_INS) VALUES (?, 'A', 'C', DATE '2020-02-01', '801')", perCod);
		}
		return perCod;
	}

	@Test
	public void listaLasPersonasConDemandaYCorreoSinValidar() throws Exception {
		InfoPfs a = persona();
		InfoPfs b = persona();
		b.put("CAM_PFS_COR_ELE", "b@example.org");
		String perA = conDemanda(a, true);
		String perB = conDemanda(b, true);
		ArrayList perCods = fachada.consultaPersonasFisicasConEmailSinValidarPerCods(sesion());
		// The database is shared with other test classes, so the list is only checked for
		// containing these two codes.
		assertTrue(perCods.contains(perA) && perCods.contains(perB));

		List personas = fachada.consultaPersonasFisicasConEmailSinValidar(sesion(), new ArrayList(lista(perA, perB)));
		assertEquals(2, personas.size());
		for (Object o : personas) {
			Map p = (Map) o;
			assertEquals(perA.equals(p.get("CAM_PFS_COD")) ? "pere@example.org" : "b@example.org", p.get("CAM_PFS_COR_ELE"));
			assertEquals("VIDAL", p.get("CAM_PFS_APE_1"));
		}
		assertEquals(500, fachada.consultaNumeroRegistresConEmailSinValidar(sesion()));
	}

	@Test
	public void unCorreoNuevoPorInboundPideValidacionEnNombreDeLaEntidad() throws Exception {
		InfoPfs validada = persona();
		// A validation date keeps the person off the pending list, as does having no demand. No
		// validation has been recorded yet, so the entity lookup gives null.
		validada.put("CAM_PFS_DAT_VAL_COR_ELE", "01-01-2021");
		String perCod = conDemanda(validada, true);
		String sinDemanda = conDemanda(persona(), false);
		ArrayList perCods = fachada.consultaPersonasFisicasConEmailSinValidarPerCods(sesion());
		assertFalse(perCods.contains(perCod));
		assertFalse(perCods.contains(sinDemanda));
		assertNull(fachada.consultaETGIdUltimaValidacionMail(perCod));

		InfoComunicaciones in = new InfoComunicaciones();
		in.put("CAM_PFS_TIP_DOC", validada.get("CAM_PFS_TIP_DOC"));
		in.put("CAM_PFS_NUM_DOC", validada.get("CAM_PFS_NUM_DOC"));
		in.put("CAM_PFS_LET_DOC", validada.get("CAM_PFS_LET_DOC"));
		// The synchronous inbound change carries level 2 and a new email. Afterwards the person is
		// pending again, and the last validation is attributed to the session's entity id 801.
		in.put("IND_NIV_01", "2");
		in.put("CAM_PFS_COR_ELE", "nuevo@example.org");
		InfoComunicaciones r = fachada.modificaPersonaFisicaInBoundSincrono(sesion(), in);
		assertTrue(r.getErrores().toString(), r.getErrores().isEmpty());
		assertTrue(fachada.consultaPersonasFisicasConEmailSinValidarPerCods(sesion()).contains(perCod));
		assertEquals("801", fachada.consultaETGIdUltimaValidacionMail(perCod));

		// otro correo, desde otra entidad: la ultima validacion es la suya
		Thread.sleep(1100); // AUD_FEC va por segundos
		// A copy of the session with another entity id sends a second change through the
		// asynchronous path, with level 3 following the stored 2. The two-argument lookup then
		// returns that newer entity.
		SesionUsuario otra = sesion();
		otra.setIdEntidadGestora("802");
		in.put("IND_NIV_01", "3");
		in.put("CAM_PFS_COR_ELE", "otro@example.org");
		assertTrue(fachada.modificaPersonaFisicaInBoundAsincrono(otra, in).getErrores().isEmpty());
		assertEquals("802", fachada.consultaETGIdUltimaValidacionMail(perCod, sesion()));
	}
}
