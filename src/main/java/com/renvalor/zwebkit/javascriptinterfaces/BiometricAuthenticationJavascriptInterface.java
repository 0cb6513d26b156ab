package com.renvalor.zwebkit.javascriptinterfaces;

import android.webkit.JavascriptInterface;

import com.renvalor.zwebkit.app.ZWebKitContext;
import com.renvalor.zwebkit.controls.ZWebView;

import org.json.JSONObject;

/**
 * "Biometric": the page stores the site credentials after a password login and gets them back
 * through its function, named by the page, after a successful biometric prompt.
 */
public class BiometricAuthenticationJavascriptInterface {

    private final ZWebView webView;

    public BiometricAuthenticationJavascriptInterface(ZWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public boolean hasBiometricAuth() {
        return webView.hasBiometricAuth();
    }

    @JavascriptInterface
    public void setSiteCredentials(String username, String password) {
        ZWebKitContext.get().setSiteCredentials(username, password);
    }

    @JavascriptInterface
    public void biometricPromptAuth(String subTitle, String callback) {
        webView.biometricPromptAuth(subTitle, new ZWebView.OnBiometricPromptAuthCallback() {
            @Override
            public void onBiometricPromptAuthSucceeded(String username, String password) {
                webView.evaluateJavascriptOnMainThread(callback + "(" + JSONObject.quote(username) + "," + JSONObject.quote(password) + ")", null);
            }
        });
    }
}
