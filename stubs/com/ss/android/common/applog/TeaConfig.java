// Stand-in for the AppLog analytics SDK ("Tea", com.ss.android.common.applog): the config that
// TeaConfigBuilder.createTeaConfig() builds and TeaAgent.init takes (TtManager never names it).
package com.ss.android.common.applog;

import android.content.Context;

public final class TeaConfig {
    final Context context;
    final String appName;
    final String channel;
    final int aid;

    TeaConfig(Context context, String appName, String channel, int aid) {
        this.context = context;
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }

    @Override
    public String toString() {
        return "TeaConfig{appName=" + appName + ", channel=" + channel + ", aid=" + aid + "}";
    }
}
