/*
 * Encrypts a UTF-8 string and returns it Base64-encoded. On API 23 and later it uses AES-GCM with
 * the keystore secret key; before that it uses RSA PKCS1 with the key pair's public key. The IV
 * the cipher generates is kept, so the caller can read it with getIV right after each encrypt.
 */
package com.renvalor.hr.zworkspace.keystore1;

import android.os.Build;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class KeyStoreEncrypter extends KeyStoreCrypto {

    /**
     * Set only in the AES branch. It stays null until the first AES encryption and then holds the
     * latest IV; RSA calls never change it.
     */
    private byte[] iv;

    public KeyStoreEncrypter() {
    }

    byte[] encrypt(byte[] data, KeyStoreKeyManager.KeyInfos keyInfos) throws NoSuchProviderException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher c;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            c = Cipher.getInstance(AES_TRANSFORMATION);
            // No IV is passed here, so the cipher generates its own, which must be read back
            // before the next init.
            c.init(Cipher.ENCRYPT_MODE, keyInfos.getKey());
            iv = c.getIV();
        } else {
            c = Cipher.getInstance(RSA_TRANSFORMATION, RSA_TRANSFORMATION_PROVIDER);
            // PKCS1 padding limits one call to at most the key's byte length minus 11 bytes of
            // input.
            c.init(Cipher.ENCRYPT_MODE, keyInfos.getPrivateKeyEntry().getCertificate().getPublicKey());
        }

        // GCM output is the plaintext plus a 16-byte tag. For example, 5 input bytes give 21
        // output bytes.
        return c.doFinal(data);
    }

    String encrypt(String data, KeyStoreKeyManager.KeyInfos keyInfos) throws NoSuchProviderException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException, UnsupportedEncodingException {
        return encodeBase64(encrypt(encodeUtf8(data), keyInfos));
    }

    private String encodeBase64(byte[] data) {
        // DEFAULT wraps long lines and adds a trailing newline. The 21-byte example becomes 28
        // characters plus that newline.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    private byte[] encodeUtf8(String data) throws UnsupportedEncodingException {
        return data.getBytes(CHARSET);
    }

    public byte[] getIV() {
        return iv;
    }
}
