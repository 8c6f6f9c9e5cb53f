// Stand-in for the share SDK's UMImage (not served by any registry):
// a picture to share, given by its link.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    /**
     * Stores neither argument, unlike the real class, which holds the image.
     */
    public UMImage(Context context, String url) {
    }
}
