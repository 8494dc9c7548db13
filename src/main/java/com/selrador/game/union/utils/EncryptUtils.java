package com.selrador.game.union.utils;

import com.zt.tool.logger.LoggerUtils;

import java.security.MessageDigest;

/**
 * 加密工具
 */
public class EncryptUtils {

    /**
     * MD5 (UTF-8)，返回小写十六进制；失败时返回 ""
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            LoggerUtils.getInstance().setTag(EncryptUtils.class.getSimpleName()).error(e, "md5");
        }
        return "";
    }
}
