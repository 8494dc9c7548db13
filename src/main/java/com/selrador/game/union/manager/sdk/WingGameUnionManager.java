/*
 * Singleton bridge between a game and a channel-plugin payment and login layer. A game first calls
 * initSdk, which checks the parameters and asks for runtime permissions. The private initSdk then
 * loads plugin and developer config, reads manifest meta-data and fetches channel info from the
 * server before starting PluginUser and PluginPay. Plugins report back through the public on*
 * methods, which set isInit and isLogin, store the login token and relay each outcome to the
 * game's callback. login, submitGameRoleInfo, logout and pay check those flags and read state
 * saved by earlier steps, so init must complete and login must succeed before they do real work.
 */
package com.selrador.game.union.manager.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.selrador.game.union.impl.sdk.IActivityLifecycleCallback;
import com.selrador.game.union.impl.sdk.IGameUnionSdkCallback;
import com.selrador.game.union.impl.sdk.IGameUnionSdkMethod;
import com.selrador.game.union.manager.api.GameUnionApiManager;
import com.selrador.game.union.model.GameUnionOrderParams;
import com.selrador.game.union.model.GameUnionPayParams;
import com.selrador.game.union.model.GameUnionUserExtraData;
import com.selrador.game.union.model.SdkToken;
import com.selrador.game.union.model.sdk.GameUnionInitParams;
import com.selrador.game.union.plugin.PluginPay;
import com.selrador.game.union.plugin.PluginUser;
import com.selrador.game.union.utils.Md5Utils;
import com.selrador.game.union.utils.SdkTools;
import com.selrador.game.union.utils.plugin.PluginFactory;
import com.selrador.sdk.WingSdk;
import com.selrador.sdk.impl.http.IJsonCallback;
import com.selrador.sdk.impl.sdk.ISdkCallback;
import com.selrador.sdk.manager.local.YybLocalAccountManager;
import com.selrador.sdk.model.code.Code;
import com.selrador.sdk.model.code.CodeMessage;
import com.selrador.sdk.model.local.LocalUserBean;
import com.selrador.sdk.model.sdk.GameRoleParams;
import com.selrador.sdk.model.sdk.InitParams;
import com.selrador.sdk.model.sdk.PayParams;
import com.selrador.sdk.model.sdk.UserParams;
import com.selrador.sdk.utils.AssetsUtils;
import com.selrador.sdk.utils.DeviceUtils;
import com.selrador.sdk.utils.NetWorkUtils;
import com.selrador.sdk.utils.RsaUtils;
import com.selrador.sdk.utils.SharedPreferencesUtils;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;
import com.zt.tool.permission.PermissionUtils;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Wing Game Union Sdk Manager
 */
