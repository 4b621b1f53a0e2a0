/*
 * Tests groupings of two persons that involve SISPE. The helpers make SISPE itself group or annul
 * a pair through InterfaceServicioComunicaciones. Their results are then passed to the facade
 * method named after each inbound message. Each test reads the local row back by CAM_CLAV_AGRU and
 * checks the state code, the resulting person and its H document, the moved demands, the block
 * indicator and the agenda messages. The system properties used to simulate the connection are
 * cleared in finally.
 */
package net.zenremex.personaFisica;

import static net.zenremex.personaFisica.AgrupacionPersonasDuplicadasTest.clave;
import static net.zenremex.personaFisica.AgrupacionPersonasDuplicadasTest.demandante;
import static net.zenremex.personaFisica.AgrupacionPersonasDuplicadasTest.pareja;
import static net.zenremex.personaFisica.AgrupacionPersonasDuplicadasTest.sinErrores;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import net.obj.InfoAgrupacionPFS;
import net.obj.InfoComunicaciones;
import net.obj.InfoList;
import net.obj.InfoPfs;
import net.servidor.reglas.dem.UtilesServidorDemAgenda;
import net.zenremex.comunicaciones.InterfaceServicioComunicaciones;

import org.junit.Test;

/** Job 19: agrupaciones con SISPE (consulta remota, solicitud remota y mensajes de entrada NAGRUPCW, NAGANUCW, NAGSARCK, nivelacion). */
public class AgrupacionConSispeTest extends PruebaFachada {

	/** SISPE agrupa a p y s por su cuenta (peticion de otra comunidad): la agrupacion tal como la comunica. */
	static InfoAgrupacionPFS agrupadaEnSispe(InfoPfs p, InfoPfs s) throws Exception {
		// The pair goes in as the communications request. Only the AGR_AGRUPACION_PF entry of the
		// answer is kept, copied into a new InfoAgrupacionPFS so callers get the grouping type.
		InfoComunicaciones in = new InfoComunicaciones();
		in.putAll(pareja(p, s));
		InfoAgrupacionPFS a = new InfoAgrupacionPFS();
		a.putAll((Map) new InterfaceServicioComunicaciones().agrupa(sesion(), in).get("AGR_AGRUPACION_PF"));
		return a;
	}

	/** SISPE anula la agrupacion, antes realizada (desbloqueada) o no. */
	static InfoAgrupacionPFS anuladaEnSispe(InfoAgrupacionPFS a, boolean realizada) throws Exception {
		InfoComunicaciones in = new InfoComunicaciones();
		in.putAll(a);
		// Unblocking first is what makes SISPE return state A for the annulment; without it, the
		// annulment comes back in state L, as the second test shows.
		if (realizada) {
			new InterfaceServicioComunicaciones().desbloqueaAgrupacionPFS(sesion(), in);
		}
		InfoAgrupacionPFS anulada = new InfoAgrupacionPFS();
		anulada.putAll((Map) new InterfaceServicioComunicaciones().anulaAgrupacionPFS(sesion(), in).get("AGR_AGRUPACION_PF"));
		return anulada;
	}

