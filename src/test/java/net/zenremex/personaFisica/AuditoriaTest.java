/*
 * Checks two audit features: reading a person as stored at a given moment, and recording one
 * access to a person's indicators in AUDI_ACCE_PERS.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.zenremex.clases.fecha.Fecha;

import org.junit.Test;

public class AuditoriaTest extends PruebaFachada {

	@Test
	public void daLaPersonaTalComoEraEnUnaFecha() throws Exception {
		InfoPfs p = persona();
		alta(p);
		Thread.sleep(1100); // AUD_FEC va por segundos
		// antes falls more than a second after the registration and more than a second before the
		// modification, so a read at antes must return the original surname and level.
		String antes = new Fecha().fechaSegundosAString();
		Thread.sleep(1100);
		InfoComunicaciones in = new InfoComunicaciones();
		in.put("CAM_PFS_TIP_DOC", p.get("CAM_PFS_TIP_DOC"));
		in.put("CAM_PFS_NUM_DOC", p.get("CAM_PFS_NUM_DOC"));
		in.put("CAM_PFS_LET_DOC", p.get("CAM_PFS_LET_DOC"));
		in.put("IND_NIV_01", "2");
		in.put("CAM_PFS_APE_1", "PUIG");
		assertTrue(fachada.modificaPersonaFisicaInBoundSincrono(sesion(), in).getErrores().isEmpty());

		String tip = (String) p.get("CAM_PFS_TIP_DOC"), num = (String) p.get("CAM_PFS_NUM_DOC");
		// Type and number are passed apart, then the letter "T" and a cut-off time in the seconds
		// format Fecha produces.
		InfoPfs entonces = fachada.consultaPfsAuditoria(sesion(), tip, num, "T", antes);
		assertEquals("VIDAL", entonces.get("CAM_PFS_APE_1"));
		assertEquals("1", entonces.get("IND_NIV_01"));
		InfoPfs ahora = fachada.consultaPfsAuditoria(sesion(), tip, num, "T", new Fecha().fechaSegundosAString());
		assertEquals("PUIG", ahora.get("CAM_PFS_APE_1"));
		assertEquals("2", ahora.get("IND_NIV_01"));
		// antes del alta, o una persona que no existe
		assertEquals(lista("NO_EXISTE_PFS"), fachada.consultaPfsAuditoria(sesion(), tip, num, "T", "01-01-2000").getErrores());
		assertEquals(lista("NO_EXISTE_PFS"), fachada.consultaPfsAuditoria(sesion(), "D", "99999998", "Q", antes).getErrores());
	}

	@Test
	public void registraElAccesoALosIndicadoresEnFecha() throws Exception {
		String perCod = (String) alta(persona()).get("CAM_PFS_COD");
		HashMap params = new HashMap();
		params.put("CAM_PFS_COD", perCod);
		fachada.altaAuditoriaAccesConsultaIndiDCF(params, sesion());

		// The three audit columns are joined into one string so a single query checks all of them,
		// counting only rows that have an access date.
		assertEquals("IND_DCF 801 1001", sql("SELECT AUD_TIP_ACC || ' ' || AUD_ETG_ID || ' ' || AUD_USR_ID FROM AUDI_ACCE_PERS"
				+ " WHERE PER_COD = ? AND AUD_FEC_ACC IS NOT NULL", perCod));
		// The count shows one call writes exactly one audit row for the person.
		assertEquals("1", sql("SELECT COUNT(*) FROM AUDI_ACCE_PERS WHERE PER_COD = ?", perCod));
	}
}
