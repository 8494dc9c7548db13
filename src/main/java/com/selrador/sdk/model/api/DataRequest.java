/*
 * Builds the parameter set for one SDK server call. The constructor copies data from the
 * WingSdkManager, ChannelManager and DeviceManager singletons: the current user's id, name,
 * session and callback URL, the channel ids, the app id and device details. Each instance
 * therefore reflects that state at the moment it was created, so a request built before login
 * carries empty user fields. Callers then fill the per-call fields through setters. Unset fields
 * stay null, and Gson, whose @SerializedName the class uses, leaves null fields out of its output
 * by default.
 */
package com.selrador.sdk.model.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.selrador.sdk.manager.ChannelManager;
import com.selrador.sdk.manager.DeviceManager;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.utils.Md5Utils;

public class DataRequest {
    //登录
    private String username;//用户名
    /**
     * Stored exactly as given, unlike passwd, whose setter stores an MD5 hash.
     */
    private String pwd;//密码
    private String passwd;//密码
    //即时注册
    private String code;//短信验证码
    private String mobile;//手机号码
    //提交角色数据
    private String server;//区服名称
    private String role;//角色名称
    /**
     * Written under the key extends, which is a Java keyword and cannot be a field name. It starts
     * as an empty string rather than null, so the key is present even when no setter runs.
     */
    @SerializedName("extends")
    private String extendsData = "";//扩展字段
    private String roleName;//角色名称
    private String roleID;//角色ID
    private String roleLevel;//角色等级
    private String serverID;//区服ID
    private String serverName;//区服名称
    private String payLevel;
    //内购SDK回调
    private String order_id;
    private String price;
    private String goodsID;
    private String goodsName;
    private String cpOrder;
    private String payChannel;

    //平台参数
    private String subChannel;// 应用ID
    /**
     * The fields from here down are filled by the constructor and have no setters, so they change
     * only by building a new instance.
     */
    private String uid;
    private String userName;
    private String sdkVersion;
    private String decryptChannel;
    private String unDecryptChannel;
    private String androidVersion;
    private String sid;
    private String oldChannel;
    private String channel;
    private String manufacturer;
    private String brand;
    private String phoneModel;
    private String imeiCode;
    private String udid;
    private String playUrl;

