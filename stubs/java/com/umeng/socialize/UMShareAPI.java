// Stand-in for the share SDK's UMShareAPI (not served by any registry):
// the app hands it activity results; no sharing service exists here, so there is nothing to deliver them to.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    /**
     * The context is ignored here; the real SDK initializes from it.
     */
    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
