package com.selrador.game.union.utils;

/**
 * MD5 工具
 */
public class Md5Utils {

    /**
     * 小写十六进制 MD5 (UTF-8)
     */
    public static String getMD5(String text) {
        // Goes through EncryptUtils to the SDK Md5Utils, so getMD5 and EncryptUtils.md5 always
        // agree.
        return EncryptUtils.md5(text);
    }
}
