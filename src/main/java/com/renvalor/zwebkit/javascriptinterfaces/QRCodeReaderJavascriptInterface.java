/*
 * Both readQRCode overloads store the page's callback name and post the scan to the main thread;
 * one of them also passes a prompt text. The scan result later reaches onQrCodeResultCallback,
 * which calls the named function with the result as a quoted string. A new request replaces any
 * earlier name, so only the latest caller is answered.
 */
package com.renvalor.zwebkit.javascriptinterfaces;

import android.webkit.JavascriptInterface;

import com.renvalor.zwebkit.controls.ZWebView;

import org.json.JSONObject;

/**
 * "QRReader": scans a code and calls the page's function, named by the page, with its text.
 */
public class QRCodeReaderJavascriptInterface implements ZWebView.OnQrCodeResult {

    private final ZWebView webView;
    private String callback;

    public QRCodeReaderJavascriptInterface(ZWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void readQRCode(String callback) {
        // The name is set before posting, so it is in place when the result comes back.
        this.callback = callback;

        webView.newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                webView.readQRCode();
            }
        });
    }

    @JavascriptInterface
    public void readQRCode(String prompt, String callback) {
        this.callback = callback;

        webView.newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                webView.readQRCode(prompt);
            }
        });
    }

    @Override
    public void onQrCodeResultCallback(String result) {
        webView.evaluateJavascriptOnMainThread(callback + "(" + JSONObject.quote(result) + ")", null);
    }
}
