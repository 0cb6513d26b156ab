/*
 * A WebView subclass that lets page JavaScript reach native features (biometric login, location
 * and geocoding, NFC tag reading, QR scanning, cache and cookie clearing, settings and page
 * navigation) through named bridge objects. Each bridge has an enable/disable pair: enable first
 * calls disable, then registers a new instance under a fixed name, so repeated enables replace the
 * bridge instead of stacking. Results that arrive asynchronously reach the page side through
 * callback fields. The QR bridge is reached through OnQrCodeResult and the NFC bridge through
 * OnNfcResult. The hosting activity must forward onActivityResult, onNewIntent, onResume and
 * onPause to the matching methods here, or scans and tags never arrive. Work that must touch the
 * view or UI is posted to the main looper.
 */
package com.renvalor.zwebkit.controls;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.renvalor.commoninterfaces.location.QuickLocationListener;
import com.renvalor.commonobjects.asynctask.NfcReaderTask;
import com.renvalor.commonobjects.biometric.BiometricManager;
import com.renvalor.commonobjects.biometric.BiometricPromptInfo;
import com.renvalor.commonobjects.location.QuickLocationManager;
import com.renvalor.commonobjects.logger.LogUtils;
import com.renvalor.commonobjects.nfc.NfcManager;
import com.renvalor.commonobjects.string.StringUtilities;
import com.renvalor.zwebkit.R;
import com.renvalor.zwebkit.app.ZWebKitContext;
import com.renvalor.zwebkit.controls.javascript.RetrieveHtml;
import com.renvalor.zwebkit.javascriptinterfaces.AppInfoJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.BiometricAuthenticationJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.DeviceActionsJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.DeviceInfoJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.EnvDataJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.GeolocationJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.JavascriptInterfacesChecker;
import com.renvalor.zwebkit.javascriptinterfaces.LanguagesJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.NfcReaderJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.QRCodeReaderJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.SettingsJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.TestDebugJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.TestSecondDebugJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.TranslationsJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.WebViewSettingsJavascriptInterface;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back key is redirected to page script, and every text field is presented to input methods as
 * a web password field.
 */
@SuppressWarnings({"unused", "SameParameterValue"})
public class ZWebView extends WebView implements NfcReaderTask.OnNfcReaderTaskListener, ZWebViewClient.OnErrorReceivedListener {

    // Costanti
    // ----------------------------------------

    private static final String BACK_FUNCTION = "ZtVWeb.getPortlet('wdco_wheader').backHandler()";


    // Each constant below is the global name under which page JavaScript sees one bridge. Enable
    // and disable for a bridge use the same constant, which is what lets removeJavascriptInterface
    // find the object that was registered.
    private final String TEST_DEBUG_JAVASCRIPT_INTERFACE__INSTANCE = "TestDebug";
    private final String TEST_SECOND_DEBUG_JAVASCRIPT_INTERFACE__INSTANCE = "TestSecondDebug";
    private final String BIOMETRIC_AUTHENTICATION_JAVASCRIPT_INTERFACE__INSTANCE = "Biometric";
    private final String DEVICE_INFO_JAVASCRIPT_INTERFACE__INSTANCE = "DeviceInfo";
    private final String GEOLOCATION_JAVASCRIPT_INTERFACE__INSTANCE = "Geolocation";

    // Set when a location request starts. It is cleared by the first non-null location, by
    // permission denial, or by disabling the geolocation bridge, so each request resolves at most
    // one location.
    private boolean getCurrentLocationPending = false;
    // One manager is shared by all requests. Each getCurrentLocation call re-initializes it and
    // replaces its listener, so only the latest request's callback is wired.
    private final QuickLocationManager locationManager = new QuickLocationManager();

    private final String NFC_READER_JAVASCRIPT_INTERFACE__INSTANCE = "NFCReader";

    // Static and shared by all instances: NFC reads only fetch the tag UID.
    private final static NfcManager.NfcInfoToRead nfcInfoToRead = NfcManager.NfcInfoToRead.UID;
    private final NfcManager nfcManager = new NfcManager();
    // Gate for incoming NFC intents, toggled by startNfcReader and pauseNfcReader. While false,
    // tags are ignored even when the NFC bridge is registered.
    private boolean nfcManagerEnabled = false;

