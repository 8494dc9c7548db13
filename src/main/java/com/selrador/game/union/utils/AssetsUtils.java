/*
 * Singleton that reads a top-level asset file into a String. getAssetsFileContent first checks the
 * asset root listing for an exact name match, then reads the file through getAssetsData. A missing
 * file and any failure are both logged, and both yield an empty string rather than null.
 */
package com.selrador.game.union.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * asset util
 *
 */
public class AssetsUtils implements ILoggerListener {

    private static AssetsUtils instance;

    public static AssetsUtils getInstance() {
        synchronized (AssetsUtils.class) {
            if (instance == null) {
                instance = new AssetsUtils();
            }
        }
        return instance;
    }

    public String getAssetsFileContent(Context cx, String file_name) {
        String infoString = "";
        try {
            String[] assetList = cx.getAssets().list("");
            boolean isFind = false;
            // The loop keeps scanning after a match, but names within one asset folder are unique,
            // so at most one read happens.
            for (String fileName : assetList) {
                if (file_name.equals(fileName)) {
                    isFind = true;
                    infoString = getAssetsData(cx, file_name);
                    if (TextUtils.isEmpty(infoString) || "".equals(infoString)) {
                        infoString = "";
                    }
                }
            }
            if (!isFind) {
                log("getAssetsFileContent", "没有找到" + file_name + "文件");
            }
        } catch (Exception e) {
            error(e, "getAssetsFileContent");
        }
        return infoString;
    }

    private String getAssetsData(Context cx, String file_name) {
        String result = "";
        try {
            InputStream mAssets = cx.getAssets().open(file_name);
            // available() sizes the buffer and a single read fills it. The bytes are decoded with
            // the platform default charset, which is UTF-8 on Android.
            int length = mAssets.available();
            byte[] buffer = new byte[length];
            mAssets.read(buffer);
            mAssets.close();
            result = new String(buffer);
        } catch (IOException e) {
            error(e, "getAssetsData");
        }
        return result;
    }

    @Override
    public void log(String tag, Object msg) {
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName()).log(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName()).warn(tag, msg);
    }

    @Override
    public void error(Throwable ex, String tag) {
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName()).error(ex, tag);
    }
}
