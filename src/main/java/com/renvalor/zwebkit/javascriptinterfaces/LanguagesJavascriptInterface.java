package com.renvalor.zwebkit.javascriptinterfaces;

import android.webkit.JavascriptInterface;

import com.renvalor.zwebkit.controls.ZWebView;

/**
 * "Languages": the system language as a language tag, e.g. "it-IT".
 */
public class LanguagesJavascriptInterface {

    private final ZWebView webView;

    public LanguagesJavascriptInterface(ZWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public String getSystemLanguage() {
        return webView.getSystemLanguage().toLanguageTag();
    }
}
