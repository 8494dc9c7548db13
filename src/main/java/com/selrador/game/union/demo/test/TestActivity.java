/*
 * Drives a game SDK from a single test screen: it initialises the SDK singleton, reports each
 * callback into an on-screen log, and turns button taps into SDK calls. Setup in onCreate binds
 * views, starts initialisation and attaches listeners, and a successful init sets isInit and
 * triggers login at once. Every action except exit checks isInit first and logs a failure message
 * instead of calling the SDK. The role-info buttons each send one fixed record with its own data
 * type, and pay sends fixed order details with a freshly generated order id. Back presses and
 * several lifecycle events are forwarded to the SDK as well.
 */
package com.selrador.game.union.demo.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrador.game.union.WingGameUnionSdk;
import com.selrador.game.union.demo.R;
import com.selrador.game.union.impl.sdk.IGameUnionSdkCallback;
import com.selrador.game.union.model.GameUnionPayParams;
import com.selrador.game.union.model.GameUnionUserExtraData;
import com.selrador.game.union.model.SdkToken;
import com.selrador.game.union.model.sdk.GameUnionInitParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 游戏主界面
 */
public class TestActivity extends Activity implements View.OnClickListener {

    /**
     * Set to true only in initSuccess and never cleared here, so once init succeeds every guarded
     * action in onClick stays enabled for the life of the activity.
     */
    private boolean isInit = false;

    /**
     * Copied into the init parameters in onCreate together with loginKey, so these must hold the
     * real values before the SDK is initialised.
     */
    private String appId = "YOUR_APP_ID";
    private String loginKey = "YOUR_LOGIN_KEY";

    // 页面控件定义
    Button loginBtn;
    Button updateInfoBtn;
    Button payBtn;
    Button logoutBtn;
    Button exitBtn;
    TextView logTv;
    LinearLayout gameInfoLayout;
    Button selectServiceBtn;
    Button createRoleBtn;
    Button enterGameBtn;
    Button levelUpBtn;
    Button exitGameBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, otherwise findViewById returns null and the
        // later setVisibility and listener calls fail.
        setContentView(R.layout.activity_main);

        initView();

