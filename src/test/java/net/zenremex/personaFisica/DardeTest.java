/*
 * Tests the facade's DARDE queries. emitirDarde takes a list of requests, each by person code or
 * by document, and returns one InfoPfs per request. Each result carries the person data and a
 * PROCEDENCIA mark, or an error when nobody is found. consultaDarde reads a single person by
 * document, including the notification address. One test turns off the remote connection with a
 * system property while deleting a person locally. It then shows that emitirDarde still returns
 * that person from the remote source while consultaDarde does not.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.obj.InfoPfs;

import org.junit.Test;

public class DardeTest extends PruebaFachada {

	/**
	 * Copies only type, number and letter, so emitirDarde has to find the person by document
	 * rather than by code.
	 */
	private static InfoPfs doc(InfoPfs datos) {
		InfoPfs d = new InfoPfs();
		for (String k : new String[] { "CAM_PFS_TIP_DOC", "CAM_PFS_NUM_DOC", "CAM_PFS_LET_DOC" })
			d.put(k, datos.get(k));
		return d;
	}

	@Test
	public void emiteElDardeDeVariasPersonas() throws Exception {
		InfoPfs p1 = persona();
		String perCod1 = (String) alta(p1).get("CAM_PFS_COD");
		InfoPfs p2 = persona();
		p2.put("CAM_PFS_NOM", "ANNA");
		alta(p2);
		// The second way of asking: the code alone, with no document fields.
		InfoPfs porCodigo = new InfoPfs();
		porCodigo.put("CAM_PFS_COD", perCod1);

		// One result per request, in request order. The code-only request comes back filled with
		// the document number and residence postcode.
		List r = fachada.emitirDarde(sesion(), new ArrayList(lista(porCodigo, doc(p2))));
		assertEquals(2, r.size());
		InfoPfs r1 = (InfoPfs) r.get(0), r2 = (InfoPfs) r.get(1);
		assertEquals(p1.get("CAM_PFS_NUM_DOC"), r1.get("CAM_PFS_NUM_DOC"));
		assertEquals("PERE", r1.get("CAM_PFS_NOM"));
		assertEquals("08001", r1.get("CAM_PFS_CPS_RES"));
		assertEquals("ANNA", r2.get("CAM_PFS_NOM"));
		// A person found locally is marked PROCEDENCIA_CCAA and has no errors.
		assertEquals("PROCEDENCIA_CCAA", r2.get("PROCEDENCIA"));
		assertTrue(r2.getErrores().isEmpty());
	}

	@Test
	public void personaSoloEnSispeOInexistente() throws Exception {
		InfoPfs remota = persona();
		remota.put("CAM_PFS_NOM", "JOAN");
		InfoPfs borrar = alta(remota);
		InfoPfs nadie = persona();
		// With this property set to N, the local delete and the lookup of an unregistered person
		// run without the remote connection. The finally block clears the property.
		System.setProperty("sicas.conexion.tuxedo", "N");
		try {
			assertTrue(fachada.borraPersonaFisica(sesion(), borrar).getErrores().isEmpty());
			List r = fachada.emitirDarde(sesion(), new ArrayList(lista(doc(nadie))));
			// An unknown person gives an entry with NO_EXISTE_PFS rather than an exception.
			assertEquals(lista("NO_EXISTE_PFS"), ((InfoPfs) r.get(0)).getErrores());
		} finally {
			System.clearProperty("sicas.conexion.tuxedo");
		}
		// After the local row is gone and the property is cleared, the person still comes back,
		// marked PROCEDENCIA_SEPE and with its name.
		List r = fachada.emitirDarde(sesion(), new ArrayList(lista(doc(remota))));
		InfoPfs sispe = (InfoPfs) r.get(0);
		assertEquals("PROCEDENCIA_SEPE", sispe.get("PROCEDENCIA"));
		assertEquals("JOAN", sispe.get("CAM_PFS_NOM"));

		// For the same document, consultaDarde reports NO_EXISTE_PFS, unlike emitirDarde.
		assertEquals(lista("NO_EXISTE_PFS"),
				fachada.consultaDarde(sesion(), "D", (String) remota.get("CAM_PFS_NUM_DOC"), "T").getErrores());
	}

	@Test
	public void consultaElDardeConElDomicilioDeNotificacion() throws Exception {
		InfoPfs p = persona();
		p.put("CAM_PFS_PAI_NOT", "108");
		p.put("CAM_PFS_NOM_VIA_NOT", "MAJOR");
		p.put("CAM_PFS_MUN_NOT", "08019");
		p.put("CAM_PFS_CPS_NOT", "08002");
		String perCod = (String) alta(p).get("CAM_PFS_COD");
		// The result holds the notification address given at registration, while the residence
		// postcode is null.
		InfoPfs d = fachada.consultaDarde(sesion(), "D", (String) p.get("CAM_PFS_NUM_DOC"), "T");
		assertEquals(perCod, d.get("CAM_PFS_COD"));
		assertEquals("VIDAL", d.get("CAM_PFS_APE_1"));
		assertEquals("MAJOR", d.get("CAM_PFS_NOM_VIA_NOT"));
		assertEquals("08002", d.get("CAM_PFS_CPS_NOT"));
		assertNull(d.get("CAM_PFS_CPS_RES"));
	}
}
