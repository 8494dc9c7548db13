/*
 * Mutable holder for one role report sent by the game. Every field but type is a String and starts
 * null. type is a primitive int, so it reads 0, none of the listed report kinds, until setType is
 * called. Some names differ in case from PayParams (serverID against serverId, extendstr against
 * extendStr), so anything that maps fields by exact name treats them as different keys.
 */
package com.selrador.sdk.model.sdk;

/**
 * 游戏角色上报参数
 */
public class GameRoleParams {
    private int type;//上报类型：1 选服 2 创角 3 进入游戏 4 升级
    private String roleID;//角色ID
    private String roleName;//角色名称
    private String roleLV;//角色等级
    private String serverID;//区服ID
    private String serverName;//区服名称
    private String payLevel;//付费等级
    private String extendstr;//扩展字段

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLV() {
        return roleLV;
    }

    public void setRoleLV(String roleLV) {
        this.roleLV = roleLV;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getPayLevel() {
        return payLevel;
    }

    public void setPayLevel(String payLevel) {
        this.payLevel = payLevel;
    }

    public String getExtendstr() {
        return extendstr;
    }

    public void setExtendstr(String extendstr) {
        this.extendstr = extendstr;
    }

    @Override
    public String toString() {
        // Lists every field, role and server names included, for logging; unset strings print as
        // 'null'.
        return "GameRoleParams{type=" + type + ", roleID='" + roleID + "', roleName='" + roleName
                + "', roleLV='" + roleLV + "', serverID='" + serverID + "', serverName='" + serverName
                + "', payLevel='" + payLevel + "', extendstr='" + extendstr + "'}";
    }
}
