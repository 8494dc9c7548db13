/*
 * Mutable record of one locally saved login: account uid, username, password, the app id it
 * belongs to, an auto-login flag and the last login time. Equality rests on app id, uid and
 * username only, so a stored entry matches a fresh one for the same account even when password,
 * auto-login or login time differ.
 */
package com.selrador.sdk.model.local;

import android.support.annotation.Nullable;

import com.selrador.sdk.utils.TimeUtils;

/**
 * Description: 本地用户请求登录信息
 */
public class LocalUserBean {

    private int uid;                // 用户uid
    private String username;        // 用户名
    private String password;        // 密码
    private String appId;           // 该用户所对应的AppId
    private boolean isAutoLogin;    // 自动登录
    private long loginTime;         // 最近一次登录时间


    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof LocalUserBean){
            LocalUserBean serBean = (LocalUserBean)obj;
            return serBean.appId.equals(appId) && serBean.uid == uid && serBean.username.equals(username);
        }
        // Any other type, or null, falls through to Object.equals, which is reference identity and
        // so returns false here.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Built for logging, each field on its own line; loginTime is passed through
        // TimeUtils.stampToDate rather than printed as the raw number.
        return "LocalUserBean{" +
                "\nuid=" + uid +
                "\n, username='" + username +
                "\n, password='" + password +
                "\n, appId='" + appId +
                "\n, isAutoLogin='" + isAutoLogin +
                "\n, loginTime='" + TimeUtils.stampToDate(loginTime) +
                "\n}";
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
