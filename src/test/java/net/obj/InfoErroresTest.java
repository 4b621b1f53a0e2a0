/*
 * Checks the error list of InfoPfs. getErrores returns the same live list each time, and a clone
 * gets its own list. putAll into InfoComunicaciones copies no errors, and NO_EXISTE_PFS marks the
 * person as missing without counting as an error.
 */
package net.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class InfoErroresTest {

	@Test
	public void laListaDeErroresEsVivaYCadaCopiaTieneLaSuya() {
		InfoPfs plantilla = new InfoPfs();
		assertTrue(plantilla.getErrores().isEmpty());
		List errores = plantilla.getErrores();
		plantilla.addError("NO_EXISTE_PFS");
		assertSame(errores, plantilla.getErrores());

		// After cloning, the lists are independent: one error stays in the template and the copy
		// has two.
		InfoPfs copia = (InfoPfs) plantilla.clone();
		copia.addError("PFS_VVG_NO_VISIBLE");
		assertEquals(1, plantilla.getErrores().size());
		assertEquals(2, copia.getErrores().size());

		InfoComunicaciones mensaje = new InfoComunicaciones();
		mensaje.putAll(copia);
		assertTrue(mensaje.getErrores().isEmpty());
	}

	@Test
	public void laInexistenciaNoCuentaComoError() {
		InfoPfs info = new InfoPfs();
		info.addError("NO_EXISTE_PFS");
		assertFalse(info.getExiste());
		assertFalse(info.isErrores());
		info.addError("ERROR GENERAL DATOS");
		assertTrue(info.isErrores());
	}
}
