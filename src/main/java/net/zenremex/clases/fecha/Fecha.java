/*
 * Wraps a mutable java.util.Date that may be null, which stands for the empty date. Text is read
 * by trying several day-first and year-first patterns strictly. It is written back as day-first
 * text, as JDBC values or as SQL TO_DATE expressions. Comparisons and day differences can drop the
 * time by truncating to midnight in the default time zone. sumaDias and the hour setters change
 * the wrapped date in place.
 */
package net.zenremex.clases.fecha;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Fecha de SICAS: una fecha con hora, o la fecha nula. Formato de texto dd-MM-yyyy [HH:mm[:ss]].
 */
public class Fecha implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String CORTA = "dd-MM-yyyy";
	private static final String LARGA = "dd-MM-yyyy HH:mm";
	private static final String SEGUNDOS = "dd-MM-yyyy HH:mm:ss";
	/**
	 * Tried in this order; the first pattern that parses the whole text wins.
	 */
	private static final String[] ENTRADAS = { "dd-MM-yyyy HH:mm:ss.SSS", SEGUNDOS, LARGA, CORTA,
			"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	/**
	 * Null is the empty date: esNulo reports it, formatters return null, and the query builders
	 * return "NULL".
	 */
	private Date fecha;

	/** La fecha y hora actuales. */
	public Fecha() {
		fecha = new Date();
	}

	public Fecha(Date fecha) {
		// Copied, so later changes to the caller's Date do not reach this object.
		this.fecha = fecha == null ? null : new Date(fecha.getTime());
	}

	public Fecha(String texto) throws FechaException {
		if (texto == null || texto.trim().length() == 0) {
			// Null or blank text leaves the empty date instead of failing.
			return;
		}
		String valor = texto.trim();
		if (valor.matches(".*\\.\\d+$")) {
			// Pads or cuts the fraction to exactly three digits for the .SSS patterns, e.g.
			// "10:00:00.5" becomes "10:00:00.500" and ".1234" becomes ".123".
			valor = (valor + "00").substring(0, valor.indexOf('.') + 4);
		}
		for (String patron : ENTRADAS) {
			SimpleDateFormat formato = new SimpleDateFormat(patron);
			formato.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = formato.parse(valor, pos);
			// Strict parsing rejects impossible days such as 31-02-2020. The end-index check
			// rejects text that has anything left over after the pattern.
			if (d != null && pos.getIndex() == valor.length()) {
				fecha = d;
				return;
			}
		}
		throw new FechaException("FECHA ERRONEA: " + texto);
	}

	public static String timeStampToStringSegundos(Timestamp ts) {
		return ts == null ? null : formatea(ts, SEGUNDOS);
	}

	private static String formatea(Date d, String patron) {
		return d == null ? null : new SimpleDateFormat(patron).format(d);
	}

	public boolean esNulo() {
		return fecha == null;
	}

	public String getFechaCorta() throws FechaException {
		return formatea(fecha, CORTA);
	}

	public String fechaAString() throws FechaException {
		return formatea(fecha, LARGA);
	}

	public String fechaSegundosAString() throws FechaException {
		return formatea(fecha, SEGUNDOS);
	}

	/** Marca completa (con segundos), la que se guarda en la auditoria. */
	public String fechaAStringCom() throws FechaException {
		return formatea(fecha, SEGUNDOS);
	}

	public Timestamp fecha2Timestamp() {
		return fecha == null ? null : new Timestamp(fecha.getTime());
	}

	public java.sql.Date fecha2Date() {
		return fecha == null ? null : new java.sql.Date(fecha.getTime());
	}

	public String fecha2Query() {
		// The mask matches the seconds pattern used to format the value.
		return fecha == null ? "NULL" : "TO_DATE('" + formatea(fecha, SEGUNDOS) + "','DD-MM-YYYY HH24:MI:SS')";
	}

	public String fechaCorta2Query() {
		return fecha == null ? "NULL" : "TO_DATE('" + formatea(fecha, CORTA) + "','DD-MM-YYYY')";
	}

	/** Compara con otra fecha; sin hora compara solo el dia. La fecha nula es la menor. */
	public int comparaFechas(Fecha otra, boolean conHora) {
		Date a = conHora ? fecha : dia(fecha);
		// A null other counts as the empty date. Example: 10:00 and 18:00 on the same day give 0
		// without the hour and a negative result with it.
		Date b = otra == null ? null : conHora ? otra.fecha : dia(otra.fecha);
		if (a == null || b == null) {
			return a == b ? 0 : a == null ? -1 : 1;
		}
		return a.compareTo(b);
	}

	public boolean isMenorIgualQue(Fecha otra) {
		return comparaFechas(otra, true) <= 0;
	}

	/** Dias naturales desde otra fecha hasta esta. */
	public int diferenciaDias(Fecha otra) {
		// Both dates must be non-null. The span is cut to whole hours before it is divided by 24
		// and rounded, so 23 or 25 hours across a clock change still give 1 day.
		long dias = (dia(fecha).getTime() - dia(otra.fecha).getTime()) / 3600000L;
		return (int) Math.round(dias / 24.0);
	}

	public void sumaDias(int n) {
		Calendar c = calendario();
		c.add(Calendar.DAY_OF_MONTH, n);
		fecha = c.getTime();
	}

	public void ponerHoraMinuto(int hora, int minuto) {
		ponerHoraMinutoSegundo(hora, minuto, 0);
	}

	public void ponerHoraMinutoSegundo(int hora, int minuto, int segundo) {
		Calendar c = calendario();
		c.set(Calendar.HOUR_OF_DAY, hora);
		c.set(Calendar.MINUTE, minuto);
		c.set(Calendar.SECOND, segundo);
		c.set(Calendar.MILLISECOND, 0);
		fecha = c.getTime();
	}

	/**
	 * Starts from the wrapped date, so the mutators built on it need a non-null date.
	 */
	private Calendar calendario() {
		Calendar c = Calendar.getInstance();
		c.setTime(fecha);
		return c;
	}

	private static Date dia(Date d) {
		if (d == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public String toString() {
		// Uses seconds, unlike fechaAString, which stops at minutes; the empty date prints as "".
		return fecha == null ? "" : formatea(fecha, SEGUNDOS);
	}
}