	@Test
	public void recibeUnaAgrupacionDeSispeYFusionaLasPersonasLocales() throws Exception {
		InfoPfs p = demandante(), s = demandante();
		InfoAgrupacionPFS remota = agrupadaEnSispe(p, s);
		// The two local persons are merged into a resulting person, found again by document type H
		// plus the number and letter that SISPE put in the grouping.
		InfoAgrupacionPFS r = fachada.agrupacionNAGRUPCW(sesion(), remota);
		assertTrue(r.getErrores().toString(), r.getErrores().isEmpty());
		// A grouping received this way stores CAM_AGR_PFS_PRO as "3", while a request through
		// NAGSARCK stores "2".
		assertEquals("3", r.get("CAM_AGR_PFS_PRO"));
		String res = (String) r.get("CAM_PER_COD_PFS_RES");
		assertEquals(res, fachada.recuperaPerCod("H", (String) remota.get("CAM_NUM_DOC_NIF_PFR_AGRU"),
				(String) remota.get("CAM_LET_DOC_NIF_PFR_AGRU"), sesion()));
		InfoAgrupacionPFS local = fachada.agrupacionConsultaPorClave(sesion(), (String) remota.get("CAM_CLAV_AGRU"));
		assertEquals(p.get("CAM_PFS_COD"), local.get("CAM_PER_COD_PFS_PRI"));
		assertEquals(s.get("CAM_PFS_COD"), local.get("CAM_PER_COD_PFS_SEC"));
		assertEquals("FA", local.get("CAM_ESTA_AGRU"));
		assertEquals("2", sql("SELECT COUNT(*) FROM SI_DEMA_G1 WHERE PER_COD = ?", res)); // las dos demandas pasan a la resultante
		// The principal is blocked (S) while the grouping is in FA.
		assertEquals("S", fachada.consultaPersonaFisicaCompleta(sesion(), (String) p.get("CAM_PFS_COD")).get("CAM_PFS_IND_BLOQ_AGR"));

		// SISPE la anula: se desagrupa (la resultante desaparece) y se avisa a la agenda
		UtilesServidorDemAgenda.getMensajes().clear();
		// The agenda list was cleared just before this, so message 0 is the one sent by this
		// annulment.
		InfoAgrupacionPFS a = fachada.agrupacionNAGANUCW(sesion(), anuladaEnSispe(remota, true));
		sinErrores("NAGANUCW", a);
		assertEquals("A", fachada.agrupacionConsultaPorClave(sesion(), (String) remota.get("CAM_CLAV_AGRU")).get("CAM_ESTA_AGRU"));
		// After the annulment, the resulting person no longer resolves by its H document and the
		// principal is unblocked (N).
		assertNull(fachada.recuperaPerCod("H", (String) remota.get("CAM_NUM_DOC_NIF_PFR_AGRU"),
				(String) remota.get("CAM_LET_DOC_NIF_PFR_AGRU"), sesion()));
		assertEquals("N", fachada.consultaPersonaFisicaCompleta(sesion(), (String) p.get("CAM_PFS_COD")).get("CAM_PFS_IND_BLOQ_AGR"));
		assertEquals("1216", UtilesServidorDemAgenda.getMensajes().get(0).get("ID_MENSAJE").toString());
	}

	@Test
	public void anulacionDeSispeDeAgrupacionesQueNoEstabanEnLocal() throws Exception {
		InfoPfs p = demandante(), s = demandante();
		InfoAgrupacionPFS anulada = anuladaEnSispe(agrupadaEnSispe(p, s), true);
		assertEquals("A", anulada.get("CAM_ESTA_AGRU"));
		// The grouping never existed locally, yet the annulment is stored as a local row in state
		// A that keeps both persons.
		sinErrores("NAGANUCW", fachada.agrupacionNAGANUCW(sesion(), anulada));
		InfoAgrupacionPFS local = fachada.agrupacionConsultaPorClave(sesion(), (String) anulada.get("CAM_CLAV_AGRU"));
		assertEquals("A", local.get("CAM_ESTA_AGRU"));
		assertEquals("3", local.get("CAM_AGR_PFS_PRO"));
		assertEquals(p.get("CAM_PFS_COD"), local.get("CAM_PER_COD_PFS_PRI"));
		assertEquals(s.get("CAM_PFS_COD"), local.get("CAM_PER_COD_PFS_SEC"));
		// anulada sin haberse realizado (L): no hay nada que desagrupar ni que guardar
		anulada = anuladaEnSispe(agrupadaEnSispe(p, s), false);
		assertEquals("L", anulada.get("CAM_ESTA_AGRU"));
		// Annulled without being realised, the state is L and nothing is stored locally, so the
		// lookup reports PFS_AGRU_AGRU_NO_EXISTE.
		sinErrores("NAGANUCW L", fachada.agrupacionNAGANUCW(sesion(), anulada));
		assertEquals(lista("PFS_AGRU_AGRU_NO_EXISTE"),
				fachada.agrupacionConsultaPorClave(sesion(), (String) anulada.get("CAM_CLAV_AGRU")).getErrores());
	}

