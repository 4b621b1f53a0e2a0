/*
 * Tests the facade's tutor operations for people in a protected group, against database rows that
 * the tests insert themselves. Each test registers people through protegida and creates tutor
 * users with tutorDe. It builds one-row assignments with asignacion and passes them to the assign,
 * modify and unassign calls. It then reads the results back through the list queries, using a
 * session from gestor that holds a single group, and through the history query. Order matters
 * inside each test, because later assertions count history rows produced by earlier calls.
 */
package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.SesionUsuario;
import net.obj.InfoPfs;
import net.zenremex.clases.DatosException;

import org.junit.Test;

/**
 * fachada, sesion, persona, alta, sql, lista and condicion are neither declared here nor
 * statically imported, so they are inherited from PruebaFachada.
 */
public class TutoresColectivosProtegidosTest extends PruebaFachada {

	/** Persona con el colectivo protegido y una demanda inscrita en la entidad 801 (sin indicador de confidencialidad si es null). */
	private static InfoPfs protegida(String colectivo, String confidencial) throws Exception {
		InfoPfs datos = persona();
		if (confidencial != null)
			datos.put("CAM_CCAA_PFS_IND_CONF", confidencial);
		datos.setCondicionesEspeciales(lista(condicion(colectivo, "01-02-2020")));
		// The person code is assigned at registration, so it is read from the response of alta and
		// not from datos.
		String perCod = (String) alta(datos).get("CAM_PFS_COD");
		// The demand row ties the person to entity 801, which is the same entity asignacion sends
		// and the tutor's ETG_ID. Scope filtering by ["802", "801"] versus ["802"] depends on
		// this.
		sql("INSERT INTO SI_DEMA_G1 (PER_COD, SIT_ADM_COD, CCAA_DEM_EST, DEM_FEC_INS, CCAA_DEM_ETG_INS)"
				+ " VALUES (?, 'S', 'I', DATE '2020-02-01', '801')", perCod);
		// The code is stored back so that asignacion, tutorDe and the filters can read it from the
		// returned object.
		datos.put("CAM_PFS_COD", perCod);
		return datos;
	}

	private static String tutor(String id, String nombre) throws Exception {
		// The document written here is type D, number "9" + id and letter T, which is what the
		// criteria test searches by. Surnames TUTOR and X and ETG_NOM OFICINA are what the history
		// assertions expect.
		sql("INSERT INTO SEG_USUA (USR_ID, USR_TIP_DOC, USR_NUM_DOC, USR_LET_DOC, USR_NOM, USR_APE_1, USR_APE_2, ETG_ID,"
				+ " ETG_COD, ETG_NOM, ETG_TLF_COD_1) VALUES (?, 'D', ?, 'T', ?, 'TUTOR', 'X', 801, '0801', 'OFICINA', '900')",
				id, "9" + id, nombre);
		return id;
	}

	private static SesionUsuario gestor(String colectivo) {
		SesionUsuario isu = sesion();
		HashMap col = new HashMap();
		col.put("CAM_SEG_USR_COD_COL_PRO_CAR", colectivo);
		// setColectivosTotal takes an ArrayList, so the row list is copied into one.
		isu.setColectivosTotal(new ArrayList(lista(col)));
		return isu;
	}

	/**
	 * A null fecha is passed when unassigning. The entity 801 matches the demand inserted by
	 * protegida.
	 */
	private static List asignacion(InfoPfs p, String colectivo, String tutor, String fecha) {
		HashMap r = new HashMap();
		r.put("CAM_PFS_COD", p.get("CAM_PFS_COD"));
		r.put("CAM_PFS_COD_COL_PRO", colectivo);
		r.put("CAM_DEM_TCP_ID_TUT", tutor);
		r.put("CAM_DEM_TCP_DAT_INI", fecha);
		r.put("CAM_SEG_ETG_ID", "801");
		return lista(r);
	}

	/**
	 * A null list fails here with a NullPointerException, not an assertion. Cases that expect no
	 * rows use numFilas instead, which counts null as 0.
	 */
	private static Map unica(List l) {
		assertEquals(1, l.size());
		return (Map) l.get(0);
	}

	private static int numFilas(List l) {
		return l == null ? 0 : l.size();
	}

	private static String tutorDe(InfoPfs p, int k, String nombre) throws Exception {
		// The tutor id embeds the person code so that tutors from different tests do not collide.
		// For example, person code 123 with k = 2 gives id "71232" and document number "971232".
		return tutor("7" + p.get("CAM_PFS_COD") + k, nombre);
	}

