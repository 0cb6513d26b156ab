/*
 * Process-wide singleton, created eagerly, that holds encrypted credential texts in memory only.
 * Every method is synchronized on the one instance, so a reader on another thread never sees a
 * half-done save or delete. The two save overloads fill separate fields, and
 * deleteCryptoCredentials clears all three.
 */
package com.renvalor.zwebkit.app;

/**
 * Keeps the encrypted credentials in memory: the username and password texts, and the JSON text
 * of both.
 */
public class ZKeyStoreTestData {

    private static final ZKeyStoreTestData instance = new ZKeyStoreTestData();

    private String cryptoUsername;
    private String cryptoPassword;
    private String cryptoCredentials;

    private ZKeyStoreTestData() {
    }

    public static ZKeyStoreTestData get() {
        return instance;
    }

    /**
     * Does not touch the combined JSON text.
     */
    public synchronized void saveCryptoCredentials(String cryptoUsername, String cryptoPassword) {
        this.cryptoUsername = cryptoUsername;
        this.cryptoPassword = cryptoPassword;
    }

    public synchronized void saveCryptoCredentials(String cryptoCredentials) {
        this.cryptoCredentials = cryptoCredentials;
    }

    public synchronized String getCryptoUsername() {
        return cryptoUsername;
    }

    public synchronized String getCryptoPassword() {
        return cryptoPassword;
    }

    public synchronized String getCryptoCredentials() {
        return cryptoCredentials;
    }

    public synchronized void deleteCryptoCredentials() {
        cryptoUsername = null;
        cryptoPassword = null;
        cryptoCredentials = null;
    }
}
