/*
 * Tests the local life of a grouping of two duplicated persons: prior validation, start, fusion
 * into a resulting person, confirmation, annulment that undoes the fusion, local registration and
 * modification, and the change to non-annullable. The static helpers are also used by
 * AgrupacionConSispeTest. They create persons with a demand, build the request from two persons'
 * documents, and validate and start a grouping. The states checked go FA after the start, FB after
 * fusion, R after confirmation, then A after annulment or N when marked non-annullable.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import net.obj.InfoAgrupacionPFS;
import net.obj.InfoList;
import net.obj.InfoPfs;
import net.obj.InfoProceso;
import net.servidor.reglas.dem.UtilesServidorDemAgenda;
import net.zenremex.personaFisica.agrupacion.local.AgrupacionDAOImpl;

import org.junit.Test;

/** Job 18: agrupacion de dos personas duplicadas, parte local (validacion, inicio, fusion, confirmacion, anulacion). */
public class AgrupacionPersonasDuplicadasTest extends PruebaFachada {

	/** Una persona dada de alta con una demanda inscrita en esta comunidad (fila de SI_DEMA_G1). */
	static InfoPfs demandante() throws Exception {
		// Registers the person, then inserts the demand directly with entity 801. That 801 later
		// shows up as the requesting entity and as the agenda recipient.
		InfoPfs p = alta(persona());
		sql("INSERT INTO SI_DEMA_G1 (PER_COD, SIT_ADM_COD, CCAA_DEM_EST, DEM_FEC_INS, CCAA_DEM_ETG_INS, CCAA_DEM_UAG_INS)"
				+ " VALUES (?, 'AL', 'C', SYSDATE, '801', '09081')", p.get("CAM_PFS_COD"));
		return p;
	}

	static InfoAgrupacionPFS pareja(InfoPfs p, InfoPfs s) {
		InfoAgrupacionPFS a = new InfoAgrupacionPFS();
		// Maps the request's TIPO/NUM/LET keys to the person's TIP/NUM/LET ones, putting p in the
		// PFP fields and s in the PFS fields. Validation answers with p as principal and s as
		// secondary.
		for (String[] k : new String[][] { { "TIPO", "TIP" }, { "NUM", "NUM" }, { "LET", "LET" } }) {
			a.put("CAM_" + k[0] + "_DOC_NIF_PFP_AGRU", p.get("CAM_PFS_" + k[1] + "_DOC"));
			a.put("CAM_" + k[0] + "_DOC_NIF_PFS_AGRU", s.get("CAM_PFS_" + k[1] + "_DOC"));
		}
		return a;
	}

	static InfoAgrupacionPFS clave(Object clave) {
		InfoAgrupacionPFS a = new InfoAgrupacionPFS();
		a.put("CAM_CLAV_AGRU", clave);
		return a;
	}

	static void sinErrores(String paso, InfoAgrupacionPFS a) {
		// The error list goes into the failure message so a broken step shows which codes came
		// back.
		assertTrue(paso + ": " + a.getErrores(), a.getErrores().isEmpty());
	}

	/** Valida e inicia la agrupacion de p y s: queda en FA en local con la clave que da SISPE. */
	static InfoAgrupacionPFS iniciada(InfoPfs p, InfoPfs s) throws Exception {
		// The validated map, not the original pair, goes to agrupacionInicio, because it carries
		// the person codes that validation found.
		InfoAgrupacionPFS v = fachada.agrupacionValidacionPrevias(sesion(), pareja(p, s));
		sinErrores("validacion", v);
		InfoAgrupacionPFS i = fachada.agrupacionInicio(sesion(), v);
		sinErrores("inicio", i);
		return i;
	}

