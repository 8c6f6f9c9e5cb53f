/*
 * Loads resource bitmaps, shrinks bitmaps to a size limit while keeping their aspect ratio, and
 * writes them as JPEG at quality 90.
 */
package com.telralor.price.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
	public static Bitmap loadResourceBitmap(Context context, int resId) {
		// decodeResource returns null when the resource cannot be decoded as an image.
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** The bitmap scaled so its longer side is at most maxSide; the same bitmap when it fits. */
	public static Bitmap scaleToMaxSize(Bitmap bitmap, int maxSide) {
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= maxSide) return bitmap;
		// Integer maths: 2000x1000 with maxSide 500 gives 2000*500/2000 = 500 by 1000*500/2000 =
		// 250.
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / longer,
				bitmap.getHeight() * maxSide / longer, true);
	}

	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
