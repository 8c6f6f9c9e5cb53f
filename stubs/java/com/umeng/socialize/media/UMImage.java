// Stand-in for the share SDK's UMImage (not served by any registry), written from its caller (ShareHelper):
// a picture to share, given by its link.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}
