/*
 * Collects the constants the network layer builds requests from: one base URL, a web page URL
 * derived from it, the method names sent to that server, and the error texts shown to the user.
 * All are public static final Strings, so the compiler inlines them into callers. The class holds
 * no state.
 */
package com.selrador.sdk.model.api;

public class ApiMethod {
    //正式切面下的请求地址
    public static final String REQUEST_URL = "https://api.sdk.example/";

    //正式切面下的网页请求地址
    public static final String WEBVIEW_REQUEST_URL = REQUEST_URL + "sdk_turn_url.php?type=";

    /**
     * Method names follow a dotted sdk.group.action form, and the groups used below are user, pay,
     * game and faq.
     */
    public static final String METHOD_LOGIN = "sdk.user.login";//登录

    public static final String METHOD_QUICK_REGISTER = "sdk.user.reg";//即时注册

    public static final String METHOD_GET_SMS_CODE = "sdk.user.code";//获取短信验证码

    public static final String METHOD_PHONE_REGISTER = "sdk.user.mobileReg";//绑定手机号注册

    public static final String METHOD_CHECK_ACCOUNT = "sdk.user.checkUserMobileCode";//检查账号手机号和验证码

    public static final String METHOD_RESET_PASSWORD = "sdk.user.updatePwd";//进行重置密码

    public static final String METHOD_CHECK_PAY_RESULT = "sdk.pay.query";//检查支付回调

    public static final String METHOD_INSTALL_APK = "sdk.game.initsdk";//安装sdk

    public static final String METHOD_SUBMIT_EXTRA = "sdk.game.enterGame";//提交接入扩展

    public static final String METHOD_GET_APP_ORDER = "sdk.pay.getAppOrder";//获取APP订单

    /**
     * The faq-group names from here through METHOD_GET_PHONE_CODE serve the user profile, password
     * change, identity check and floating-menu features.
     */
    public static final String METHOD_GET_USER_INFO = "sdk.faq.getUserInfo";//获取用户信息

    public static final String METHOD_EDIT_USER_INFO = "sdk.faq.editUserInfo";//更新用户信息

    public static final String METHOD_FORGET_PAS_CUSTOM_SERVER_INFO = "sdk.faq.getQQInfoForgetPass";//获取忘记密码在线客服信息

    public static final String METHOD_MODIFY_PASSWORD_GET_CODE = "sdk.faq.getPhoneCodeForUpdatePw";//获取客户端修改密码短信验证码

    public static final String METHOD_MODIFY_PASSWORD_OLD = "sdk.faq.updatePasswdForOld";//通过旧密码修改密码

    public static final String METHOD_MODIFY_PASSWORD_CODE = "sdk.faq.updatePasswdForCode";//通过短信验证码修改密码

    public static final String METHOD_TRUE_NAME = "sdk.faq.trueName";//身份证实名认证

    public static final String METHOD_MENU_GIFT = "sdk.faq.getGift";//SDK浮标礼包信息

    public static final String METHOD_MENU_NOTICE = "sdk.faq.getNotice";//SDK浮标公告信息

    public static final String METHOD_BIND_PHONE = "sdk.faq.bindPhone";//绑定手机号

    public static final String METHOD_MENU_CUSTOM_SERVER = "sdk.faq.getQQInfoService";//SDK浮标客服信息

    public static final String METHOD_GET_PHONE_CODE = "sdk.faq.getPhoneCode";//获取客户端绑定手机短信验证码

    public static final String METHOD_GET_PAY_STATE = "sdk.pay.getPayState";//根据cp订单查询订单状态

    /**
     * Error texts in Chinese, in order: data error, data request error, network error, request
     * read error, and no network connection.
     */
    public static final String API_JSON_EXCEPTION_MESSAGE = "数据异常";

    public static final String API_DATA_REQUEST_EXCEPTION_MESSAGE = "数据请求异常";

    public static final String API_NET_ERROR_MESSAGE = "网络异常";

    public static final String API_MISSING_SECRET_KEY_MESSAGE = "读取请求错误";

    public static final String API_NOT_NET_CONNECTION_MESSAGE = "无网络链接";

}
