/*
 * Drives the Biometric and Geolocation JavaScript bridges of the main activity's web view
 * directly, as page script would call them, and checks the script each one sends back. In launch,
 * each test gets a fresh MainActivity, with AsyncTask work run inline; after each bridge call the
 * main looper is idled so posted work finishes before any assertion. ShadowMilanGeocoder replaces
 * Geocoder, so any point resolves to one fixed address that carries the point's own coordinates.
 * reportGpsLocation feeds a fix to LocationManager, and assertAddressGiven unpacks the JSON text
 * passed to the page callback. Biometric outcomes are set through the biometric manager and prompt
 * shadows, and the map tests register an app that resolves each expected intent.
 */
package com.renvalor.hr.zworkspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.renvalor.zwebkit.controls.ZWebView;
import com.renvalor.zwebkit.javascriptinterfaces.BiometricAuthenticationJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.GeolocationJavascriptInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The biometric and geolocation bridges, driven as a page would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BiometricAndGeolocationBridgesTest.ShadowMilanGeocoder.class)
public class BiometricAndGeolocationBridgesTest {

    /** The geocoder service: every point lies in Milan. */
    @Implements(Geocoder.class)
    public static class ShadowMilanGeocoder {
        /**
         * Returns a single address whatever the point, copying the given latitude and longitude
         * into it so assertAddressGiven can check which fix was geocoded; maxResults is ignored.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ITALY);
            address.setLocality("Milano");
            address.setPostalCode("20121");
            address.setCountryCode("IT");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    private MainActivity activity;
    /**
     * Shadow of the activity's web view; the tests read the registered JavaScript interfaces and
     * the last evaluated script from it.
     */
    private ShadowWebView webView;

    @Before
    public void launch() {
        // Runs AsyncTask work on the calling thread, so background work a bridge starts that way
        // completes inside the test instead of on an executor thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup takes the activity through create, start, resume and visible, so the web view and
        // its bridges exist before each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = shadowOf((ZWebView) activity.findViewById(R.id.main_web_view));
    }

    @Test
    public void storedCredentialsComeBackAfterSuccessfulPrompt() {
        // The bridge is fetched under the name the page uses and called directly, as page script
        // would.
        BiometricAuthenticationJavascriptInterface biometric = (BiometricAuthenticationJavascriptInterface) webView.getJavascriptInterface("Biometric");
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // The manager shadow reports a usable sensor, so hasBiometricAuth is expected to be true.
        assertTrue(biometric.hasBiometricAuth());

        // The password holds a double quote, so the last assertion also checks that the callback
        // arguments are escaped as JavaScript string literals.
        biometric.setSiteCredentials("mario.rossi", "pa\"ss");
        // A null subtitle is expected to fall back to the biometric_auth_subtitle string, as
        // checked below; onLogin names the page function to call back.
        biometric.biometricPromptAuth(null, "onLogin");
        // Idling runs the work the bridge posted to the main thread, so the shown prompt exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals("Security", prompt.getTitle());
        assertEquals(activity.getString(R.string.biometric_auth_subtitle), prompt.getSubtitle());
        assertEquals(activity.getString(R.string.biometric_auth_use_password), prompt.getNegativeButtonText());

        // Completes the shown prompt successfully; the second idle lets the success handling
        // evaluate its script.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        // Expected script: the stored pair as two quoted arguments, with the inner quote of pa"ss
        // escaped as pa\"ss.
        assertEquals("onLogin(\"mario.rossi\",\"pa\\\"ss\")", webView.getLastEvaluatedJavascript());
    }

    @Test
    public void noSensorAndFailedTryGiveNoCredentials() {
        BiometricAuthenticationJavascriptInterface biometric = (BiometricAuthenticationJavascriptInterface) webView.getJavascriptInterface("Biometric");
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // The manager shadow now reports no sensor, yet the test still expects biometricPromptAuth
        // to show a prompt.
        assertFalse(biometric.hasBiometricAuth());

        // A given subtitle replaces the default one.
        biometric.biometricPromptAuth("Sign in to Security", "onLogin");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sign in to Security", ShadowBiometricPrompt.getCurrentPrompt().getSubtitle());

        // A single failed attempt is expected to show the biometric_auth_failed toast and evaluate
        // no script, so the page receives nothing.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.biometric_auth_failed), ShadowToast.getTextOfLatestToast());
        assertNull(webView.getLastEvaluatedJavascript());
    }

