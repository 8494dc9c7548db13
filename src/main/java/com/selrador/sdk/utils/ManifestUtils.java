/*
 * Reads one application meta-data entry from the manifest and returns it as a string, or null when
 * it is absent or cannot be read.
 */
package com.selrador.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zt.tool.logger.LoggerUtils;

/**
 * 读取 AndroidManifest 的 meta-data
 */
public class ManifestUtils {

    /**
     * @return meta-data 的字符串值（数字、布尔值也转为字符串），没有时为null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An app that declares no meta-data at all has a null bundle here.
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(key);
            // Numbers and booleans come back through String.valueOf, e.g. 123 becomes "123" and
            // true becomes "true".
            return value != null ? String.valueOf(value) : null;
        } catch (Exception e) {
            LoggerUtils.getInstance().setTag(ManifestUtils.class.getSimpleName()).error(e, "getMetaData");
            return null;
        }
    }
}
