/*
 * Shifts a date by whole days and formats the result, using one pattern for both parsing and
 * output.
 */
package com.telralor.price.chongnengbase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {
	/** date (in fmt; "" = today) moved by days, formatted with fmt. */
	public static String formatDate(String date, String fmt, int days) {
		SimpleDateFormat format = new SimpleDateFormat(fmt);
		Calendar c = Calendar.getInstance();
		try {
			// An empty date keeps the calendar at now, and an unparseable one becomes an
			// IllegalArgumentException.
			if (!date.isEmpty()) c.setTime(format.parse(date));
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(e);
		}
		// Calendar carries over into months and years: adding 1 to the last day of a month gives
		// the first day of the next.
		c.add(Calendar.DAY_OF_MONTH, days);
		return format.format(c.getTime());
	}

	public static String formatNow(String fmt) {
		return formatDate("", fmt, 0);
	}
}