	@Test
	public void validaEIniciaLaAgrupacionDeDosDemandantes() throws Exception {
		InfoPfs p = demandante(), s = demandante();
		InfoAgrupacionPFS v = fachada.agrupacionValidacionPrevias(sesion(), pareja(p, s));
		assertTrue(v.getErrores().toString(), v.getErrores().isEmpty());
		assertEquals(p.get("CAM_PFS_COD"), v.get("CAM_PER_COD_PFS_PRI"));
		assertEquals(s.get("CAM_PFS_COD"), v.get("CAM_PER_COD_PFS_SEC"));

		InfoAgrupacionPFS i = fachada.agrupacionInicio(sesion(), v);
		assertTrue(i.getErrores().toString(), i.getErrores().isEmpty());
		assertEquals("FA", i.get("CAM_ESTA_AGRU"));
		// The resulting person gets a document of type H.
		assertEquals("H", i.get("CAM_TIPO_DOC_NIF_PFR_AGRU"));
		InfoList l = fachada.agrupacionConsultaLocal(sesion(), clave(i.get("CAM_CLAV_AGRU")));
		assertEquals(1, l.getLista().size());
		HashMap local = (HashMap) l.getLista().get(0);
		assertEquals("FA", local.get("CAM_ESTA_AGRU"));
		assertEquals(p.get("CAM_PFS_COD"), local.get("CAM_PER_COD_PFS_PRI"));
		// 801 is the entity of the demand inserted by demandante.
		assertEquals("801", local.get("CAM_ETG_ID_SOL_AGRU"));
		assertEquals("S", fachada.consultaPersonaFisicaCompleta(sesion(), (String) p.get("CAM_PFS_COD")).get("CAM_PFS_IND_BLOQ_AGR"));
	}

	@Test
	public void fusionaConfirmaYAnulaDesagrupando() throws Exception {
		InfoPfs p = demandante(), s = demandante();
		String clave = (String) iniciada(p, s).get("CAM_CLAV_AGRU");

		// Fusion takes only the key. The resulting person gets the grouping's document number, and
		// both demands move to it.
		InfoAgrupacionPFS f = fachada.agrupacionFinalizacion(clave(clave), sesion());
		sinErrores("finalizacion", f);
		assertEquals("FB", f.get("CAM_ESTA_AGRU"));
		String res = (String) f.get("CAM_PER_COD_PFS_RES");
		InfoPfs resultante = fachada.consultaPersonaFisicaCompleta(sesion(), res);
		assertEquals(f.get("CAM_NUM_DOC_NIF_PFR_AGRU"), resultante.get("CAM_PFS_NUM_DOC"));
		assertEquals("VIDAL", resultante.get("CAM_PFS_APE_1"));
		assertEquals("2", sql("SELECT COUNT(*) FROM SI_DEMA_G1 WHERE PER_COD = ?", res)); // las dos demandas pasan a la resultante
		// ya no esta en FA: no se vuelve a fusionar
		assertEquals(lista("PFS_AGRU_ERROR_GENERAL_INICIO_AGRUPACION"), fachada.agrupacionFinalizacion(clave(clave), sesion()).getErrores());

		// Confirmation with null extra arguments moves the row to R and unblocks the secondary,
		// after which its annulment validates.
		InfoAgrupacionPFS r = fachada.agrupacionConfirmarRealizada(sesion(), clave, null, null);
		sinErrores("confirmacion", r);
		assertEquals("R", fachada.agrupacionConsultaPorClave(sesion(), clave).get("CAM_ESTA_AGRU"));
		assertEquals("N", fachada.consultaPersonaFisicaCompleta(sesion(), (String) s.get("CAM_PFS_COD")).get("CAM_PFS_IND_BLOQ_AGR"));
		sinErrores("validar anulacion", fachada.agrupacionValidarAnulacion(sesion(), fachada.agrupacionConsultaPorClave(sesion(), clave)));

		UtilesServidorDemAgenda.getMensajes().clear();
		// Annulling a realised grouping undoes it: the resulting person no longer resolves, and
		// one agenda message 1216 goes to entity 801 carrying the key.
		InfoAgrupacionPFS a = fachada.agrupacionAnulacion(sesion(), clave(clave));
		sinErrores("anulacion", a);
		assertEquals("A", fachada.agrupacionConsultaPorClave(sesion(), clave).get("CAM_ESTA_AGRU"));
		assertNull(fachada.recuperaPerCod("H", (String) f.get("CAM_NUM_DOC_NIF_PFR_AGRU"), (String) f.get("CAM_LET_DOC_NIF_PFR_AGRU"), sesion()));
		List<HashMap> mensajes = UtilesServidorDemAgenda.getMensajes();
		assertEquals(1, mensajes.size());
		assertEquals("1216", mensajes.get(0).get("ID_MENSAJE").toString());
		assertEquals(lista("801"), mensajes.get(0).get("ENTIDADES_GESTORAS"));
		assertEquals(clave, ((HashMap) mensajes.get(0).get("DATOS_MENSAJE")).get("CAM_CLAV_AGRU"));
		// anulada: ni se valida su anulacion ni se anula otra vez
		assertEquals(lista("PFS_AGRU_AGRU_MOD_EST_NO_REALIZADA"),
				fachada.agrupacionValidarAnulacion(sesion(), fachada.agrupacionConsultaPorClave(sesion(), clave)).getErrores());
		// A second annulment is refused because of the state, not because the key is missing.
		assertEquals(lista("PFS_AGRU_AGRU_ESTADO_ERRONEO"), fachada.agrupacionAnulacion(sesion(), clave(clave)).getErrores());
	}

