// Stand-in for the camera maker's player SDK (not served): a player time in whole seconds
// (epoch seconds for stream times, an offset for a cloud seek).
package com.mm.Api;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Time {
	private final long seconds;

	public Time(long seconds) {
		this.seconds = seconds;
	}

	public long toSeconds() {
		return seconds;
	}

	/** Formats the time as a date in the default time zone, e.g. "HH:mm:ss". */
	public String getFormatString(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	@Override
	public String toString() {
		return String.valueOf(seconds);
	}
}
