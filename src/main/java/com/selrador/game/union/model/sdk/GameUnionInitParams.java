package com.selrador.game.union.model.sdk;

import android.app.Activity;

/**
 * 联运 SDK 初始化参数
 */
public class GameUnionInitParams {

    private Activity gameActivity;
    private String appId;
    private String loginKey;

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

    // loginKey 是签名密钥，日志中不输出明文
    @Override
    public String toString() {
        return "GameUnionInitParams{" +
                "gameActivity=" + gameActivity +
                ", appId='" + appId + '\'' +
                ", loginKey=" + (loginKey == null ? null : "***") +
                '}';
    }
}