    @Test
    public void currentLocationGivesTheAddressOnceTheGpsReportsIt() throws Exception {
        // Location permission is granted before the call, so no runtime request is needed; the
        // next test covers the request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GeolocationJavascriptInterface geolocation = (GeolocationJavascriptInterface) webView.getJavascriptInterface("Geolocation");

        geolocation.getCurrentLocation("onPlace");
        shadowOf(Looper.getMainLooper()).idle();
        // No fix has been reported yet, so no callback may have run: the address waits for a GPS
        // update.
        assertNull(webView.getLastEvaluatedJavascript());

        reportGpsLocation(45.4642, 9.19);
        assertAddressGiven(45.4642, 9.19);
    }

    @Test
    public void missingPermissionIsAskedAndOnceGrantedTheLocationArrives() throws Exception {
        // No permission is granted here, so getCurrentLocation is expected to ask for
        // ACCESS_FINE_LOCATION through the activity.
        GeolocationJavascriptInterface geolocation = (GeolocationJavascriptInterface) webView.getJavascriptInterface("Geolocation");

        geolocation.getCurrentLocation("onPlace");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Robolectric only records the request, so the grant is made on the application shadow and
        // the result is delivered by hand, as the system dialog would do.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array holds only zeros, and 0 equals PackageManager.PERMISSION_GRANTED, so
        // every requested permission reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // A different point from the previous test; the geocoder shadow still answers with the
        // same city, so only the coordinates show which fix was used.
        reportGpsLocation(45.07, 7.68);
        assertAddressGiven(45.07, 7.68);
    }

    @Test
    public void navigateToAndLocateOnMapStartTheMapApps() {
        GeolocationJavascriptInterface geolocation = (GeolocationJavascriptInterface) webView.getJavascriptInterface("Geolocation");
        // Expected URIs: a navigation URI with the destination in q, and a geo URI whose q carries
        // the label, URI-encoded so "Head office" becomes Head%20office.
        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=45.5,9.2"));
        Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:45.5,9.2?q=" + Uri.encode("Head office")));
        // Registers a resolving map activity for each expected intent in the package manager
        // shadow, so each intent the bridge starts has an app to go to.
        for (Intent intent : new Intent[]{navigation, map}) {
            ResolveInfo mapApp = new ResolveInfo();
            mapApp.activityInfo = new android.content.pm.ActivityInfo();
            mapApp.activityInfo.packageName = "com.example.maps";
            mapApp.activityInfo.name = "com.example.maps.MapActivity";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, mapApp);
        }

        geolocation.navigateTo(45.5, 9.2, "Head office");
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity pops the oldest started intent, so the two checks read
        // navigateTo's intent and then locateOnMap's; only the data URIs are compared.
        assertEquals(navigation.getData(), shadowOf(activity).getNextStartedActivity().getData());

        geolocation.locateOnMap(45.5, 9.2, "Head office");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(map.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * Builds a GPS fix and hands it to the LocationManager shadow, which passes it to registered
     * listeners; the idle then runs any work they posted before assertions.
     */
    private void reportGpsLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expects a script of the form onPlace("...") whose one argument is a JSON object serialized
     * into a JavaScript string.
     */
    private void assertAddressGiven(double latitude, double longitude) throws Exception {
        String script = webView.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("onPlace(\"") && script.endsWith("\")"));
        // Wrapping the quoted argument in brackets and parsing it as a JSON array undoes the
        // string escaping, and getString(0) gives the object's text:
        // onPlace("{\"locality\":\"Milano\"}") yields {"locality":"Milano"}.
        JSONObject address = new JSONObject(new org.json.JSONArray("[" + script.substring("onPlace(".length(), script.length() - 1) + "]").getString(0));
        assertEquals("Milano", address.getString("locality"));
        assertEquals("20121", address.getString("postalCode"));
        assertEquals("IT", address.getString("countryCode"));
        // The 1e-9 delta allows for rounding as the coordinates pass through text.
        assertEquals(latitude, address.getDouble("latitude"), 1e-9);
        assertEquals(longitude, address.getDouble("longitude"), 1e-9);
    }
}
