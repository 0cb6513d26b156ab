/*
 * Keeps the ZWebView passed to its constructor and declares no other members.
 */
package com.renvalor.zwebkit.javascriptinterfaces;

import com.renvalor.zwebkit.controls.ZWebView;

public class DeviceActionsJavascriptInterface {

    private final ZWebView webView;

    public DeviceActionsJavascriptInterface(ZWebView webView) {
        this.webView = webView;
    }
}
