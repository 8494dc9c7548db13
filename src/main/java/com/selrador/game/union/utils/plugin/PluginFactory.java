/*
 * Loads two properties files from assets into string maps and creates plugins by reflection from
 * the plugin map. loadPluginConfig must run before initPlugin, or every lookup misses and returns
 * null. initPlugin also needs WingGameUnionManager's init params, because it passes their game
 * activity to the plugin constructor. Each load call replaces its whole map.
 */
package com.selrador.game.union.utils.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.selrador.game.union.manager.sdk.WingGameUnionManager;
import com.selrador.game.union.utils.AssetsUtils;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 插件工厂：读取 assets 中的插件配置与开发者配置，并按类型反射创建插件
 */
public class PluginFactory implements ILoggerListener {

    /**
     * 插件配置：插件类型(数字)=类名
     */
    public static final String PLUGIN_CONFIG_FILE = "plugin_config.properties";
    /**
     * 开发者配置：key=value，例如 MERGE_CHANNEL=2
     */
    public static final String DEVELOPER_CONFIG_FILE = "developer_config.properties";

    private static PluginFactory instance;

    /**
     * pluginConfig is null until loadPluginConfig runs; initPlugin treats that the same as an
     * unconfigured type.
     */
    private Map<String, String> pluginConfig;
    private Map<String, String> developerConfig;

    public static PluginFactory getInstance() {
        synchronized (PluginFactory.class) {
            if (instance == null) {
                instance = new PluginFactory();
            }
        }
        return instance;
    }

    public void loadPluginConfig(Context context) {
        // A missing or unreadable file leaves an empty map, not null, and the result is logged.
        pluginConfig = loadProperties(context, PLUGIN_CONFIG_FILE);
        log("loadPluginConfig", "pluginConfig:" + pluginConfig);
    }

    public void loadDeveloperConfig(Context context) {
        developerConfig = loadProperties(context, DEVELOPER_CONFIG_FILE);
        log("loadDeveloperConfig", "developerConfig:" + developerConfig);
    }

    /**
     * 未加载前为 null；文件缺失时为空 Map
     */
    public Map<String, String> getDeveloperConfig() {
        return developerConfig;
    }

    /**
     * 按类型反射创建插件（以游戏 Activity 为构造参数）；未配置或失败时返回 null
     */
    public Object initPlugin(int type) {
        try {
            // Keys are the decimal text of the type, e.g. type 3 looks up "3".
            String className = pluginConfig == null ? null : pluginConfig.get(String.valueOf(type));
            // isEmpty covers both a missing key and an empty value, since a line like "3=" is
            // stored as "".
            if (TextUtils.isEmpty(className)) {
                log("initPlugin", "没有配置插件类型:" + type);
                return null;
            }
            // If init params are not yet set, the call throws, and the catch below turns that into
            // a null result.
            Activity activity = WingGameUnionManager.getInstance().getInitParams().getGameActivity();
            // Needs a public constructor that takes exactly one Activity; any other signature
            // throws NoSuchMethodException, which is logged and yields null.
            return Class.forName(className).getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            error(e, "initPlugin");
        }
        return null;
    }

    private Map<String, String> loadProperties(Context context, String fileName) {
        // The map is created before the try, so a read failure still returns an empty map.
        Map<String, String> map = new HashMap<>();
        try {
            Properties properties = new Properties();
            // If the asset content comes back null, StringReader throws and the map stays empty.
            properties.load(new StringReader(AssetsUtils.getInstance().getAssetsFileContent(context, fileName)));
            for (String key : properties.stringPropertyNames()) {
                // Properties drops leading spaces but keeps trailing ones, so trim turns "2 " into
                // "2" before comparisons.
                map.put(key, properties.getProperty(key).trim());
            }
        } catch (Exception e) {
            error(e, "loadProperties");
        }
        return map;
    }

    @Override
    public void log(String method, Object msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).log(method, msg);
    }

    @Override
    public void warn(String method, String msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).warn(method, msg);
    }

    @Override
    public void error(Throwable throwable, String method) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).error(throwable, method);
    }
}
