/*
 * Key name for the flag marking the first launch after install.
 */
package com.selrador.sdk.model.cache;

public class CacheKey {

    // 本次安装是否第一次打开
    public static String FIRST_INSTALL = "is_first_install";
}
