/*
 * Formats a byte count using 1024-based units up to GB, with at most one decimal place.
 */
package net.zalsarix.app.util;

import java.text.DecimalFormat;

public class HFileSystem {

	private static final String[] UNITS = {"B", "kB", "MB", "GB"};

	public static String readableFileSize(long size) {
		int unit = 0;
		double value = size;
		// Stops at GB, so 1536 prints as "1.5 kB" and 2 TB prints as "2048 GB".
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("0.#").format(value) + " " + UNITS[unit];
	}
}
