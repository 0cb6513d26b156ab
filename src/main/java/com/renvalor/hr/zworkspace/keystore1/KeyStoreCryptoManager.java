package com.renvalor.hr.zworkspace.keystore1;

import android.content.Context;
import android.util.Base64;

class KeyStoreCryptoManager {

    private static final String IV_SEPARATOR = ":";

    private final String alias;
    private KeyStoreKeyManager keyStoreKeyManager;
    private KeyStoreEncrypter keyStoreEncrypter;
    private KeyStoreDecrypter keyStoreDecrypter;
    /**
     * Holds the IV of the latest encrypt or decrypt call. Encrypt puts it in front of the text it
     * returns, and decrypt reads it back from there, so each text carries its own IV.
     */
    private byte[] iv;

    public KeyStoreCryptoManager(String alias) {
        this.alias = alias;

        keyStoreKeyManager = new KeyStoreKeyManager();
        keyStoreEncrypter = new KeyStoreEncrypter();
        keyStoreDecrypter = new KeyStoreDecrypter();
    }

    boolean deleteKey() {
        return keyStoreKeyManager.deleteKey(alias);
    }

    public String encrypt(Context context, String data) throws Exception {
        // getKey creates the key on first use and returns null if the key store fails.
        KeyStoreKeyManager.KeyInfos keyInfos = keyStoreKeyManager.getKey(context, alias);
        String cipherText = keyStoreEncrypter.encrypt(data, keyInfos);
        iv = keyStoreEncrypter.getIV();
        return iv == null ? cipherText : Base64.encodeToString(iv, Base64.NO_WRAP) + IV_SEPARATOR + cipherText;
    }
    public String decrypt(Context context, String data) throws Exception {
        KeyStoreKeyManager.KeyInfos keyInfos = keyStoreKeyManager.getKey(context, alias);
        int ivEnd = data.indexOf(IV_SEPARATOR);
        iv = ivEnd < 0 ? null : Base64.decode(data.substring(0, ivEnd), Base64.NO_WRAP);
        return keyStoreDecrypter.decrypt(data.substring(ivEnd + 1), keyInfos, iv);
    }
}