        // 初始化sdk
        GameUnionInitParams params = new GameUnionInitParams();
        params.setGameActivity(this);
        params.setAppId(appId);
        params.setLoginKey(loginKey);
        // The callback object is handed to the SDK once, and every result below comes back through
        // it, so all outcomes are seen only as log lines.
        WingGameUnionSdk.getInstance().initSdk(params, new IGameUnionSdkCallback() {
            @Override
            public void initSuccess() {
                log("初始化完成");
                // Any button tap made before this point hits the isInit check in onClick and only
                // logs a failure.
                isInit = true;
                // 自动登陆
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Login runs on the UI thread right after init, so the user gets a login
                        // prompt with no tap needed.
                        WingGameUnionSdk.getInstance().login();
                    }
                });
            }

            @Override
            public void loginSuccess(SdkToken sdkToken) {
                log("登录成功\n用户信息：\n" + sdkToken);
            }

            @Override
            public void submitGameInfoSuccess() {
                log("提交游戏角色信息成功");
            }

            // After a logout the login flow is started again at once, so the screen never stays
            // logged out.
            @Override
            public void logout() {
                log("注销成功");
                // 注销账号后重新登陆
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WingGameUnionSdk.getInstance().login();
                    }
                });
            }

            @Override
            public void payCallback(String orderID) {
                log("支付结果\n订单号：\n" + orderID);
            }

            // The activity finishes only when the SDK passes needFinish as true; with false the
            // game keeps running.
            @Override
            public void onExist(boolean needFinish) {
                log("退出游戏, isFinish:" + needFinish);
                if (needFinish) {
                    finish();
                }
            }

            @Override
            public void onErrorCallback(int errorCode, String errorMessage) {
                log("code:" + errorCode + " , message:" + errorMessage);
            }
        });

        // The role-info panel starts hidden and is shown only through the toggle on
        // update_info_btn.
        gameInfoLayout.setVisibility(View.GONE);

        // 设置按钮事件
        loginBtn.setOnClickListener(this);
        // All ten buttons share this activity as listener, and onClick tells them apart by view
        // id.
        updateInfoBtn.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
        selectServiceBtn.setOnClickListener(this);
        createRoleBtn.setOnClickListener(this);
        enterGameBtn.setOnClickListener(this);
        levelUpBtn.setOnClickListener(this);
        exitGameBtn.setOnClickListener(this);
    }

    // 初始化界面控件
    private void initView() {
        loginBtn = (Button) findViewById(R.id.login_btn);
        updateInfoBtn = (Button) findViewById(R.id.update_info_btn);
        gameInfoLayout = (LinearLayout) findViewById(R.id.submit_game_role_info_layout);
        payBtn = (Button) findViewById(R.id.pay_btn);
        logoutBtn = (Button) findViewById(R.id.logout_btn);
        exitBtn = (Button) findViewById(R.id.exit_btn);
        logTv = (TextView) findViewById(R.id.log_tv);
        selectServiceBtn = (Button) findViewById(R.id.select_service_btn);
        createRoleBtn = (Button) findViewById(R.id.create_role_btn);
        enterGameBtn = (Button) findViewById(R.id.enter_game_btn);
        levelUpBtn = (Button) findViewById(R.id.level_up_btn);
        exitGameBtn = (Button) findViewById(R.id.exit_game_btn);
    }

    // 界面log
    private void log(final String log) {
        // Posted to the UI thread so it can be called from any thread, including SDK callbacks,
        // while still touching the TextView.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(getResources().getString(R.string.app_name), log);
                String oldLog = logTv.getText().toString();
                // The first entry gets no separator, and each later entry is set off by a dashed
                // line, so the text view reads as a growing list of entries.
                if (!oldLog.equals("")) {
                    oldLog += "\n------------------------------------------\n";
                }
                oldLog += log;
                logTv.setText(oldLog);
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Ids not handled below fall to default and are ignored.
        switch (view.getId()) {
            case R.id.login_btn: {
                // 手动登陆
                if (isInit) {
                    WingGameUnionSdk.getInstance().login();
                } else {
                    log("登录失败，未初始化或初始化失败");
                }
                break;
            }
            case R.id.update_info_btn: {
                // 显示或隐藏角色信息上报面板
                if (isInit) {
                    // Acts as a toggle: GONE becomes VISIBLE, and any other state, including
                    // INVISIBLE, becomes GONE.
                    if (gameInfoLayout.getVisibility() == View.GONE) {
                        gameInfoLayout.setVisibility(View.VISIBLE);
                    } else {
                        gameInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    log("上传角色信息失败，未初始化或初始化失败");
                }
                break;
            }
            case R.id.select_service_btn: {
                if (isInit) {
                    GameUnionUserExtraData data = new GameUnionUserExtraData();
                    // Data types run 1 to 5 across the select-server, create-role, enter-game,
                    // level-up and exit-game buttons. This first record carries only the server,
                    // with role fields left empty.
                    data.setDataType(1);
                    data.setRoleLevel("");
                    data.setRoleId("");
                    data.setRoleName("");
                    data.setPayLevel("");
                    data.setServerId("1");
                    data.setServerName("测试服");
                    data.setPayLevel("");
                    data.setExtension("");
                    WingGameUnionSdk.getInstance().submitGameRoleInfo(data);
                } else {
                    log("上传角色信息失败，未初始化或初始化失败");
                }
                break;
            }
            case R.id.create_role_btn: {
                if (isInit) {
                    GameUnionUserExtraData data = new GameUnionUserExtraData();
                    // From here on, the records carry the same test role id, name and level and
                    // differ only in data type and pay level.
                    data.setDataType(2);
                    data.setRoleLevel("1");
                    data.setRoleId("1");
                    data.setRoleName("TestHero");
                    data.setServerId("1");
                    data.setServerName("测试服");
                    data.setPayLevel("");
                    data.setExtension("");
                    WingGameUnionSdk.getInstance().submitGameRoleInfo(data);
                } else {
                    log("上传角色信息失败，未初始化或初始化失败");
                }
                break;
            }
            case R.id.enter_game_btn: {
                if (isInit) {
                    GameUnionUserExtraData data = new GameUnionUserExtraData();
                    data.setDataType(3);
                    data.setRoleLevel("1");
                    data.setRoleId("1");
                    data.setRoleName("TestHero");
                    data.setServerId("1");
                    data.setServerName("测试服");
                    data.setPayLevel("会员1级");
                    data.setExtension("");
                    WingGameUnionSdk.getInstance().submitGameRoleInfo(data);
                } else {
                    log("上传角色信息失败，未初始化或初始化失败");
                }
                break;
            }
            case R.id.level_up_btn: {
                if (isInit) {
                    GameUnionUserExtraData data = new GameUnionUserExtraData();
                    data.setDataType(4);
                    data.setRoleLevel("1");
                    data.setRoleId("1");
                    data.setRoleName("TestHero");
                    data.setServerId("1");
                    data.setServerName("测试服");
                    data.setPayLevel("会员1级");
                    data.setExtension("");
                    WingGameUnionSdk.getInstance().submitGameRoleInfo(data);
                } else {
                    log("上传角色信息失败，未初始化或初始化失败");
                }
                break;
            }
            case R.id.exit_game_btn: {
                if (isInit) {
                    GameUnionUserExtraData data = new GameUnionUserExtraData();
                    data.setDataType(5);
                    data.setRoleLevel("1");
                    data.setRoleId("1");
                    data.setRoleName("TestHero");
                    data.setServerId("1");
                    data.setServerName("测试服");
                    data.setPayLevel("会员1级");
                    data.setExtension("");
                    WingGameUnionSdk.getInstance().submitGameRoleInfo(data);
                } else {
                    log("上传角色信息失败，未初始化或初始化失败");
                }
                break;
            }
            case R.id.pay_btn: {
                if (isInit) {
                    GameUnionPayParams params = new GameUnionPayParams();
                    // Every field except the order id is fixed, so repeated taps send the same
                    // product and role details.
                    params.setCoinNum(100);
                    params.setRatio(10);
                    params.setProductID("100");
                    params.setProductName("100元宝");
                    params.setProductDesc("购买100元宝");
                    params.setPrice("1");
                    params.setBuyNum(1);
                    params.setRoleID("241909000056");
                    params.setRoleName("赵子龙");
                    params.setRoleLevel(1);
                    params.setServerID("1909");
                    params.setServerName("天地140服");
                    params.setVip("0");
                    params.setPayNotifyUrl("");
                    params.setExtension("附加参数");
                    // A new order id is built on each tap, so two payments made within the same
                    // second differ only in their random suffix.
                    params.setOrderID(generateOrder());
                    WingGameUnionSdk.getInstance().pay(params);
                } else {
                    log("支付失败，未初始化或初始化失败");
                }
                break;
            }
            case R.id.logout_btn: {
                if (isInit) {
                    WingGameUnionSdk.getInstance().logout();
                } else {
                    log("注销账号失败，未初始化或初始化失败");
                }
                break;
            }
            case R.id.exit_btn: {
                // Exit is the only action not guarded by isInit, so it reaches the SDK even when
                // initialisation failed.
                WingGameUnionSdk.getInstance().exit();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so a back press never closes the activity by itself. Closing
        // happens only when onExist reports needFinish.
        WingGameUnionSdk.getInstance().exit();
    }

    // 生成交易流水号
    @SuppressLint("SimpleDateFormat")
    private String generateOrder() {
        String orderStr;
        String dateStr;
        // SimpleDateFormat uses the device's default time zone here, so the timestamp part
        // reflects local time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
        Date now = new Date();
        dateStr = dateFormat.format(now);// 格式化日期
        String orderId = "";
        // 生成6位随机数
        Random r = new Random();
        // Each pass appends one digit from 0 to 9, so the suffix is always six characters and may
        // start with zero; draws of 3, 0, 7, 7, 1, 9 give "307719".
        for (int i = 0; i < 6; i++) {
            orderId += r.nextInt(10);
        }
        // The 14-character timestamp plus the 6-digit suffix gives a 20-character order id.
        orderStr = dateStr + orderId;
        return orderStr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The SDK sees the activity result before the base class handles it, so any result meant
        // for the SDK reaches it first.
        WingGameUnionSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        // Forwarded ahead of super.onRestart, passing this activity so the SDK can act on the
        // restart.
        WingGameUnionSdk.getInstance().onRestart(this);
        super.onRestart();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent goes to the SDK before the base class. The activity's stored intent is
        // not replaced here, so getIntent still returns the original one.
        WingGameUnionSdk.getInstance().onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

}
