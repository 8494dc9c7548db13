package com.selrador.sdk.impl.sdk;

import com.selrador.sdk.model.sdk.GameRoleParams;
import com.selrador.sdk.model.sdk.UserParams;

/**
 * SDK 对游戏的回调
 */
public interface ISdkCallback {
    //初始化成功
    void initSuccess();

    //登录成功
    void loginSuccess(UserParams params);

    //上报角色信息成功
    void submitGameInfoSuccess(GameRoleParams params);

    //注销
    void logout();

    //支付完成
    void payCallback(String orderId);

    //退出
    void onExist(boolean isSdkExit);

    //错误回调
    void onErrorCallback(int code, String msg);
}
