/*
 * Finds or creates the Android Keystore entry for an alias and wraps it for the cipher classes. On
 * API 23 and later the entry is an AES key for GCM; on older releases it is an RSA key pair with a
 * self-signed certificate. getKey loads the keystore, looks up the alias and generates the entry
 * on first use. So the first encrypt for an alias creates its key, and later calls reuse it.
 * Failures are logged and turned into a false or null result instead of being thrown.
 */
package com.renvalor.hr.zworkspace.keystore1;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.renvalor.commonobjects.logger.LogUtils;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Calendar;

import javax.crypto.KeyGenerator;
import javax.security.auth.x500.X500Principal;

public class KeyStoreKeyManager {

    /**
     * Provider and keystore type name of the platform keystore, used both for KeyStore.getInstance
     * and for the generators.
     */
    private static final String AndroidKeyStore = "AndroidKeyStore";

    boolean deleteKey(String alias) {
        try {
            KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
            // The platform keystore must be loaded before use, and it takes no stream or password.
            keyStore.load(null);
            keyStore.deleteEntry(alias);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null if the keystore cannot be loaded or read. An entry still missing after
     * generation ends up as a null inside KeyInfos instead.
     */
    KeyInfos getKey(Context context, String alias) {
        KeyInfos keyInfos = null;

        try {
            KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
            keyStore.load(null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Keystore keys here have no password, hence the null protection argument.
                Key key = keyStore.getKey(alias, null);
                // On first use of an alias, the key is generated and then looked up once more. If
                // generation failed, the key stays null.
                if (key == null) {
                    generateKey(context, alias);
                    key = keyStore.getKey(alias, null);
                }

                keyInfos = new KeyInfos(key);
            } else {
                KeyStore.Entry e = keyStore.getEntry(alias, null);
                if (e == null) {
                    generateKey(context, alias);
                    e = keyStore.getEntry(alias, null);
                }

                // Older releases store a key pair, so the entry is cast to PrivateKeyEntry. Any
                // other entry type under the alias throws ClassCastException, and the catch turns
                // that into null.
                keyInfos = new KeyInfos((KeyStore.PrivateKeyEntry) e);
            }

        } catch (Exception e) {
            Log.d("xxx", LogUtils.toLabeledString("getKey", e));
            return null;
        }

        return keyInfos;
    }

    /**
     * Catches and logs its own errors, so getKey learns of a failure only through its second
     * lookup.
     */
    private void generateKey(Context context, String alias) {
        try {
            KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
            keyStore.load(null);

            // Skips generation when the alias already exists, so a second call never replaces a
            // working key.
            if (!keyStore.containsAlias(alias)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, AndroidKeyStore);
                    // The key can encrypt and decrypt only with GCM and no padding. Turning off
                    // required randomization also allows IVs supplied by the caller at encryption.
                    keyGenerator.init(new KeyGenParameterSpec.Builder(alias,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .setRandomizedEncryptionRequired(false)
                            .build());
                    keyGenerator.generateKey();
                } else {
                    // The certificate is valid from now for thirty years; KeyPairGeneratorSpec
                    // needs both dates.
                    Calendar startDate = Calendar.getInstance();
                    Calendar endDate = Calendar.getInstance();
                    endDate.add(Calendar.YEAR, 30);

                    // The subject is built from the alias, for example CN=CREDENTIALS_ALIAS, and
                    // every pair uses the fixed serial BigInteger.TEN.
                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(alias)
                            .setSubject(new X500Principal("CN=" + alias))
                            .setSerialNumber(BigInteger.TEN)
                            .setStartDate(startDate.getTime())
                            .setEndDate(endDate.getTime())
                            .build();

                    KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA", AndroidKeyStore);
                    keyGenerator.initialize(spec);
                    keyGenerator.generateKeyPair();
                }
            }
        } catch (Exception e) {
            Log.d("xxx", LogUtils.toLabeledString("generateKey", e));
        }
    }

    /**
     * Holds either the AES key or the RSA private-key entry, depending on which constructor ran,
     * and the other getter returns null. Callers must therefore take the same API-level branch
     * that getKey took.
     */
    static class KeyInfos {
        private Key key;
        private KeyStore.PrivateKeyEntry privateKeyEntry;

        public KeyInfos(KeyStore.PrivateKeyEntry privateKeyEntry) {
            this.privateKeyEntry = privateKeyEntry;
        }

        public KeyInfos(Key key) {
            this.key = key;
        }

        public Key getKey() {
            return key;
        }

        public KeyStore.PrivateKeyEntry getPrivateKeyEntry() {
            return privateKeyEntry;
        }
    }
}
