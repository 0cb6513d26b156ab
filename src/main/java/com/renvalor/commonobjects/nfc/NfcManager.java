/*
 * Ties NFC foreground dispatch to an activity and starts tag reads. The activity calls the static
 * onResume and onPause to turn dispatch on and off. Tags then arrive in onNewIntent, where
 * isNfcIntent picks out the three tag actions and handleNfcInfo starts an NfcReaderTask with the
 * chosen kind of info and the listener. handleNfcInfo does nothing on a device without NFC, and
 * nothing until initialize has looked up the adapter.
 */
package com.renvalor.commonobjects.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.renvalor.commonobjects.asynctask.NfcReaderTask;

/**
 * Reads tags that reach the activity through NFC foreground dispatch.
 */
public class NfcManager {

    public enum NfcInfoToRead {
        UID
    }

    private NfcAdapter nfcAdapter;
    /**
     * UID is the enum's only value and the default.
     */
    private NfcInfoToRead infoToRead = NfcInfoToRead.UID;
    private NfcReaderTask.OnNfcReaderTaskListener listener;

    public void initialize(Context context) {
        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
    }

    public void setInfoToRead(NfcInfoToRead infoToRead) {
        this.infoToRead = infoToRead;
    }

    public void setListener(NfcReaderTask.OnNfcReaderTaskListener listener) {
        this.listener = listener;
    }

    public boolean isNfcIntent(Intent intent) {
        String action = intent.getAction();
        return NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action);
    }

    public void handleNfcInfo(Intent intent) {
        if (nfcAdapter != null) {
            // A new task is made for each intent, because an AsyncTask instance can run only once.
            new NfcReaderTask(infoToRead, listener).execute(intent);
        }
    }

    /**
     * Sends every tag to the activity while it is in the foreground; the tag intents reach its
     * onNewIntent.
     */
    public static void onResume(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter != null) {
            Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 is used. FLAG_MUTABLE lets the system add the tag extras to the
            // intent it delivers.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
        }
    }

    public static void onPause(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(activity);
        }
    }
}
