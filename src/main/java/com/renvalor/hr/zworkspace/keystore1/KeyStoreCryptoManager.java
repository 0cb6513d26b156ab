package com.renvalor.hr.zworkspace.keystore1;

import android.content.Context;

class KeyStoreCryptoManager {

    private final String alias;
    private KeyStoreKeyManager keyStoreKeyManager;
    private KeyStoreEncrypter keyStoreEncrypter;
    private KeyStoreDecrypter keyStoreDecrypter;
    /**
     * Holds the IV of the latest encrypt call. Decrypt passes it on, so under AES-GCM it matches
     * only the most recently encrypted text.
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
        String chipherText =  keyStoreEncrypter.encrypt(data, keyInfos);
        iv = keyStoreEncrypter.getIV();
        return chipherText;
    }
    public String decrypt(Context context, String data) throws Exception {
        KeyStoreKeyManager.KeyInfos keyInfos = keyStoreKeyManager.getKey(context, alias);
        String decryptedData = keyStoreDecrypter.decrypt(data, keyInfos, iv);
        return decryptedData;
    }
}
