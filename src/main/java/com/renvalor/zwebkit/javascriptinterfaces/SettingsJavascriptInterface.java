/*
 * Every method is posted to the main thread through the web view's handler, since bridge calls
 * arrive on a background thread. Six methods go to the OnManagePagesListener given at
 * construction, and reloadLastPageFromError goes to the web view. Nothing is returned to the page,
 * and each call returns before its action runs.
 */
package com.renvalor.zwebkit.javascriptinterfaces;

import android.webkit.JavascriptInterface;

import com.renvalor.zwebkit.controls.ZWebView;

/**
 * "Settings": the page's moves to other pages, handed to the OnManagePagesListener on the main
 * thread.
 */
public class SettingsJavascriptInterface {

    private final ZWebView webView;
    /**
     * Receives each page move. It must be non-null, since the posted runnables call it without a
     * check.
     */
    private final ZWebView.OnManagePagesListener onManagePagesListener;

    public SettingsJavascriptInterface(ZWebView webView, ZWebView.OnManagePagesListener onManagePagesListener) {
        this.webView = webView;
        this.onManagePagesListener = onManagePagesListener;
    }

    @JavascriptInterface
    public void startHomePage() {
        webView.newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                onManagePagesListener.onStartHomePage();
            }
        });
    }

    @JavascriptInterface
    public void startCustomPage(String url) {
        webView.newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                onManagePagesListener.onStartCustomPage(url);
            }
        });
    }

    /**
     * Works like the one-argument form and also passes backUrl on as given.
     */
    @JavascriptInterface
    public void startCustomPage(String url, String backUrl) {
        webView.newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                onManagePagesListener.onStartCustomPage(url, backUrl);
            }
        });
    }

    @JavascriptInterface
    public void startSettingsPage() {
        webView.newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                onManagePagesListener.onStartSettingsPage();
            }
        });
    }

    @JavascriptInterface
    public void startSetupPage() {
        webView.newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                onManagePagesListener.onStartSetupPage();
            }
        });
    }

    /**
     * Closing is left to the listener; this method only passes the request on.
     */
    @JavascriptInterface
    public void closeApp() {
        webView.newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                onManagePagesListener.onCloseApp();
            }
        });
    }

    /**
     * The only method here that calls the web view instead of the listener.
     */
    @JavascriptInterface
    public void reloadLastPageFromError() {
        webView.newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                webView.reloadLastPageFromError();
            }
        });
    }
}
