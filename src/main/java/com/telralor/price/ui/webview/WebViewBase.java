/*
 * Reads a start URL and an optional title from the host activity's intent, builds a WebView in
 * code inside the layout's container, and loads that URL. Links on the start URL's host load in
 * place, and all other links go to the system. The fragment itself is exposed to page script as
 * android_app, so the page can allow exit, close the activity or share. While alive it is
 * registered as a back-press interceptor, so Back walks the page history first. canExit is shared
 * by intercept and the script hooks and decides when Back falls through to the activity.
 */
package com.telralor.price.ui.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.telralor.price.R;
import com.telralor.price.image2.ShareHelper;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;

public class WebViewBase extends FragmentRoot implements CommonFragmentActivity.BackPressInterceptor {
    String url;
    String title;
    /**
     * Intent extra keys read in createView. The URL extra is required and the title extra is
     * optional.
     */
    public static String URL_KEY = "UrlKey";
    public static String TITLE_KEY ="TitleKey";

    WebView webView;
    ViewGroup webContainer;
    View rootView;

    JsBridge bridge = null;
    /**
     * Once true, intercept stops stepping back through history. It becomes true on reaching the
     * start URL or through set_can_exit, and only set_can_exit(false) clears it.
     */
    boolean canExit = false;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webview, null);
        url = getActivity().getIntent().getStringExtra(URL_KEY);

        // A null or empty URL finishes the activity. The view is still returned, but no WebView,
        // title bar or back interceptor is set up.
        if (url == null || url.length() == 0 ) {
            getActivity().finish();
        } else {
            title = getActivity().getIntent().getStringExtra(TITLE_KEY);
            if (title == null) {
                // Normalized so that initTitleBar can call length() without a null check.
                title = "";
            }
            startWebView();
            initTitleBar();
        }

        return rootView;
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this.getActivity(), rootView);
        // An empty title gives a bare bar with no text, no left icon and no background. A
        // non-empty title shows the text, a back button and a divider line. The right side is
        // hidden either way.
        if (title.length() == 0) {
            titleBar.setTitle("");
            titleBar.setLeftIconVisible(false);
            titleBar.setRightVisible(false);
            titleBar.hideBackground();
        } else {
            titleBar.setTitle(title);
            titleBar.showBackButton();
            titleBar.setRightVisible(false);
            titleBar.showTitleLine();
        }
    }


    @Override
    public void onDestroy() {
        // Undoes the registration made in startWebView and repeated in onVisibilityChange, before
        // teardown.
        this.registerBackPressInterceptor(false, this);
        super.onDestroy();
    }

    private void startWebView() {
        this.initWebView();
        // Registered only after the WebView exists, because intercept dereferences webView.
        this.registerBackPressInterceptor(true,this);
    }

    /**
     * Subclasses may override this. The base answer is true for any name.
     */
    protected boolean logLifecycle(String fragmentName) {
        return true;
    }

    private void initWebView() {

        webContainer = (ViewGroup) rootView.findViewById(R.id.webView);

        // Created in code with the activity as context, then sized to fill the container.
        webView = new WebView(getActivity(),null);

        webContainer.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView.setWebViewClient(new WebViewClient()
        {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                // A null URL returns false and is left to the WebView's default handling.
                if (url == null) {
                    return ret;
                }
                // Example: for a start URL on host A, a tel: link or an https link on host B is
                // opened through ACTION_VIEW, and an https link on host A loads here. Both cases
                // return true. If startActivity throws, for instance because nothing can open the
                // link, ret becomes false and the WebView loads it itself.
                try {
                    // 非 http(s) 链接及外站链接交给系统处理, 本页的 js 接口只给本站页面用
                    if (!url.startsWith("http:") && !url.startsWith("https:")
                            || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewBase.this.url).getHost())) {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(in);
                        ret = true;
                    } else {
                        view.loadUrl(url);
                        ret = true;
                    }
                } catch (Exception e){
                    ret = false;
                }

                return ret;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView webview, WebResourceRequest webreq, WebResourceError webreserr) {
                // Converts the API 23 error form into the older four-argument call, so both error
                // paths reach one handler.
                onReceivedError(webview, webreserr.getErrorCode(), webreserr.getDescription().toString(), webreq.getUrl().toString());
            }
        });

        WebSettings ws = webView.getSettings();
        // Turns on file access, zoom, wide viewport, DOM storage, script and geolocation. The app
        // cache gets a Long.MAX_VALUE size limit. Cache, database and geolocation data go under
        // private app directories, which getDir creates if they are absent.
        ws.setAllowFileAccess(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setSupportZoom(true);
        ws.setUseWideViewPort(true);
        ws.setSupportMultipleWindows(false);
        ws.setAppCacheEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setAppCacheMaxSize(Long.MAX_VALUE);
        ws.setAppCachePath(getActivity().getDir("appcache", Context.MODE_PRIVATE).getPath());
        ws.setDatabasePath(getActivity().getDir("databases", Context.MODE_PRIVATE).getPath());
        ws.setGeolocationDatabasePath(getActivity().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        ws.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Exposes this fragment to page script under the name android_app. Only methods annotated
        // with @JavascriptInterface can be called from script.
        webView.addJavascriptInterface(this, "android_app");

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // A non-empty message becomes a toast and the alert is cancelled, so script
                // resumes without a dialog. A null or empty message gets the default handling.
                boolean ret = false;
                if (message != null && message.length() > 0) {
                    ToastUtil.showToast(getActivity(), message);
                    result.cancel();
                    ret = true;
                } else {
                    ret = super.onJsAlert(null, url, message, result);
                }
                return ret;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {

            }

            @Override
            public void onHideCustomView() {
            }
        });

        webView.loadUrl(this.url);
        // createInstance must run before getInstance, which is why these two calls come in this
        // order.
        CookieSyncManager.createInstance(this.getActivity());
        CookieSyncManager.getInstance().sync();
    }


    @Override
    public void onVisibilityChange(int mode){
        // Rebuilds the title bar on every visibility change. MODE_DEFAULT also re-registers this
        // fragment as the back interceptor.
        initTitleBar();
        if (mode == MODE_DEFAULT){
            this.registerBackPressInterceptor(true,this);
        }
    }

    @Override
    public boolean intercept(){
        // Example: the start page A opens page B. Back on B finds getUrl equal to B, canExit false
        // and history present, so it goes back to A and consumes the press. Back on A matches the
        // start URL, sets canExit for good, and returns false so the activity handles the press.
        if (this.url.equals(webView.getUrl())) {
            this.canExit = true;
        }
        if (!this.canExit && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return  false;
    }


    @JavascriptInterface
    public void set_can_exit(boolean canExit){
        this.canExit = canExit;
    }

    @JavascriptInterface
    public void exit_webview(){
        // Finishes the whole host activity, not just this fragment.
        this.getActivity().finish();
    }
    @JavascriptInterface
    public void share(String content, String imgLink, String linkUrl) {
        // Passes the page's text, image link and target link to ShareHelper, with the last two
        // arguments null.
        ShareHelper.share(getActivity(), content, imgLink, linkUrl, null, null);
    }

}
