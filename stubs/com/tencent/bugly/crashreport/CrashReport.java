// Stand-in for the Bugly crash-report SDK (com.tencent.bugly.crashreport.CrashReport). Only the
// member WingGameUnionManager calls. No reports are collected or sent; the call is only logged.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting stand-in: appId=" + appId + " debug=" + isDebug + " (nothing is sent)");
    }
}
