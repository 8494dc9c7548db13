/*
 * Integer result codes for SDK callbacks on init, login, logout, role reporting, payment and
 * permission checks.
 */
package com.selrador.sdk.model.code;

/**
 * Description: 错误代码
 */
public class Code {

    // 初始化回调
    public static int INIT_SUCCESS = 0x101;
    public static int INIT_FAILED = 0x102;

    // 登录回调
    public static int LOGIN_SUCCESS = 0x103;
    /**
     * PERMISSION_DENIED below reuses 0x103, the same value as LOGIN_SUCCESS.
     */
    public static int LOGIN_FAILED = 0x104;

    // 注销回调
    public static int LOGOUT_FAILED = 0x105;

    // 上报角色信息回调
    public static int SUBMIT_GAME_ROLE_INFO_FAILED = 0x106;

    // 充值回调
    public static int PAY_FAILED = 0x107;

    // 显示悬浮按钮回调，与充值回调共用一个错误码
    public static int SHOW_PLAY_FAILED = 0x107;

    // 权限验证回调
    public static int PERMISSION_DENIED = 0x103;
}
