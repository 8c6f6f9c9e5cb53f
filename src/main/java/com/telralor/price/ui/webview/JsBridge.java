/*
 * Forwards page-script calls to an owning WebViewBase. An instance built with the no-argument
 * constructor has no owner and silently drops every call.
 */
package com.telralor.price.ui.webview;

import android.webkit.JavascriptInterface;

class JsBridge {

    WebViewBase owner;

    public JsBridge(){

    }

    public JsBridge(WebViewBase webView) {
        owner = webView;
    }

    @JavascriptInterface
    public void set_can_exit(int canExit) {
        // Only 1 maps to true. Any other value, such as 0 or 2, passes false.
        if (owner != null) {
            owner.set_can_exit(canExit == 1);
        }
    }

    // js网页关闭当前页面
    @JavascriptInterface
    public void exit_webview() {
        if (owner != null) {
            owner.exit_webview();
        }
    }

    // js分享
    @JavascriptInterface
    public void share(String content, String imgLink, String linkUrl) {
        if (owner != null) {
            owner.share(content, imgLink, linkUrl);
        }
    }
}
