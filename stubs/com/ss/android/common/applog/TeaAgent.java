// Stand-in for the AppLog analytics SDK ("Tea", com.ss.android.common.applog.TeaAgent). Only the
// members TtManager calls. Nothing is reported; the calls are only logged.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public final class TeaAgent {
    private static final String TAG = "TeaAgent";

    private TeaAgent() {
    }

    public static void setDebug(boolean debug) {
        Log.d(TAG, "setDebug:" + debug);
    }

    public static void init(TeaConfig config) {
        Log.d(TAG, "init:" + config);
    }

    public static void setUserUniqueID(String id) {
        Log.d(TAG, "setUserUniqueID:" + id);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
    }
}
