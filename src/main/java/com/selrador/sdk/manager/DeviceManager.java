/*
 * Singleton snapshot of the Android version, manufacturer, brand and model. Each init call builds
 * a new DeviceBean and swaps it in whole, and the field is volatile, so readers on other threads
 * see either the old bean or the new one, never a partly filled one. Until init succeeds, the
 * default bean is returned.
 */
package com.selrador.sdk.manager;

import android.content.Context;
import android.os.Build;

import com.selrador.sdk.model.DeviceBean;
import com.selrador.sdk.utils.DeviceUtils;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

/**
 * 设备信息管理
 */
public class DeviceManager implements ILoggerListener {
    private static DeviceManager instance;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    //未初始化时字段为空字符串（不为null）
    private volatile DeviceBean deviceBean = new DeviceBean();

    private DeviceManager() {
    }

    /**
     * 读取设备信息
     */
    public void init(Context context) {
        try {
            // Filling a fresh bean and assigning it only at the end means an exception midway
            // keeps the previous bean intact.
            DeviceBean bean = new DeviceBean();
            // RELEASE is the user-visible version text, e.g. "13", not the API level number.
            bean.setAndroid_version(Build.VERSION.RELEASE);
            bean.setManufacturer(Build.MANUFACTURER);
            bean.setBrand(DeviceUtils.getInstance().getDeviceBrand());
            bean.setModel(DeviceUtils.getInstance().getDeviceModel());
            // A single reference assignment to the volatile field makes the whole bean visible to
            // other threads at once.
            deviceBean = bean;
            log("init", deviceBean);
        } catch (Exception e) {
            error(e, "init");
        }
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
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
