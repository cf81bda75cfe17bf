/*
 * Formats the current time as year-month-day hour:minute:second in the device time zone, using the
 * US locale so the digits stay ASCII.
 */
package net.zalsarix.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HTime {

	public static String ms2YmdHisText() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
