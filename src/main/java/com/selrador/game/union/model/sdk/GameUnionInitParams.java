/*
 * Adds to InitParams only a toString meant for logs.
 */
package com.selrador.game.union.model.sdk;

import com.selrador.sdk.model.sdk.InitParams;

/**
 * 联运 SDK 初始化参数：游戏Activity、appId、loginKey（同 Wing SDK 的初始化参数）
 */
public class GameUnionInitParams extends InitParams {

    // loginKey 是签名密钥，日志中不输出明文
    @Override
    public String toString() {
        // Prints the activity and appId, and shows loginKey as *** when set or null when absent,
        // so a log reveals only whether a key exists.
        return "GameUnionInitParams{" +
                "gameActivity=" + getGameActivity() +
                ", appId='" + getAppId() + '\'' +
                ", loginKey=" + (getLoginKey() == null ? null : "***") +
                '}';
    }
}
