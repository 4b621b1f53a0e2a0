package net.zenremex.personaFisica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import net.obj.InfoPfs;

import org.junit.Test;

public class AltaPersonaFisicaTest extends PruebaFachada {

	@Test
	public void registraUnaPersonaYLaLeeCompleta() throws Exception {
		InfoPfs datos = persona();
		InfoPfs alta = alta(datos);
		assertNotNull(alta.get("CAM_PFS_COD"));

		InfoPfs leida = fachada.consultaPersonaFisicaCompleta(sesion(), (String) datos.get("CAM_PFS_TIP_DOC"),
				(String) datos.get("CAM_PFS_NUM_DOC"), (String) datos.get("CAM_PFS_LET_DOC"));
		assertEquals(alta.get("CAM_PFS_COD"), leida.get("CAM_PFS_COD"));
		assertEquals("VIDAL", leida.get("CAM_PFS_APE_1"));
		assertEquals("07-03-1985", ((String) leida.get("CAM_PFS_FEC_NAC")).substring(0, 10));
	}
}