	@Test
	public void asignaUnTutorYApareceEnLaLista() throws Exception {
		// sin CAM_CCAA_PFS_IND_CONF, como la alta de un cliente cualquiera
		InfoPfs p = protegida("TUT1", null);
		String t = tutorDe(p, 1, "ANNA");
		fachada.assignarTutorDemColProtegit(sesion(), asignacion(p, "TUT1", t, "01-03-2020"));

		HashMap filtro = new HashMap();
		filtro.put("CAM_PFS_COD", p.get("CAM_PFS_COD"));
		Map fila = unica(fachada.consultarTutorsPFColProtegit(gestor("TUT1"), filtro));
		assertEquals(t, fila.get("CAM_DEM_TCP_ID_TUT"));
		assertEquals("TUT1", fila.get("CAM_PFS_COD_COL_PRO"));
		assertEquals("ANNA", fila.get("CAM_SEG_USR_NOM"));
	}

	@Test
	public void modificaYDesasignaElTutorConSuHistorial() throws Exception {
		InfoPfs p = protegida("TUT2", "N");
		String t1 = tutorDe(p, 1, "ANNA");
		String t2 = tutorDe(p, 2, "BEA");
		fachada.assignarTutorDemColProtegit(sesion(), asignacion(p, "TUT2", t1, "01-03-2020"));
		// The modification replaces t1 with t2 from 01-06-2020, which leaves one closed and one
		// open history row.
		fachada.modificarTutorDemColProtegit(sesion(), asignacion(p, "TUT2", t2, "01-06-2020"));
		HashMap filtro = new HashMap();
		// This filter finds the person by document instead of by code.
		filtro.put("CAM_PFS_TIP_DOC", p.get("CAM_PFS_TIP_DOC"));
		filtro.put("CAM_PFS_NUM_DOC", p.get("CAM_PFS_NUM_DOC"));
		filtro.put("CAM_PFS_LET_DOC", p.get("CAM_PFS_LET_DOC"));
		assertEquals(t2, unica(fachada.consultarTutorsPFColProtegit(gestor("TUT2"), filtro)).get("CAM_DEM_TCP_ID_TUT"));
		// otro colectivo del gestor: la persona no confidencial no se ve
		assertEquals(0, numFilas(fachada.consultarTutorsPFColProtegit(gestor("OTRO"), filtro)));

		String tip = (String) p.get("CAM_PFS_TIP_DOC"), num = (String) p.get("CAM_PFS_NUM_DOC");
		List hist = fachada.consultaHistorialsTutorColProt(tip, num, "T", null, null, sesion());
		assertEquals(2, hist.size());
		// An upper date of 01-04-2020 keeps only the assignment that started on 01-03-2020; BEA's
		// starts on 01-06-2020.
		List antes = fachada.consultaHistorialsTutorColProt(tip, num, "T", null, "01-04-2020", sesion());
		Map cerrada = unica(antes);
		assertEquals(t1, cerrada.get("CAM_PFS_HCT_USR_ID"));
		assertEquals("1001", cerrada.get("CAM_PFS_HCT_USR_ID_FI"));
		assertTrue(cerrada.get("CAM_PFS_HCT_DAT_FI") != null);
		// solo las cerradas desde una fecha: la abierta (BEA) no
		assertEquals(t1, unica(fachada.consultaHistorialsTutorColProt(tip, num, "T", "01-01-2021", null, sesion()))
				.get("CAM_PFS_HCT_USR_ID"));

		fachada.dessasignarTutorDemColProtegit(sesion(), asignacion(p, "TUT2", t2, null));
		Map sinTutor = unica(fachada.consultarTutorsPFColProtegit(gestor("TUT2"), filtro));
		assertNull(sinTutor.get("CAM_DEM_TCP_ID_TUT"));
		// Unassigning closed BEA's row as well, so the query that returned one closed row now
		// returns both.
		assertEquals(2, numFilas(fachada.consultaHistorialsTutorColProt(tip, num, "T", "01-01-2021", null, sesion())));
		// subList(1, 2) takes the second row, so this assertion depends on the order in which the
		// history is returned.
		Map abierta = unica(fachada.consultaHistorialsTutorColProt(tip, num, "T", "01-05-2020", null, sesion()).subList(1, 2));
		assertEquals("TUTOR X, BEA", abierta.get("CAM_PFS_HCT_NOM_APE_TUT"));
		assertEquals("OFICINA", abierta.get("CAM_PFS_HCT_ETG_NOM"));

		// desasignar un tutor que ya no lo es
		try {
			// Unassigning a second time must fail with DatosException, because t2 is no longer the
			// tutor.
			fachada.dessasignarTutorDemColProtegit(sesion(), asignacion(p, "TUT2", t2, null));
			fail("desasignado dos veces");
		} catch (DatosException e) {
			assertEquals("ERROR GENERAL DATOS", e.getMessage());
		}
		// persona que no existe: historial vacio
		assertEquals(0, numFilas(fachada.consultaHistorialsTutorColProt("D", "99999999", "R", null, null, sesion())));
	}

