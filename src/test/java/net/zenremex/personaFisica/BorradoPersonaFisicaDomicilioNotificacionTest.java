/*
 * Covers deleting a person and clearing notification addresses. A person with an ongoing demand,
 * inserted straight into SI_DEMA_G1 by the demanda helper, cannot be deleted. The expired-address
 * query lists only persons with a demand whose notification address has a passed expiry date, or
 * no expiry and an old update date. Clearing comes in two forms: passing the person's data with
 * the address fields emptied updates both local storage and SISPE, while passing only the person
 * code works on the local record.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obj.InfoPfs;
import net.zenremex.clases.DatosException;

import org.junit.Test;

public class BorradoPersonaFisicaDomicilioNotificacionTest extends PruebaFachada {

	/**
	 * The notification address fields set to null in the record handed to the logical delete; the
	 * last two are the dates the expired-address query looks at.
	 */
	private static final String[] NOTIFICACION = { "CAM_PFS_PAI_NOT", "CAM_PFS_MUN_NOT", "CAM_PFS_CPS_NOT",
			"CAM_PFS_NOM_VIA_NOT", "CAM_PFS_FEC_CAD_DOM_NOT", "CAM_PFS_FEC_ACT_DOM_NOT" };

	/** Demanda en curso de la persona (tabla del modulo de demanda). */
	private static void demanda(String perCod) throws Exception {
		// This row is what blocks deletion and what makes a person eligible for the
		// expired-address list.
		sql("INSERT INTO SI_DEMA_G1 (PER_COD, SIT_ADM_COD, CCAA_DEM_EST, DEM_FEC_INS) VALUES (?, 'AL', 'I', SYSDATE)", perCod);
	}

	/** Alta con domicilio de notificacion caducado el dia caducidad o actualizado el dia actualizacion. */
	private static InfoPfs conNotificacion(String caducidad, String actualizacion) throws Exception {
		InfoPfs datos = persona();
		datos.put("CAM_PFS_PAI_NOT", "108");
		datos.put("CAM_PFS_MUN_NOT", "08019");
		datos.put("CAM_PFS_CPS_NOT", "08002");
		datos.put("CAM_PFS_NOM_VIA_NOT", "MAJOR");
		datos.put("CAM_PFS_FEC_CAD_DOM_NOT", caducidad);
		datos.put("CAM_PFS_FEC_ACT_DOM_NOT", actualizacion);
		alta(datos);
		// Returns the record read back, not datos, so the caller gets the CAM_PFS_COD assigned at
		// registration.
		return leida(datos);
	}

	private static InfoPfs leida(InfoPfs datos) throws Exception {
		// Type "D" and letter "T" are fixed here, the same triple the other tests use with
		// persona().
		return fachada.consultaPersonaFisicaCompleta(sesion(), "D", (String) datos.get("CAM_PFS_NUM_DOC"), "T");
	}

	private static List caducados() throws Exception {
		List codigos = new ArrayList();
		for (Object o : fachada.consultaDomicilioNotificacionCaducado(sesion())) {
			codigos.add(((Map) o).get("CAM_PFS_COD"));
		}
		return codigos;
	}

	@Test
	public void borraUnaPersona() throws Exception {
		InfoPfs pfs = leida(alta(persona()));
		String perCod = (String) pfs.get("CAM_PFS_COD");

		InfoPfs resultado = fachada.borraPersonaFisica(sesion(), pfs);

		assertTrue(resultado.getErrores().isEmpty());
		assertFalse(fachada.existePersonaFisica(perCod));
		assertFalse(fachada.existePersonaFisica("D", (String) pfs.get("CAM_PFS_NUM_DOC"), "T"));
		assertEquals(lista("NO_EXISTE_PFS"), leida(pfs).getErrores());
	}

	@Test
	public void noBorraUnaPersonaConDemanda() throws Exception {
		InfoPfs pfs = leida(alta(persona()));
		String perCod = (String) pfs.get("CAM_PFS_COD");
		demanda(perCod);
		try {
			fachada.borraPersonaFisica(sesion(), pfs);
			fail("borrado de una persona con demanda");
		} catch (DatosException e) {
			// The demand blocks the delete with the generic "ERROR GENERAL DATOS" message, read
			// through getMensaje, and the two checks after it show the person left intact.
			assertEquals("ERROR GENERAL DATOS", e.getMensaje());
		}
		assertTrue(fachada.existePersonaFisica(perCod));
		assertEquals(perCod, leida(pfs).get("CAM_PFS_COD"));
	}

	@Test
	public void domiciliosCaducadosYSuBorrado() throws Exception {
		InfoPfs caducado = conNotificacion("01-01-2020", null);
		InfoPfs antiguo = conNotificacion(null, "01-01-2020");
		InfoPfs vigente = conNotificacion("01-01-2099", "01-01-2020");
		InfoPfs sinDemanda = conNotificacion("01-01-2020", null);
		String[] codigos = new String[4];
		int i = 0;
		for (InfoPfs p : new InfoPfs[] { caducado, antiguo, vigente, sinDemanda }) {
			codigos[i] = (String) p.get("CAM_PFS_COD");
			// i++ < 3 compares before it increments, so persons 0, 1 and 2 get a demand at
			// codigos[i - 1] and sinDemanda does not; sinDemanda has an expired address yet must
			// stay off the list.
			if (i++ < 3) {
				demanda(codigos[i - 1]);
			}
		}

		List lista = caducados();
		assertTrue(lista.contains(codigos[0]));
		assertTrue(lista.contains(codigos[1]));
		// vigente stays off the list because of its future expiry, even though its update date is
		// as old as antiguo's.
		assertFalse(lista.contains(codigos[2]));
		assertFalse(lista.contains(codigos[3]));

		// borrado logico: en SISPE y en local, con el domicilio vaciado por el llamante
		for (String campo : NOTIFICACION) {
			caducado.put(campo, null);
		}
		assertTrue(fachada.borrarDomicilioNotificacion(sesion(), caducado));
		assertNull(leida(caducado).get("CAM_PFS_PAI_NOT"));
		assertNull(fachada.consultaPersonaFisicaCompletaSepeE(sesion(), "D", (String) caducado.get("CAM_PFS_NUM_DOC"), "T")
				.get("CAM_PFS_PAI_NOT"));
		// borrado fisico, solo en local
		fachada.borrarDomicilioNotificacion(sesion(), codigos[1]);
		InfoPfs sinDomicilio = leida(antiguo);
		assertNull(sinDomicilio.get("CAM_PFS_PAI_NOT"));
		assertNull(sinDomicilio.get("CAM_PFS_FEC_ACT_DOM_NOT"));
		// The neighbouring person's address is untouched, and after both deletes neither cleared
		// person is listed as expired.
		assertEquals("MAJOR", leida(vigente).get("CAM_PFS_NOM_VIA_NOT"));
		lista = caducados();
		assertFalse(lista.contains(codigos[0]));
		assertFalse(lista.contains(codigos[1]));

		try {
			// An unknown person code makes the local delete throw DatosException with
			// NO_EXISTE_PFS as its message.
			fachada.borrarDomicilioNotificacion(sesion(), "987654321");
			fail("borrado del domicilio de una persona que no existe");
		} catch (DatosException e) {
			assertEquals("NO_EXISTE_PFS", e.getMensaje());
		}
	}
}