    private final String QR_CODE_READER_JAVASCRIPT_INTERFACE__INSTANCE = "QRReader";

    private final String DEVICE_ACTIONS_JAVASCRIPT_INTERFACE__INSTANCE = "DeviceActions";

    private final String WEB_VIEW_FUNCTIONS_JAVASCRIPT_INTERFACE__INSTANCE = "WebViewFunctions";

    private final String SETTINGS_JAVASCRIPT_INTERFACE__INSTANCE = "Settings";

    private final String ENV_DATA_JAVASCRIPT_INTERFACE__INSTANCE = "EnvData";

    private final String APP_INFO_JAVASCRIPT_INTERFACE__INSTANCE = "AppInfo";

    private final String TRANSLATIONS_JAVASCRIPT_INTERFACE__INSTANCE = "Translations";

    private final String LANGUAGES_JAVASCRIPT_INTERFACE__INSTANCE = "Languages";

    // InterfacciaJavascript da controllare
    private JavascriptInterfacesChecker javascriptInterfacesChecker;
    // FineInterfacciaJavascript da controllare

    // Interfaccia gestione gestione pagine
    private OnManagePagesListener onManagePagesListener;
    // FineInterfaccia gestione gestione pagine

    // InterfacciaJavascriptTestDebug
    private TestDebugJavascriptInterface testDebugJavascriptInterface;
    // FineInterfacciaJavascriptTestDebug

    // InterfacciaJavascriptTestSecondDebug
    private TestSecondDebugJavascriptInterface testSecondDebugJavascriptInterface;
    // FineInterfacciaJavascriptTestSecondDebug

    // InterfacciaJavascriptBiometricAuthentication
    private BiometricAuthenticationJavascriptInterface biometricAuthenticationJavascriptInterface;
    // FineInterfacciaJavascriptTestBiometricAuthentication

    // InterfacciaJavascriptDeviceInfo
    private DeviceInfoJavascriptInterface deviceInfoJavascriptInterface;
    // FineInterfacciaJavascriptDeviceInfo

    // InterfacciaJavascriptGeolocation
    private GeolocationJavascriptInterface geolocationJavascriptInterface;
    // FineInterfacciaJavascriptGeolocation

    // InterfacciaJavascriptNFCReader
    private NfcReaderJavascriptInterface nfcReaderJavascriptInterface;
    // Points at the same object as nfcReaderJavascriptInterface and is set and cleared together
    // with it, so NFC results stop flowing as soon as the bridge is disabled.
    private OnNfcResult onNfcResult;
    // FineInterfacciaJavascriptNFCReader

    // InterfacciaJavascriptQRCodeReader
    private QRCodeReaderJavascriptInterface qrCodeReaderJavascriptInterface;
    // Mirrors the QR bridge field in the same way, so scan results are dropped once the bridge is
    // disabled.
    private OnQrCodeResult onQrCodeResult;
    // FineInterfacciaJavascriptQRCodeReader

    // InterfacciaJavascriptDeviceActions
    private DeviceActionsJavascriptInterface deviceActionsJavascriptInterface;
    // FineInterfacciaJavascriptDeviceActions

    // InterfacciaJavascriptWebViewSettings
    private WebViewSettingsJavascriptInterface webViewSettingsJavascriptInterface;
    // FineInterfacciaJavascriptWebViewSettings

    // InterfacciaJavascriptSettings
    private SettingsJavascriptInterface settingsJavascriptInterface;
    // FineInterfacciaJavascriptSettings

    // InterfacciaJavascriptEnvData
    private EnvDataJavascriptInterface envDataJavascriptInterface;
    // FineInterfacciaJavascriptEnvData

    // InterfacciaJavascriptAppInfo
    private AppInfoJavascriptInterface appInfoJavascriptInterface;
    // FineInterfacciaJavascriptAppInfo

    // InterfacciaJavascriptTranslations
    private TranslationsJavascriptInterface translationsJavascriptInterface;
    // FineInterfacciaJavascriptTranslations
    
    // InterfacciaJavascriptLanguages
    private LanguagesJavascriptInterface languagesJavascriptInterface;
    // FineInterfacciaJavascriptLanguages