	@Test
	public void filtraLaListaPorCriteriosAmbitoYConfidencialidad() throws Exception {
		InfoPfs asignada = protegida("TUT3", null);
		InfoPfs libre = protegida("TUT3", "N");
		InfoPfs confidencial = protegida("TUT4", "S");
		// A fourth person, non-confidential and in TUT4, is not kept. The TUT4 queries below must
		// leave it out.
		protegida("TUT4", "N");
		String t = tutorDe(asignada, 1, "CARLA");
		fachada.assignarTutorDemColProtegit(sesion(), asignacion(asignada, "TUT3", t, "01-03-2020"));
		SesionUsuario isu = gestor("TUT3");
		// The scope is a list of entity ids. It includes 801, where every demand in this test is
		// registered.
		List ambito = lista("802", "801");

		HashMap c = new HashMap();
		c.put("CAM_DEM_TCP_CRI_COL_PRO", "TUT3");
		c.put("CAM_DEM_TCP_CRI_ASI", "S");
		// The date window 01-02-2020 to 01-04-2020 contains the assignment date 01-03-2020.
		c.put("CAM_DEM_TCP_CRI_DAT_INI", "01-02-2020");
		c.put("CAM_DEM_TCP_CRI_DAT_FI", "01-04-2020");
		c.put("CAM_DEM_TCP_CRI_TIP_DOC_TUT", "D");
		c.put("CAM_DEM_TCP_CRI_NUM_DOC_TUT", "9" + t);
		c.put("CAM_DEM_TCP_CRI_LET_DOC_TUT", "T");
		Map fila = unica(fachada.consultarTutorsPFColProtegitParam(isu, c, ambito));
		assertEquals(asignada.get("CAM_PFS_COD"), fila.get("CAM_PFS_COD"));
		assertEquals("CARLA", fila.get("CAM_SEG_USR_NOM"));
		// A start of 02-03-2020 leaves the 01-03-2020 assignment outside the window, so no row
		// matches.
		c.put("CAM_DEM_TCP_CRI_DAT_INI", "02-03-2020");
		assertEquals(0, numFilas(fachada.consultarTutorsPFColProtegitParam(isu, c, ambito)));

		c = new HashMap();
		c.put("CAM_DEM_TCP_CRI_COL_PRO", "TUT3");
		// Criterion N asks for people without a tutor, which leaves only libre.
		c.put("CAM_DEM_TCP_CRI_ASI", "N");
		assertEquals(libre.get("CAM_PFS_COD"), unica(fachada.consultarTutorsPFColProtegitParam(isu, c, ambito)).get("CAM_PFS_COD"));
		// fuera del ambito de entidades gestoras
		assertEquals(0, numFilas(fachada.consultarTutorsPFColProtegitParam(isu, c, lista("802"))));
		// entidad de la demanda por codigo, traducido a id con la tabla ENTIGESTIN de la sesion
		HashMap etg = new HashMap();
		// Maps code "0802" to id "802" under a null filter, which is the key that getElementos
		// looks up.
		etg.put("0802", "802");
		isu.setElementos("ENTIGESTIN", null, etg);
		c.put("CAM_DEM_TCP_CRI_COD_ENT_GES_IA", "0802");
		// Every demand is in entity 801, so asking for entity 0802 (id 802) finds nothing.
		assertEquals(0, numFilas(fachada.consultarTutorsPFColProtegitParam(isu, c, ambito)));

		// colectivo ajeno al gestor: solo la persona confidencial, y ninguna si se piden no confidenciales
		c = new HashMap();
		c.put("CAM_DEM_TCP_CRI_COL_PRO", "TUT4");
		assertEquals(confidencial.get("CAM_PFS_COD"), unica(fachada.consultarTutorsPFColProtegitParam(isu, c, ambito)).get("CAM_PFS_COD"));
		// The confidential person is excluded by this criterion. The other TUT4 person is not
		// confidential and is outside the manager's group, so the result is empty.
		c.put("CAM_DEM_TCP_CRI_CON", "N");
		assertEquals(0, numFilas(fachada.consultarTutorsPFColProtegitParam(isu, c, ambito)));
	}
}
