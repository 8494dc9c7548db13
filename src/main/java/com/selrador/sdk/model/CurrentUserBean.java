/*
 * Holds the signed-in user's account state as a plain bean whose fields map onto JSON keys when
 * Gson reads or writes it. Five fields carry @SerializedName, so the keys uid, user_name,
 * nick_name, sid and adult land on uuid, username, nickname, sessionId and isAdult. Every other
 * field uses its own name as the key. The int flags stay 0 when their key is absent, and the
 * String fields stay null.
 */
package com.selrador.sdk.model;

import com.google.gson.annotations.SerializedName;

public class CurrentUserBean {
    /**
     * 用户uid
     */
    @SerializedName("uid")
    private String uuid;
    /**
     * 用户名
     */
    @SerializedName("user_name")
    private String username;

    /**
     * Read from and written to the key nick_name, not nickname.
     */
    @SerializedName("nick_name")
    private String nickname;
    /**
     * 回调地址
     */
    private String playUrl;
    /**
     * SessionId
     */
    @SerializedName("sid")
    private String sessionId;
    /**
     * 扩展参数
     */
    private String extension;
    /**
     * 真实姓名
     */
    private String trueName;
    /**
     * 是否进行实名验证
     */
    private int trueNameSwitch;
    /**
     * 实名用户类型
     */
    @SerializedName("adult")
    private int isAdult;
    /**
     * 曾用用户登陆过
     */
    private int isOldUser;
    /**
     * 是否绑定了手机号
     */
    private int isBindMobile;

    /**
     * Returns the value carried under the JSON key uid, or null until it is set or parsed.
     */
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public int getTrueNameSwitch() {
        return trueNameSwitch;
    }

    public void setTrueNameSwitch(int trueNameSwitch) {
        this.trueNameSwitch = trueNameSwitch;
    }

    /**
     * Backed by the JSON key adult; the int is passed through as received, with no check on its
     * range.
     */
    public int getIsAdult() {
        return isAdult;
    }

    public void setIsAdult(int isAdult) {
        this.isAdult = isAdult;
    }

    public int getIsOldUser() {
        return isOldUser;
    }

    public void setIsOldUser(int isOldUser) {
        this.isOldUser = isOldUser;
    }

    public int getIsBindMobile() {
        return isBindMobile;
    }

    public void setIsBindMobile(int isBindMobile) {
        this.isBindMobile = isBindMobile;
    }

    @Override
    public String toString() {
        // Puts each field on its own line, with a leading comma on every line after the first;
        // null strings print as the word null.
        return  "CurrentUserBean{\n" +
                "uuid='" + uuid + '\n' +
                ", username='" + username + '\n' +
                ", nickname='" + nickname + '\n' +
                ", playUrl='" + playUrl + '\n' +
                ", sessionId='" + sessionId + '\n' +
                ", extension='" + extension + '\n' +
                ", trueName=" + trueName + '\n' +
                ", trueNameSwitch=" + trueNameSwitch + '\n' +
                ", isAdult=" + isAdult + '\n' +
                ", isOldUser=" + isOldUser + '\n' +
                ", isBindMobile=" + isBindMobile + '\n' +
                '}';
    }
}
