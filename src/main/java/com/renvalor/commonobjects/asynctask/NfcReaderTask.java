package com.renvalor.commonobjects.asynctask;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;

import com.renvalor.commonobjects.nfc.NfcManager;

/**
 * Reads the asked info from a tag intent off the main thread and reports it to the listener.
 */
public class NfcReaderTask extends AsyncTask<Intent, Void, String> {

    public interface OnNfcReaderTaskListener {
        void manageNfcResult(String result, NfcManager.NfcInfoToRead infoToRead);
    }

    private final NfcManager.NfcInfoToRead infoToRead;
    private final OnNfcReaderTaskListener listener;

    public NfcReaderTask(NfcManager.NfcInfoToRead infoToRead, OnNfcReaderTaskListener listener) {
        this.infoToRead = infoToRead;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Intent... intents) {
        Tag tag = intents[0].getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            return null;
        }

        // UID: the tag id as upper-case hex, e.g. {0x04, 0xa2} gives "04A2".
        StringBuilder uid = new StringBuilder();
        for (byte b : tag.getId()) {
            uid.append(String.format("%02X", b));
        }
        return uid.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null && listener != null) {
            listener.manageNfcResult(result, infoToRead);
        }
    }
}
