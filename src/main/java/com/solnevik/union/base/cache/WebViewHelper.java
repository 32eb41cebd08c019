package com.solnevik.union.base.cache;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Holds the token and union code handed over by the caller of the live room and loads detail
 * pages into WebViews.
 */
public class WebViewHelper {
    private static final WebViewHelper INSTANCE = new WebViewHelper();
    private String token;
    private String unionCode;

    public static WebViewHelper getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUnionCode() {
        return unionCode;
    }

    public void setUnionCode(String unionCode) {
        this.unionCode = unionCode;
    }

    /**
     * Loads the URL inside the WebView itself, with JavaScript on.
     */
    public void loadWebUrl(WebView webView, Activity activity, String url) {
        if (webView == null || activity == null || activity.isFinishing()) {
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
