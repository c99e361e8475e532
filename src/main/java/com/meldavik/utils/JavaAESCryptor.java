/*
 * Encrypts a byte array with AES under a fixed built-in key and PKCS5 padding, and wraps any JCE
 * failure in an IOException. The padding always adds 1 to 16 bytes, so 20 bytes of input give 32
 * bytes of output, and so do exactly 16.
 */
package com.meldavik.utils;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密上报数据
 */
public class JavaAESCryptor {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final byte[] KEY = "MeldaVikFaceAuth".getBytes();

    /**
     * @return AES 密文
     */
    public static byte[] encrypt(byte[] data) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IOException("AES encrypt failed", e);
        }
    }
}
