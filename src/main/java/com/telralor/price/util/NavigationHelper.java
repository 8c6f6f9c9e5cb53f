/*
 * Both methods pass straight through to CommonUtils.openWebView, and openCustomerService is only
 * another name for open.
 */
package com.telralor.price.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.telralor.price.image2.CommonUtils;

/** Opens a web page (customer service) in the app's web view screen. */
public class NavigationHelper {
    public static void open(Activity activity, Fragment fragment, String url, String title) {
        CommonUtils.openWebView(activity, fragment, url, title);
    }

    /**
     * Adds nothing beyond open. The caller supplies the URL and the title.
     */
    public static void openCustomerService(Activity activity, Fragment fragment, String url, String title) {
        open(activity, fragment, url, title);
    }
}
