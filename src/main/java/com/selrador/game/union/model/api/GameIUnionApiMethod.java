/*
 * Collects string constants for server calls: a base request URL; method names for login check,
 * channel info, user data reporting, order creation and pay check; and Chinese user-facing
 * messages for network, connection, data, request and key-reading failures.
 */
package com.selrador.game.union.model.api;

public class GameIUnionApiMethod {
    public static final String REQUEST_URL = "https://us.api-host.example/";
    /**
     * 验证登录
     */
    public static final String METHOD_LOGIN_CHECK = "us.login.check";
    /**
     * 渠道信息
     */
    public static final String METHOD_CHANNEL_INFO = "us.info.channel";
    /**
     * 上报用户数据
     */
    public static final String METHOD_EXTRA_DATA_SERVICE = "us.info.user";
    /**
     * 创建订单
     */
    public static final String METHOD_CREATE_ORDER = "cp.pay.create";
    /**
     * 校验支付
     */
    public static final String CHECK_PAY_SERVICE = "us.pay.checkPay";

    public static final String API_NET_ERROR_MESSAGE = "网络异常";
    public static final String API_NOT_NET_CONNECTION_MESSAGE = "无网络链接";
    public static final String API_JSON_EXCEPTION_MESSAGE = "数据异常";
    public static final String API_DATA_REQUEST_EXCEPTION_MESSAGE = "数据请求异常";
    public static final String API_MISSING_SECRET_KEY_MESSAGE = "读取请求错误";

}
