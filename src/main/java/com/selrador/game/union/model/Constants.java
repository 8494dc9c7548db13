/*
 * Holds the integer codes for each plugin category; PluginUser and PluginPay pass the user and pay
 * codes to PluginFactory.initPlugin.
 */
package com.selrador.game.union.model;

/**
 * 常量
 *
 */
public class Constants {
    /**
     * 插件类型
     *
     */
    public static final int PLUGIN_TYPE_USER = 1;
    public static final int PLUGIN_TYPE_PAY = 2;
    public static final int PLUGIN_TYPE_PUSH = 3;
    public static final int PLUGIN_TYPE_SHARE = 4;
    public static final int PLUGIN_TYPE_ANALYTICS = 5;
    public static final int PLUGIN_TYPE_DOWNLOAD = 6;
}
