/*
 * Tests PlayGameActivity, the demo game that shows a splash, then a login button, then the union
 * play page in a WebView, as well as the SDK's own GamePlayView, which carries the game inside
 * WingActivity. Tests call the page's JavaScript bridges by reflection through js(). They feed
 * WebViewClient callbacks by hand to stand for page loads, errors and scheme hand-overs. gameLog()
 * reads PlayGameActivity's output from logcat. loggedInPlayGame is the shared setup: it checks
 * that the splash holds back initialisation, then logs player01 in.
 */
package com.selrador.game.union.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.selrador.game.union.demo.game.PlayGameActivity;
import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.game.union.manager.sdk.WingGameUnionManager;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.model.CurrentUserBean;
import com.selrador.sdk.model.WingPayParams;
import com.selrador.sdk.model.type.TypeCode;
import com.selrador.sdk.ui.WingActivity;
import com.selrador.sdk.ui.view.RealNameView;
import com.selrador.sdk.ui.view.game.GamePlayView;
import com.selrador.sdk.ui.view.pay.WebPayView;
import com.selrador.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Collectors;

public class PlayGameJobTest extends JobTestBase {


    /**
     * One instance for the whole test, changed in place; the real-name test sets trueNameSwitch on
     * it.
     */
    private final StubServer.Settings settings = new StubServer.Settings();

    @Override
    protected StubServer.Settings settings() {
        return settings;
    }

    /**
     * JUnit runs this even when a test fails, so the flag is cleared after every test.
     */
    @After
    public void forgetSwitch() {
        PlayGameActivity.isSwitch = false; // 静态标记，不让它带到别的测试
    }

