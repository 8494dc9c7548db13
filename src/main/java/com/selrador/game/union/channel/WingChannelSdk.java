/*
 * Bridges the game-union layer to WingSdk. One shared instance sets up WingSdk from channel
 * configuration, then forwards login, logout, payment, role reporting, exit and activity results
 * to it. init must run first, because it stores the activity that every forwarding call posts work
 * onto. It also registers the callback whose initSuccess sets isInit; until then, login, logout,
 * pay and submitExtendData report an error through GameUnionImpl.onResult instead of calling
 * WingSdk. WingSdk results come back through that callback as GameUnionImpl notifications, not as
 * return values. Each method catches its own exceptions and logs them under this class's name.
 */
package com.selrador.game.union.channel;

import android.app.Activity;
import android.content.Intent;

import com.selrador.game.union.impl.GameUnionImpl;
import com.selrador.game.union.impl.plugin.ISdk;
import com.selrador.game.union.model.GameUnionPayParams;
import com.selrador.game.union.model.GameUnionUserExtraData;
import com.selrador.game.union.model.ShareParams;
import com.selrador.sdk.WingSdk;
import com.selrador.sdk.impl.sdk.ISdkCallback;
import com.selrador.sdk.model.code.Code;
import com.selrador.sdk.model.code.CodeMessage;
import com.selrador.sdk.model.sdk.GameRoleParams;
import com.selrador.sdk.model.sdk.InitParams;
import com.selrador.sdk.model.sdk.PayParams;
import com.selrador.sdk.model.sdk.UserParams;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WingChannelSdk implements ISdk, ILoggerListener {
    /**
     * Created on first use in getInstance and shared by WingChannelPay and WingChannelUser, so
     * what init stores is seen by their later calls.
     */
    private static WingChannelSdk instance;
    /**
     * Receives every result sent back to the game, whether from the callback or from a rejected
     * call.
     */
    private GameUnionImpl sdkImpl;
    private Activity mActivity;
    /**
     * Becomes true only inside WingSdk's initSuccess callback, not when init returns, so calls
     * made right after init can still be rejected.
     */
    private boolean isInit = false;

    private WingChannelSdk() {
        if (sdkImpl == null) {
            sdkImpl = GameUnionImpl.getInstance();
        }
    }

    public static WingChannelSdk getInstance() {
        // Locks on the class so two threads can't each create an instance.
        synchronized (WingChannelSdk.class) {
            if (instance == null) {
                instance = new WingChannelSdk();
            }
        }
        return instance;
    }

    @Override
    public void init(Activity activity) {
        try {
            mActivity = activity;
            InitParams initParams = new InitParams();
            String channelInfo = sdkImpl.getChannelInfo();
            // The channel info is a JSON object whose "extension" field holds another JSON
            // document as a string, hence the second parse. A missing key or malformed text throws
            // and lands in the catch below.
            JSONObject jsonObject = new JSONObject(channelInfo);
            JSONObject extension = new JSONObject(jsonObject.getString("extension"));
            log("init", "jsonObject:" + extension);

            initParams.setGameActivity(activity);
            initParams.setAppId(extension.getString("appid"));
            initParams.setLoginKey(extension.getString("cpLoginKey"));

            // Registers one callback for the session; every later WingSdk result arrives through
            // these methods.
            WingSdk.getInstance().initSdk(initParams, new ISdkCallback() {
                @Override
                public void initSuccess() {
                    isInit = true;
                    sdkImpl.onInit();
                }

                @Override
                public void loginSuccess(UserParams userParams) {
                    try {
                        log("loginSuccess", "uuid:" + userParams.getUuid());
                        // Builds {"state":{"code":"1","msg":""},"data":<parsed extension>} so the
                        // login result always carries a state block ahead of the channel data.
                        JSONObject state = new JSONObject();
                        state.put("code", "1");
                        state.put("msg", "");

                        JSONObject extension = new JSONObject(userParams.getExtension());
                        JSONObject data = new JSONObject();
                        data.put("state", state);
                        data.put("data", extension);
                        sdkImpl.onLoginResult(data);
                    } catch (JSONException e) {
                        // If the extension isn't valid JSON, only a log entry is written and
                        // onLoginResult is never called for this login.
                        error(e, "loginSuccess");
                    }
                }

                @Override
                public void submitGameInfoSuccess(GameRoleParams gameRoleParams) {
                    sdkImpl.onSubmitGameInfoResult();
                }

                @Override
                public void logout() {
                    sdkImpl.onLogout();
                }

                @Override
                public void payCallback(String gameOrderID) {
                    // The same order ID goes first to onPayResult, then to onPayNotify.
                    sdkImpl.onPayResult(gameOrderID);
                    sdkImpl.onPayNotify(gameOrderID);
                }

                @Override
                public void onExist(boolean isSdkExit) {
                    sdkImpl.onExit(isSdkExit);
                }

                @Override
                public void onErrorCallback(int code, String message) {
                    sdkImpl.onResult(code, message);
                }
            });
        } catch (Exception e) {
            error(e, "init");
            // Init failures are reported with the exception's message, and isInit stays false, so
            // later calls keep being rejected.
            sdkImpl.onResult(Code.INIT_FAILED, e.getLocalizedMessage());
        }
    }

    @Override
    public void login() {
        //登录
        try {
            // Before init finishes, the error code reused here is SUBMIT_GAME_ROLE_INFO_FAILED,
            // the same one used by logout and submitExtendData.
            if (isInit) {
                // WingSdk calls are posted to the UI thread through the activity saved by init.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WingSdk.getInstance().sdkLogin();
                    }
                });
            } else {
                sdkImpl.onResult(Code.SUBMIT_GAME_ROLE_INFO_FAILED, "\u7528\u6237\u5df2\u767b\u5f55");
            }
        } catch (Exception e) {
            error(e, "login");
        }
    }

    /**
     * Does nothing; custom login is not forwarded to WingSdk.
     */
    @Override
    public void loginCustom(String customData) {

    }

    @Override
    public void switchLogin() {
        //切换账号
        try {
            // Both calls go through runOnUiThread in this order, so sdkLogout runs before
            // sdkLogin. If init hasn't succeeded, each one reports its own error instead.
            logout();
            login();
        } catch (Exception e) {
            error(e, "switchLogin");
        }

    }

    @Override
    public void logout() {
        //登出
        try {
            if (isInit) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WingSdk.getInstance().sdkLogout();

                    }
                });
            } else {
                sdkImpl.onResult(Code.SUBMIT_GAME_ROLE_INFO_FAILED, CodeMessage.LOGOUT_NO_USER);
            }
        } catch (Exception e) {
            error(e, "logout");
        }
    }

    @Override
    public void pay(GameUnionPayParams payParams) {
        //充值
        log("pay", "GameUnionPayParams:" + payParams);
        try {
            if (isInit) {
                // Built on the caller's thread and made final so the Runnable can capture it. The
                // role level is turned into text with String.valueOf, e.g. 30 becomes "30".
                final PayParams params = new PayParams();
                params.setServerId(payParams.getServerID());
                params.setServerName(payParams.getServerName());
                params.setRoleID(payParams.getRoleID());
                params.setRoleLevel(String.valueOf(payParams.getRoleLevel()));
                params.setRoleName(payParams.getRoleName());
                params.setProductId(payParams.getProductID());
                params.setProductName(payParams.getProductName());
                params.setCpOrder(payParams.getOrderID());
                params.setPrice(payParams.getPrice());

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WingSdk.getInstance().sdkPay(params);
                    }
                });
            } else {
                // Payment before init completes is answered with PAY_FAILED, and WingSdk is not
                // called.
                sdkImpl.onResult(Code.PAY_FAILED, CodeMessage.LOGIN_FAILED_INIT);
            }
        } catch (Exception e) {
            error(e, "pay");
        }
    }

    @Override
    public void submitExtendData(GameUnionUserExtraData userExtraData) {
        //上报角色信息
        try {
            if (isInit) {
                // Copied field by field as in pay; only the server ID needs String.valueOf.
                final GameRoleParams gameRoleParams = new GameRoleParams();
                gameRoleParams.setType(userExtraData.getDataType());
                gameRoleParams.setRoleID(userExtraData.getRoleId());
                gameRoleParams.setRoleName(userExtraData.getRoleName());
                gameRoleParams.setRoleLV(userExtraData.getRoleLevel());
                gameRoleParams.setServerID(String.valueOf(userExtraData.getServerId()));
                gameRoleParams.setServerName(userExtraData.getServerName());
                gameRoleParams.setPayLevel(userExtraData.getPayLevel());
                gameRoleParams.setExtendstr(userExtraData.getExtension());

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WingSdk.getInstance().sdkSubmitGameRoleInfo(gameRoleParams);
                    }
                });
            } else {
                sdkImpl.onResult(Code.SUBMIT_GAME_ROLE_INFO_FAILED, CodeMessage.LOGOUT_NO_USER);
            }
        } catch (Exception e) {
            error(e, "submitExtendData");
        }
    }

    @Override
    public void showAccountCenter() {
        //用户中心
    }

    @Override
    public void postGiftCode(String code) {
        //礼包码
    }

    @Override
    public void share(ShareParams shareParams) {
        //分享
    }

    @Override
    public void realNameRegister() {
        //实名制
    }

    @Override
    public void queryAntiAddiction() {
        //防沉迷
    }

    @Override
    public void exit() {
        //退出
        try {
            // Unlike the calls above, exit doesn't check isInit. It only needs init to have stored
            // the activity; otherwise the failure is caught here and only logged.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WingSdk.getInstance().onExit();
                }
            });
        } catch (Exception e) {
            error(e, "exit");
        }
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        log("onActivityForResult", "");
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WingSdk.getInstance().onActivityForResult(requestCode, resultCode, data);
                }
            });
        } catch (Exception e) {
            error(e, "onActivityForResult");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRestart() {
        //重新从后台回到前台

    }

    @Override
    public void log(String tag, Object msg) {
        // The tag is set to the simple class name on every call, so entries are labelled
        // WingChannelSdk whatever tag the logger held before.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).log(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).warn(tag, msg);
    }

    @Override
    public void error(Throwable error, String tag) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).error(error, tag);
    }
}
