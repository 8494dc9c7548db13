/*
 * Keeps the SDK's process-wide state in one lazily created singleton: init params, the game's
 * callback, the current user, customer-service info and whether WingActivity is alive. Each field
 * is volatile, so a write on one thread is seen by later reads on others, but nothing makes
 * updates to several fields atomic together. Apart from currentUser, fields are null until set.
 */
package com.selrador.sdk.manager.sdk;

import com.selrador.sdk.impl.sdk.ISdkCallback;
import com.selrador.sdk.model.CurrentUserBean;
import com.selrador.sdk.model.CustomerInfo;
import com.selrador.sdk.model.sdk.InitParams;

/**
 * SDK 状态：初始化参数、回调、当前用户、客服信息、WingActivity 是否存活
 */
public class WingSdkManager {
    private static WingSdkManager instance;

    public static synchronized WingSdkManager getInstance() {
        if (instance == null) {
            instance = new WingSdkManager();
        }
        return instance;
    }

    private volatile InitParams initParams;
    private volatile ISdkCallback sdkCallback;
    //当前用户，未登录时为空对象（不为null）
    private volatile CurrentUserBean currentUser = new CurrentUserBean();
    private volatile CustomerInfo customerInfo;
    /**
     * WingActivity sets this in onCreate and clears it in onDestroy.
     */
    private volatile boolean wingActivityAlive = false;

    private WingSdkManager() {
    }

    public InitParams getInitParams() {
        return initParams;
    }

    public void setInitParams(InitParams initParams) {
        this.initParams = initParams;
    }

    public ISdkCallback getSdkCallback() {
        return sdkCallback;
    }

    public void setSdkCallback(ISdkCallback sdkCallback) {
        this.sdkCallback = sdkCallback;
    }

    /**
     * 当前用户，从不返回null
     */
    public CurrentUserBean getCurrentUser() {
        return currentUser;
    }

    /**
     * 传入null时重置为空用户
     */
    public void setCurrentUser(CurrentUserBean currentUser) {
        // A null argument becomes a fresh empty bean, which keeps getCurrentUser free of null.
        this.currentUser = currentUser != null ? currentUser : new CurrentUserBean();
    }

    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(CustomerInfo customerInfo) {
        this.customerInfo = customerInfo;
    }

    public boolean isWingActivityAlive() {
        return wingActivityAlive;
    }

    public void setWingActivityAlive(boolean wingActivityAlive) {
        this.wingActivityAlive = wingActivityAlive;
    }
}