    /** What PlayGameActivity logged (it logs to logcat only). */
    private static String gameLog() {
        // Joins every message of the game's logcat tag with newlines, so a contains check can
        // match across entries.
        return ShadowLog.getLogsForTag("联运Demo").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    /** Calls a method of a JS bridge object as the page's script would. */
    private static Object js(Object bridge, String name, Object... args) throws Exception {
        // Takes the first declared method with a matching name and argument count, so overloads
        // with the same count are not told apart; setAccessible lets it call methods that are not
        // public.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    private String playUrl() {
        // The play address carries the current user's uuid, so it can only be built after login.
        return server.getBaseUrl() + "sdk_turn_url.php?type=play&uid=" + WingSdkManager.getInstance().getCurrentUser().getUuid();
    }

    /** PlayGameActivity after its splash, logged in with player01 through its login button. */
    private PlayGameActivity loggedInPlayGame() throws Exception {
        server.addAccount("player01", "secret01");
        // Only create() runs at first, so the splash state can be checked before the activity
        // starts and is drawn.
        ActivityController<PlayGameActivity> controller = Robolectric.buildActivity(PlayGameActivity.class).create();
        PlayGameActivity activity = controller.get();
        View loading = activity.findViewById(R.id.loading_img);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNotNull(loading.getAnimation());
        assertEquals(View.GONE, activity.findViewById(R.id.login_btn).getVisibility());
        // The union SDK has no init params yet, which shows initialisation waits for the splash.
        assertNull(WingGameUnionManager.getInstance().getInitParams()); // 动画结束前不初始化

        controller.start().postCreate(null).resume().visible(); // 画出来时 loading_alpha 播完
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_btn).getVisibility());
        // Tapping login before initialisation finishes would race it, hence the wait.
        waitFor("初始化完成", () -> gameLog().contains("初始化完成"));
        activity.findViewById(R.id.login_btn).performClick();
        loginWith("player01", "secret01");
        waitFor("登录成功", () -> gameLog().contains("登录成功"));
        return activity;
    }

    @Test
    public void afterLoginTheWebViewLoadsTheUnionPlayUrlAndBridgePayStartsThePayJob() throws Exception {
        PlayGameActivity activity = loggedInPlayGame();
        WebView web = activity.findViewById(R.id.game_web);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_btn).getVisibility());
        assertEquals(playUrl(), shadowOf(web).getLastLoadedUrl());

        Object bridge = shadowOf(web).getJavascriptInterface("game_pay");
        // The bridge's pay returns the game's own order id, G0001, not the union order.
        String orderId = (String) js(bridge, "pay", "{\"coinNum\":60,\"ratio\":10,\"productID\":\"p6\","
                + "\"productName\":\"60元宝\",\"price\":\"6\",\"buyNum\":1,\"roleID\":\"r1\",\"roleName\":\"Hero\","
                + "\"roleLevel\":3,\"serverID\":\"s1\",\"serverName\":\"一服\",\"orderID\":\"G0001\"}");
        assertEquals("G0001", orderId);

        WingActivity pay = ExitJobTest.wingActivity(this, TypeCode.pay);
        WingPayParams params = new Gson().fromJson(pay.getIntent().getStringExtra("data"), WingPayParams.class);
        // The pay screen's intent carries the params as JSON; the cpOrder in it is the union order
        // the server created last.
        assertEquals(server.getLastUnionOrderId(), params.getPayParams().getCpOrder());
        assertEquals("60元宝", params.getPayParams().getProductName());
        assertEquals("6", params.getPayParams().getPrice());
        // Some log line shows the game's order id passed along as gameOrder.
        assertTrue(gameLog(), ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("\"gameOrder\":\"G0001\"")));
    }

    @Test
    public void aPageThatFailsToLoadLeadsBackToTheLoginButtonWhichLogsInAgain() throws Exception {
        PlayGameActivity activity = loggedInPlayGame();
        WebView web = activity.findViewById(R.id.game_web);
        // A refused connection on the play page makes the game log out and show its login button
        // again.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", playUrl());
        waitFor("注销成功", () -> gameLog().contains("注销成功"));
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.game_background_img).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_btn).getVisibility());

        activity.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The login button starts WingActivity again after the failure.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(WingActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void bridgeEnterGameReportsTheRoleAndSwitchLoginLogsOutThenLogsInAgain() throws Exception {
        PlayGameActivity activity = loggedInPlayGame();
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.game_web)).getJavascriptInterface("game_pay");

        // dataType 3 is passed through as the page would send it; the test only waits for the
        // game's success log.
        js(bridge, "enterGame", "{\"dataType\":3,\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\","
                + "\"serverID\":\"s1\",\"serverName\":\"一服\"}");
        waitFor("提交游戏角色信息成功", () -> gameLog().contains("提交游戏角色信息成功"));

        js(bridge, "switchLogin");
        waitFor("注销成功", () -> gameLog().contains("注销成功"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.game_web).getVisibility());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(login);
        int type = login.getIntExtra("type", 0);
        // Either type is accepted, since a saved account may bring up the auto-login screen
        // instead of the login screen.
        assertTrue("type " + type, type == TypeCode.login || type == TypeCode.auto_login);
    }

    @Test
    public void sdkGamePlayViewCarriesTheGameWithItsBridgeAndBackKey() throws Exception {
        settings.trueNameSwitch = 1; // 新账号未实名：登录后先实名，再进 GamePlayView
        server.addAccount("player01", "secret01");
        TestActivity game = startTestActivity();
        WingActivity wing = loginWith("player01", "secret01");
        waitFor("登录成功", () -> logOf(game).contains("登录成功"));
        View root = wing.getWindow().getDecorView();
        // The real-name page comes first; closing it through its game_float bridge leads on to
        // GamePlayView.
        WebView realName = findAll(findAll(root, RealNameView.class).get(0), WebView.class).get(0);
        js(shadowOf(realName).getJavascriptInterface("game_float"), "closeTrueName", 1);

        WebView web = findAll(findAll(root, GamePlayView.class).get(0), WebView.class).get(0);
        assertEquals(playUrl(), shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("game_pay");
        CurrentUserBean user = WingSdkManager.getInstance().getCurrentUser();
        // 载入地址经服务器跳转，打开的第一个页面在游戏自己的网站：它拿得到用户id和会话
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://game.example.com/h5/index.html", null);
        // setInfo answers with a string that ends in the Wing app id, the user's uuid and the
        // session id, each joined by an underscore.
        assertTrue(((String) js(bridge, "setInfo")).endsWith("_" + settings.wingAppId + "_" + user.getUuid() + "_" + user.getSessionId()));
        assertFalse(new String(Files.readAllBytes(new File(game.getFilesDir(), "WingGameUnionSdk.log").toPath()),
                StandardCharsets.UTF_8).contains(user.getSessionId())); // 会话不进调试日志文件

        // 返回键：事件 8 → 退出确认；拒绝后游戏界面还在
        wing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        ExitJobTest.exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wing.isFinishing());
        assertFalse(game.isFinishing());

        // 支付宝 H5：事件 7 → WebPayView 打开支付地址
        String payUrl = server.getBaseUrl() + "sdk_turn_url.php?type=pay&order_id=A1";
        // This pay overload takes the pay address, then 0 and an empty string.
        js(bridge, "pay", payUrl, 0, "");
        shadowOf(Looper.getMainLooper()).idle();
        WebView payWeb = findAll(findAll(root, WebPayView.class).get(0), WebView.class).get(0);
        assertEquals(payUrl, shadowOf(payWeb).getLastLoadedUrl());

        // 下载交给设备上的浏览器；支付页跳到没有应用能打开的地址也不崩溃，支付页关闭
        installBrowser();
        String apk = server.getBaseUrl() + "game.apk";
        // A download is handed to an outside activity: the next activity started by WingActivity
        // must carry the apk address as its data.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1);
        assertEquals(apk, shadowOf(wing).getNextStartedActivity().getDataString());
        // No installed activity handles the alipays scheme; with checkActivities on, the start
        // throws as on a device, and the pay page must close without a crash.
        shadowOf(payWeb).getWebViewClient().shouldOverrideUrlLoading(payWeb, "alipays://platformapi/startapp?appId=20000067");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(findAll(root, WebPayView.class).isEmpty());

        // 游戏页跳到别的网站后，那里的页面拿不到用户id和会话
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.com/news", null);
        // After the game page moves to another host, setInfo returns an empty string.
        assertEquals("", js(bridge, "setInfo"));
    }

    /** A browser on the device (not the old stock one), and startActivity fails as on a device when nothing resolves. */
    static void installBrowser() {
        // The filter matches ACTION_VIEW with the default category and the http or https scheme
        // only, so web addresses resolve to this browser while other schemes resolve to nothing.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.BrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        // From here on, starting an activity that nothing resolves throws, as it does on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }
}