	@Test
	public void rechazaPersonasIgualesOInexistentesYClavesQueNoExisten() throws Exception {
		InfoPfs p = demandante();
		// Each bad input gives exactly one code: the same person twice, an unknown principal, an
		// unknown secondary.
		assertEquals(lista("PFS_AGRU_PFS_IGUALES"), fachada.agrupacionValidacionPrevias(sesion(), pareja(p, p)).getErrores());
		assertEquals(lista("PFS_AGRU_PFS_PRI_NO_EXISTE"), fachada.agrupacionValidacionPrevias(sesion(), pareja(persona(), p)).getErrores());
		assertEquals(lista("PFS_AGRU_PFS_SEC_NO_EXISTE"), fachada.agrupacionValidacionPrevias(sesion(), pareja(p, persona())).getErrores());
		InfoAgrupacionPFS incompleta = pareja(p, p);
		// With a document letter missing, the bad-parameter error is the only one returned, even
		// though pareja(p, p) would otherwise give PFS_AGRU_PFS_IGUALES.
		incompleta.remove("CAM_LET_DOC_NIF_PFS_AGRU");
		assertEquals(lista("PFS_AGRU_PARAMETROS_ENTRADA"), fachada.agrupacionValidacionPrevias(sesion(), incompleta).getErrores());
		assertEquals(lista("PFS_AGRU_AGRU_NO_EXISTE"), fachada.agrupacionAnulacion(sesion(), clave("99999999")).getErrores());
		assertEquals(lista("PFS_AGRU_AGRU_NO_EXISTE"), fachada.agrupacionConsultaPorClave(sesion(), "99999998").getErrores());
		// Only contains is checked, since this code may come together with others for an unknown
		// key.
		assertTrue(fachada.agrupacionFinalizacion(clave("99999997"), sesion()).getErrores().contains("PFS_AGRU_CONSULTA_ENT_AGRUPACION"));
	}

	@Test
	public void altaYModificacionLocalesYCambioNoAnulable() throws Exception {
		InfoPfs p = demandante(), s = demandante();
		InfoAgrupacionPFS alta = pareja(p, s);
		// Key made of "88" and the principal's number without its first two characters, so it
		// differs from the keys in AgrupacionConSispeTest.
		alta.put("CAM_CLAV_AGRU", "88" + ((String) p.get("CAM_PFS_NUM_DOC")).substring(2));
		alta.put("CAM_ESTA_AGRU", "S");
		InfoAgrupacionPFS a = fachada.agrupacionAltaLocal(sesion(), alta);
		sinErrores("alta local", a);
		assertNotNull(a.get("CAM_ID_AGR_PFS"));
		InfoAgrupacionPFS m = clave(alta.get("CAM_CLAV_AGRU"));
		// Only CAM_ERR_AGR_SOC is sent; the checks below show the state and the id stay as the
		// registration left them.
		m.put("CAM_ERR_AGR_SOC", "ERR1");
		sinErrores("modificacion local", fachada.agrupacionModificaLocal(sesion(), m));
		InfoAgrupacionPFS leida = fachada.agrupacionConsultaPorClave(sesion(), (String) alta.get("CAM_CLAV_AGRU"));
		assertEquals("ERR1", leida.get("CAM_ERR_AGR_SOC"));
		assertEquals("S", leida.get("CAM_ESTA_AGRU"));
		assertEquals(a.get("CAM_ID_AGR_PFS"), leida.get("CAM_ID_AGR_PFS"));

		// una agrupacion realizada pasa a no anulable (N) en SISPE y en local
		String clave = (String) iniciada(p, s).get("CAM_CLAV_AGRU");
		sinErrores("finalizacion", fachada.agrupacionFinalizacion(clave(clave), sesion()));
		sinErrores("confirmacion", fachada.agrupacionConfirmarRealizada(sesion(), clave, null, null));
		InfoAgrupacionPFS n = clave(clave);
		n.put("CAM_ESTA_AGRU", "N");
		sinErrores("no anulable", fachada.agrupacionModificacionNoAnulable(sesion(), n));
		assertEquals("N", fachada.agrupacionConsultaPorClave(sesion(), clave).get("CAM_ESTA_AGRU"));
		// Once in N, annulment validation refuses it with the same code as an annulled grouping.
		assertEquals(lista("PFS_AGRU_AGRU_MOD_EST_NO_REALIZADA"),
				fachada.agrupacionValidarAnulacion(sesion(), fachada.agrupacionConsultaPorClave(sesion(), clave)).getErrores());
	}

