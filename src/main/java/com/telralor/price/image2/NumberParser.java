/*
 * Parses numbers leniently: any runtime exception is caught, so null, blank or malformed text
 * gives 0. It also formats numbers and shortens text, and the extra names just forward.
 */
package com.telralor.price.image2;

/** Lenient number parsing (bad or empty text reads as 0) and short text helpers. */
public class NumberParser {
	public static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static float parseFloat(String text) {
		try {
			return Float.parseFloat(text.trim());
		} catch (RuntimeException e) {
			return 0f;
		}
	}

	public static float toFloat(String text) {
		return parseFloat(text);
	}

	public static float parse(String text) {
		return parseFloat(text);
	}

	/** The number as text without a needless ".0". */
	public static String format(float value) {
		// Example: 3.0f gives "3", while 2.5f stays "2.5".
		return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
	}

	public static String normalize(float value) {
		return format(value);
	}

	public static String limitLength(String text, int max) {
		// Example: ("abcdef", 3) gives "abc", and text at or under max comes back as it is.
		return text.length() > max ? text.substring(0, max) : text;
	}

	public static CharSequence truncate(String text, int max) {
		return limitLength(text, max);
	}
}