	@Test
	public void solicitudNAGSARCKYSuInicioLocal() throws Exception {
		InfoPfs p = demandante(), s = demandante();
		InfoAgrupacionPFS g = pareja(p, s);
		// The key is the principal's document number with its first character replaced by 7.
		String clave = "7" + ((String) p.get("CAM_PFS_NUM_DOC")).substring(1);
		g.put("CAM_CLAV_AGRU", clave);
		g.put("CAM_ESTA_AGRU", "G");
		// Both persons at level 1 and both demands at level 0. Each case below changes one of
		// these fields, or the state, to show which check gives which error.
		g.put("IND_NIV_01_PF_PRINCIPAL", "1");
		g.put("IND_NIV_01_PF_SECUNDARIA", "1");
		g.put("IND_NIV_01_DEM_PRINCIPAL", "0");
		g.put("IND_NIV_01_DEM_SECUNDARIA", "0");

		// Each row is field, bad value and the single expected error. A clone of g with just that
		// field changed is sent, so g stays valid for the successful call further down.
		Object[][] errores = { { "CAM_ESTA_AGRU", "FA", "PFS_AGRU_AGRU_ESTADO_ERRONEO" },
				{ "IND_NIV_01_PF_PRINCIPAL", "5", "PFS_AGRU_PFS_PRI_SINC_NIVE" },
				{ "IND_NIV_01_DEM_SECUNDARIA", "3", "PFS_AGRU_ERR_SINC_DEM" },
				{ "CAM_NUM_DOC_NIF_PFS_AGRU", p.get("CAM_PFS_NUM_DOC"), "PFS_AGRU_PFS_IGUALES" } };
		for (Object[] e : errores) {
			InfoAgrupacionPFS mal = (InfoAgrupacionPFS) g.clone();
			mal.put(e[0], e[1]);
			assertEquals(e[0].toString(), lista(e[2]), fachada.agrupacionNAGSARCK(sesion(), mal).getErrores());
		}
		// Neither person was registered, and only the principal's absence is reported.
		InfoAgrupacionPFS nadie = pareja(persona(), persona());
		nadie.put("CAM_ESTA_AGRU", "G");
		assertEquals(lista("PFS_AGRU_PFS_PRI_NO_EXISTE_CA_SOL"), fachada.agrupacionNAGSARCK(sesion(), nadie).getErrores());

		InfoAgrupacionPFS h = fachada.agrupacionNAGSARCK(sesion(), g);
		sinErrores("NAGSARCK", h);
		InfoAgrupacionPFS local = fachada.agrupacionConsultaPorClave(sesion(), clave);
		assertEquals("H", local.get("CAM_ESTA_AGRU"));
		assertEquals("2", local.get("CAM_AGR_PFS_PRO"));
		assertEquals(s.get("CAM_PFS_COD"), local.get("CAM_PER_COD_PFS_SEC"));

		// la comunidad la inicia con su clave: la misma fila pasa a FA con la agrupacion de SISPE
		InfoAgrupacionPFS inicio = pareja(p, s);
		inicio.put("CAM_CLAV_AGRU", clave);
		// Starting with the same key reuses the row created by NAGSARCK (same CAM_ID_AGR_PFS) and
		// moves it to FA instead of inserting a second one.
		InfoAgrupacionPFS i = fachada.agrupacionInicio(sesion(), inicio);
		sinErrores("inicio", i);
		InfoAgrupacionPFS iniciada = fachada.agrupacionConsultaPorClave(sesion(), (String) i.get("CAM_CLAV_AGRU"));
		assertEquals(local.get("CAM_ID_AGR_PFS"), iniciada.get("CAM_ID_AGR_PFS"));
		assertEquals("FA", iniciada.get("CAM_ESTA_AGRU"));
		assertEquals(p.get("CAM_PFS_COD"), iniciada.get("CAM_PER_COD_PFS_PRI"));
	}