	@Test
	public void elMensajeDeAgendaVaAlTutorSiLaPrincipalEsConfidencial() throws Exception {
		InfoPfs p = demandante(), s = demandante();
		InfoAgrupacionPFS a = iniciada(p, s);
		InfoPfs confidencial = new InfoPfs();
		confidencial.put("CAM_PFS_COD", p.get("CAM_PFS_COD"));
		// The principal given to the grouping carries only its code and the confidentiality flag
		// S. That flag sends the agenda call through enviarMensajeAgendaTutor, addressed by
		// PER_COD.
		confidencial.put("CAM_PFS_IND_CONF", "S");
		a.setPfsPrincipal(confidencial);
		UtilesServidorDemAgenda.getMensajes().clear();
		fachada.agrupacion_enviarMensajeAgenda(new InfoProceso("PFS", "ANULLAR_AGRUPACIONS", "", "", sesion()), sesion(), "1217", a);
		HashMap m = UtilesServidorDemAgenda.getMensajes().get(0);
		assertEquals("enviarMensajeAgendaTutor", m.get("METODO"));
		assertEquals(p.get("CAM_PFS_COD"), m.get("PER_COD"));
		assertEquals("1217", m.get("ID_MENSAJE").toString());
	}

	@Test
	public void laFusionSeQuedaLaCondicionPropiaDeLaPrincipalSiEmpiezaAntes() throws Exception {
		InfoPfs p = demandante(), s = demandante();
		// Condition 91 starts in 2010 for the principal and in 2015 for the secondary; after
		// fusion, the resulting person keeps the 2010 start.
		fachada.insertarCondicionEspecial("D", (String) p.get("CAM_PFS_NUM_DOC"), "T", sesion(), "91", "01-01-2010", "01-01-2010");
		fachada.insertarCondicionEspecial("D", (String) s.get("CAM_PFS_NUM_DOC"), "T", sesion(), "91", "01-01-2015", "01-01-2015");
		InfoAgrupacionPFS f = fachada.agrupacionFinalizacion(clave(iniciada(p, s).get("CAM_CLAV_AGRU")), sesion());
		sinErrores("finalizacion", f);
		assertEquals("2010", sql("SELECT TO_CHAR(PER_FEC_INI_CON_ESP, 'YYYY') FROM API_PERS_COND_ESPE WHERE PER_COD = ?"
				+ " AND PER_COL_CON_ESP = '91'", f.get("CAM_PER_COD_PFS_RES")));
	}

	/** Ningun metodo de la fachada llega a consultarAgrupacionPorEstado: se llama al DAO con una conexion del DataSource. */
	@Test
	public void consultaLasAgrupacionesDeVariosEstados() throws Exception {
		InfoPfs p = demandante(), s = demandante();
		InfoAgrupacionPFS alta = pareja(p, s);
		// Prefix 87 keeps this key apart from the 88 key used in
		// altaYModificacionLocalesYCambioNoAnulable.
		alta.put("CAM_CLAV_AGRU", "87" + ((String) p.get("CAM_PFS_NUM_DOC")).substring(2));
		alta.put("CAM_ESTA_AGRU", "S");
		sinErrores("alta local", fachada.agrupacionAltaLocal(sesion(), alta));
		String iniciada = (String) iniciada(p, s).get("CAM_CLAV_AGRU");
		List claves = lista();
		try (Connection c = ((DataSource) new InitialContext().lookup("java:openejb/Resource/jdbc/SicasDS")).getConnection()) {
			// Asking for states S and FA must return at least the registered row (S) and the
			// started grouping (FA). Rows left by other tests may appear too, so only contains is
			// checked.
			InfoList l = AgrupacionDAOImpl.getInstancia().consultarAgrupacionPorEstado(null, c, new String[] { "S", "FA" });
			for (Object a : l.getLista()) {
				claves.add(((Map) a).get("CAM_CLAV_AGRU"));
			}
		}
		assertTrue(claves.toString(), claves.contains(alta.get("CAM_CLAV_AGRU")) && claves.contains(iniciada));
	}
}
