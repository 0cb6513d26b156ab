/*
 * Exercises ZWebView's optional bridges (WebViewFunctions, Languages, Settings) and retrieveHtml
 * by calling them directly. launch builds MainActivity, sets a page listener that records each
 * page move as text in pageMoves, then enables the three bridges. Tests then compare the recorded
 * moves, cookie and cache state, the reported language tag, or the script and callback the web
 * view evaluated.
 */
package com.renvalor.hr.zworkspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;

import com.renvalor.zwebkit.controls.ZWebView;
import com.renvalor.zwebkit.controls.javascript.RetrieveHtml;
import com.renvalor.zwebkit.javascriptinterfaces.LanguagesJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.SettingsJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.WebViewSettingsJavascriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The page helper bridges that ZWebView enables on request, with the caller's page
 * listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PageHelperBridgesTest {

    private MainActivity activity;
    private ZWebView webView;
    /**
     * Each listener call appends one entry, such as "custom <url> back <backUrl>"; JUnit creates a
     * new test instance per test, so the list starts empty each time.
     */
    private final List<String> pageMoves = new ArrayList<>();

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.main_web_view);
        webView.setOnManagePagesListener(new ZWebView.OnManagePagesListener() {
            public void onStartHomePage() { pageMoves.add("home"); }
            public void onStartCustomPage(String url) { pageMoves.add("custom " + url); }
            public void onStartCustomPage(String url, String backUrl) { pageMoves.add("custom " + url + " back " + backUrl); }
            public void onStartSettingsPage() { pageMoves.add("settings"); }
            public void onStartSetupPage() { pageMoves.add("setup"); }
            public void onCloseApp() { pageMoves.add("close"); }
        });
        // Enables the bridges under the names WebViewFunctions, Languages and Settings that the
        // tests look up.
        webView.enableWebViewSettingsJavascriptInterface().enableLanguagesJavascriptInterface().enableSettingsJavascriptInterface();
    }

    @Test
    public void webViewFunctionsClearCacheAndCookies() {
        // A cookie is set first, so hasCookies being false shows that removeCookies cleared
        // something.
        CookieManager.getInstance().setCookie("http://localhost:8080", "session=1");
        WebViewSettingsJavascriptInterface functions = (WebViewSettingsJavascriptInterface) shadowOf(webView).getJavascriptInterface("WebViewFunctions");

        functions.clearCache();
        functions.removeCookies();
        // Idling lets work posted to the main thread finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // True means clearCache was called with includeDiskFiles set, which also deletes the cache
        // files on disk.
        assertTrue(shadowOf(webView).didClearCacheIncludeDiskFiles());
        assertFalse(CookieManager.getInstance().hasCookies());
    }

    @Test
    public void languagesGivesTheSystemLanguage() {
        LanguagesJavascriptInterface languages = (LanguagesJavascriptInterface) shadowOf(webView).getJavascriptInterface("Languages");
        // Robolectric's default locale is en-US, and the bridge is expected to give it as language
        // and country joined by a hyphen.
        assertEquals("en-US", languages.getSystemLanguage());

        Configuration italian = new Configuration();
        italian.setLocale(Locale.ITALY);
        // A second web view is built on a context whose configuration sets the locale to Italy, so
        // the bridge is expected to read the language from its own context, not from the default
        // locale.
        ContextThemeWrapper italianContext = new ContextThemeWrapper(activity, 0);
        italianContext.applyOverrideConfiguration(italian);
        ZWebView italianWebView = new ZWebView(italianContext);
        italianWebView.enableLanguagesJavascriptInterface();
        languages = (LanguagesJavascriptInterface) shadowOf(italianWebView).getJavascriptInterface("Languages");
        // it-IT comes from Locale.ITALY: language it, country IT.
        assertEquals("it-IT", languages.getSystemLanguage());
    }

    @Test
    public void settingsMovesPagesAndReloadsThePageThatFailed() {
        SettingsJavascriptInterface settings = (SettingsJavascriptInterface) shadowOf(webView).getJavascriptInterface("Settings");
        // Both startCustomPage forms are expected to reach the listener directly and give the
        // first two recorded moves.
        settings.startCustomPage("http://localhost:8080/zworkspace/news.html");
        settings.startCustomPage("http://localhost:8080/zworkspace/news.html", "http://localhost:8080/zworkspace/index.html");

        ShadowWebView shadowWebView = shadowOf(webView);
        // A main-frame error on down.html is expected to be remembered as the page that failed.
        shadowWebView.getWebViewClient().onReceivedError(webView, request("http://localhost:8080/zworkspace/down.html", true), null);
        // A sub-resource error (isForMainFrame false) must not replace it, so the reload still
        // targets down.html.
        shadowWebView.getWebViewClient().onReceivedError(webView, request("http://localhost:8080/zworkspace/logo.png", false), null);
        // reloadLastPageFromError is expected to start the failed page as a custom page with no
        // back URL.
        settings.reloadLastPageFromError();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly three moves, in order, with no home, settings, setup or close move.
        assertEquals(List.of(
                "custom http://localhost:8080/zworkspace/news.html",
                "custom http://localhost:8080/zworkspace/news.html back http://localhost:8080/zworkspace/index.html",
                "custom http://localhost:8080/zworkspace/down.html"), pageMoves);
    }

    @Test
    public void retrieveHtmlEvaluatesTheHtmlScriptForTheCallback() {
        // A callback that does nothing; only its identity matters, checked with assertSame.
        RetrieveHtml.ValueCallback callback = html -> { };

        webView.retrieveHtml(callback);
        shadowOf(Looper.getMainLooper()).idle();

        // The evaluated script is expected to read document.documentElement.outerHTML, and the
        // given callback is expected to be passed unchanged to evaluateJavascript.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("document.documentElement.outerHTML"));
        assertSame(callback, shadowOf(webView).getLastEvaluatedJavascriptCallback());
    }

    /**
     * Minimal WebResourceRequest for onReceivedError: only the URL and the main-frame flag vary,
     * and the other methods return fixed values.
     */
    private static WebResourceRequest request(String url, boolean forMainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return forMainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
