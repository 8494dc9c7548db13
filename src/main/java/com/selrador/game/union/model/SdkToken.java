/*
 * Holds the identity data passed between the SDK and the server: the platform user id and name,
 * the third-party SDK user id and name, a token, an extension string, a game address and
 * account-switch data. Every field is a String that is set and read through its own setter and
 * getter with no checks, so a field that is never set stays null.
 */
package com.selrador.game.union.model;

/**
 * sdk与服务器交互token信息
 *
 */
public class SdkToken {
    /**
     * yz用户id
      */
    private String userID;
    /**
     * sdk用户id 例如：微信/qq用户id
     */
    private String sdkUserID;
    /**
     * yz用户名
     */
    private String username;
    /**
     * sdk用户名
     */
    private String sdkUsername;
    /**
     * sdk token
     */
    private String token_bg;
    /**
     * 扩展参数
     */
    private String extension;
    /**
     * 游戏地址
     */
    private String gameUrl;
    /**
     * 切换账号的数据
     */
    private String switchLoginInfo;

    @Override
    public String toString() {
        // Builds a multi-line dump with each field on its own line; a field that was never set
        // prints as the word null, because string concatenation turns a null reference into that
        // text.
        return "SdkToken{" +
                "\nuserID='" + userID +
                "\n, sdkUserID='" + sdkUserID +
                "\n, username='" + username +
                "\n, sdkUsername='" + sdkUsername +
                "\n, token_bg='" + token_bg +
                "\n, extension='" + extension +
                "\n, gameUrl='" + gameUrl +
                "\n, switchLoginInfo='" + switchLoginInfo +
                "\n}";
    }

    /**
     * Setters store the value as given, including null or empty strings; nothing here trims or
     * checks it.
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSdkUsername(String sdkUsername) {
        this.sdkUsername = sdkUsername;
    }

    public void setToken_bg(String token_bg) {
        this.token_bg = token_bg;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSwitchLoginInfo(String switchLoginInfo) {
        this.switchLoginInfo = switchLoginInfo;
    }

    public String getUsername() {
        return username;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public String getToken_bg() {
        return token_bg;
    }

    public String getSwitchLoginInfo() {
        return switchLoginInfo;
    }

    public String getExtension() {
        return extension;
    }

    public String getGameUrl() {
        return gameUrl;
    }
}
