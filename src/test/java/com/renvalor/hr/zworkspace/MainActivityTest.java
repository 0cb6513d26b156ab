/*
 * Checks MainActivity at the level the user and the system see it: its first screen, saving and
 * restoring its web view across recreation, the back key, and logging of network loss. Each test
 * builds its own activity with Robolectric and reads the result from the web view shadow (loaded
 * URL, interfaces, last evaluated script), from the connectivity shadow, or from the log.
 */
package com.renvalor.hr.zworkspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.renvalor.zwebkit.controls.ZWebView;
import com.renvalor.zwebkit.controls.ZWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Start, back key and server connection log.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The page the activity is expected to load first; it is compared both with the last loaded
     * URL and with the URL after restore.
     */
    private static final String INITIAL_URL = "http://localhost:8080/zworkspace/index.html";

    @Test
    public void startShowsWebAppWithBridgesAndRecreationRestoresIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ZWebView webView = activity.findViewById(R.id.main_web_view);
        ShadowWebView shadowWebView = shadowOf(webView);

        // The test_debug_container view is expected to be hidden after start.
        assertEquals(View.GONE, activity.findViewById(R.id.test_debug_container).getVisibility());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowWebView.getWebViewClient() instanceof ZWebViewClient);
        // All four page bridges must be registered under these names once setup finishes.
        for (String bridge : new String[]{"QRReader", "NFCReader", "Biometric", "Geolocation"}) {
            assertNotNull(bridge, shadowWebView.getJavascriptInterface(bridge));
        }
        assertEquals(INITIAL_URL, shadowWebView.getLastLoadedUrl());

        // The engine stand-in records a loaded page only when told to.
        shadowWebView.pushEntryToHistory(INITIAL_URL);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The saved state goes into a new activity that is only created, so the next check sees
        // what create alone does with saved state.
        ActivityController<MainActivity> recreation = Robolectric.buildActivity(MainActivity.class).create(saved);
        ZWebView recreated = recreation.get().findViewById(R.id.main_web_view);
        // Created from saved state, the activity is expected to load nothing itself, so the URL
        // below can only come from restored web view state.
        assertNull(shadowOf(recreated).getLastLoadedUrl());
        // Restoring after start is expected to bring back the pushed history entry, so getUrl
        // gives the initial URL without any loadUrl.
        recreation.start().restoreInstanceState(saved);
        assertEquals(INITIAL_URL, recreated.getUrl());
    }

    @Test
    public void backRunsPageBackHandlerAndKeepsActivityOpen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Back is expected to go to the page's back handler script instead of closing the
        // activity.
        activity.onBackPressed();
        // Idling runs any posted work before the evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();

        ZWebView webView = activity.findViewById(R.id.main_web_view);
        assertEquals("ZtVWeb.getPortlet('wdco_wheader').backHandler()", shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void networkLostAndBackIsLogged() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager connectivityManager = activity.getSystemService(ConnectivityManager.class);
        // Takes the first registered network callback; the activity is expected to have registered
        // one during setup.
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivityManager).getNetworkCallbacks().iterator().next();

        // Null networks are passed; the callback is expected to log without using them.
        callback.onLost(null);
        callback.onAvailable(null);
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder logged = new StringBuilder();
        // Joins every message logged under the tag xxx, one per line, so their order can be
        // checked as text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("xxx")) {
            logged.append(item.msg).append('\n');
        }
        // Loss must log state 0 and the return state 1, one right after the other and in that
        // order.
        assertTrue(logged.toString(), logged.toString().contains("serverConnectionState: 0\nserverConnectionState: 1\n"));
    }
}
