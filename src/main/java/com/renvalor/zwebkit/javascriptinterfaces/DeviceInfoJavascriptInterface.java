/*
 * Holds the ZWebView given at construction; it declares nothing else of its own.
 */
package com.renvalor.zwebkit.javascriptinterfaces;

import com.renvalor.zwebkit.controls.ZWebView;

public class DeviceInfoJavascriptInterface {

    private final ZWebView webView;

    public DeviceInfoJavascriptInterface(ZWebView webView) {
        this.webView = webView;
    }
}
