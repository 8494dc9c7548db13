/*
 * Thin facade that forwards game-side calls and queries to the WingGameUnionManager singleton and
 * returns its results unchanged. One shared instance is handed out through getInstance, and the
 * manager reference is fetched once when that instance is built. Only getSDKParams bypasses the
 * manager and reads the developer config from the PluginFactory singleton instead.
 */
package com.selrador.game.union.impl;

import android.content.Context;
import android.os.Bundle;

import com.selrador.game.union.manager.sdk.WingGameUnionManager;
import com.selrador.game.union.model.SdkToken;
import com.selrador.game.union.utils.plugin.PluginFactory;

import java.util.Map;

import org.json.JSONObject;

public class GameUnionImpl {
    /**
     * Set in the constructor and never reassigned; every forwarding method dereferences it without
     * a null check.
     */
    private WingGameUnionManager manager;

    public GameUnionImpl() {
        if (manager == null) {
            manager = WingGameUnionManager.getInstance();
        }
    }

    private static GameUnionImpl instance;

    /**
     * Creates the instance on the first call while holding the class lock, so concurrent first
     * calls end up sharing one object.
     */
    public static GameUnionImpl getInstance() {
        synchronized (GameUnionImpl.class) {
            if (instance == null) {
                instance = new GameUnionImpl();
            }
        }
        return instance;
    }

    public Bundle getMetaData() {
        return manager.getMetaData();
    }

    public void onResult(int code, String result) {
        manager.onResult(code, result);
    }

    public void onInit() {
        manager.onInit();
    }

    public void onLoginResult(JSONObject extension) {
        manager.onLoginResult(extension);
    }

    public void onSubmitGameInfoResult() {
        manager.onSubmitGameInfoResult();
    }

    public void onLogout() {
        manager.onLogout();
    }

    public void onPayResult(String msg) {
        manager.onPayResult(msg);
    }

    public void onPayNotify(String msg) {
        manager.onPayNotify(msg);
    }

    public void onExit(boolean isAutoLogin) {
        manager.onExit(isAutoLogin);
    }

    public String getChannelInfo() {
        return manager.getChannelInfo();
    }

    /**
     * Returns whatever map PluginFactory holds; the manager plays no part here.
     */
    public Map<String, String> getSDKParams() {
        return PluginFactory.getInstance().getDeveloperConfig();
    }

    public String getOrderID() {
        return manager.getOrderId();
    }

    public void showToast(Context context, String msg) {
        manager.Toast(context, msg);
    }

    public String getUserID() {
        return manager.getUserID();
    }

    public String getSDKUserID() {
        return manager.getSdkUserID();
    }

    public SdkToken getSDKToken() {
        return manager.getTokenData();
    }
}
