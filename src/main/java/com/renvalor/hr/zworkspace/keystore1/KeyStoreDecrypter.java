/*
 * Turns Base64 ciphertext back into a UTF-8 string, using a key from KeyStoreKeyManager. On API 23
 * and later it decrypts AES-GCM with the secret key and the IV the caller supplies. On older
 * releases it decrypts RSA PKCS1 with the stored pair's private key. The string overload chains
 * Base64 decoding, the cipher and UTF-8 decoding, which reverses KeyStoreEncrypter's encrypt one
 * step at a time.
 */
package com.renvalor.hr.zworkspace.keystore1;

import android.os.Build;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

class KeyStoreDecrypter extends KeyStoreCrypto {

    public KeyStoreDecrypter() {
    }

    byte[] decrypt(byte[] data, KeyStoreKeyManager.KeyInfos keyInfos, byte[] iv) throws NoSuchProviderException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher c;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            c = Cipher.getInstance(AES_TRANSFORMATION);
            // GCM needs the exact IV used at encryption. A wrong IV or altered ciphertext makes
            // doFinal throw AEADBadTagException, a subclass of BadPaddingException.
            AlgorithmParameterSpec alg = new GCMParameterSpec(GCM_TAG_BITS_LEN, iv);
            c.init(Cipher.DECRYPT_MODE, keyInfos.getKey(), alg);

        } else {
            // The RSA branch rejects empty input with IllegalArgumentException before any cipher
            // is created.
            if (data.length == 0)
                throw new IllegalArgumentException();
            c = Cipher.getInstance(RSA_TRANSFORMATION, RSA_TRANSFORMATION_PROVIDER);
            // The private key of the pair decrypts what the encrypter sealed with the
            // certificate's public key.
            c.init(Cipher.DECRYPT_MODE, keyInfos.getPrivateKeyEntry().getPrivateKey());
        }

        return c.doFinal(data);
    }


    String decrypt(String data, KeyStoreKeyManager.KeyInfos keyInfos, byte[] iv) throws NoSuchProviderException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException, UnsupportedEncodingException {
        return decodeUtf8(decrypt(decodeBase64(data), keyInfos, iv));
    }

    private String decodeUtf8(byte[] data) throws UnsupportedEncodingException {
        return new String(data, CHARSET);
    }

    /**
     * DEFAULT decoding skips the line breaks that the encrypter's DEFAULT encoding inserts.
     */
    private byte[] decodeBase64(final String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
