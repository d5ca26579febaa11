/*
 * Stand-in for the date and time library the code imports (org.utilities), which cannot be had
 * here. Only the members the library calls.
 */
package org.utilities;

import java.time.LocalDate;
import java.time.LocalTime;

public class Dates {

	public static Fecha getToday() {
		return new Fecha(LocalDate.now());
	}

	public static Hora getNowTime() {
		return new Hora(LocalTime.now());
	}

}