public class WingGameUnionManager implements
        IGameUnionSdkMethod,
        ILoggerListener {

    /**
     * Channel number sent to both plugins in initPlugin; it comes from the channel-info response
     * and stays 0 when that response has no sdkChannelID key.
     */
    private int sdkChannelID = 0;
    /**
     * Fallback for mergeChannel when the developer config lacks a MERGE_CHANNEL entry.
     */
    private String defaultChannel = "2";
    /**
     * String state filled in during init and login; userID stays "0" until authLogin succeeds and
     * is parsed as an int by pay, and orderID_bg holds the order id from the most recent server
     * order.
     */
    private String mergeChannel, channelInfo, logicChannelID = "0", sdkUserID = "0", sdkAppId, userID = "0", orderId, orderID_bg;
    /**
     * Application meta-data from the manifest, read during the private initSdk; null before that
     * step.
     */
    private Bundle metaData;
    /**
     * Set only by the private initSdk, after the permission step; the UI-posting methods take the
     * game activity from it.
     */
    private GameUnionInitParams mInitParams;
    /**
     * Stays null unless setApplicationLifeCallback has run, in which case the lifecycle forwarders
     * below pass events through it.
     */
    private WingGameUnionActivityLifeCallback lifeCallback;
    /**
     * Wrapper around the game's callback, created in the public initSdk; every result method
     * reports through it.
     */
    private IGameUnionSdkCallback mSdkCallback;
    /**
     * Login result from authLogin; pay and getUserInfo read the user names and switch-login info
     * from it.
     */
    private SdkToken tokenData;
    /**
     * Runtime permissions requested on API 23 and above; initSdk may replace this array with a
     * shorter copy, and that copy persists for later init calls.
     */
    private String[] requestPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS
    };
    /**
     * Selects debug logging plus a local log cache when true, or crash reporting when false, and
     * is passed to the logger by initLogger.
     */
    private boolean isDebug = true;
    /**
     * Set true only by onInit and cleared at the start of each public initSdk and by any
     * INIT_FAILED result; login, submit, logout and pay refuse to work while it is false.
     */
    private boolean isInit = false;
    /**
     * Set true after a successful authLogin and cleared by onLogout and by a new initSdk.
     */
    private boolean isLogin = false;
    /**
     * Taken from the channel-info response and cleared on logout; in pay it decides, when
     * payCooperation is 0, whether the extension is rebuilt and WingSdk may be used.
     */
    private boolean isCheckAccountPwd;

    /**
     * Validates params, wraps the callback, then gets to the private initSdk either directly or
     * after the permission dialog; init completes later, when a plugin calls onInit.
     */
    @Override
    public void initSdk(@NonNull GameUnionInitParams params,
                        @NonNull IGameUnionSdkCallback callback) {
        try {
            initLogger();
            // checkInitParams reports the specific failure to the callback itself, so this branch
            // only logs.
            boolean state = checkInitParams(params, callback);
            if (state) {
                // Reset both flags so a second init needs a fresh onInit and a fresh login.
                isLogin = false;
                isInit = false;
                mSdkCallback = new SdkCallback(callback);
                // 申请权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Runtime permissions only exist from API 23; if all are already held the
                    // dialog is skipped.
                    boolean hasPermissions = PermissionUtils.getInstance().hasPermissions(params.getGameActivity(), requestPermissions);
                    if (hasPermissions) {
                        initSdk(params);
                    } else {
                        log("initSdk", "brand:" + DeviceUtils.getInstance().getDeviceBrand() + "\n" +
                                "model:" + DeviceUtils.getInstance().getDeviceModel());
                        List<String> permissionList = new ArrayList<>(Arrays.asList(requestPermissions));
                        // On one specific device brand and model, READ_PHONE_NUMBERS is left out
                        // of the request.
                        if ("OPPO".equals(DeviceUtils.getInstance().getDeviceBrand()) &&
                                "OPPO R9sk".equals(DeviceUtils.getInstance().getDeviceModel())) {
                            permissionList.remove(Manifest.permission.READ_PHONE_NUMBERS);
                        }
                        // Copies the trimmed list back into the field array, which
                        // requestPermission then receives.
                        requestPermissions = new String[permissionList.size()];
                        for (int i = 0; i < permissionList.size(); i++) {
                            requestPermissions[i] = permissionList.get(i);
                        }
                        log("initSdk", "requestPermissions:" + requestPermissions);
                        PermissionUtils.getInstance().requestPermission(params.getGameActivity(),
                                new PermissionUtils.IPermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        initSdk(params);
                                    }

                                    @Override
                                    public void onDenied() {
                                        Toast.makeText(params.getGameActivity(), CodeMessage.PERMISSION_DENIED, Toast.LENGTH_LONG).show();
                                        mSdkCallback.onErrorCallback(Code.PERMISSION_DENIED, CodeMessage.PERMISSION_DENIED);
                                        initSdk(params);
                                    }
                                }, requestPermissions);
                    }
                } else {
                    // Below API 23, permissions are granted at install time, so init proceeds at
                    // once.
                    initSdk(params);
                }
            } else {
                log("initSdk", CodeMessage.INIT_PARAMS_NO_COMPLETE);
            }
        } catch (Exception e) {
            error(e, "initSdk");
        }
    }

    /**
     * Starts the plugin login only when init is done and no user is logged in; the plugin's
     * outcome is not returned here.
     */
    @Override
    public void login() {
        try {
            if (isInit) {
                if (isLogin) {
                    onResult(Code.LOGIN_FAILED, "用户已登录");
                } else {
                    PluginUser.getInstance().login();
                }
            } else {
                onResult(Code.LOGIN_FAILED, "初始化未完成");
            }
        } catch (Exception e) {
            error(e, "login");
        }
    }

    /**
     * Copies the logged-in user id and name into extraData, reports it to the server, and forwards
     * it to the plugin only after the server accepts it.
     */
    @Override
    public void submitGameRoleInfo(final GameUnionUserExtraData extraData) {
        try {
            if (isInit) {
                if (isLogin) {
                    extraData.setUserId(tokenData.getUserID());
                    extraData.setUserName(tokenData.getSdkUsername());
                    GameUnionApiManager.getInstance().submitExtraData(extraData, new IJsonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // The server callback may run off the main thread, so the plugin call
                            // is posted to the UI thread.
                            mInitParams.getGameActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PluginUser.getInstance().submitExtraData(extraData);
                                }
                            });
                        }

                        @Override
                        public void onFailed(String message) {
                            onResult(Code.SUBMIT_GAME_ROLE_INFO_FAILED, message);
                        }
                    });
                } else {
                    onResult(Code.SUBMIT_GAME_ROLE_INFO_FAILED, "用户未登录");
                }
            } else {
                onResult(Code.SUBMIT_GAME_ROLE_INFO_FAILED, "初始化未完成");
            }
        } catch (Exception e) {
            error(e, "submitGameRoleInfo");
        }
    }

    /**
     * Only asks the plugin to log out; login state is cleared later, when the plugin calls
     * onLogout.
     */
    @Override
    public void logout() {
        try {
            if (isInit) {
                if (isLogin) {
                    mInitParams.getGameActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PluginUser.getInstance().logout();
                        }
                    });
                } else {
                    onResult(Code.LOGOUT_FAILED, "用户未登录");
                }
            } else {
                onResult(Code.LOGOUT_FAILED, "初始化未完成");
            }
        } catch (Exception e) {
            error(e, "logout");
        }
    }

    /**
     * Builds a server order from the game's pay parameters, then chooses between plugin pay and
     * WingSdk pay, based on the order's extension and isCheckAccountPwd.
     */
    @Override
    public void pay(@NonNull final GameUnionPayParams params) {
        log("pay", "GameUnionPayParams:" + params);
        try {
            if (isInit) {
                if (isLogin) {
                    // Price is parsed as a whole number, so a value like "6.5" throws
                    // NumberFormatException, and the outer catch turns that into PAY_FAILED.
                    final int price = Integer.parseInt(params.getPrice());
                    GameUnionOrderParams orderParams = new GameUnionOrderParams();
                    orderParams.setIsClientPay("1");
                    // userID is the server user id stored by authLogin; it is "0" until then.
                    orderParams.setUid(Integer.parseInt(userID));
                    orderParams.setNums(params.getBuyNum());
                    // The server is sent amounts in hundredths: price "6" with buyNum 2 gives
                    // money 600 and total 1200.
                    orderParams.setMoney(price * 100);
                    orderParams.setTotal(params.getBuyNum() * price * 100);
                    orderParams.setGameOrder(params.getOrderID());
                    orderParams.setProductID(params.getProductID());
                    orderParams.setProductName(params.getProductName());
                    orderParams.setRoleID(params.getRoleID());
                    orderParams.setRoleName(params.getRoleName());
                    orderParams.setRoleLevel(params.getRoleLevel());
                    orderParams.setServerID(params.getServerID());
                    orderParams.setServerName(params.getServerName());
                    orderParams.setNotifyUrl(params.getPayNotifyUrl());
                    orderParams.setExtension(params.getExtension());
                    GameUnionApiManager.getInstance().getOrderId(orderParams, new IJsonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            log("getOrderId", "s:" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                orderID_bg = jsonObject.optString("orderID");
                                String mExtension = jsonObject.optString("extension");
                                String sign = jsonObject.optString("sign");
                                // The server's order id, extension and sign replace the game's
                                // values in params before any payment path runs.
                                params.setOrderID(orderID_bg);
                                params.setExtension(mExtension);
                                params.setSign(sign);
                                // Runs the switch-login decoding again for the current token
                                // before payment.
                                getUserInfo(tokenData);
                                int payCooperation = 0;
                                String appId = null, cpLoginKey = null;
                                // The extension is parsed only if it is non-empty, not the text
                                // "null" and contains "{"; otherwise payCooperation stays 0 and
                                // appId and cpLoginKey stay null.
                                if (!TextUtils.isEmpty(params.getExtension()) &&
                                        !"null".equalsIgnoreCase(params.getExtension()) &&
                                        params.getExtension().contains("{")) {
                                    JSONObject extensionJson = new JSONObject(params.getExtension());
                                    payCooperation = extensionJson.optInt("payCooperation", 0);
                                    // optString returns an empty string for a missing key, so
                                    // TextUtils.isEmpty treats an absent appid or cpLoginKey as
                                    // empty.
                                    appId = extensionJson.optString("appid");
                                    cpLoginKey = extensionJson.optString("cpLoginKey");
                                    String userName = tokenData.getSdkUsername();
                                    if (TextUtils.isEmpty(userName)) {
                                        // Falls back to the SDK user id when the SDK user name is
                                        // empty.
                                        extensionJson.put("userName", tokenData.getSdkUserID());
                                    } else {
                                        extensionJson.put("userName", tokenData.getSdkUsername());
                                    }
                                    // The payCooperation number read above is replaced with
                                    // mergeChannel in the extension sent on to payment.
                                    extensionJson.put("payCooperation", mergeChannel);
                                    params.setExtension(extensionJson.toString());
                                }
                                // Example: extension
                                // {"payCooperation":1,"appid":"a","cpLoginKey":"k"} takes the
                                // WingSdk path; payCooperation 0 falls through to the checks
                                // below.
                                if (payCooperation > 0) {
                                    sdkPay(appId, cpLoginKey, params);
                                } else {
                                    log("getOrderId", "isCheckAccountPwd:" + isCheckAccountPwd);
                                    if (isCheckAccountPwd) {
                                        // This branch builds a new extension holding only userName
                                        // and payCooperation, so other fields from the server
                                        // extension are not passed on.
                                        JSONObject extensionJson = new JSONObject();
                                        String userName = tokenData.getSdkUsername();
                                        if (TextUtils.isEmpty(userName)) {
                                            extensionJson.put("userName", tokenData.getSdkUserID());
                                        } else {
                                            extensionJson.put("userName", tokenData.getSdkUsername());
                                        }
                                        extensionJson.put("payCooperation", mergeChannel);
                                        params.setExtension(extensionJson.toString());
                                        // WingSdk is used even with payCooperation 0 if the server
                                        // extension gave an appid or cpLoginKey; only when both
                                        // are empty does the plugin pay.
                                        if (TextUtils.isEmpty(appId) && TextUtils.isEmpty(cpLoginKey)) {
                                            mInitParams.getGameActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PluginPay.getInstance().pay(params);
                                                }
                                            });
                                        } else {
                                            sdkPay(appId, cpLoginKey, params);
                                        }
                                    } else {
                                        // Without isCheckAccountPwd, the plugin receives the
                                        // extension as updated above, or the server's raw
                                        // extension if it was not JSON.
                                        mInitParams.getGameActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                PluginPay.getInstance().pay(params);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                error(e, "getOrderId");
                                onResult(Code.PAY_FAILED, e.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            onResult(Code.PAY_FAILED, message);
                        }
                    });
                } else {
                    onResult(Code.PAY_FAILED, "用户未登录");
                }
            } else {
                onResult(Code.PAY_FAILED, "初始化未完成");
            }
        } catch (Exception e) {
            error(e, "pay");
            onResult(Code.PAY_FAILED, e.getLocalizedMessage());
        }
    }

    /**
     * Uses the plugin's own exit if it declares support; otherwise shows a confirmation dialog.
     */
    @Override
    public void exit() {
        try {
            if (PluginUser.getInstance().isSupportMethod("exit")) {
                mInitParams.getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PluginUser.getInstance().exit();
                    }
                });
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mInitParams.getGameActivity());
                builder.setTitle("退出确认");
                builder.setMessage("现在还早，要不要再玩一会？");
                builder.setCancelable(true);

                // The positive button only closes the dialog and keeps the game running.
                builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                // The neutral button finishes the game activity and then ends the whole process.
                builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mInitParams.getGameActivity().finish();
                        System.exit(0);
                    }
                });

                builder.show();
            }
        } catch (Exception e) {
            error(e, "exit");
        }
    }

    /**
     * Does nothing unless setApplicationLifeCallback registered lifeCallback, which forwards the
     * intent to the plugin.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        log("onNewIntent", "");
        try {
            if (lifeCallback != null) {
                lifeCallback.onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            error(e, "onNewIntent");
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        log("onActivityForResult", "");
        try {
            if (lifeCallback != null) {
                lifeCallback.onActivityResult(activity, requestCode, resultCode, data);
            }
            // PermissionUtils also receives every activity result, whether or not lifeCallback
            // exists.
            PermissionUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            error(e, "onNewIntent");
        }
    }

    /**
     * Like onNewIntent, this only reaches the plugin through lifeCallback.
     */
    @Override
    public void onRestart(Activity activity) {
        log("onRestart", "");
        try {
            if (lifeCallback != null) {
                lifeCallback.onRestart(activity);
            }
        } catch (Exception e) {
            error(e, "onNewIntent");
        }
    }

    /**
     * Starts WingSdk with the appId and loginKey from the order extension and pays once its init
     * succeeds; payCallback then informs the game and asks the server to check the order.
     */
    private void sdkPay(String appId, String loginKey, final GameUnionPayParams payParams) {
        log("sdkPay", "GameUnionPayParams:" + payParams);
        try {
            InitParams initParams = new InitParams();
            initParams.setGameActivity(mInitParams.getGameActivity());
            initParams.setAppId(appId);
            initParams.setLoginKey(loginKey);
            // WingSdk is initialized again on every call to this method, and the payment is sent
            // from initSuccess, so a failed init goes to onErrorCallback and no payment is made.
            WingSdk.getInstance().initSdk(initParams, new ISdkCallback() {
                @Override
                public void initSuccess() {
                    final PayParams params = new PayParams();
                    params.setServerId(payParams.getServerID());
                    params.setServerName(payParams.getServerName());
                    params.setRoleID(payParams.getRoleID());
                    params.setRoleLevel(String.valueOf(payParams.getRoleLevel()));
                    params.setRoleName(payParams.getRoleName());
                    params.setProductId(payParams.getProductID());
                    params.setProductName(payParams.getProductName());
                    // The server order id stored in payParams by pay is sent as the CP order.
                    params.setCpOrder(payParams.getOrderID());
                    // The price string is passed on as given, not the value multiplied by 100 that
                    // was sent to the server.
                    params.setPrice(payParams.getPrice());
                    mInitParams.getGameActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WingSdk.getInstance().sdkPay(params);
                        }
                    });
                }

                @Override
                public void loginSuccess(UserParams userParams) {

                }

                @Override
                public void submitGameInfoSuccess(GameRoleParams gameRoleParams) {

                }

                @Override
                public void logout() {

                }

                @Override
                public void payCallback(String orderId) {
                    // The game hears of the payment first, then the same order id is handed to
                    // onPayNotify for the server check.
                    onPayResult(orderId);
                    onPayNotify(orderId);
                }

                @Override
                public void onExist(boolean isFinish) {

                }

                @Override
                public void onErrorCallback(int code, String msg) {
                    onResult(code, msg);
                }
            });
        } catch (Exception e) {
            error(e, "sdkPay");
        }
    }

    /**
     * Needed for lifecycle forwarding; without it onNewIntent, onActivityResult and onRestart
     * never reach the plugin.
     */
    public void setApplicationLifeCallback(Application application) {
        if (application != null) {
            try {
                lifeCallback = new WingGameUnionActivityLifeCallback();
                application.registerActivityLifecycleCallbacks(lifeCallback);
            } catch (Exception e) {
                error(e, "setApplicationLifeCallback");
            }
        }
    }

    /**
     * Saves params, sets up logging, loads configs and channel info, and then starts the plugins;
     * isInit stays false until a plugin calls onInit.
     */
    private void initSdk(GameUnionInitParams params) {
        try {
            mInitParams = params;
            if (isDebug) {
                // In debug mode, logs are also cached locally under the game activity.
                LoggerUtils.getInstance().setLocalCache(mInitParams.getGameActivity(), "WingGameUnionSdk", Level.ALL);
            } else {
                mInitParams.getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CrashReport.initCrashReport(mInitParams.getGameActivity().getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
                    }
                });
            }

            // Both configs must be loaded before getDeveloperConfig is read for MERGE_CHANNEL
            // below.
            PluginFactory.getInstance().loadPluginConfig(mInitParams.getGameActivity());
            PluginFactory.getInstance().loadDeveloperConfig(mInitParams.getGameActivity());

            ApplicationInfo appInfo = mInitParams.getGameActivity().getPackageManager().getApplicationInfo(
                    mInitParams.getGameActivity().getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                metaData = appInfo.metaData;
            }
            log("initSdk", "metaData:" + metaData);
            // Uses MERGE_CHANNEL from the developer config when present, else defaultChannel.
            mergeChannel = PluginFactory.getInstance().getDeveloperConfig() != null &&
                    PluginFactory.getInstance().getDeveloperConfig().containsKey("MERGE_CHANNEL") ?
                    PluginFactory.getInstance().getDeveloperConfig().get("MERGE_CHANNEL") : defaultChannel;
            log("initSdk", "mergeChannel:" + mergeChannel);
            // A missing or empty logic channel becomes "0".
            logicChannelID = SdkTools.getInstance().getLogicChannel(mInitParams.getGameActivity(), "u8channel");
            if (logicChannelID == null || TextUtils.isEmpty(logicChannelID)) {
                logicChannelID = "0";
            }
            log("initSdk", "logicChannelID:" + logicChannelID);
            // 初始化网络引擎
            NetWorkUtils.getInstance().initContext(mInitParams.getGameActivity().getApplicationContext());
            // The network layer must be initialized first, because this request goes through it;
            // initPlugin runs only after a response that parses.
            GameUnionApiManager.getInstance().getChannelInfo(new IJsonCallback() {
                @Override
                public void onSuccess(String response) {
                    log("getChannelInfo", "onSuccess:" + response);
                    try {
                        channelInfo = response;
                        JSONObject object = new JSONObject(response);
                        // isCheckAccountPwd is read only when sdkChannelID is present, and getInt
                        // throws if that key is missing, so the result is INIT_FAILED.
                        if (object.has("sdkChannelID")) {
                            sdkChannelID = object.getInt("sdkChannelID");
                            isCheckAccountPwd = object.getInt("isCheckAccountPwd") == 1;
                        }
                        // The response must hold an "extension" string that is itself JSON; if it
                        // does not, init fails through the catch below.
                        JSONObject extension = new JSONObject(object.getString("extension"));
                        if (extension.has("appid")) {
                            sdkAppId = extension.getString("appid");
                        }
                        log("getChannelInfo", "sdkChannelID:" + sdkChannelID + "\n" +
                                "isCheckAccountPwd:" + isCheckAccountPwd);
                        initPlugin();
                    } catch (Exception e) {
                        error(e, "getChannelInfo");
                        onResult(Code.INIT_FAILED, e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailed(String message) {
                    log("getChannelInfo", "onFailed:" + message);
                    onResult(Code.INIT_FAILED, message);
                }
            });
        } catch (Exception e) {
            error(e, "initSdk");
        }
    }

    /**
     * Gives both plugins the channel number from the channel-info response; a plugin is expected
     * to call onInit once it is ready.
     */
    private void initPlugin() {
        try {
            // 初始化激活对象
            PluginUser.getInstance().init(sdkChannelID);
            PluginPay.getInstance().init(sdkChannelID);
        } catch (Exception e) {
            error(e, "initPlugin");
        }
    }

    /**
     * Checks, in order, params, activity, appId and loginKey; only the first failure is reported
     * and false is returned.
     */
    private boolean checkInitParams(GameUnionInitParams params,
                                    IGameUnionSdkCallback callback) {
        boolean isComplete = false;
        try {
            if (params == null) {
                callback.onErrorCallback(Code.INIT_FAILED, CodeMessage.INIT_FAILED_PARAMS);
            } else if (params.getGameActivity() == null) {
                callback.onErrorCallback(Code.INIT_FAILED, CodeMessage.INIT_FAILED_ACTIVITY);
            } else if (params.getAppId() == null ||
                    TextUtils.isEmpty(params.getAppId())) {
                callback.onErrorCallback(Code.INIT_FAILED, CodeMessage.INIT_FAILED_APPID);
            } else if (params.getLoginKey() == null ||
                    TextUtils.isEmpty(params.getLoginKey())) {
                callback.onErrorCallback(Code.INIT_FAILED, CodeMessage.INIT_FAILED_LOGIN_KEY);
            } else {
                isComplete = true;
            }
        } catch (Exception e) {
            error(e, "checkInitParams");
        }
        return isComplete;
    }

    /**
     * Tells the logger whether debug output is on.
     */
    private void initLogger() {
        try {
            LoggerUtils.getInstance().setDebug(isDebug);
        } catch (Exception e) {
            error(e, "initLogger");
        }
    }

    /**
     * Builds a device identifier from the Android id and device id when both exist; otherwise it
     * uses a value stored in shared preferences, creating and saving one on first use.
     */
    private String createUUID(Context context) {
        String androidId = DeviceUtils.getInstance().getAndroidId(context);
        String deviceId = DeviceUtils.getInstance().getDeviceID(context);
        String imei = "";
        // The non-short-circuit | evaluates both checks; either id being empty selects the stored
        // value.
        if (TextUtils.isEmpty(androidId) | TextUtils.isEmpty(deviceId)) {
            imei = (String) SharedPreferencesUtils.getParam(context, "imeiCode", "");
            if (TextUtils.isEmpty(imei)) {
                // Random is seeded with a fixed value, so the added offset is the same on every
                // call and the variation comes from the clock; the MD5 of that sum is saved so
                // later calls return it unchanged.
                Random random = new Random(100);
                long currentTimeMillis = System.currentTimeMillis();
                currentTimeMillis = currentTimeMillis + random.nextInt();
                imei = Md5Utils.getMD5(currentTimeMillis + "");
                SharedPreferencesUtils.setParam(context, "imeiCode", imei);
            }
        } else {
            // Example: androidId "a1" and deviceId "d2" give "a1-d2".
            imei = androidId + "-" + deviceId;
        }
        return imei;
    }

    /**
     * 吐丝
     *
     * @param context
     * @param msg
     */
    public void Toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports an error code and message to the game; an INIT_FAILED code also clears isInit, so
     * later calls are refused until init runs again.
     */
    public void onResult(int code, String msg) {
        log("onResult", "code:" + code + "\n" +
                "msg:" + msg);
        try {
            if (code == Code.INIT_FAILED) {
                isInit = false;
            }
            mSdkCallback.onErrorCallback(code, msg);
        } catch (Exception e) {
            error(e, "onResult");
        }
    }

    /**
     * Marks init complete and tells the game; login and the other actions are accepted from this
     * point.
     */
    public void onInit() {
        isInit = true;
        mSdkCallback.initSuccess();
    }

    /**
     * Exchanges the plugin's login extension with the server for a token, then stores the user ids
     * and token and marks the user logged in.
     */
    public void onLoginResult(JSONObject extension) {
        // 登录授权
        GameUnionApiManager.getInstance().authLogin(extension, new IJsonCallback() {
            @Override
            public void onSuccess(String response) {
                log("onLoginResult", "onSuccess");
                try {
                    SdkToken token = new SdkToken();
                    JSONObject object = new JSONObject(response);
                    // getString throws for any missing key; the catch only logs, so the game gets
                    // neither loginSuccess nor an error.
                    token.setUserID(object.getString("userID"));
                    token.setSdkUserID(object.getString("sdkUserID"));
                    token.setUsername(object.getString("username"));
                    token.setSdkUsername(object.getString("sdkUserName"));
                    token.setToken_bg(object.getString("token"));
                    token.setExtension(object.getString("extension"));
                    token.setGameUrl(object.getString("playUrl"));
                    token.setSwitchLoginInfo(object.getString("yybInfo"));
                    sdkUserID = token.getSdkUserID();
                    userID = token.getUserID();
                    tokenData = token;
                    // State is set before loginSuccess so the game can call pay or submit from
                    // inside that callback.
                    isLogin = true;
                    mSdkCallback.loginSuccess(token);
                    // Decodes any switch-login info right after login and stores the account
                    // locally.
                    getUserInfo(tokenData);
                    Toast(mInitParams.getGameActivity(), "登录成功!");
                } catch (Exception e) {
                    error(e, "authLogin");
                }
            }

            @Override
            public void onFailed(String message) {
                log("onLoginResult", "onFailed:" + message);
                onResult(Code.LOGIN_FAILED, message);
                Toast(mInitParams.getGameActivity(), "登录失败! Error:" + message);
            }
        });
    }

    /**
     * Relays a plugin's submit success to the game.
     */
    public void onSubmitGameInfoResult() {
        try {
            mSdkCallback.submitGameInfoSuccess();
        } catch (Exception e) {
            error(e, "onSubmitGameInfoResult");
        }
    }

    /**
     * Clears login state and the account-check flag before telling the game; tokenData and userID
     * keep their old values.
     */
    public void onLogout() {
        try {
            isLogin = false;
            isCheckAccountPwd = false;
            mSdkCallback.logout();
        } catch (Exception e) {
            error(e, "onLogout");
        }
    }

    /**
     * Passes the payment result string straight to the game.
     */
    public void onPayResult(String params) {
        try {
            mSdkCallback.payCallback(params);
        } catch (Exception e) {
            error(e, "onPayResult");
        }
    }

    /**
     * Sends the given value to the server's pay check; sdkPay passes an order id here, and the
     * result is only logged.
     */
    public void onPayNotify(String notifyUrl) {
        // 支付通知
        GameUnionApiManager.getInstance().CheckPay(notifyUrl, new IJsonCallback() {
            @Override
            public void onSuccess(String s) {
                log("onSuccess", "s:" + s);
            }

            @Override
            public void onFailed(String s) {
                log("onFailed", "s:" + s);
            }
        });
    }

    /**
     * Relays the exit result to the game.
     */
    public void onExit(boolean isFinish) {
        mSdkCallback.onExist(isFinish);
    }

    /**
     * Decrypts the token's switch-login info with the public key from assets, Base64-decodes the
     * result and, if it is a JSON object with non-empty user and pwd, saves an auto-login account
     * under sdkAppId.
     */
    private void getUserInfo(SdkToken tokenData) {
        try {
            String info = tokenData.getSwitchLoginInfo();
            log("getUserInfo", "info:" + info);
            if (info != null && !TextUtils.isEmpty(info)) {
                PublicKey publicKey = RsaUtils.getInstance()
                        .loadPublicKey(AssetsUtils.getInstance()
                                .getApiSecretKey(mInitParams.getGameActivity()));
                // The decrypted bytes are treated as Base64 text and decoded once more to get the
                // JSON string.
                byte[] resultBytes = RsaUtils.getInstance().decryptByPublicKey(info.getBytes(), publicKey);
                String result = new String(Base64.decode(new String(resultBytes), Base64.DEFAULT));
                // Output that does not look like a JSON object is ignored without an error.
                if (result.startsWith("{")
                        && result.endsWith("}")) {
                    JSONObject object = new JSONObject(result);
                    String user = object.getString("user");
                    String pwd = object.getString("pwd");
                    if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd)) {
                        LocalUserBean userBean = new LocalUserBean();
                        userBean.setUsername(user);
                        userBean.setPassword(pwd);
                        // sdkAppId comes from the channel-info extension; it is null if that
                        // response had no appid.
                        userBean.setAppId(sdkAppId);
                        userBean.setLoginTime(System.currentTimeMillis());
                        userBean.setAutoLogin(true);
                        InitParams params = new InitParams();
                        params.setAppId(sdkAppId);
                        params.setGameActivity(mInitParams.getGameActivity());
                        // The account manager is initialized with this app id before the account
                        // is inserted.
                        YybLocalAccountManager.getInstance().init(params);
                        YybLocalAccountManager.getInstance().insertData(userBean);
                    }
                }
            }
        } catch (Exception e) {
            error(e, "getUserInfo");
        }
    }

    /**
     * Null until the private initSdk has run.
     */
    public GameUnionInitParams getInitParams() {
        return mInitParams;
    }

    public String getMergeChannel() {
        return mergeChannel;
    }

    public int getSdkChannelID() {
        return sdkChannelID;
    }

    /**
     * A new identifier is computed on every call; it needs mInitParams, so init must have started
     * first.
     */
    public String getUuid() {
        String uuid = createUUID(mInitParams.getGameActivity());
        log("getUuid", "uuid:" + uuid);
        return uuid;
    }

    public Bundle getMetaData() {
        return metaData;
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    public String getDefaultChannel() {
        return defaultChannel;
    }

    /**
     * Order id from the most recent successful order request in pay.
     */
    public String getOrderId() {
        return orderID_bg;
    }

    public String getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public SdkToken getTokenData() {
        return tokenData;
    }

    /**
     * Each log call sets the tag to this class's simple name first.
     */
    @Override
    public void log(String method, Object msg) {
        LoggerUtils.getInstance()
                .setTag(getClass().getSimpleName())
                .log(method, msg);
    }

    @Override
    public void warn(String method, String msg) {
        LoggerUtils.getInstance()
                .setTag(getClass().getSimpleName())
                .warn(method, msg);
    }

    @Override
    public void error(Throwable throwable, String msg) {
        LoggerUtils.getInstance()
                .setTag(getClass().getSimpleName())
                .error(throwable, msg);
    }

    /**
     * Pass-through wrapper around the game's callback; the only extra step is logging isLogin on
     * initSuccess.
     */
    private class SdkCallback implements IGameUnionSdkCallback {

        private IGameUnionSdkCallback callback;

        public SdkCallback(IGameUnionSdkCallback callback) {
            this.callback = callback;
        }

        @Override
        public void initSuccess() {
            log("initSuccess", "isLogin:" + isLogin);
            callback.initSuccess();
        }

        @Override
        public void loginSuccess(SdkToken token) {
            callback.loginSuccess(token);
        }

        @Override
        public void submitGameInfoSuccess() {
            callback.submitGameInfoSuccess();
        }

        @Override
        public void logout() {
            callback.logout();
        }

        @Override
        public void payCallback(String params) {
            callback.payCallback(params);
        }

        @Override
        public void onExist(boolean isFinish) {
            callback.onExist(isFinish);
        }

        @Override
        public void onErrorCallback(int code, String msg) {
            callback.onErrorCallback(code, msg);
        }

    }

    /**
     * Registered through setApplicationLifeCallback; the standard lifecycle events are only
     * logged, while onNewIntent, onActivityResult and onRestart are forwarded to the plugin.
     */
    private class WingGameUnionActivityLifeCallback implements IActivityLifecycleCallback {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            log("Wing-Game-Union-LifeCallback", "onActivityCreated");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            log("Wing-Game-Union-LifeCallback", "onActivityStarted");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            log("Wing-Game-Union-LifeCallback", "onActivityResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            log("Wing-Game-Union-LifeCallback", "onActivityPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            log("Wing-Game-Union-LifeCallback", "onActivityStopped");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            log("Wing-Game-Union-LifeCallback", "onActivitySaveInstanceState");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            log("Wing-Game-Union-LifeCallback", "onActivityDestroyed");
        }

        @Override
        public void onNewIntent(Activity activity, final Intent intent) {
            log("Wing-Game-Union-LifeCallback", "onNewIntent");
            // Forwarding needs both plugin support and mInitParams, since the UI-thread post uses
            // the game activity.
            if (PluginUser.getInstance().isSupportMethod("onNewIntent") && mInitParams != null) {
                mInitParams.getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PluginUser.getInstance().onNewIntent(intent);
                    }
                });
            }
        }

        @Override
        public void onActivityResult(Activity activity, final int requestCode, final int resultCode, @Nullable final Intent data) {
            log("Wing-Game-Union-LifeCallback", "onActivityResult");
            // Request code, result code and data are final so the posted Runnable can use them.
            if (PluginUser.getInstance().isSupportMethod("onActivityResult") && mInitParams != null) {
                mInitParams.getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PluginUser.getInstance().onActivityResult(requestCode, resultCode, data);
                    }
                });
            }
        }

        @Override
        public void onRestart(Activity activity) {
            log("Wing-Game-Union-LifeCallback", "onRestart");
            // Same support and init checks as the other two forwarders.
            if (PluginUser.getInstance().isSupportMethod("onRestart") && mInitParams != null) {
                mInitParams.getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PluginUser.getInstance().onRestart();
                    }
                });
            }
        }
    }

    private static WingGameUnionManager instance;

    /**
     * Creates the single instance lazily while holding the class lock, so concurrent first calls
     * share one object.
     */
    public static WingGameUnionManager getInstance() {
        synchronized (WingGameUnionManager.class) {
            if (instance == null) {
                instance = new WingGameUnionManager();
            }
        }
        return instance;
    }

}
