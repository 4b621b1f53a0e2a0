/*
 * Exercises Fecha: parsing dd-MM-yyyy text with or without a time, round trips through its text,
 * Timestamp and Date outputs, rejection of an impossible date, the null date, and day-based
 * comparison.
 */
package net.zenremex.clases.fecha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FechaTest {

	@Test
	public void leeElFormatoDeSicasConYSinHoraYReleeSusSalidas() throws Exception {
		Fecha corta = new Fecha("07-03-1985");
		assertEquals("07-03-1985", corta.getFechaCorta());
		assertEquals("07-03-1985 00:00", corta.fechaAString());

		// fechaAString drops the seconds, so the round trips that must keep 14:25:31 use
		// fechaAStringCom, Timestamp and fechaSegundosAString.
		Fecha larga = new Fecha("07-03-1985 14:25:31");
		assertEquals("07-03-1985 14:25", larga.fechaAString());
		assertEquals("07-03-1985 14:25:31", new Fecha(larga.fechaAStringCom()).fechaSegundosAString());
		assertEquals("07-03-1985 14:25:31", new Fecha(larga.fecha2Timestamp().toString()).fechaSegundosAString());
		assertEquals("07-03-1985", new Fecha(larga.fecha2Date().toString()).getFechaCorta());
	}

	@Test(expected = FechaException.class)
	public void rechazaUnaFechaImposible() throws Exception {
		new Fecha("31-02-2020");
	}

	@Test
	public void laFechaNulaNoTieneTexto() throws Exception {
		assertTrue(new Fecha("").esNulo());
		assertTrue(new Fecha((java.util.Date) null).esNulo());
		assertNull(new Fecha((String) null).fechaAString());
		assertNull(Fecha.timeStampToStringSegundos(null));
	}

	@Test
	public void comparaPorDiasYCuentaLosDiasEntreFechas() throws Exception {
		Fecha manana = new Fecha("02-01-2024 08:00");
		Fecha tarde = new Fecha("01-01-2024 23:00");
		// 08:00 on the 2nd and 23:00 on the 1st are only 9 hours apart, yet diferenciaDias gives
		// 1, so it counts calendar days.
		assertEquals(1, manana.diferenciaDias(tarde));
		assertTrue(manana.comparaFechas(tarde, false) > 0);
		// With false, the time is ignored and the same day compares as equal; with true, 08:00
		// comes before 23:00.
		assertEquals(0, new Fecha("01-01-2024 08:00").comparaFechas(tarde, false));
		assertTrue(new Fecha("01-01-2024 08:00").comparaFechas(tarde, true) < 0);
		assertTrue(tarde.isMenorIgualQue(manana));
		// Going back 31 days from 1 January 2024 lands on 1 December 2023, across the year
		// boundary.
		tarde.sumaDias(-31);
		assertEquals("01-12-2023", tarde.getFechaCorta());
	}
}