	@Test
	public void solicitudRemotaNivelacionYConsultaEnSispe() throws Exception {
		InfoPfs p = demandante(), s = demandante();
		InfoAgrupacionPFS sol = new InfoAgrupacionPFS();
		// Remote requests use the AGRU_PFP and AGRU_PFS document fields with TIP, not the NIF
		// fields with TIPO that pareja fills.
		for (String k : new String[] { "TIP", "NUM", "LET" }) {
			sol.put("CAM_" + k + "_DOC_AGRU_PFP_AGRU", p.get("CAM_PFS_" + k + "_DOC"));
			sol.put("CAM_" + k + "_DOC_AGRU_PFS_AGRU", s.get("CAM_PFS_" + k + "_DOC"));
		}
		String clave = "6" + ((String) p.get("CAM_PFS_NUM_DOC")).substring(1);
		sol.put("CAM_CLAV_AGRU", clave);
		sol.put("CAM_ESTA_AGRU", "S");
		InfoAgrupacionPFS r = fachada.agrupacionSolicitudRemota(sesion(), sol);
		sinErrores("solicitud remota", r);
		assertEquals(p.get("CAM_PFS_COD"), r.get("CAM_PER_COD_PFS_PRI"));
		assertEquals(s.get("CAM_PFS_COD"), fachada.agrupacionConsultaPorClave(sesion(), clave).get("CAM_PER_COD_PFS_SEC"));

		InfoComunicaciones niv = new InfoComunicaciones();
		niv.put("CAM_CLAV_AGRU", clave);
		niv.put("CAM_ESTA_AGRU", "B");
		// The level sync copies the state B sent by SISPE onto the local row found by the key.
		assertTrue(fachada.nivelaAgrupacionInBound(sesion(), niv).getErrores().isEmpty());
		assertEquals("B", fachada.agrupacionConsultaPorClave(sesion(), clave).get("CAM_ESTA_AGRU"));
		// Replacing the first character gives a key with no local row.
		niv.put("CAM_CLAV_AGRU", "5" + clave.substring(1));
		assertEquals(lista("PFS_AGRU_AGRU_NO_EXISTE"), fachada.nivelaAgrupacionInBound(sesion(), niv).getErrores());
		// A secondary that was never registered makes the remote request fail with the general
		// data error, not a specific code.
		sol.put("CAM_NUM_DOC_AGRU_PFS_AGRU", persona().get("CAM_PFS_NUM_DOC"));
		assertEquals(lista("ERROR GENERAL DATOS"), fachada.agrupacionSolicitudRemota(sesion(), sol).getErrores());

		InfoAgrupacionPFS remota = agrupadaEnSispe(p, s);
		// Consulting SISPE with the key it assigned returns exactly that one grouping.
		InfoList l = fachada.agrupacionConsultaRemoto(sesion(), clave(remota.get("CAM_CLAV_AGRU")));
		assertEquals(1, l.getLista().size());
		assertEquals(remota.get("CAM_NUM_DOC_NIF_PFR_AGRU"), ((HashMap) l.getLista().get(0)).get("CAM_NUM_DOC_NIF_PFR_AGRU"));
		// With NAGCONSK in this property, the remote consultation answers NO HAY CONEXION CON
		// TUXEDO; finally clears the property for other tests.
		System.setProperty("sicas.tuxedo.servicios.caidos", "NAGCONSK");
		try {
			assertEquals(lista("NO HAY CONEXION CON TUXEDO"), fachada.agrupacionConsultaRemoto(sesion(), clave(remota.get("CAM_CLAV_AGRU"))).getErrores());
		} finally {
			System.clearProperty("sicas.tuxedo.servicios.caidos");
		}
	}
}
