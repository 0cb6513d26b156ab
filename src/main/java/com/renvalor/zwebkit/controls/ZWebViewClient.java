package com.renvalor.zwebkit.controls;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports the URL of a page that failed to load to the OnErrorReceivedListener.
 */
public class ZWebViewClient extends WebViewClient {

    public interface OnErrorReceivedListener {
        public void onErrorReceived(String url);
    }

    private final OnErrorReceivedListener onErrorReceivedListener;

    public ZWebViewClient(OnErrorReceivedListener onErrorReceivedListener) {
        this.onErrorReceivedListener = onErrorReceivedListener;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors of sub-resources (images, scripts) leave the page itself shown.
        if (request.isForMainFrame()) {
            onErrorReceivedListener.onErrorReceived(request.getUrl().toString());
        }
    }
}
