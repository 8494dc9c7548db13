/*
 * Stores and reads single values in one private preferences file, choosing the typed put or get
 * from the runtime class of the value or default.
 */
package com.selrador.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，值的类型由默认值/传入值决定
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "wing_sdk_config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据：String/Integer/Boolean/Float/Long，其它类型按 toString 保存
     */
    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Integer, Boolean, Float and Long get typed puts. Null removes the key. Anything else,
        // e.g. Double 1.5, is stored as the String "1.5".
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, object.toString());
        }
        // apply updates memory at once and writes to disk in the background without reporting
        // failure.
        editor.apply();
    }

    /**
     * 读取数据，类型与 defaultObject 相同
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getPreferences(context);
        // The default's class picks the getter, so a key must be read with the type it was stored
        // as; a key stored as Integer but read with a String default throws ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            // A Double saved by setParam must be read back with a String or Double default, and it
            // comes back as a String. A null default gives null when the key is missing.
            return sp.getString(key, defaultObject != null ? defaultObject.toString() : null);
        }
    }
}
