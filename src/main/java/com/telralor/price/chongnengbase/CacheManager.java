/*
 * Walks the cache folder recursively, both to add up its size and to delete what is inside it.
 */
package com.telralor.price.chongnengbase;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/** The app's cache folder: its size as text, and emptying it. */
public class CacheManager {
	public static String getCacheSize(Context context) {
		return Formatter.formatFileSize(context, size(context.getCacheDir()));
	}

	public static void clearCache(Context context) {
		// self is false only at the top level, so the cache folder itself stays while everything
		// under it is removed.
		delete(context.getCacheDir(), false);
	}

	private static long size(File f) {
		if (f.isFile()) return f.length();
		long n = 0;
		File[] children = f.listFiles();
		// listFiles() returns null for a folder it cannot read, and such a folder adds 0 bytes.
		if (children != null) for (File c : children) n += size(c);
		return n;
	}

	private static void delete(File f, boolean self) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c, true);
		if (self) f.delete();
	}
}
