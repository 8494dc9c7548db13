/*
 * Holds the data for creating an order and has setters only, with no getters, so its values leave
 * the object through reflective serialization, which makes each field name part of the wire
 * format.
 */
package com.selrador.game.union.model;

/**
 * 下单参数（Gson 序列化为 cp.pay.create 的 extension，字段名即 JSON 键）
 */
public class GameUnionOrderParams {

    /**
     * isClientPay is a String rather than a boolean, so it serializes as a JSON string; renaming
     * this or any other field changes the key that is sent.
     */
    private String isClientPay;
    /**
     * Int fields default to 0 and are still written when never set, while unset String fields stay
     * null and default Gson settings leave them out.
     */
    private int uid;
    /**
     * nums, money and total are set independently and nothing here checks that they agree, e.g. 2
     * items at 600 cents should come with a total of 1200.
     */
    private int nums;
    // 单价（分）
    private int money;
    // 总价（分）
    private int total;
    private String gameOrder;
    private String productID;
    private String productName;
    private String roleID;
    private String roleName;
    private int roleLevel;
    private String serverID;
    private String serverName;
    private String notifyUrl;
    private String extension;

    public void setIsClientPay(String isClientPay) {
        this.isClientPay = isClientPay;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setGameOrder(String gameOrder) {
        this.gameOrder = gameOrder;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
