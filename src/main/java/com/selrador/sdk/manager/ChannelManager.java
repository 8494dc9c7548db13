/*
 * Singleton that keeps channel info read from the APK's META-INF and holds an empty ChannelParams
 * until init succeeds, so getChannelParams never returns null. The field is volatile, so a value
 * written by init on one thread is visible to readers on other threads.
 */
package com.selrador.sdk.manager;

import android.content.Context;

import com.selrador.sdk.model.ChannelParams;
import com.selrador.sdk.utils.MetaInfUtils;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

/**
 * 渠道信息管理
 */
public class ChannelManager implements ILoggerListener {
    private static ChannelManager instance;

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    //未初始化时为空对象（不为null）
    private volatile ChannelParams channelParams = new ChannelParams();

    /**
     * The private constructor forces all access through getInstance.
     */
    private ChannelManager() {
    }

    /**
     * 从 APK 的 META-INF 读取渠道信息
     */
    public void init(Context context) {
        try {
            // A null result or an exception leaves the earlier value in place, so a failed re-init
            // never clears good channel data.
            ChannelParams params = MetaInfUtils.getChannelId(context);
            if (params != null) {
                channelParams = params;
            }
            // Logs the value now in effect, which may be the earlier or default one.
            log("init", channelParams);
        } catch (Exception e) {
            error(e, "init");
        }
    }

    public ChannelParams getChannelParams() {
        return channelParams;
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
