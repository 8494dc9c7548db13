package com.selrador.game.union.utils;

import com.selrador.sdk.utils.Md5Utils;

/**
 * 加密工具
 */
public class EncryptUtils {

    /**
     * MD5 (UTF-8)，小写十六进制（同 Wing SDK 的 Md5Utils）
     */
    public static String md5(String text) {
        // Delegates to the SDK Md5Utils, so both SDKs hash the same text to the same digest.
        return Md5Utils.getMD5String(text);
    }
}
