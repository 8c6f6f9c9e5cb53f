/*
 * Static helpers that read and write boolean and string values in one private SharedPreferences
 * file named by PREFS_NAME. Each call looks the file up again from the given Context, so callers
 * share state only through that file.
 */
package com.telralor.price.ui.shopping;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class NewsPrefs {

	/**
	 * 表名
	 */
	public static final String PREFS_NAME = "News";

	private static FileOutputStream fileOutput;
	private static ByteArrayOutputStream byteOutput;
	private static FileInputStream fileInput;

	/**
	 * 读取SharedPreferences中的值
	 * 
	 * @param key
	 *            键名，一般给的变量
	 */
	public static boolean readBoolean(Context context, String key) {
		// A key that was never written reads as false.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(key, false);
	}

	/**
	 * 将键值对存入sharedPreferences
	 */
	public static void writeBoolean(Context context, String key, boolean value) {
		// commit() writes to disk before returning; its success result is dropped here.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).commit();
	}

	/**
	 * 将传来的字符串按照键值对的存入
	 */
	public static void writeString(Context context, String key, String value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static String readString(Context context, String key) {
		// A missing key yields an empty string rather than null, so callers cannot tell an absent
		// key from a stored empty value.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(key, "");
	}

}
