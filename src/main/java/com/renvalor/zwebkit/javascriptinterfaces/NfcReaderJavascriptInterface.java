/*
 * The page names its callback in startNfcReader; each tag UID later arrives in onNfcResultCallback
 * and is passed to that function as a quoted string. Only the last name given is kept.
 */
package com.renvalor.zwebkit.javascriptinterfaces;

import android.webkit.JavascriptInterface;

import com.renvalor.zwebkit.controls.ZWebView;

import org.json.JSONObject;

/**
 * "NFCReader": while started, calls the page's function, named by the page, with each tag's UID.
 */
public class NfcReaderJavascriptInterface implements ZWebView.OnNfcResult {

    private final ZWebView webView;
    private String callback;

    public NfcReaderJavascriptInterface(ZWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void startNfcReader(String callback) {
        this.callback = callback;
        webView.startNfcReader();
    }

    @JavascriptInterface
    public void pauseNfcReader() {
        webView.pauseNfcReader();
    }

    @Override
    public void onNfcResultCallback(String result) {
        // quote escapes the UID into one JavaScript string literal; for example, 04A2 becomes
        // "04A2".
        webView.evaluateJavascriptOnMainThread(callback + "(" + JSONObject.quote(result) + ")", null);
    }
}
