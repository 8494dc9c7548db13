/*
 * Reads channel ids from marker entries inside the installed APK's zip and reconciles them into a
 * ChannelParams. getChannelId scans every entry once and hands the text after the first underscore
 * of each marker to checkChannel, which keeps it only when it is all digits. It recognises two
 * marker kinds: one whose suffix goes through Base64.decode first, and one read as it stands. The
 * final id depends on whether both kinds were found and whether they agree.
 */
package com.selrador.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.selrador.sdk.model.ChannelParams;
import com.zt.tool.logger.LoggerUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MetaInfUtils {

    /**
     * The result is "10000" when either marker kind is missing, the shared id when both give equal
     * ids (case ignored), and "-10000" when they differ. A later entry of the same kind overwrites
     * an earlier one. An exception while opening or scanning is logged and stops the scan, and
     * reconciliation still runs on whatever was found.
     */
    public static ChannelParams getChannelId(Context context) {

        ChannelParams channelParams = new ChannelParams();
        String loginChannelId = null;
        String newChannelId = null;
        String resultChannelId = "10000";

        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/@&#^%")) {
                    channelParams.setLogicChannel(entryName);
                    String[] strings = entryName.split("_");
                    if (strings.length >= 2) {
                        // strings[0].length() + 1 is the index just past the first underscore, so
                        // everything after it is kept, including later underscores: "x_abc_d"
                        // yields "abc_d".
                        String ret = entryName.substring(strings[0].length() + 1);
                        String loginChannel = new String(Base64.decode(ret));
                        loginChannelId = checkChannel(loginChannel);
                        // This id is provisional, because the setChannel_ID call after the scan
                        // always replaces it.
                        channelParams.setChannel_ID(loginChannelId);
                    }
                }

                if (entryName.startsWith("META-INF/u8channel_")) {
                    channelParams.setU8OldChannel(entryName);
                    // The whole entry name goes to checkChannel. "META-INF/u8channel_123" yields
                    // "123" and "META-INF/u8channel_12a" yields "-10000". "META-INF/u8channel_"
                    // yields "", because split drops the trailing empty piece.
                    newChannelId =  checkChannel(entryName);

                }
            }

        } catch (Exception e) {
            MetaInfUtils.error(e, "getChannelId");
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    MetaInfUtils.error(e, "getChannelId==>finally");
                }
            }
        }

        // If only one kind was found, its id is dropped and the default stays. Login "123" with u8
        // "123" gives "123", while "123" with "124" gives "-10000".
        if (loginChannelId != null && newChannelId != null){
            if (loginChannelId.equalsIgnoreCase(newChannelId)) {
                resultChannelId = loginChannelId;
            }else {
                resultChannelId = "-10000";
            }
        }
        channelParams.setChannel_ID(resultChannelId);
        return channelParams;
    }

    /**
     * Returns "" for null, empty or underscore-free input. Otherwise it returns the text after the
     * first underscore when that text is all digits, and "-10000" when it is not.
     */
    private static String checkChannel(String ret) {
        String channelId = "";
        if (!TextUtils.isEmpty(ret)){
            String[] strings = ret.split("_");
            if (strings != null && strings.length >= 2) {
                String channelStr = ret.substring(strings[0].length() + 1);
                boolean numeric = isNumeric(channelStr);
                channelId =  numeric ? channelStr : "-10000";
            }
        }
        return channelId;
    }

    public static boolean isNumeric(String str) {

        // "*" also matches the empty string, so isNumeric("") is true; the pattern is compiled
        // again on every call.
        Pattern pattern = Pattern.compile("[0-9]*");

        Matcher isNum = pattern.matcher(str);

        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }

    }


    public static void log(String method, Object object) {
        LoggerUtils.getInstance().setTag(MetaInfUtils.class.getSimpleName()).log(method, object);
    }

    public void warn(String method, String warningMsg) {
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName()).warn(method, warningMsg);
    }

    public static void error(Throwable throwable, String method) {
        LoggerUtils.getInstance().setTag(MetaInfUtils.class.getSimpleName()).error(throwable,method);
    }
}
