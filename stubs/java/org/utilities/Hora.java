/*
 * Stand-in for the date and time library the code imports (org.utilities), which cannot be had
 * here. A time of day, written with milliseconds as Firebase keys allow, or as 4:38 PM.
 */
package org.utilities;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class Hora {

	private static final DateTimeFormatter FIREBASE = DateTimeFormatter.ofPattern("HH:mm:ss:SSS");

	private static final DateTimeFormatter ANDROID = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

	private LocalTime time;

	Hora(LocalTime time) {
		this.time = time;
	}

	/**
	 * Reads a time back from the text of getFirebaseCompatibleMillisTime.
	 */
	public Hora(String text) {
		this(LocalTime.parse(text, FIREBASE));
	}

	public String getFirebaseCompatibleMillisTime() {
		return time.format(FIREBASE);
	}

	public String getAndroidLikeFormat() {
		return time.format(ANDROID);
	}

}
