package com.selrador.sdk.model.event;

/**
 * Description: 事件码
 */
public class EventCode {

    // 关闭当前界面
    public static final int CLOSE_ACTIVITY = 0;

    /**
     * Values from 1 to 13 must stay distinct, since each one selects a screen or an action.
     */
    public static final int LOGIN = 1;                      // 登陆
    public static final int REGISTER = 2;                   // 注册
    public static final int PHONE_REGISTER = 3;             // 注册手机号码注册账号
    public static final int FORGET_PASS = 4;                // 忘记密码
    public static final int Loading = 5;                    // 进度条

    public static final int Agreement = 6;                  // 用户协议
    public static final int Web_Pay  = 7;                   // 第三方充值
    public static final int Exit = 8;                       // 退出
    public static final int Bitmap_Save = 9;                // 保存图片到相册
    public static final int Sms_Receiver = 10;              // 验证码回调
    public static final int Play = 11;                      // 悬浮按钮
    public static final int UserCenter = 12;                // 用户中心
    public static final int Logout = 13;                    // 注销
    /**
     * The 41 and 42 codes extend the forget-password flow and sit apart from the 1 to 13 range.
     */
    public static final int FORGET_PASS_CUSTOM_INFO = 41;   // 忘记密码第三方客服信息
    public static final int Reset_Password = 42;            // 重置密码

    public static final int Loading_Dismiss = 51;           // 关闭 Loading

    /**
     * The 2xx codes close the screens opened by the lower codes.
     */
    public static final int Close_Agreement = 201;          // 关闭 协议
    public static final int Close_RealName = 202;           // 关闭 实名验证
    public static final int Close_Pay = 203;                // 关闭 充值界面
    public static final int Close_UserCenter= 204;          // 关闭 用户界面
    /**
     * The value 20 lies outside every other range, so it does not clash with any live code.
     */
    @Deprecated
    public static final int Close_Web = 20;                // 关闭 Js WebView
}
