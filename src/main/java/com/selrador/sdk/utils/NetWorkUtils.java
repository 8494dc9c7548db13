/*
 * Process-wide singleton that answers whether the device has a connected network. initContext must
 * store a context first. Until then, or whenever the state cannot be read, isNetworkConnected
 * reports true, so callers go ahead with their requests.
 */
package com.selrador.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

/**
 * 网络状态工具，持有 Application Context
 */
public class NetWorkUtils implements ILoggerListener {
    private static NetWorkUtils instance;

    public static synchronized NetWorkUtils getInstance() {
        if (instance == null) {
            instance = new NetWorkUtils();
        }
        return instance;
    }

    /**
     * Volatile so a context stored on one thread is seen by callers on other threads.
     */
    private volatile Context mContext;

    private NetWorkUtils() {
    }

    /**
     * 初始化网络引擎（保存 Application Context）
     */
    public void initContext(Context context) {
        // Keeps the application context so an Activity passed in is not held after it ends;
        // passing null clears it.
        this.mContext = context != null ? context.getApplicationContext() : null;
    }

    /**
     * 是否有可用网络；未初始化时视为有网络
     */
    public boolean isNetworkConnected() {
        // Copied to a local so the null check and the lookup use the same value even if
        // initContext runs meanwhile.
        Context context = mContext;
        if (context == null) {
            return true;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return true;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // False only when there is no active network or it is not connected.
            return info != null && info.isConnected();
        } catch (Exception e) {
            //无法读取网络状态时交给请求本身判断
            error(e, "isNetworkConnected");
            return true;
        }
    }

    @Override
    public void log(String method, Object msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).log(method, msg);
    }

    @Override
    public void warn(String method, String msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).warn(method, msg);
    }

    @Override
    public void error(Throwable e, String method) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).error(e, method);
    }
}
