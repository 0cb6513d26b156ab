/*
 * Abstract base activity that owns one ZWebView and forwards the activity's lifecycle, saved
 * state, results, new intents, back presses and permission answers to it. Subclasses must call
 * initializeWebView before any of these forwarded callbacks arrive, since each one uses the stored
 * web view. From API 24, a default-network callback is registered in onCreate and removed in
 * onDestroy, and it reports connected or disconnected through onServerConnectionChanged.
 * Subclasses also decide how to load the initial page from the base URL and page name held in
 * string resources.
 */
package com.renvalor.zwebkit.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.renvalor.commonobjects.location.QuickLocationManager;
import com.renvalor.zwebkit.R;
import com.renvalor.zwebkit.app.ZWebKitContext;
import com.renvalor.zwebkit.controls.ZWebView;
import com.renvalor.zwebkit.controls.ZWebViewClient;

/**
 * Base activity of a web app: sets up the ZWebView, loads the initial page, hands the activity's
 * events on to the web view and reports server connection changes.
 */
public abstract class ZWebAppActivity extends FragmentActivity {

    public static final int SERVER_CONNECTION_STATE_DISCONNECTED = 0;
    public static final int SERVER_CONNECTION_STATE_CONNECTED = 1;

    private ZWebView webView;

    /**
     * Tracks only the default network: onAvailable fires when one comes up and onLost when it
     * drops, each mapped to one of the two state constants. The system calls these on a background
     * thread, not the main thread.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            onServerConnectionChanged(SERVER_CONNECTION_STATE_CONNECTED);
        }

        @Override
        public void onLost(Network network) {
            onServerConnectionChanged(SERVER_CONNECTION_STATE_DISCONNECTED);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets up the app-wide context once; later activities reuse the first instance.
        ZWebKitContext.initialize(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(networkCallback);
        }
    }

    @Override
    protected void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        }

        super.onDestroy();
    }

    protected abstract void onLoadInitialPage(String baseUrl, String initialPage);

    public abstract void onServerConnectionChanged(int connectionState);

    @SuppressLint("SetJavaScriptEnabled")
    protected void initializeWebView(ZWebView wv, boolean loadInitialPage) {
        webView = wv;

        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        // The web view itself is passed as the error listener, so main-frame load failures go back
        // to it.
        wv.setWebViewClient(new ZWebViewClient(wv));

        if (loadInitialPage) {
            // Both values come from string resources and are handed to the subclass.
            onLoadInitialPage(getString(R.string.base_url), getString(R.string.initial_page));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        webView.onActivityNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        webView.onActivityResume();
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity's own pause, the reverse of the order used in
        // onResume.
        webView.onActivityPause();

        super.onPause();
    }

    /**
     * The page handles back itself; the activity stays open.
     */
    @Override
    public void onBackPressed() {
        webView.goBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Lets a pending location permission request reach its listener.
        QuickLocationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
