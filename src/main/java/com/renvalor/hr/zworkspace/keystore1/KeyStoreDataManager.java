/*
 * Stores and restores a username and password through ZKeyStoreTestData, encrypted with one
 * keystore key under a fixed alias. saveCredentials encrypts each field separately and then a JSON
 * object holding both, and hands the results to the store. loadCredentials decrypts only the JSON
 * form and rebuilds a Credentials from it. Both methods catch every exception, log it, and report
 * failure as false or null, so callers never see the cause.
 */
package com.renvalor.hr.zworkspace.keystore1;

import android.content.Context;
import android.util.Log;

import com.renvalor.commonobjects.json.JSONObjectExt;
import com.renvalor.commonobjects.logger.LogUtils;
import com.renvalor.zwebkit.app.ZKeyStoreTestData;

import org.json.JSONException;

@Deprecated
public class KeyStoreDataManager {
    private static final String CREDENTIALS_ALIAS = "CREDENTIALS_ALIAS";
    KeyStoreCryptoManager kscmCredentials;

    public KeyStoreDataManager() {
        kscmCredentials = new KeyStoreCryptoManager(CREDENTIALS_ALIAS);
    }

    public void deleteCredentials() {
        // The key entry is removed before the stored ciphertext. Once the key is gone, the next
        // encrypt or decrypt generates a new key, so any old ciphertext could no longer be
        // decrypted.
        kscmCredentials.deleteKey();
        ZKeyStoreTestData.get().deleteCryptoCredentials();
    }

    public boolean saveCredentials(Context context, String username, String password) {
        try {
            // Both fields use the same alias key. With AES, each call gets a fresh IV, which is
            // prefixed to its own result.
            String encUsername = kscmCredentials.encrypt(context, username);
            String encPassword = kscmCredentials.encrypt(context, password);

            ZKeyStoreTestData.get()
                    .saveCryptoCredentials(encUsername, encPassword);

            Credentials credentials = new Credentials(username, password);

            // The JSON blob carries its own IV, so it can be decrypted after the app restarts.
            String encJson = kscmCredentials.encrypt(context, credentials.toJson().toString());
            ZKeyStoreTestData.get().saveCryptoCredentials(encJson);

            return true;
        } catch (Exception e) {
            Log.d("xxx", LogUtils.toLabeledString("saveCredential", e));
            return false;
        }
    }

    public Credentials loadCredentials(Context context) {
        try {
            String s = ZKeyStoreTestData.get().getCryptoCredentials();
            // Expects the IV-prefixed JSON ciphertext written by the single-argument
            // saveCryptoCredentials call, not the per-field values.
            s = kscmCredentials.decrypt(context, s);
            JSONObjectExt jx = new JSONObjectExt(s);
            return Credentials.fromJson(jx);

        } catch (Exception e) {
            Log.d("xxx", LogUtils.toLabeledString("loadCredentials", e));
            return null;
        }
    }

    /**
     * Value holder. toJson and fromJson use the same two keys, so a blob written by toJson is
     * exactly what loadCredentials parses back.
     */
    public static class Credentials {
        private static final String PASSWORD_TAG = "password";
        private static final String USERNAME_TAG = "username";
        private String username;
        private String password;

        public Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public JSONObjectExt toJson() throws JSONException {
            JSONObjectExt jx = new JSONObjectExt();

            jx.put(USERNAME_TAG, username);
            jx.put(PASSWORD_TAG, password);

            return jx;
        }

        public static Credentials fromJson(JSONObjectExt jx) throws JSONException {
            return new Credentials(jx.getString(USERNAME_TAG), jx.getString(PASSWORD_TAG));
        }
    }
}
