/*
 * Holds the role-report payload: an event type plus user, role, server, pay level and extension
 * data. Getters cover most fields, but userId, userName and roleCTime have none, so they are read
 * only through reflective serialization. No setter checks its input.
 */
package com.selrador.game.union.model;

/**
 * 角色上报信息（Gson 序列化为 us.info.user 的 extension，字段名即 JSON 键）
 * dataType：1 选择服务器，2 创建角色，3 进入游戏，4 角色升级，5 退出游戏
 */
public class GameUnionUserExtraData {

    /**
     * dataType defaults to 0, which matches none of the documented codes 1 to 5, and the setter
     * accepts any int.
     */
    private int dataType;
    private String userId;
    private String userName;
    private String roleId;
    private String roleName;
    /**
     * roleLevel is a String here but an int in the order and pay params, so copying between them
     * needs an explicit conversion.
     */
    private String roleLevel;
    /**
     * roleCTime is a long that is 0 until set; this class does not fix its unit.
     */
    private long roleCTime;
    private String payLevel;
    private String serverId;
    private String serverName;
    private String extension;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getPayLevel() {
        return payLevel;
    }

    public void setPayLevel(String payLevel) {
        this.payLevel = payLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
