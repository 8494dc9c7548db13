/*
 * Forwards account, level, payment and lifecycle events to the TeaAgent analytics library, but
 * only when the app manifest's meta-data enables it. init(context) reads that flag and, if it is
 * on, configures TeaAgent from further meta-data. Every later method checks the flag and does
 * nothing until init has turned it on. Each reporting call first tags TeaAgent with the current
 * user's uuid from WingSdkManager. All exceptions are caught and logged, so a failed report never
 * reaches the caller.
 */
package com.selrador.sdk.manager.third;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.model.WingPayParams;
import com.selrador.sdk.utils.ManifestUtils;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

public class TtManager implements ILoggerListener {
    private static TtManager instance;
    /**
     * Set only by init and never cleared; gates every event method.
     */
    private boolean isTT = false;

    public static TtManager getInstance() {
        synchronized (TtManager.class) {
            if (instance == null) {
                instance = new TtManager();
            }
        }
        return instance;
    }

    public void init(Context context) {
        try {
            // Only the exact string "1" enables reporting; a null or empty value, or "true",
            // leaves it off.
            String data = ManifestUtils.getMetaData(context, "TT");
            if (data != null && !TextUtils.isEmpty(data)) {
                if (data.equals("1")) {
                    // The flag is set before initAppLog, so it stays true even if configuring
                    // TeaAgent then fails and is logged.
                    isTT = true;
                    initAppLog(context);
                }
            }
        } catch (Exception e) {
            error(e, "init");
        }
    }

    private void initAppLog(Context context) {
        try {
            String appLog_debug = ManifestUtils.getMetaData(context, "AppLog_Debug");
            String appLog_aid = ManifestUtils.getMetaData(context, "AppLog_Aid");
            String gameName = ManifestUtils.getMetaData(context, "Game_Name");
            String channel = ManifestUtils.getMetaData(context, "channel");
            log("initAppLog", "appLog_debug:" + appLog_debug
                    + "appLog_aid:" + appLog_aid
                    + "gameName:" + gameName
                    + "channel:" + channel);

            // Boolean.parseBoolean gives true only for "true" in any letter case; any other
            // non-empty value turns debug off.
            if (!TextUtils.isEmpty(appLog_debug)) {
                TeaAgent.setDebug(Boolean.parseBoolean(appLog_debug));
            }
            // aid stays 0 when AppLog_Aid is absent; a non-numeric value throws, which skips
            // TeaAgent.init entirely.
            int aid = 0;
            if (appLog_aid != null && !TextUtils.isEmpty(appLog_aid)) {
                aid = Integer.valueOf(appLog_aid);
            }
            // App name and channel are passed through as read, possibly null.
            TeaAgent.init(TeaConfigBuilder.create(context)
                    .setAppName(gameName)
                    .setChannel(channel)
                    .setAid(aid)
                    .createTeaConfig());
        } catch (Exception e) {
            error(e, "initAppLog");
        }
    }

    public void register() {
        try {
            if (isTT) {
                // If fetching the current user's uuid throws, the register event is skipped and
                // only the error is logged.
                TeaAgent.setUserUniqueID(WingSdkManager.getInstance().getCurrentUser().getUuid());
                EventUtils.setRegister("register", true);
                log("register", "");
            }
        } catch (Exception e) {
            error(e, "register");
        }
    }

    public void login() {
        try {
            if (isTT) {
                TeaAgent.setUserUniqueID(WingSdkManager.getInstance().getCurrentUser().getUuid());
                EventUtils.setLogin("login", true);
                log("login", "");
            }
        } catch (Exception e) {
            error(e, "login");
        }
    }

    public void updateRoleLevel(int roleLv) {
        try {
            if (isTT) {
                TeaAgent.setUserUniqueID(WingSdkManager.getInstance().getCurrentUser().getUuid());
                EventUtils.setUpdateLevel(roleLv);
                log("updateRoleLevel", "");
            }
        } catch (Exception e) {
            error(e, "login");
        }
    }

    public void pay(WingPayParams params, String payChannel, int code) {
        try {
            if (isTT) {
                TeaAgent.setUserUniqueID(WingSdkManager.getInstance().getCurrentUser().getUuid());
                // The price string must be a whole number. It is divided by 10 with integer
                // division and raised to at least 1, so "1000" gives 100, "25" gives 2 and "5"
                // gives 1. A value like "6.00" throws, and no purchase is reported.
                int amount = Integer.parseInt(params.getPayParams().getPrice());
                amount = amount / 10;
                if (amount <= 0) {
                    amount = 1;
                }
                // Only a code of 0 counts as a successful purchase; the count is always 1 and the
                // currency always "RMB".
                boolean isSuccess = (code == 0);
                EventUtils.setPurchase("pay", params.getPayParams().getProductName(), params.getPayParams().getCpOrder(), 1, payChannel, "RMB", isSuccess, amount);
                log("pay", "");
            }
        } catch (Exception e) {
            error(e, "login");
        }
    }

    /**
     * Lifecycle calls pass the context straight to TeaAgent when reporting is enabled.
     */
    public void onPause(Context context) {
        try {
            if (isTT) {
                TeaAgent.onPause(context);
                log("onPause", "");
            }
        } catch (Exception e) {
            error(e, "onPause");
        }
    }

    public void onResume(Context context) {
        try {
            if (isTT) {
                TeaAgent.onResume(context);
                log("onResume", "");
            }
        } catch (Exception e) {
            error(e, "onResume");
        }
    }

    public boolean isTT() {
        return isTT;
    }

    @Override
    public void log(String s, Object o) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).log(s, o);
    }

    @Override
    public void warn(String s, String s1) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).warn(s, s1);
    }

    @Override
    public void error(Throwable throwable, String s) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).error(throwable, s);
    }
}