    public void setOnManagePagesListener(OnManagePagesListener onManagePagesListener) {
        // The settings bridge receives whatever value this field holds when
        // enableSettingsJavascriptInterface runs, so set it first. reloadLastPageFromError reads
        // the field at call time instead.
        this.onManagePagesListener = onManagePagesListener;
    }

    // All three constructors pass straight to the WebView constructor and then run the same init.
    public ZWebView(Context context) {
        super(context);
        init();
    }

    public ZWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public ZWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    // Creates the interface checker and logs the user-agent string the settings currently report.
    private void init() {
        // JavascriptInterfacesChecker
        javascriptInterfacesChecker = new JavascriptInterfacesChecker();

        Log.d("UserAgent", getSettings().getUserAgentString());
    }

    // Views are often created with a wrapped context such as a themed wrapper, so the chain of
    // base contexts is walked until a FragmentActivity appears.
    private FragmentActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }

        // Reached when no FragmentActivity is in the chain; navigateTo, locateOnMap, readQRCode
        // and the NFC resume and pause hooks all fail this way outside such an activity.
        throw new IllegalArgumentException(this.getClass().getName() + " must be used within an " + FragmentActivity.class.getName() + " context");
    }

    // *********************** Thread ***********************

    public Handler newMainThreadHandler() {
        // A new Handler bound to the main looper is built on each call; nothing is cached.
        return new Handler(getContext().getMainLooper());
    }

    // evaluateJavascript must run on the UI thread, so the call is posted and this method can be
    // called from any thread. The script is logged before posting, and resultCallback may be null,
    // as goBack passes.
    public void evaluateJavascriptOnMainThread(String script, ValueCallback resultCallback) {
        Log.d("xxx", LogUtils.toLabeledString("evaluateJavascript", script));

        newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, resultCallback);
            }
        });
    }

    // *********************** Javascript ***********************

    public void retrieveHtml(RetrieveHtml.ValueCallback callback) {
        // RetrieveHtml supplies the script, and the page's evaluation result is handed to the
        // callback on the main thread.
        String script = RetrieveHtml.getScript();
        evaluateJavascriptOnMainThread(script, callback);
    }

    // --------------------------------------------------------------------------------------------

    // TestDebugJavascriptInterface
    public ZWebView enableTestDebugJavascriptInterface() {
        disableTestDebugJavascriptInterface();

        return this;
    }

    public ZWebView disableTestDebugJavascriptInterface() {
        testDebugJavascriptInterface = null;

        removeJavascriptInterface(TEST_DEBUG_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }
    // FineTestDebugJavascriptInterface

    // TestSecondDebugJavascriptInterface
    public ZWebView enableTestSecondDebugJavascriptInterface() {
        disableTestSecondDebugJavascriptInterface();

        return this;
    }

    public ZWebView disableTestSecondDebugJavascriptInterface() {
        testSecondDebugJavascriptInterface = null;

        removeJavascriptInterface(TEST_SECOND_DEBUG_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }
    // FineTestSecondDebugJavascriptInterface

    // BiometricAuthenticationJavascriptInterface
    public ZWebView enableBiometricAuthenticationJavascriptInterface() {
        // The pattern used by every enable method: disable first so the old instance and its name
        // are removed, pass the object to the checker, then register it. WebView exposes bridge
        // changes to page script only from the next page load.
        disableBiometricAuthenticationJavascriptInterface();

        biometricAuthenticationJavascriptInterface = new BiometricAuthenticationJavascriptInterface(this);
        addJavascriptInterfaceToCheck(biometricAuthenticationJavascriptInterface, BIOMETRIC_AUTHENTICATION_JAVASCRIPT_INTERFACE__INSTANCE);
        addJavascriptInterface(biometricAuthenticationJavascriptInterface, BIOMETRIC_AUTHENTICATION_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    public ZWebView disableBiometricAuthenticationJavascriptInterface() {
        biometricAuthenticationJavascriptInterface = null;

        removeJavascriptInterface(BIOMETRIC_AUTHENTICATION_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    // Delegates the device capability check to BiometricManager with this view's context.
    public boolean hasBiometricAuth() { return BiometricManager.hasBiometric(getContext()); }

    public interface OnBiometricPromptAuthCallback {
        public void onBiometricPromptAuthSucceeded(String username, String password);
    }

    // The prompt is built and shown from a posted main-thread task, so callers on other threads
    // can trigger it. An empty or null subtitle falls back to the default resource string.
    public void biometricPromptAuth(String subTitle, OnBiometricPromptAuthCallback onBiometricPromptAuthCallback) {
        newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                BiometricPromptInfo biometricPromptInfo = BiometricPromptInfo.Builder
                        .create(getContext(), ZWebKitContext.get().getAppName())
                        .setSubtitle(StringUtilities.isEmpty(subTitle) ? getContext().getString(R.string.biometric_auth_subtitle) : subTitle)
                        .setNegativeButtonText(getContext().getString(R.string.biometric_auth_use_password))
                        .setConfirmationRequired(false)
                        .build();

                // Errors are swallowed without a callback. A failed attempt only shows a toast.
                // Success hands the site username and password stored in ZWebKitContext to the
                // caller, if a callback was supplied.
                BiometricManager biometricManager = new BiometricManager(getContext(), new BiometricManager.BiometricAuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errCode, String errString) {
                    }

                    @Override
                    public void onAuthenticationSucceeded() {
                        if (onBiometricPromptAuthCallback != null) {
                            onBiometricPromptAuthCallback.onBiometricPromptAuthSucceeded(ZWebKitContext.get().getSiteUsername(), ZWebKitContext.get().getSitePassword());
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        Toast.makeText(getContext(), R.string.biometric_auth_failed, Toast.LENGTH_SHORT).show();
                    }
                });

                biometricManager.setPromptInfo(biometricPromptInfo);
                biometricManager.authenticate();
            }
        });
    }
    // FineTestBiometricAuthenticationJavascriptInterface

    // DeviceInfoJavascriptInterface
    public ZWebView enableDeviceInfoJavascriptInterface() {
        disableDeviceInfoJavascriptInterface();

        deviceInfoJavascriptInterface = new DeviceInfoJavascriptInterface(this);
        addJavascriptInterfaceToCheck(deviceInfoJavascriptInterface, DEVICE_INFO_JAVASCRIPT_INTERFACE__INSTANCE);
        addJavascriptInterface(deviceInfoJavascriptInterface, DEVICE_INFO_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    public ZWebView disableDeviceInfoJavascriptInterface() {
        deviceInfoJavascriptInterface = null;

        removeJavascriptInterface(DEVICE_INFO_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }
    // FineDeviceInfoJavascriptInterface

    // GeolocationJavascriptInterface
    public ZWebView enableGeolocationJavascriptInterface() {
        disableGeolocationJavascriptInterface();

        geolocationJavascriptInterface = new GeolocationJavascriptInterface(this);
        addJavascriptInterfaceToCheck(geolocationJavascriptInterface, GEOLOCATION_JAVASCRIPT_INTERFACE__INSTANCE);
        addJavascriptInterface(geolocationJavascriptInterface, GEOLOCATION_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    // Clearing the pending flag here means a location that arrives after the bridge is disabled is
    // not geocoded.
    public ZWebView disableGeolocationJavascriptInterface() {
        geolocationJavascriptInterface = null;
        getCurrentLocationPending = false;

        removeJavascriptInterface(GEOLOCATION_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    // Builds a navigation URI from the two coordinates, for example 45.1 and 9.2 give
    // "q=45.1,9.2". The activity starts only if some installed app resolves the intent; otherwise
    // the call does nothing.
    public void navigateTo(double latitude, double longitude, String label) {
        Uri uri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(intent);
        }
    }

    public void locateOnMap(double latitude, double longitude, String label) {
        // The label is URI-encoded into the query, so "Via Roma 1" becomes "Via%20Roma%201". As
        // with navigateTo, nothing happens when no app can handle the intent.
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(label));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(intent);
        }
    }

    public interface OnGetCurrentLocation {
        public void onGetCurrentLocationCallback(String jSONObject);
    }

    // Marks a request pending, then tries two paths that may both deliver a location. One is the
    // permission-granted callback or the already-held-permission branch below, each of which
    // starts updates and checks the fast cached location. The other is the update listener.
    // Whichever non-null location comes first wins. A second call while one is pending replaces
    // the listener, so the earlier callback is never invoked.
    public void getCurrentLocation(OnGetCurrentLocation onGetCurrentLocation) {
        getCurrentLocationPending = true;

        locationManager.initialize(getContext(), new QuickLocationManager.AccessLocationPermissionListener() {
            @Override
            public void onAccessLocationPermissionGranted() {
                // Avviamo la localizzazione
                locationManager.requestUpdates(true);

                // Controllo rapido
                resolveLocationIfPending(locationManager.getFastLocation(), onGetCurrentLocation);
            }

            @Override
            public void onAccessLocationPermissionDenied() {
                // Gestito dal sistema
                getCurrentLocationPending = false;
            }
        });
        locationManager.setLocationListener(new QuickLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                resolveLocationIfPending(location, onGetCurrentLocation);
            }
        });

        // When permission is already held, updates start at once, without waiting for the
        // permission callback.
        if (locationManager.hasPermissions(getContext())) {
            // Avviamo la localizzazione
            locationManager.requestUpdates(true);

            // Controllo rapido
            resolveLocationIfPending(locationManager.getFastLocation(), onGetCurrentLocation);
        }
    }

    private void resolveLocationIfPending(Location location, OnGetCurrentLocation onGetCurrentLocation) {
        // No location known yet: the request stays pending for the listener's location
        if (location != null && getCurrentLocationPending) {
            // The flag is cleared before the asynchronous geocoding starts, so updates arriving
            // meanwhile are dropped instead of starting a second lookup.
            getCurrentLocationPending = false;

            resolveLocation(location, onGetCurrentLocation);
        }
    }
   
    private void resolveLocation(Location location, OnGetCurrentLocation onGetCurrentLocation) {
        // Geocoder lookups block, so they run in doInBackground. onPostExecute then runs on the UI
        // thread, where the callback is invoked.
        new AsyncTask<Location, Void, Address>() {
            @Override
            protected Address doInBackground(Location... params) {
                Location location = params[0];

                Geocoder geocoder = new Geocoder(getContext());

                Address address = null;
                try {
                    // Only the first match is requested. On an IOException the address stays null
                    // and the caller's callback is never invoked.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses.size() > 0) {
                        address = addresses.get(0);
                    }
                }
                catch (IOException ioException) {
                    ioException.printStackTrace();
                }

                return address;
            }

            @Override
            protected void onPostExecute(Address address) {
                super.onPostExecute(address);

                // Geocoding failed or found nothing
                if (address == null) {
                    return;
                }

                // Fields the address lacks are null, and org.json's put removes a key for a null
                // value, so such fields are simply absent from the string. Latitude and longitude
                // come from the geocoded address, not from the raw fix.
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("adminArea", address.getAdminArea());
                    jSONObject.put("subAdminArea", address.getSubAdminArea());
                    jSONObject.put("locality", address.getLocality());
                    jSONObject.put("subLocality", address.getSubLocality());
                    jSONObject.put("thoroughfare", address.getThoroughfare());
                    jSONObject.put("premises", address.getPremises());
                    jSONObject.put("postalCode", address.getPostalCode());
                    jSONObject.put("countryCode", address.getCountryCode());
                    jSONObject.put("countryName", address.getCountryName());
                    jSONObject.put("latitude", address.getLatitude());
                    jSONObject.put("longitude", address.getLongitude());

                    if (onGetCurrentLocation != null) {
                        onGetCurrentLocation.onGetCurrentLocationCallback(jSONObject.toString());
                    }
                }
                catch (JSONException jsonException) {
                    // put throws for NaN or infinite doubles; in that case the exception is
                    // printed and the callback is skipped.
                    jsonException.printStackTrace();
                }
            }
        }.execute(location);
    }
    // FineGeolocationJavascriptInterface

    // NfcReaderJavascriptInterface
    public ZWebView enableNFCReaderJavascriptInterface() {
        disableNFCReaderJavascriptInterface();

        nfcReaderJavascriptInterface = new NfcReaderJavascriptInterface(this);
        // Binding the bridge as the result sink lets manageNfcResult forward tag data to page
        // script.
        onNfcResult = nfcReaderJavascriptInterface;
        addJavascriptInterfaceToCheck(nfcReaderJavascriptInterface, NFC_READER_JAVASCRIPT_INTERFACE__INSTANCE);
        addJavascriptInterface(nfcReaderJavascriptInterface, NFC_READER_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    public ZWebView disableNFCReaderJavascriptInterface() {
        nfcReaderJavascriptInterface = null;
        onNfcResult = null;

        removeJavascriptInterface(NFC_READER_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    // Only opens the intent gate; tags are read through onActivityNewIntent, which also needs the
    // manager initialized and the activity resumed with the bridge enabled.
    public void startNfcReader() {
        nfcManagerEnabled = true;
    }

    public void pauseNfcReader() {
        nfcManagerEnabled = false;
    }

    // Devices without the NFC feature skip setup entirely, so no listener is registered and no tag
    // data reaches manageNfcResult.
    private void initNfcManager() {
        // Verifico se il device possiede l'NFC
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            nfcManager.initialize(getContext());
            nfcManager.setInfoToRead(nfcInfoToRead);
            setupNfcListener(nfcManager);
        }
    }

    // Protected hook so a subclass can register a different listener; the default routes results
    // to this view's manageNfcResult.
    protected void setupNfcListener(NfcManager nfcManager) {
        nfcManager.setListener(this);
    }

    /**
     * Implementazione dell'Interfaccia di Callback per la gestione del risultato della lettura NFC
     *
     * @param result stringa di risultato NFC
     */
    @Override
    public void manageNfcResult(String result, NfcManager.NfcInfoToRead infoToRead) {
        // The infoToRead argument is not consulted; the raw result string goes to whichever bridge
        // is currently bound, or nowhere.
        if (this.onNfcResult != null) {
            this.onNfcResult.onNfcResultCallback(result);
        }
    }

    public interface OnNfcResult {
        public void onNfcResultCallback(String result);
    }
    // FineNfcReaderJavascriptInterface

    // QRCodeReaderJavascriptInterface
    public ZWebView enableQRCodeReaderJavascriptInterface() {
        disableQRCodeReaderJavascriptInterface();

        qrCodeReaderJavascriptInterface = new QRCodeReaderJavascriptInterface(this);
        onQrCodeResult = qrCodeReaderJavascriptInterface;
        addJavascriptInterfaceToCheck(qrCodeReaderJavascriptInterface, QR_CODE_READER_JAVASCRIPT_INTERFACE__INSTANCE);
        addJavascriptInterface(qrCodeReaderJavascriptInterface, QR_CODE_READER_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    public ZWebView disableQRCodeReaderJavascriptInterface() {
        qrCodeReaderJavascriptInterface = null;
        onQrCodeResult = null;

        removeJavascriptInterface(QR_CODE_READER_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    // Launches the scanner activity. The result comes back only if the host activity forwards its
    // onActivityResult to this view.
    public void readQRCode() {
        new IntentIntegrator(getActivity()).initiateScan();
    }

    public void readQRCode(String prompt) {
        IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
        // The prompt text is passed as the scanner's PROMPT_MESSAGE extra.
        intentIntegrator.addExtra("PROMPT_MESSAGE", prompt);
        intentIntegrator.initiateScan();
    }

    public interface OnQrCodeResult {
        public void onQrCodeResultCallback(String result);
    }
    // FineQRCodeReaderJavascriptInterface

    // DeviceActionsJavascriptInterface
    public ZWebView enableDeviceActionsJavascriptInterface() {
        disableDeviceActionsJavascriptInterface();

        deviceActionsJavascriptInterface = new DeviceActionsJavascriptInterface(this);
        addJavascriptInterfaceToCheck(deviceActionsJavascriptInterface, DEVICE_ACTIONS_JAVASCRIPT_INTERFACE__INSTANCE);
        addJavascriptInterface(deviceActionsJavascriptInterface, DEVICE_ACTIONS_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    public ZWebView disableDeviceActionsJavascriptInterface() {
        deviceActionsJavascriptInterface = null;

        removeJavascriptInterface(DEVICE_ACTIONS_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }
    // FineDeviceActionsJavascriptInterface

    // WebViewSettingsJavascriptInterface
    public ZWebView enableWebViewSettingsJavascriptInterface() {
        disableWebViewSettingsJavascriptInterface();

        webViewSettingsJavascriptInterface = new WebViewSettingsJavascriptInterface(this);
        // This bridge is registered under the "WebViewFunctions" name, and disable removes that
        // same name.
        addJavascriptInterfaceToCheck(webViewSettingsJavascriptInterface, WEB_VIEW_FUNCTIONS_JAVASCRIPT_INTERFACE__INSTANCE);
        addJavascriptInterface(webViewSettingsJavascriptInterface, WEB_VIEW_FUNCTIONS_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    public ZWebView disableWebViewSettingsJavascriptInterface() {
        webViewSettingsJavascriptInterface = null;

        removeJavascriptInterface(WEB_VIEW_FUNCTIONS_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    // Overload with no argument that posts WebView's clearCache(true), which also deletes
    // disk-cached files, to the main thread.
    public void clearCache() {
        newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                clearCache(true);
            }
        });
    }

    public void removeCookies() {
        newMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // Clears all cookies asynchronously with no completion callback, so callers cannot
                // tell when removal has finished.
                CookieManager.getInstance().removeAllCookies(null);
            }
        });
    }
    // FineWebViewSettingsJavascriptInterface

    // *********************** Gestione interfacce javascript da verificare ***********************

    public boolean addJavascriptInterfaceToCheck(Object object, String name) {
        // Returns true for every object without recording it; the enable methods ignore the
        // result.
        return true;
    }

    // *********************** Gestione pagine ***********************

    public interface OnManagePagesListener {
        public void onStartHomePage();
        public void onStartCustomPage(String url);
        public void onStartCustomPage(String url, String backUrl);
        public void onStartSettingsPage();
        public void onStartSetupPage();
        public void onCloseApp();
    }

    // *********************** SettingsJavascriptInterface ***********************

    public ZWebView enableSettingsJavascriptInterface() {
        disableSettingsJavascriptInterface();

        // Receives the listener current at this moment, which may be null if
        // setOnManagePagesListener has not run yet.
        settingsJavascriptInterface = new SettingsJavascriptInterface(this, onManagePagesListener);
        addJavascriptInterfaceToCheck(settingsJavascriptInterface, SETTINGS_JAVASCRIPT_INTERFACE__INSTANCE);
        addJavascriptInterface(settingsJavascriptInterface, SETTINGS_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    public ZWebView disableSettingsJavascriptInterface() {
        settingsJavascriptInterface = null;

        removeJavascriptInterface(SETTINGS_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }
    // FineSettingsJavascriptInterface

    // *********************** ZWebViewClient ***********************

    private String requestOnErrorUrl;

    @Override
    public void onErrorReceived(String url) {
        // Each error overwrites the previous URL, and nothing here clears it, so a later reload
        // goes to the most recent failing URL even after successful loads.
        requestOnErrorUrl = url;
    }

    public void reloadLastPageFromError() {
        // Does nothing unless an error URL has been recorded and a page listener is set.
        if (requestOnErrorUrl != null && onManagePagesListener != null) {
            onManagePagesListener.onStartCustomPage(requestOnErrorUrl);
        }
    }
    // FineZWebViewClient

    // *********************** EnvDataJavascriptInterface ***********************

    public ZWebView enableEnvDataJavascriptInterface() {
        disableEnvDataJavascriptInterface();

        // Unlike the other bridges, this one is built without a reference to the view or its
        // context.
        envDataJavascriptInterface = new EnvDataJavascriptInterface();
        addJavascriptInterfaceToCheck(envDataJavascriptInterface, ENV_DATA_JAVASCRIPT_INTERFACE__INSTANCE);
        addJavascriptInterface(envDataJavascriptInterface, ENV_DATA_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    public ZWebView disableEnvDataJavascriptInterface() {
        envDataJavascriptInterface = null;

        removeJavascriptInterface(ENV_DATA_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }
    // FineEnvDataJavascriptInterface

    // *********************** AppInfoJavascriptInterface ***********************

    public ZWebView enableAppInfoJavascriptInterface() {
        disableAppInfoJavascriptInterface();

        // Built from the view's context, not from the view itself.
        appInfoJavascriptInterface = new AppInfoJavascriptInterface(getContext());
        addJavascriptInterfaceToCheck(appInfoJavascriptInterface, APP_INFO_JAVASCRIPT_INTERFACE__INSTANCE);
        addJavascriptInterface(appInfoJavascriptInterface, APP_INFO_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    public ZWebView disableAppInfoJavascriptInterface() {
        appInfoJavascriptInterface = null;

        removeJavascriptInterface(APP_INFO_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }
    // FineAppInfoJavascriptInterface

    // *********************** TranslationsJavascriptInterface ***********************

    public ZWebView enableTranslationsJavascriptInterface() {
        disableTranslationsJavascriptInterface();

        translationsJavascriptInterface = new TranslationsJavascriptInterface(this);
        addJavascriptInterfaceToCheck(translationsJavascriptInterface, TRANSLATIONS_JAVASCRIPT_INTERFACE__INSTANCE);
        addJavascriptInterface(translationsJavascriptInterface, TRANSLATIONS_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    public ZWebView disableTranslationsJavascriptInterface() {
        translationsJavascriptInterface = null;

        removeJavascriptInterface(TRANSLATIONS_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }
    // FineTranslationsJavascriptInterface

    // *********************** Gestione Activity ***********************

    // OnActivityResult
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QR Code
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // Only the scanner's request code is handled. A result with null contents, as when no
            // code was read, is dropped, and a bound QR bridge receives the decoded text.
            IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (intentResult != null) {
                if (intentResult.getContents() != null) {
                    String result = intentResult.getContents();

                    if (this.onQrCodeResult != null) {
                        this.onQrCodeResult.onQrCodeResultCallback(result);
                    }
                }
            }
        }
    }
    // FineOnActivityResult

    // OnActivityNewIntent
    public void onActivityNewIntent(Intent intent) {
        // Nfc
        if (nfcManager != null) {
            // A tag is handled only while the gate is open and the intent is an NFC intent; the
            // parsed value returns through the listener registered in initNfcManager.
            if (nfcManagerEnabled && nfcManager.isNfcIntent(intent)) {
                nfcManager.handleNfcInfo(intent);
            }
        }
        else {
            initNfcManager();
        }
    }
    // FineOnActivityNewIntent

    // OnActivityResume
    public void onActivityResume() {
        // NFC is set up on every resume, but only while the NFC bridge is enabled; it is
        // re-initialized each time before resuming the reader for the activity.
        if (nfcReaderJavascriptInterface != null) {
            // Nfc reader
            initNfcManager();
            NfcManager.onResume(getActivity());
        }
    }
    // FineOnActivityResume

    // OnActivityPause
    public void onActivityPause() {
        // Must pair with onActivityResume, and shares its condition, so NFC handling is paused
        // only when it was resumed.
        if (nfcReaderJavascriptInterface != null) {
            // Nfc reader
            NfcManager.onPause(getActivity());
        }
    }
    // FineOnActivityPause
    // FineGestioneActivity

    // *********************** LanguagesJavascriptInterface ***********************

    public ZWebView enableLanguagesJavascriptInterface() {
        disableLanguagesJavascriptInterface();

        languagesJavascriptInterface = new LanguagesJavascriptInterface(this);
        addJavascriptInterfaceToCheck(languagesJavascriptInterface, LANGUAGES_JAVASCRIPT_INTERFACE__INSTANCE);
        addJavascriptInterface(languagesJavascriptInterface, LANGUAGES_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    public ZWebView disableLanguagesJavascriptInterface() {
        languagesJavascriptInterface = null;

        removeJavascriptInterface(LANGUAGES_JAVASCRIPT_INTERFACE__INSTANCE);

        return this;
    }

    public Locale getSystemLanguage() {
        // Returns the primary locale of the view's current resource configuration, not a value
        // chosen by the page.
        return getResources().getConfiguration().locale;
    }
    // FineLanguagesJavascriptInterface

    @Override
    public void goBack() {
        // Instead of stepping back through WebView history, the page's own back handler script is
        // run, so the page decides what back means; the result is ignored.
        evaluateJavascriptOnMainThread(BACK_FUNCTION, null);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // super runs first so the base class fills editorInfo before it is altered; changes made
        // earlier would be overwritten.
        InputConnection connection = super.onCreateInputConnection(editorInfo);

        // Remove the variation bits
        editorInfo.inputType &= ~(InputType.TYPE_MASK_VARIATION);
        // Set Web password
        editorInfo.inputType |= InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;

        return connection;
    }
}
