package com.solnevik.union.base.cache;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Holds the page title and URL handed over by the caller of the live room (the room's token and
 * union code) and loads detail pages into WebViews.
 */
public class WebViewHelper {
    private static final WebViewHelper INSTANCE = new WebViewHelper();
    private String pageTitle;
    private String pageUrl;

    public static WebViewHelper getInstance() {
        return INSTANCE;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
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
