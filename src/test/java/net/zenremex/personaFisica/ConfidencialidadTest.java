/*
 * Tests confidentiality and access to protected persons through the facade. It covers the
 * confidentiality history kept locally and read remotely, whether a given session may see a
 * person, access rules built from parameter rows, filtering confidential codes, managers' access
 * by collective, and auditing of confidential report queries. Helpers register persons, write
 * two-row histories, and wrap the local history query with a fixed document type and letter.
 * Errors show up in two ways depending on the call. Some are thrown as DatosException, and others
 * come back in getErrores of the returned object, so each assertion uses the matching form.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.SesionUsuario;
import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.zenremex.clases.DatosException;

import org.junit.Test;

public class ConfidencialidadTest extends PruebaFachada {

	/**
	 * Same as sesion() but with a different user id, used for the tutor checks.
	 */
	private static SesionUsuario usuario(String id) {
		SesionUsuario s = sesion();
		s.setIdUsuario(id);
		return s;
	}

	private static String num(InfoPfs p) {
		return (String) p.get("CAM_PFS_NUM_DOC");
	}

	/**
	 * One confidentiality history row: the flag, its start date, and the DML mark I.
	 */
	private static Map conf(String ind, String fecha) {
		Map h = new HashMap();
		h.put("CAM_PFS_HIS_CONF_IND_CONF", ind);
		h.put("CAM_PFS_HIS_CONF_FEC_INI", fecha);
		h.put("CAM_PFS_HIS_AUD_DML", "I");
		return h;
	}

	/**
	 * Registers a person and gives it two history rows: S from 01-01-2020 and N from 01-01-2022.
	 */
	private static InfoPfs conHistorial() throws Exception {
		InfoPfs p = persona();
		p.put("CAM_PFS_COD", alta(p).get("CAM_PFS_COD"));
		fachada.insertarHistorialConidencialidad(sesion(), lista(conf("S", "01-01-2020"), conf("N", "01-01-2022")), p,
				"1001", "09081");
		return p;
	}

	/**
	 * Local history query for the person's document, with type D and letter T. tipo picks which
	 * history to read, desde is an optional date filter, colectivo an optional collective code,
	 * and the other date stays null.
	 */
	private static InfoComunicaciones local(InfoPfs p, String tipo, String desde, String colectivo) throws Exception {
		return fachada.consultarHistorialProtegitLocal("D", num(p), "T", tipo, desde, null, colectivo, sesion());
	}

	@Test
	public void insertaYConsultaElHistorialDeConfidencialidad() throws Exception {
		// Both rows come back, each carrying the UAG 09081 passed when they were inserted.
		List filas = (List) local(conHistorial(), "CAM_PFS_SEL_HIST_CONFIDEN", null, null).get("AGR_HIS_CONF_PFS_CONSULTADOS");
		assertEquals(2, filas.size());
		assertEquals("09081", ((Map) filas.get(0)).get("CAM_PFS_HIS_CONF_UAG"));
	}

	@Test
	public void filtraYBorraElHistorialLocal() throws Exception {
		InfoPfs p = conHistorial();
		// With 01-06-2021 only the N row starting 01-01-2022 is returned, and the S row from 2020
		// is left out.
		List filas = (List) local(p, "CAM_PFS_SEL_HIST_CONFIDEN", "01-06-2021", null).get("AGR_HIS_CONF_PFS_CONSULTADOS");
		assertEquals(1, filas.size());
		assertEquals("N", ((Map) filas.get(0)).get("CAM_PFS_HIS_CONF_IND_CONF"));
		// After the delete, an empty history is reported in getErrores rather than thrown. It
		// gives ERPFS0126 for confidentiality and ERPFS0132 for the special conditions of
		// collective 10.
		fachada.borraHistorialesConf(sesion(), p);
		assertEquals(lista("ERPFS0126"), local(p, "CAM_PFS_SEL_HIST_CONFIDEN", null, null).getErrores());
		assertEquals(lista("ERPFS0132"), local(p, "CAM_PFS_SEL_HIST_COND_ESPE", null, "10").getErrores());
		// An unregistered person also comes back as an error entry, NO_EXISTE_PFS.
		assertEquals(lista("NO_EXISTE_PFS"), local(persona(), "CAM_PFS_SEL_HIST_CONFIDEN", null, null).getErrores());
	}

	@Test
	public void historialRemotoDeSispe() throws Exception {
		InfoPfs p = persona();
		// The remote rows checked below reflect the data given at registration: the
		// confidentiality flag S and condition 10.
		p.put("CAM_PFS_IND_CONF", "S");
		p.setCondicionesEspeciales(lista(condicion("10", "01-01-2020")));
		alta(p);
		InfoComunicaciones h = fachada.consultarHistorialProtegitRemot("D", num(p), "T", "CAM_PFS_SEL_HIST_COND_ESPE",
				null, null, null, sesion(), null, null);
		List filas = (List) h.get("AGR_HIS_COL_PRO_PFS_CONSULTADOS");
		assertEquals(1, filas.size());
		assertEquals("10", ((Map) filas.get(0)).get("CAM_PFS_HIS_COL_PRO_IND"));
		h = fachada.consultarHistorialProtegitRemot("D", num(p), "T", "CAM_PFS_SEL_HIST_CONFIDEN", null, null, null,
				sesion(), null, null);
		assertEquals("S", ((Map) ((List) h.get("AGR_HIS_CONF_PFS_CONSULTADOS")).get(0)).get("CAM_PFS_HIS_CONF_IND_CONF"));
		// An unknown history type yields ERROR GENERAL REMOTO in getErrores.
		h = fachada.consultarHistorialProtegitRemot("D", num(p), "T", "OTRO", null, null, null, sesion(), null, null);
		assertEquals(lista("ERROR GENERAL REMOTO"), h.getErrores());
		// With this system property set, the remote call throws instead of answering. The finally
		// block clears the property so later tests are not affected.
		System.setProperty("sicas.tuxedo.servicios.caidos", "NCDCONSK");
		try {
			fachada.consultarHistorialProtegitRemot("D", num(p), "T", "CAM_PFS_SEL_HIST_CONFIDEN", null, null, null,
					sesion(), null, null);
			fail();
		} catch (DatosException e) {
			assertEquals("NO HAY CONEXION CON TUXEDO", e.getMessage());
		} finally {
			System.clearProperty("sicas.tuxedo.servicios.caidos");
		}
	}

	@Test
	public void accesoALasPersonasProtegidas() throws Exception {
		// Three persons: one with no protection, one with the regional confidentiality flag, and
		// one under condition 10 with a tutor.
		InfoPfs libre = persona(), confidencial = persona(), tutelada = persona();
		alta(libre);
		confidencial.put("CAM_CCAA_PFS_IND_CONF", "S");
		alta(confidencial);
		tutelada.setCondicionesEspeciales(lista(condicion("10", "01-01-2020")));
		String perCod = (String) alta(tutelada).get("CAM_PFS_COD");
		HashMap tutor = new HashMap();
		tutor.put("CAM_PFS_COD", perCod);
		tutor.put("CAM_PFS_COD_COL_PRO", "10");
		tutor.put("CAM_DEM_TCP_ID_TUT", "2002");
		tutor.put("CAM_DEM_TCP_DAT_INI", "01-02-2020");
		fachada.assignarTutorDemColProtegit(sesion(), lista(tutor));

		assertTrue(fachada.isPfsAccesible("D", num(libre), "T", sesion()));
		// The confidential and the tutored person are hidden from the default session, whether
		// looked up by document or by code.
		assertFalse(fachada.isPfsAccesible("D", num(confidencial), "T", sesion()));
		assertFalse(fachada.isPfsAccesible(perCod, sesion()));
		// The tutor, user 2002, sees the tutored person by either kind of lookup.
		assertTrue(fachada.isPfsAccesible(perCod, usuario("2002")));
		assertTrue(fachada.isPfsAccesible("D", num(tutelada), "T", usuario("2002")));
		// An unregistered document gives null, not false.
		assertNull(fachada.isPfsAccesible("D", num(persona()), "T", sesion()));

		// With no parameter rows, both access checks answer false.
		assertFalse(fachada.isAccesoProtegidasSinRestriccion("PFS", "INFORMES", "CONF12", sesion()));
		assertFalse(fachada.isAccesoProtegidasRestriccionTotal("PFS", "INFORMES", "CONF12", sesion()));
		// Parameter keys are built as prefix.module.function.code from the three arguments, so
		// each row affects only its own check and code. CONF12 gains unrestricted access only, and
		// TOT12 total restriction only.
		sql("INSERT INTO SEG_PARM_FUNC (PAR_ID, PAR_VAL) VALUES ('PROT_SIN_RESTR.PFS.INFORMES.CONF12', 'S')");
		sql("INSERT INTO SEG_PARM_FUNC (PAR_ID, PAR_VAL) VALUES ('PROT_RESTR_TOTAL.PFS.INFORMES.TOT12', 'S')");
		assertTrue(fachada.isAccesoProtegidasSinRestriccion("PFS", "INFORMES", "CONF12", sesion()));
		assertFalse(fachada.isAccesoProtegidasRestriccionTotal("PFS", "INFORMES", "CONF12", sesion()));
		assertTrue(fachada.isAccesoProtegidasRestriccionTotal("PFS", "INFORMES", "TOT12", sesion()));
	}

	@Test
	public void confidencialesYAccesoDelGestor() throws Exception {
		// a and c are confidential. b is not, but it has the DEM_PROP flag and condition 10.
		InfoPfs a = persona(), b = persona(), c = persona();
		a.put("CAM_CCAA_PFS_IND_CONF", "S");
		c.put("CAM_CCAA_PFS_IND_CONF", "S");
		b.put("CAM_PFS_DEM_PROP", "S");
		b.setCondicionesEspeciales(lista(condicion("10", "01-01-2020")));
		String ca = (String) alta(a).get("CAM_PFS_COD"), cb = (String) alta(b).get("CAM_PFS_COD"),
				cc = (String) alta(c).get("CAM_PFS_COD");
		// Only the confidential codes come back, in input order, and an empty input gives an empty
		// list.
		assertEquals(lista(ca, cc), fachada.consultaListaCodConfPfs(sesion(), new ArrayList(lista(ca, cb, cc))));
		assertTrue(fachada.consultaListaCodConfPfs(sesion(), new ArrayList()).isEmpty());

		InfoPfs gestionada = fachada.consultaPersonaFisicaCompleta(sesion(), "D", num(b), "T");
		SesionUsuario gestor = sesion();
		HashMap col = new HashMap();
		col.put("CAM_SEG_USR_COD_COL_PRO_CAR", "10");
		// A manager whose collectives include 10 may access b; the plain session, which has no
		// collectives, may not.
		gestor.setColectivosTotal(new ArrayList(lista(col)));
		assertTrue(fachada.isPfsNOConfidencialAccesibleGestor(gestionada, gestor));
		assertFalse(fachada.isPfsNOConfidencialAccesibleGestor(gestionada, sesion()));
		// Even with DEM_PROP set and the same manager, the confidential c is refused.
		InfoPfs confidencial = fachada.consultaPersonaFisicaCompleta(sesion(), "D", num(c), "T");
		confidencial.put("CAM_PFS_DEM_PROP", "S");
		assertFalse(fachada.isPfsNOConfidencialAccesibleGestor(confidencial, gestor));
	}

	@Test
	public void auditaLasConsultasDeInformesConfidenciales() throws Exception {
		String a = (String) alta(persona()).get("CAM_PFS_COD"), b = (String) alta(persona()).get("CAM_PFS_COD");
		Map ma = new HashMap(), mb = new HashMap();
		ma.put("CAM_PFS_COD", a);
		mb.put("CAM_PFS_COD", b);
		// One audit row is expected per map, recording type INF_CONF, user 1001 and entity 801.
		fachada.auditarConsultasInformesPfsConf(lista(ma, mb), sesion());
		assertEquals("2", sql("SELECT COUNT(*) FROM AUDI_ACCE_PERS WHERE AUD_TIP_ACC = 'INF_CONF' AND AUD_USR_ID = 1001"
				+ " AND AUD_ETG_ID = 801 AND PER_COD IN (" + a + ", " + b + ")"));
	}
}
