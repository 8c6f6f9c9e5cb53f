/*
 * A WebViewBase whose logLifecycle answers true for any fragment name.
 */
package com.telralor.price.ui.webview;

public class CNWebView extends WebViewBase {

    @Override
    protected boolean logLifecycle(String fragmentName) {
        return true;
    }
}
