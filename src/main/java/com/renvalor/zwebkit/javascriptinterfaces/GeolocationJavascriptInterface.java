/*
 * Each call from the page is posted to the web view's main-thread handler, because JavaScript
 * interface methods run on a background thread while WebView work belongs on the main thread.
 * getCurrentLocation hands its result, a JSON text, to the function the page named. navigateTo and
 * locateOnMap return nothing to the page.
 */
package com.renvalor.zwebkit.javascriptinterfaces;

import android.webkit.JavascriptInterface;

import com.renvalor.zwebkit.controls.ZWebView;

import org.json.JSONObject;

/**
 * "Geolocation": the current address for the page's function, named by the page, and the map
 * apps for a place.
 */
public class GeolocationJavascriptInterface {

    private final ZWebView webView;

    public GeolocationJavascriptInterface(ZWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void getCurrentLocation(String callback) {
        webView.newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                webView.getCurrentLocation(new ZWebView.OnGetCurrentLocation() {
                    @Override
                    public void onGetCurrentLocationCallback(String jSONObject) {
                        // quote turns the JSON text into a JavaScript string literal, so the page
                        // receives a string to parse, not an object.
                        webView.evaluateJavascriptOnMainThread(callback + "(" + JSONObject.quote(jSONObject) + ")", null);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void navigateTo(double latitude, double longitude, String label) {
        webView.newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                webView.navigateTo(latitude, longitude, label);
            }
        });
    }

    @JavascriptInterface
    public void locateOnMap(double latitude, double longitude, String label) {
        webView.newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                webView.locateOnMap(latitude, longitude, label);
            }
        });
    }
}
