/*
 * Encrypts and decrypts byte arrays with Triple DES in ECB mode with PKCS5 padding, using the
 * 24-byte KEY. Both directions use the same key and transformation, so data round-trips.
 */
package com.selrador.sdk.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加解密（DESede/ECB/PKCS5Padding），用于本地账号缓存
 */
public class CryptoTools {
    //24字节密钥
    private static final byte[] KEY = "WingSdkLocalCache3DesKey".getBytes(StandardCharsets.US_ASCII);
    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    /**
     * 加密
     */
    public static byte[] des3EncodeECB(byte[] data) throws Exception {
        // A new Cipher is made on each call, so concurrent callers never share cipher state.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, ALGORITHM));
        return cipher.doFinal(data);
    }

    /**
     * 解密
     */
    public static byte[] ees3DecodeECB(byte[] data) throws Exception {
        // Throws if the input is not a whole number of 8-byte blocks or its padding does not check
        // out.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, ALGORITHM));
        return cipher.doFinal(data);
    }
}
