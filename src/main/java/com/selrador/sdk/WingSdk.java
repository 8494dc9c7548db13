/*
 * The game-facing entry point. initSdk checks and stores the init params and callback, initializes
 * the channel, device, local account and third-party managers, then waits for
 * ApiManager.installApk before marking itself ready. Login, pay and exit each open WingActivity on
 * the game activity with a type code and optional JSON data, and results reach the game through
 * the ISdkCallback kept in WingSdkManager. Most public methods catch and log exceptions instead of
 * throwing them. Login state is read from the current user's uuid.
 */
package com.selrador.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selrador.sdk.impl.http.IBaseCallback;
import com.selrador.sdk.impl.http.IJsonCallback;
import com.selrador.sdk.impl.sdk.ISdkCallback;
import com.selrador.sdk.manager.ChannelManager;
import com.selrador.sdk.manager.DeviceManager;
import com.selrador.sdk.manager.api.ApiManager;
import com.selrador.sdk.manager.local.LocalAccountManager;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.manager.third.TtManager;
import com.selrador.sdk.model.CurrentUserBean;
import com.selrador.sdk.model.WingPayParams;
import com.selrador.sdk.model.code.Code;
import com.selrador.sdk.model.code.CodeMessage;
import com.selrador.sdk.model.local.LocalUserBean;
import com.selrador.sdk.model.sdk.GameRoleParams;
import com.selrador.sdk.model.sdk.InitParams;
import com.selrador.sdk.model.sdk.PayParams;
import com.selrador.sdk.model.type.TypeCode;
import com.selrador.sdk.ui.WingActivity;
import com.selrador.sdk.ui.view.floatview.FloatView;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import java.util.List;

/**
 * Wing SDK 对外接口
 */
public class WingSdk implements ILoggerListener {

    private static WingSdk instance;
    /**
     * Set only when installApk succeeds and never cleared, so after one successful init it stays
     * true even if a later re-init fails.
     */
    private boolean isInit = false;
    /**
     * Holds at most one shown float button; showFloat and hideFloat keep it that way.
     */
    private FloatView floatView;

    /**
     * The synchronized getter ensures concurrent first calls create just one instance.
     */
    public static synchronized WingSdk getInstance() {
        if (instance == null) {
            instance = new WingSdk();
        }
        return instance;
    }

    /**初始化，可重复调用：新参数替换旧参数**/
    public void initSdk(InitParams params, final ISdkCallback callback) {
        try {
            String errorMsg = null;
            // Checks run in order and only the first problem is reported, e.g. a missing activity
            // together with an empty appId reports INIT_FAILED_ACTIVITY.
            if (params == null) {
                errorMsg = CodeMessage.INIT_FAILED_PARAMS;
            } else if (params.getGameActivity() == null) {
                errorMsg = CodeMessage.INIT_FAILED_ACTIVITY;
            } else if (TextUtils.isEmpty(params.getAppId())) {
                errorMsg = CodeMessage.INIT_FAILED_APPID;
            } else if (TextUtils.isEmpty(params.getLoginKey())) {
                errorMsg = CodeMessage.INIT_FAILED_LOGIN_KEY;
            }
            // Validation errors go to the passed callback and return before anything is stored, so
            // params and callback from an earlier init stay in effect.
            if (errorMsg != null) {
                callback.onErrorCallback(Code.INIT_FAILED, errorMsg);
                return;
            }
            // Params and callback are stored before the managers start, because the async
            // installApk result and later SDK calls read them from WingSdkManager.
            WingSdkManager.getInstance().setInitParams(params);
            WingSdkManager.getInstance().setSdkCallback(callback);
            Activity activity = params.getGameActivity();
            ChannelManager.getInstance().init(activity);
            DeviceManager.getInstance().init(activity);
            LocalAccountManager.getInstance().init(params);
            TtManager.getInstance().init(activity);
            // installApk is asynchronous, so initSuccess fires only when it succeeds, not when
            // initSdk returns.
            ApiManager.getInstance().installApk(new IBaseCallback() {
                @Override
                public void onSuccess() {
                    isInit = true;
                    callback.initSuccess();
                }

                @Override
                public void onFailed(String msg) {
                    callback.onErrorCallback(Code.INIT_FAILED, msg);
                }
            });
        } catch (Exception e) {
            error(e, "initSdk");
        }
    }

    /**登录：有自动登录账号时显示自动登录界面**/
    public void sdkLogin() {
        try {
            if (!isInit) {
                WingSdkManager.getInstance().getSdkCallback().onErrorCallback(Code.LOGIN_FAILED, CodeMessage.LOGIN_FAILED_INIT);
                return;
            }
            List<LocalUserBean> localUserBeans = LocalAccountManager.getInstance().getLocalUserBeans();
            // Only the first saved account decides auto login; an empty or null list falls back to
            // the normal login screen.
            boolean isAutoLogin = localUserBeans != null && localUserBeans.size() > 0 && localUserBeans.get(0).isAutoLogin();
            startWingActivity(isAutoLogin ? TypeCode.auto_login : TypeCode.login, null);
        } catch (Exception e) {
            error(e, "sdkLogin");
        }
    }

    public void sdkLogout() {
        try {
            if (!isLogin()) {
                WingSdkManager.getInstance().getSdkCallback().onErrorCallback(Code.LOGOUT_FAILED, CodeMessage.LOGOUT_NO_USER);
                return;
            }
            // The user is replaced with a new bean rather than null, so later getCurrentUser calls
            // in isLogin and sdkPay still get an object.
            WingSdkManager.getInstance().setCurrentUser(new CurrentUserBean());
            // The float button is hidden before the game's logout callback runs.
            hideFloat();
            WingSdkManager.getInstance().getSdkCallback().logout();
        } catch (Exception e) {
            error(e, "sdkLogout");
        }
    }

