/*
 * Shows a toast with the given text, using LENGTH_SHORT when no duration is passed. The showToast
 * methods are plain aliases of show.
 */
package com.telralor.price.chongnengbase;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void show(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}

	public static void showToast(Context context, String text, int duration) {
		show(context, text, duration);
	}
}
