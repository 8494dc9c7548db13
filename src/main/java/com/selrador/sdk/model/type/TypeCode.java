/*
 * Integer type tags for SDK screens and actions such as loading, login, pay and logout; all eleven
 * values are distinct.
 */
package com.selrador.sdk.model.type;

public class TypeCode {

    public static final int loading = 0x1001;

    public static final int login = 0x1002;

    public static final int register = 0x1003;

    public static final int pay = 0x1004;

    public static final int exit = 0x1005;

    public static final int play = 0x1006;

    public static final int realName = 0x1007;

    public static final int logout = 0x1008;

    /**
     * These last three use a wider hex form than the 0x1001 to 0x1008 run above.
     */
    public static final int auto_login = 0x010021;

    public static final int play_floatView = 0x010061;

    public static final int WebPay = 0x010041;

}
