/*
 * Static readers that treat an absent key, a null JSONObject and JSON null alike, turning each
 * into a default so callers need no null checks.
 */
package com.telralor.price.chongnengbase;

import com.telralor.price.chongnengbase.ext_basic.NamePairsList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Lenient JSON reads: a missing (or null) field gives "" / 0 / the default. */
public class JsonUtils {
	public static Object getValue(JSONObject json, String key) {
		Object v = json == null ? null : json.opt(key);
		// JSON null becomes Java null here, so every getter below treats it like a missing key.
		return v == JSONObject.NULL ? null : v;
	}

	public static String getString(JSONObject json, String key) {
		return asString(getValue(json, key));
	}

	public static int getInt(JSONObject json, String key) {
		return getInt(json, key, 0);
	}

	public static int getInt(JSONObject json, String key, int def) {
		// optInt coerces both numbers and numeric strings: "12" gives 12, while "abc" falls back
		// to def.
		return getValue(json, key) == null ? def : json.optInt(key, def);
	}

	public static int optInt(JSONObject json, String key, int def) {
		return getInt(json, key, def);
	}

	public static float getFloat(JSONObject json, String key) {
		return getValue(json, key) == null ? 0f : (float) json.optDouble(key, 0);
	}

	public static JSONArray getJsonArray(JSONObject json, String key) {
		// Unlike the other readers this one can return null: for a null object, a missing key, or
		// a value that is not an array.
		return json == null ? null : json.optJSONArray(key);
	}

	public static String asString(Object value) {
		return value == null ? "" : value.toString();
	}

	public static String toJson(NamePairsList pairs) {
		// Each pair becomes a string field of the resulting object.
		return new JSONObject(pairs).toString();
	}
}
