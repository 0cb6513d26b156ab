/*
 * Drives the QR reader and NFC reader bridges of MainActivity as page script would, and checks the
 * callback scripts they evaluate. The QR test installs an activity that answers the scanner's SCAN
 * action, lets each readQRCode start it for a result, and answers through scan, which checks the
 * started intent and delivers the result. The NFC test makes NFC hardware and the NFC feature
 * present before building the activity, then sends tag-discovered intents through newIntent and
 * checks how starting and pausing the reader, and pausing the activity, change what reaches the
 * page.
 */
package com.renvalor.hr.zworkspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

import com.google.zxing.integration.android.IntentIntegrator;
import com.renvalor.zwebkit.controls.ZWebView;
import com.renvalor.zwebkit.javascriptinterfaces.NfcReaderJavascriptInterface;
import com.renvalor.zwebkit.javascriptinterfaces.QRCodeReaderJavascriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/**
 * The QR code and NFC bridges, driven as a page would.
 */
@RunWith(RobolectricTestRunner.class)
public class QrAndNfcBridgesTest {

    /**
     * The action every started scan intent must carry; the installed scanner activity filters on
     * it.
     */
    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    @Test
    public void scannedTextsReachThePageAndACancelledScanCallsNothing() {
        // The barcode scanner app is installed.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        // The filter pairs SCAN with the default category, which an implicit intent started as an
        // activity needs in order to resolve.
        IntentFilter filter = new IntentFilter(SCAN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Registers the activity and its filter, so the scan intent resolves to an installed app
        // when the bridge starts it.
        shadowOf(packageManager).addActivityIfNotPresent(scanner);
        shadowOf(packageManager).addIntentFilterForActivity(scanner, filter);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf((ZWebView) activity.findViewById(R.id.main_web_view));
        QRCodeReaderJavascriptInterface qrReader = (QRCodeReaderJavascriptInterface) webView.getJavascriptInterface("QRReader");

        // The one-argument form is expected to start a scan with no custom prompt.
        qrReader.readQRCode("onCode");
        scan(activity, Activity.RESULT_OK, "ABC-123");
        // The scanned text is expected as one quoted JavaScript string argument.
        assertEquals("onCode(\"ABC-123\")", webView.getLastEvaluatedJavascript());

        qrReader.readQRCode("Frame the badge", "onBadge");
        // Text with quotes checks escaping: say "hi" must arrive as "say \"hi\"" inside the
        // script.
        ShadowActivity.IntentForResult started = scan(activity, Activity.RESULT_OK, "say \"hi\"");
        // The two-argument form is expected to put its prompt in the PROMPT_MESSAGE extra.
        assertEquals("Frame the badge", started.intent.getStringExtra("PROMPT_MESSAGE"));
        assertEquals("onBadge(\"say \\\"hi\\\"\")", webView.getLastEvaluatedJavascript());

        qrReader.readQRCode("onCancelled");
        // A cancelled result carries no data intent.
        scan(activity, Activity.RESULT_CANCELED, null);
        // The last script is still the one from the previous scan, so a cancel calls no page
        // function, not even onCancelled.
        assertEquals("onBadge(\"say \\\"hi\\\"\")", webView.getLastEvaluatedJavascript());
    }

    /** Answers the started scan intent as the scanner app would. */
    private static ShadowActivity.IntentForResult scan(Activity activity, int resultCode, String text) {
        // Idling runs any posted start first; the next started-for-result intent is then popped,
        // so each call to scan uses up exactly one started scan.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SCAN, started.intent.getAction());
        // The activity is expected to start the scan with IntentIntegrator's request code.
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);

        // Sends the result back to the activity with SCAN_RESULT holding the text, as the scanner
        // app returns it; the second idle lets the callback script run.
        shadowOf(activity).receiveResult(started.intent, resultCode, text == null ? null : new Intent().putExtra("SCAN_RESULT", text));
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void startedReaderGivesTagUidsAndPausedReaderIgnoresTags() {
        // NFC hardware and the NFC feature are made present before the activity is built, so it
        // finds a default adapter during setup.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Runs AsyncTask work on the calling thread, so any tag handling done that way finishes
        // before the looper idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowNfcAdapter nfcAdapter = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        // The activity is expected to have enabled foreground dispatch for itself while resumed.
        assertSame(activity, nfcAdapter.getEnabledActivity());

        ShadowWebView webView = shadowOf((ZWebView) activity.findViewById(R.id.main_web_view));
        NfcReaderJavascriptInterface nfcReader = (NfcReaderJavascriptInterface) webView.getJavascriptInterface("NFCReader");

        nfcReader.startNfcReader("onTag");
        // Tag IDs are expected as uppercase hex, two digits per byte with no separator: bytes
        // 0x04, 0xa2, 0x1f give 04A21F.
        controller.newIntent(tagIntent(new byte[]{0x04, (byte) 0xa2, 0x1f}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onTag(\"04A21F\")", webView.getLastEvaluatedJavascript());

        controller.newIntent(tagIntent(new byte[]{(byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xef}));
        shadowOf(Looper.getMainLooper()).idle();
        // The reader stays started between tags, so a second tag replaces the first callback.
        assertEquals("onTag(\"DEADBEEF\")", webView.getLastEvaluatedJavascript());

        nfcReader.pauseNfcReader();
        controller.newIntent(tagIntent(new byte[]{0x01}));
        shadowOf(Looper.getMainLooper()).idle();
        // After pauseNfcReader the tag is ignored, so the last script is unchanged.
        assertEquals("onTag(\"DEADBEEF\")", webView.getLastEvaluatedJavascript());

        // Pausing the activity is expected to disable foreground dispatch for it.
        controller.pause();
        assertSame(activity, nfcAdapter.getDisabledActivity());
    }

    /**
     * Builds a TAG_DISCOVERED intent around a mock tag with the given ID and no technologies.
     */
    private static Intent tagIntent(byte[] id) {
        Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], 0L);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }
}
