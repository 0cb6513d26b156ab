package com.renvalor.zwebkit.javascriptinterfaces;

import com.renvalor.zwebkit.controls.ZWebView;

/**
 * Keeps the ZWebView passed to its constructor and declares no other members.
 */
public class TranslationsJavascriptInterface {

    private final ZWebView webView;

    public TranslationsJavascriptInterface(ZWebView webView) {
        this.webView = webView;
    }
}
