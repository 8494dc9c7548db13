/*
 * Carries the user data handed back after a successful login: platform id, username, nickname, an
 * operation URL, session id and a free-form extension string. It is a plain getter and setter
 * holder with a multi-line toString for logging; nothing is validated or derived.
 */
package com.selrador.sdk.model.sdk;

/**
 * Description: 登录成功返回用户信息
 */
public class UserParams {

    private String uuid;                // 用户平台id
    private String username;            // 用户名
    private String nickname;            // 用户昵称
    private String playUrl;             // 操作URL
    private String sessionId;           // SessionId
    private String extension;           // 额外补充扩展字段

    @Override
    public String toString() {
        // Each field starts on a new line, and a field never set prints as the word null through
        // string concatenation, so the output shows which values the login left empty.
        return "UserParams{" +
                "\nuuid='" + uuid +
                "\n, username='" + username +
                "\n, nickname='" + nickname +
                "\n, playUrl='" + playUrl +
                "\n, sessionId='" + sessionId +
                "\n, extension='" + extension +
                "\n}";
    }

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
}