    /**
     * Needs getCurrentUser, getChannelParams, getDeviceBean and getInitParams to return non-null
     * objects, or it throws NullPointerException. Each singleton is queried again for every read
     * instead of once.
     */
    public DataRequest() {
        // Most text fields below follow one pattern: use the source value if it is non-empty, else
        // an empty string, so a null or empty session id yields sid "". playUrl falls back to the
        // literal text "Null" instead. subChannel, androidVersion, manufacturer and phoneModel are
        // copied with no fallback, so they can be null.
        this.uid = WingSdkManager.getInstance().getCurrentUser().getUuid() != null &&
                !TextUtils.isEmpty(WingSdkManager.getInstance().getCurrentUser().getUuid())
                ? WingSdkManager.getInstance().getCurrentUser().getUuid() : "";

        // imeiCode gets the same user id as uid rather than a device value, with the same
        // empty-string fallback. udid below copies the id with no fallback, so it can be null.
        // decryptChannel and channel both take the channel params' Channel_ID.
        this.imeiCode = WingSdkManager.getInstance().getCurrentUser().getUuid() != null &&
                !TextUtils.isEmpty(WingSdkManager.getInstance().getCurrentUser().getUuid())
                ? WingSdkManager.getInstance().getCurrentUser().getUuid() : "";

        //UUID匹配
        this.udid = WingSdkManager.getInstance().getCurrentUser().getUuid();

        //渠道ID
        this.decryptChannel = ChannelManager.getInstance().getChannelParams()
                .getChannel_ID() != null &&
                !TextUtils.isEmpty(ChannelManager.getInstance().getChannelParams().getChannel_ID())
                ? ChannelManager.getInstance().getChannelParams().getChannel_ID() : "";

        //回调地址为空时使用 "Null"
        this.playUrl = WingSdkManager.getInstance().getCurrentUser().getPlayUrl() != null &&
                !TextUtils.isEmpty(WingSdkManager.getInstance().getCurrentUser().getPlayUrl())
                ? WingSdkManager.getInstance().getCurrentUser().getPlayUrl() : "Null";

        //逻辑渠道
        this.unDecryptChannel = ChannelManager.getInstance().getChannelParams()
                .getLogicChannel() != null &&
                !TextUtils.isEmpty(ChannelManager.getInstance().getChannelParams().getLogicChannel())
                ? ChannelManager.getInstance().getChannelParams().getLogicChannel() : "";

        //应用ID
        this.subChannel = WingSdkManager.getInstance().getInitParams().getAppId();


        //安卓版本
        this.androidVersion = DeviceManager.getInstance().getDeviceBean().getAndroid_version();

        //旧渠道
        this.oldChannel = ChannelManager.getInstance().getChannelParams()
                .getU8OldChannel() != null &&
                !TextUtils.isEmpty(ChannelManager.getInstance().getChannelParams().getU8OldChannel())
                ? ChannelManager.getInstance().getChannelParams().getU8OldChannel() : "";

        //实际渠道
        this.channel = ChannelManager.getInstance().getChannelParams()
                .getChannel_ID() != null &&
                !TextUtils.isEmpty(ChannelManager.getInstance().getChannelParams().getChannel_ID())
                ? ChannelManager.getInstance().getChannelParams().getChannel_ID() : "";

        //制造商
        this.manufacturer = DeviceManager.getInstance().getDeviceBean().getManufacturer();

        //品牌(具体类型)
        this.brand = DeviceManager.getInstance().getDeviceBean().getBrand()
                + DeviceManager.getInstance().getDeviceBean().getModel();

        //sdk版本
        this.sdkVersion = "2";

        //手机型号
        this.phoneModel = DeviceManager.getInstance().getDeviceBean().getModel();

        //SessionId
        this.sid = WingSdkManager.getInstance().getCurrentUser().getSessionId() != null &&
                !TextUtils.isEmpty(WingSdkManager.getInstance().getCurrentUser().getSessionId())
                ? WingSdkManager.getInstance().getCurrentUser().getSessionId() : "";

        // The lines above join brand and model with no separator, so brand B and model X1 give
        // BX1, and they fix sdkVersion at "2" for every request.
        this.userName = WingSdkManager.getInstance().getCurrentUser().getUsername() != null &&
                !TextUtils.isEmpty(WingSdkManager.getInstance().getCurrentUser().getUsername())
                ? WingSdkManager.getInstance().getCurrentUser().getUsername() : "";

        // role starts empty rather than null, while server and the other per-call fields start
        // null until a setter runs.
        this.role = "";//角色信息
    }

    /**
     * 登录使用的用户名
     */
    public String getUsername() {
        // Separate from userName, which the constructor fills from the current user; this field
        // holds only what the caller sets for login.
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 密码
     */
    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * 密码，设置时进行MD5加密
     */
    public String getPasswd() {
        return passwd;
    }

    /**
     * Hashes the input with Md5Utils.getMD5String before storing it, so getPasswd returns the
     * hash, and passing an already-hashed value hashes it again.
     */
    public void setPasswd(String passwd) {
        this.passwd = Md5Utils.getMD5String(passwd);
    }

    /**
     * 短信验证码
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * 手机号码
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 游戏登录的区服名称
     */
    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    /**
     * 游戏登录的角色名
     */
    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * 扩展字段
     */
    public String getExtendsData() {
        return extendsData;
    }

    public void setExtendsData(String extendsData) {
        this.extendsData = extendsData;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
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

    public String getPrice() {
        return price;
    }

    /**
     * Price is kept as text, so any formatting or units come from the caller unchanged.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public void setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

}
