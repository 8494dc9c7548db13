// Stand-in for the AppLog analytics SDK's event helper (com.ss.android.common.lib.EventUtils).
// Only the members TtManager calls. Nothing is reported; the events are only logged.
package com.ss.android.common.lib;

import android.util.Log;

public final class EventUtils {
    private static final String TAG = "EventUtils";

    private EventUtils() {
    }

    public static void setRegister(String method, boolean isSuccess) {
        Log.d(TAG, "register method:" + method + " success:" + isSuccess);
    }

    public static void setLogin(String method, boolean isSuccess) {
        Log.d(TAG, "login method:" + method + " success:" + isSuccess);
    }

    public static void setUpdateLevel(int level) {
        Log.d(TAG, "updateLevel:" + level);
    }

    public static void setPurchase(String type, String name, String id, int num, String channel,
                                   String currency, boolean isSuccess, int amount) {
        Log.d(TAG, "purchase type:" + type + " name:" + name + " id:" + id + " num:" + num
                + " channel:" + channel + " currency:" + currency + " success:" + isSuccess + " amount:" + amount);
    }
}
