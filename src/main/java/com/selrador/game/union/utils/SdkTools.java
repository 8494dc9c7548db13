/*
 * A singleton of Android helpers that read application meta-data, pull a channel tag from an APK
 * entry name and collect phone identifiers. Each helper catches its own exceptions, logs them
 * through the logger methods at the end, and returns a fallback (null, an empty string, or a map
 * of nulls) instead of throwing.
 */
package com.selrador.game.union.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * SDK 工具
 */
public class SdkTools implements ILoggerListener {

    private static SdkTools instance;

    /**
     * Locked creation keeps one shared instance across threads.
     */
    public static SdkTools getInstance() {
        synchronized (SdkTools.class) {
            if (instance == null) {
                instance = new SdkTools();
            }
        }
        return instance;
    }

    /**
     * 读取 application 的 meta-data，不存在时返回 null
     */
    public String getMetaData(Context context, String key) {
        try {
            // Asking for GET_META_DATA is needed for metaData to be filled in; without it the
            // bundle would be null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // Non-string values are converted to text, e.g. an integer meta-data value of 2
                // comes back as "2".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            // Any failure, such as a package lookup error, is logged and the method falls through
            // to null.
            error(e, "getMetaData");
        }
        return null;
    }

    /**
     * No trimming is done, so " " counts as non-empty.
     */
    public boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * 在 APK 中查找 META-INF/{prefix}... 条目，返回第一个 "_" 之后的文本；没有或读取失败时返回 ""
     */
    public String getLogicChannel(Context context, String prefix) {
        // Starts as an empty string, so finding no entry or hitting an error both return "".
        String channel = "";
        ZipFile zipFile = null;
        try {
            // Scans the installed APK itself, read from the application's sourceDir.
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The first matching entry wins, in the order the zip lists them.
                if (name.startsWith("META-INF/" + prefix)) {
                    // The '_' is searched for in the whole entry name, so with prefix "ch_" the
                    // entry "META-INF/ch_42" gives "42", and "META-INF/chx_a_b" with prefix "chx"
                    // gives "a_b".
                    int index = name.indexOf('_');
                    if (index >= 0) {
                        channel = name.substring(index + 1);
                    }
                    // The loop stops at the first match even when it has no '_', in which case the
                    // result stays "".
                    break;
                }
            }
        } catch (Exception e) {
            error(e, "getLogicChannel");
        } finally {
            // Closing happens in finally so the zip handle is released on success and on failure
            // alike.
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e) {
                error(e, "getLogicChannel");
            }
        }
        return channel;
    }

    /**
     * 读取 imei1、imei2、imei3、meid；无权限或不可用时值为 null
     */
    public Map<String, String> createIMEI(Context context) {
        // All four keys are put in first, so callers always find every key even when nothing can
        // be read.
        Map<String, String> map = new HashMap<>();
        map.put("imei1", null);
        map.put("imei2", null);
        map.put("imei3", null);
        map.put("meid", null);
        try {
            // getImei and getMeid exist from API 26, and READ_PHONE_STATE must be granted;
            // otherwise all four values stay null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null) {
                    for (int slot = 0; slot < 3; slot++) {
                        try {
                            // Slots 0 to 2 map to imei1 to imei3, and each has its own try, so a
                            // missing slot, e.g. on a single-SIM phone, does not lose the others.
                            map.put("imei" + (slot + 1), manager.getImei(slot));
                        } catch (Exception e) {
                            error(e, "createIMEI");
                        }
                    }
                    try {
                        // The MEID read is guarded on its own, so its failure keeps the IMEI
                        // values already stored.
                        map.put("meid", manager.getMeid());
                    } catch (Exception e) {
                        error(e, "createIMEI");
                    }
                }
            }
        } catch (Exception e) {
            error(e, "createIMEI");
        }
        return map;
    }

    @Override
    public void log(String method, Object msg) {
        // Every log line is tagged with this class's simple name, and the three logger methods
        // differ only in level.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).log(method, msg);
    }

    @Override
    public void warn(String method, String msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).warn(method, msg);
    }

    @Override
    public void error(Throwable throwable, String method) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).error(throwable, method);
    }
}