    /**充值：检查登录和实名，再取可用支付方式打开支付界面**/
    public void sdkPay(final PayParams payParams) {
        try {
            // The callback is fetched first so every rejection below can be reported through it.
            final ISdkCallback callback = WingSdkManager.getInstance().getSdkCallback();
            CurrentUserBean user = WingSdkManager.getInstance().getCurrentUser();
            // The checks run in order: logged in, real-name required, then minor status; only the
            // first failing one is reported.
            if (!isLogin()) {
                callback.onErrorCallback(Code.PAY_FAILED, CodeMessage.LOGOUT_NO_USER);
                return;
            }
            if (isNeedTrueName()) {
                callback.onErrorCallback(Code.PAY_FAILED, CodeMessage.PAY_TRUE_NAME);
                return;
            }
            //已实名的未成年用户
            if (!TextUtils.isEmpty(user.getTrueName()) && user.getIsAdult() != 1) {
                // getIsAdult must equal exactly 1; any other value, e.g. 0 or 2, blocks payment
                // for a user who has a real name.
                callback.onErrorCallback(Code.PAY_FAILED, CodeMessage.PAY_IS_NOT_ADULT);
                return;
            }
            ApiManager.getInstance().getPayInfo(payParams, new IJsonCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        // A null or empty json makes fromJson return null, and the exception that
                        // follows is caught below and reported as PAY_FAILED.
                        List<String> payChannels = new Gson().fromJson(json, WingPayParams.class).getPayChannels();
                        if (payChannels == null || payChannels.size() == 0) {
                            callback.onErrorCallback(Code.PAY_FAILED, "没有可用的支付方式");
                            return;
                        }
                        WingPayParams wingPayParams = new WingPayParams(payChannels, payParams, null);
                        // The pay channels and original params are sent to WingActivity as JSON
                        // text in the data extra.
                        startWingActivity(TypeCode.pay, new Gson().toJson(wingPayParams));
                    } catch (Exception e) {
                        error(e, "getPayInfo");
                        // e.getMessage() may be null, so the game can get PAY_FAILED with a null
                        // message.
                        callback.onErrorCallback(Code.PAY_FAILED, e.getMessage());
                    }
                }

                @Override
                public void onFailed(String msg) {
                    callback.onErrorCallback(Code.PAY_FAILED, msg);
                }
            });
        } catch (Exception e) {
            error(e, "sdkPay");
        }
    }

    public void sdkSubmitGameRoleInfo(final GameRoleParams params) {
        try {
            ApiManager.getInstance().submitGameRoleInfo(params, new IJsonCallback() {
                @Override
                public void onSuccess(String json) {
                    // Success is reported before the level update, so a non-numeric roleLV such as
                    // "10a" still counts as submitted and only the parse error is logged.
                    WingSdkManager.getInstance().getSdkCallback().submitGameInfoSuccess(params);
                    try {
                        TtManager.getInstance().updateRoleLevel(Integer.parseInt(params.getRoleLV()));
                    } catch (Exception e) {
                        error(e, "updateRoleLevel");
                    }
                }

                @Override
                public void onFailed(String msg) {
                    WingSdkManager.getInstance().getSdkCallback().onErrorCallback(Code.SUBMIT_GAME_ROLE_INFO_FAILED, msg);
                }
            });
        } catch (Exception e) {
            error(e, "sdkSubmitGameRoleInfo");
        }
    }

    /**退出确认**/
    public void onExit() {
        try {
            // Exit confirmation is handled entirely inside WingActivity; this method only opens
            // it.
            startWingActivity(TypeCode.exit, null);
        } catch (Exception e) {
            error(e, "onExit");
        }
    }

    public void onActivityForResult(int requestCode, int resultCode, Intent data) {
        // Only logs the codes; no result is forwarded anywhere.
        log("onActivityForResult", "requestCode:" + requestCode + " resultCode:" + resultCode);
    }

    /**是否已登录**/
    public boolean isLogin() {
        // Requires getCurrentUser to be non-null; a null or empty uuid counts as logged out.
        return !TextUtils.isEmpty(WingSdkManager.getInstance().getCurrentUser().getUuid());
    }

    /**实名开关打开且未实名**/
    public boolean isNeedTrueName() {
        CurrentUserBean user = WingSdkManager.getInstance().getCurrentUser();
        // Real name is required only when the switch equals 1 and trueName is empty, e.g. switch 1
        // with trueName "" gives true.
        return user.getTrueNameSwitch() == 1 && TextUtils.isEmpty(user.getTrueName());
    }

    /**在指定Activity上显示悬浮按钮（同一时间只有一个）**/
    public void showFloat(Activity activity) {
        try {
            // Hiding first ensures a new call replaces the old button instead of stacking a second
            // one.
            hideFloat();
            floatView = new FloatView(activity);
            floatView.show();
        } catch (Exception e) {
            error(e, "showFloat");
        }
    }

    public void hideFloat() {
        // The null check and reset make repeated calls harmless.
        if (floatView != null) {
            floatView.hide();
            floatView = null;
        }
    }

    private void startWingActivity(int type, String data) {
        // Needs stored init params; otherwise this throws into the calling method's catch.
        Activity activity = WingSdkManager.getInstance().getInitParams().getGameActivity();
        Intent intent = new Intent(activity, WingActivity.class);
        // The "type" and "data" extra keys are what WingActivity receives; data may be null, as it
        // is for login and exit.
        intent.putExtra("type", type);
        intent.putExtra("data", data);
        activity.startActivity(intent);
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
    public void error(Throwable e, String method) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).error(e, method);
    }
}
