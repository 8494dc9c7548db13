/*
 * Bundles the four values the SDK is started with: the game's Activity, the app id, the channel
 * login key and the game URL. Either pass all four to the full constructor, or build an empty
 * instance and fill it through the setters.
 */
package com.selrador.sdk.model.sdk;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * Description: 初始化参数
 */
public class InitParams {

    private Activity gameActivity;  // 游戏Activity
    private String appId;           // 该游戏包对应包Id
    private String loginKey;        // 该渠道对应登录验证值
    private String gameUrl;         // 游戏地址

    public InitParams() {
    }

    public InitParams(@NonNull Activity gameActivity, @NonNull String appId, @NonNull String loginKey, @NonNull String gameUrl) {
        this.gameActivity = gameActivity;
        this.appId = appId;
        this.loginKey = loginKey;
        this.gameUrl = gameUrl;
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    public void setGameActivity(Activity gameActivity) {
        this.gameActivity = gameActivity;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }
}
