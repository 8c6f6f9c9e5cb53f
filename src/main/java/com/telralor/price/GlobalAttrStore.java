/*
 * Stores each value under its key in one private SharedPreferences file, with its expiry in
 * milliseconds under the key plus "#expiry". Reads check the expiry lazily and delete an entry
 * that has lapsed.
 */
package com.telralor.price;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/** Persistent string store; each value may carry an expiry time (-1 = never expires). */
public class GlobalAttrStore {
	private static final String EXPIRY = "#expiry";

	private static SharedPreferences prefs() {
		return GameApp.getInstance().getSharedPreferences("global_attr_store", Context.MODE_PRIVATE);
	}

	/** The value, or null when it is absent or expired. */
	public static String getValue(String key) {
		// A missing expiry entry reads as -1, so a value stored without one never lapses.
		long expiry = prefs().getLong(key + EXPIRY, -1);
		if (expiry != -1 && expiry < System.currentTimeMillis()) {
			removeValue(key);
			return null;
		}
		return prefs().getString(key, null);
	}

	public static void setValue(String key, String value) {
		saveWithExpiry(key, value, -1);
	}

	/** Keeps the value for lifetimeMillis, or forever when it is -1. */
	public static void saveWithExpiry(String key, String value, long lifetimeMillis) {
		// Example: a lifetime of 60000 saved at time T stores expiry T + 60000, and the first
		// getValue after that removes both entries and returns null.
		store(key, value, lifetimeMillis == -1 ? -1 : System.currentTimeMillis() + lifetimeMillis);
	}

	public static void saveUntilDayEnd(String key, String value) {
		Calendar end = Calendar.getInstance();
		// Milliseconds keep their current value, so the expiry lands within the last second of
		// today, in local time.
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		store(key, value, end.getTimeInMillis());
	}

	private static void store(String key, String value, long expiry) {
		// The value and its expiry go in one edit, and commit() writes them before returning.
		prefs().edit().putString(key, value).putLong(key + EXPIRY, expiry).commit();
	}

	public static void removeValue(String key) {
		prefs().edit().remove(key).remove(key + EXPIRY).commit();
	}

	public static String getStoredValue(String key) {
		return getValue(key);
	}

	public static void saveValue(String key, String value) {
		setValue(key, value);
	}

	public static void removeStoredValue(String key) {
		removeValue(key);
	}
}
