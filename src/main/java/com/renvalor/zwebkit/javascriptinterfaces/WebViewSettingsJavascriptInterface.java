/*
 * Page bridge that clears the web view's cache and cookies directly on the calling bridge thread,
 * without posting to the main thread.
 */
package com.renvalor.zwebkit.javascriptinterfaces;

import android.webkit.JavascriptInterface;

import com.renvalor.zwebkit.controls.ZWebView;

/**
 * "WebViewFunctions": clears the web view's cache and cookies.
 */
public class WebViewSettingsJavascriptInterface {

    private final ZWebView webView;

    public WebViewSettingsJavascriptInterface(ZWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void clearCache() {
        webView.clearCache();
    }

    @JavascriptInterface
    public void removeCookies() {
        webView.removeCookies();
    }
}
