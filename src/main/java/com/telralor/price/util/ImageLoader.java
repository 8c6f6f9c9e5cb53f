/*
 * Passes the URL, view and flag to ImageHelper.displayImage unchanged.
 */
package com.telralor.price.util;

import android.widget.ImageView;

import com.telralor.price.image2.ImageHelper;

/** Loads an image URL into a view: plain = true for a normal picture, false for a small/rounded one. */
public class ImageLoader {
    public static void load(String url, ImageView view, boolean plain) {
        ImageHelper.displayImage(url, view, plain);
    }
}
