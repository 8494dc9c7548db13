/*
 * Mutable holder for one purchase request from the game, later carried into the pay screen inside
 * WingPayParams. All ten fields are Strings that start null and are stored exactly as the setters
 * receive them, with no format checked here.
 */
package com.selrador.sdk.model.sdk;

/**
 * 游戏支付参数
 */
public class PayParams {
    private String serverId;//区服ID
    private String serverName;//区服名称
    private String roleID;//角色ID
    private String roleName;//角色名称
    private String roleLevel;//角色等级
    private String productId;//商品ID
    private String productName;//商品名称
    /**
     * This is the game's own order number, kept apart from the platform orderId that WingPayParams
     * holds beside this object.
     */
    private String cpOrder;//游戏订单号
    /**
     * Kept as text such as "600". Nothing here parses it, so a null or non-numeric value only
     * surfaces where it is read.
     */
    private String price;//金额（整数字符串）
    private String extendStr;//扩展字段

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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public void setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getExtendStr() {
        return extendStr;
    }

    public void setExtendStr(String extendStr) {
        this.extendStr = extendStr;
    }

    @Override
    public String toString() {
        // Prints all ten fields in declaration order, each quoted, so unset ones appear as 'null'.
        return "PayParams{serverId='" + serverId + "', serverName='" + serverName + "', roleID='" + roleID
                + "', roleName='" + roleName + "', roleLevel='" + roleLevel + "', productId='" + productId
                + "', productName='" + productName + "', cpOrder='" + cpOrder + "', price='" + price
                + "', extendStr='" + extendStr + "'}";
    }
}
