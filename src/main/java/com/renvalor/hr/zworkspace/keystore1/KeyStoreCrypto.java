/*
 * Cipher settings shared by the encrypter and decrypter: AES-GCM with a 128-bit tag, an RSA PKCS1
 * fallback, and UTF-8 text.
 */
package com.renvalor.hr.zworkspace.keystore1;

abstract class KeyStoreCrypto {
    static final int GCM_TAG_BITS_LEN = 128;
    static final String AES_TRANSFORMATION = "AES/GCM/NoPadding";
    static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    static final String RSA_TRANSFORMATION_PROVIDER = "AndroidOpenSSL";
    static final String CHARSET = "UTF-8";
}
