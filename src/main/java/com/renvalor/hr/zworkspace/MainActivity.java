/*
 * Hosts the app's single web view inside a ZWebAppActivity and sets it up. onCreate inflates the
 * layout, hands the view to initializeWebView, and then hides the test debug container. The base
 * class calls initializeWebView, which turns on the QR code, NFC, biometric and geolocation
 * JavaScript interfaces. Server connection changes are only logged, and that logging runs on the
 * UI thread.
 */
package com.renvalor.hr.zworkspace;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.renvalor.commonobjects.logger.LogUtils;
import com.renvalor.commonobjects.string.StringUtilities;
import com.renvalor.zwebkit.activities.ZWebAppActivity;
import com.renvalor.zwebkit.controls.ZWebView;

public class MainActivity extends ZWebAppActivity {

    private ZWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.main_web_view);

        // Passes true only on a fresh creation; when the activity is rebuilt from saved state, the
        // base setup is told not to load the initial page.
        initializeWebView(webView, savedInstanceState == null);

        findViewById(R.id.test_debug_container).setVisibility(View.GONE);
    }

    @Override
    protected void onLoadInitialPage(String baseUrl, String initialPage) {
        // Joins baseUrl, after StringUtilities.AddTrailingDelimiter, with initialPage, so the base
        // value can be given with or without its trailing delimiter.
        String url = StringUtilities.AddTrailingDelimiter(baseUrl).concat(initialPage);
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initializeWebView(ZWebView wv, boolean loadInitialPage) {
        super.initializeWebView(wv, loadInitialPage);

        // Each enable call returns the view, so the four interfaces are switched on in one chained
        // statement after the base setup has run.
        wv
                .enableQRCodeReaderJavascriptInterface()
                .enableNFCReaderJavascriptInterface()
                .enableBiometricAuthenticationJavascriptInterface()
                .enableGeolocationJavascriptInterface()
        ;
    }

    @Override
    public void onServerConnectionChanged(final int connectionState) {
        // runOnUiThread posts the logging to the UI thread, so it runs there whichever thread
        // reports the state change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logConnectivity(connectionState);
            }
        });
    }

    private void logConnectivity(int connectionState) {
        Log.d("xxx", LogUtils.toLabeledString("serverConnectionState", connectionState));
    }
}
