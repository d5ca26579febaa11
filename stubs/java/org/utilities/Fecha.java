/*
 * Stand-in for the date and time library the code imports (org.utilities), which cannot be had
 * here. A date, written as Firebase keys allow and in full Spanish words.
 */
package org.utilities;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class Fecha {

	private static final DateTimeFormatter FIREBASE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	private static final DateTimeFormatter SPANISH = DateTimeFormatter.ofPattern("EEEE, d 'de' MMMM 'de' yyyy",
			new Locale("es"));

	private LocalDate date;

	Fecha(LocalDate date) {
		this.date = date;
	}

	/**
	 * Reads a date back from its text; the callers pass 1231 for the form of
	 * getFirebaseDateString.
	 */
	public Fecha(String text, int format) {
		this(LocalDate.parse(text, FIREBASE));
	}

	public String getFirebaseDateString() {
		return date.format(FIREBASE);
	}

	public String getFullSpanishDate() {
		return date.format(SPANISH);
	}

}
