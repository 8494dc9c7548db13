/*
 * Exercises the union pay job. TestActivity's pay button opens a WingActivity with a PayView; the
 * test picks a channel and taps pay, and the outcome reaches the game's log either as a 支付结果 entry
 * with the order id or as code 263 with a message. PayTask's next result and the order state on
 * the StubServer decide which. markFirstOrderPaid marks the Wing order paid on the server before
 * the app handles the order's answer. The server settings for each test come from the prefix of
 * its method name.
 */
package com.selrador.game.union.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.selrador.game.union.WingGameUnionSdk;
import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.game.union.impl.GameUnionImpl;
import com.selrador.game.union.manager.sdk.WingGameUnionManager;
import com.selrador.game.union.model.GameUnionPayParams;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.ui.view.pay.PayView;
import com.selrador.sdk.ui.view.pay.WebPayView;
import com.selrador.stub.server.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class PayJobTest extends JobTestBase {

    @Rule
    public TestName testName = new TestName();

    /**
     * JUnit rules wrap the setup, so testName already holds the running method when this is
     * called. Names starting with weChat get payChannels "10", names starting with payCooperation
     * get payCooperation 1, and the rest keep the defaults of a fresh Settings, not the base
     * class's.
     */
    @Override
    protected StubServer.Settings settings() {
        StubServer.Settings settings = new StubServer.Settings();
        if (testName.getMethodName().startsWith("weChat")) {
            settings.set("payChannels", "10");
        }
        if (testName.getMethodName().startsWith("payCooperation")) {
            settings.payCooperation = 1;
        }
        return settings;
    }

    @Test
    public void payAfterLoginEndsInPayCallbackWhenPaidAndPayFailedWhenNot() throws Exception {
        TestActivity activity = loggedInTestActivity();

        // 支付宝答已付，服务器上的订单也记为已付
        PayView payView = payViewAfterTappingPay(activity);
        // The union order the server created last must be the one GameUnionImpl is holding.
        assertEquals(server.getLastUnionOrderId(), GameUnionImpl.getInstance().getOrderID());
        PayTask.setNextResultPaid(true);
        button(payView, "支付").performClick();
        // Called right after the tap, so the order is paid on the server before the app checks it.
        String orderId = markFirstOrderPaid();
        waitFor("支付结果", () -> logOf(activity).contains("支付结果\n订单号：\n" + orderId));
        // The success must also reach WingGameUnionManager's logcat tag, as an onSuccess line
        // carrying the order id.
        waitFor("us.pay.checkPay", () -> ShadowLog.getLogsForTag("WingGameUnionManager").stream()
                .anyMatch(l -> l.msg.startsWith("onSuccess") && l.msg.contains(orderId)));
        assertTrue(((Activity) payView.getContext()).isFinishing());

        // 同样的支付未付
        PayView unpaidView = payViewAfterTappingPay(activity);
        // No paid result is set and no order is marked this time; the game gets code 263 with
        // 用户取消, and this pay screen closes too.
        button(unpaidView, "支付").performClick();
        waitFor("PAY_FAILED", () -> logOf(activity).contains("code:263 , message:用户取消"));
        assertTrue(((Activity) unpaidView.getContext()).isFinishing());
    }

    @Test
    public void platformPayAsksTheServerForTheOrderAndAnUnpaidOneReachesTheGameAsPayFailed() throws Exception {
        TestActivity activity = loggedInTestActivity();
        PayView payView = payViewAfterTappingPay(activity);
        // Picks the channel by the tag on its icon rather than by position.
        findAll(payView, ImageView.class).stream().filter(i -> "6".equals(i.getTag())).findFirst().get().performClick();
        button(payView, "支付").performClick();
        // No order was marked paid, so the server's check yields 订单未支付.
        waitFor("PAY_FAILED", () -> logOf(activity).contains("code:263 , message:订单未支付"));
        assertTrue(((Activity) payView.getContext()).isFinishing());
    }

    @Test
    public void payBeforeLoginOrWithAPriceThatIsNoWholeNumberIsRefused() throws Exception {
        server.addAccount("player01", "secret01");
        TestActivity activity = startTestActivity();
        // Paying before any login is refused with code 263 and 用户未登录.
        activity.findViewById(R.id.pay_btn).performClick();
        waitFor("用户未登录", () -> logOf(activity).contains("code:263 , message:用户未登录"));

        logInAndCloseTheScreen(activity, "player01", "secret01");
        GameUnionPayParams params = new GameUnionPayParams();
        // A price that is not a whole number; the message the game receives matches the text of
        // the NumberFormatException that Java's integer parsing throws for "6.5".
        params.setPrice("6.5");
        WingGameUnionSdk.getInstance().pay(params);
        waitFor("PAY_FAILED", () -> logOf(activity).contains("code:263 , message:For input string: \"6.5\""));
    }

    @Test
    public void eachOfferedChannelIconShowsItsSelectedImageWhenTapped() throws Exception {
        PayView payView = payViewAfterTappingPay(loggedInTestActivity());
        for (ImageView icon : findAll(payView, ImageView.class)) {
            // Only tagged ImageViews are channel icons; untagged ones are skipped.
            if (icon.getTag() != null) {
                icon.performClick();
                assertNotNull("channel " + icon.getTag(), icon.getDrawable());
            }
        }
    }

    @Test
    public void weChatH5PayIsCheckedWhenItsPageHandsOver() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers the package com.tencent.mm so the app sees it as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        TestActivity activity = loggedInTestActivity();
        PayView payView = payViewAfterTappingPay(activity);
        button(payView, "支付").performClick();
        String orderId = markFirstOrderPaid();

        // 3 秒后事件 7 打开 WebPayView；页面跳到微信时 1.5 秒后发出 203
        waitFor("WebPayView", () -> {
            // Moves looper time on by 3 seconds on every poll, so the delayed event fires without
            // waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return !findAll(payView.getRootView(), WebPayView.class).isEmpty();
        });
        WebView webView = findAll(payView.getRootView(), WebView.class).get(0);
        // The page loaded is the server's pay redirect for this order id.
        assertEquals(server.getBaseUrl() + "sdk_turn_url.php?type=pay&order_id=" + orderId,
                shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1");
        waitFor("支付结果", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            return logOf(activity).contains("支付结果\n订单号：\n" + orderId);
        });
    }

    @Test
    public void payCooperationInitsTheSdkAgainAndPaysOrFails() throws Exception {
        TestActivity activity = loggedInTestActivity();
        PayView payView = payViewAfterTappingPay(activity);
        // 订单的 appid 重新初始化了 SDK，回调换成了 WingGameUnionManager 的
        assertEquals(WingGameUnionManager.class, WingSdkManager.getInstance().getSdkCallback().getClass().getEnclosingClass());
        PayTask.setNextResultPaid(true);
        button(payView, "支付").performClick();
        String orderId = markFirstOrderPaid();
        waitFor("支付结果", () -> logOf(activity).contains("支付结果\n订单号：\n" + orderId));

        // 未付也回到游戏
        button(payViewAfterTappingPay(activity), "支付").performClick();
        waitFor("PAY_FAILED", () -> logOf(activity).contains("code:263 , message:用户取消"));
    }

    /** Taps pay in TestActivity and answers the PayView of the WingActivity that opens. */
    private PayView payViewAfterTappingPay(TestActivity activity) throws InterruptedException {
        activity.findViewById(R.id.pay_btn).performClick();
        return findAll(nextWingActivity().getWindow().getDecorView(), PayView.class).get(0);
    }

    /**
     * Waits, without running the main looper, for the first Wing order (sdk.pay.getAppOrder), and
     * marks it paid before its answer reaches the app.
     */
    private String markFirstOrderPaid() throws InterruptedException {
        // Gives up after 15 seconds, polling every 20 ms; the assertion fails the test once the
        // deadline passes.
        long end = System.currentTimeMillis() + 15000;
        while (server.getLastOrderId() == null) {
            assertTrue("no Wing order", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Reads getLastOrderId again for the return; nothing else runs in between, so it is the id
        // just marked.
        server.markPaid(server.getLastOrderId());
        return server.getLastOrderId();
    }
}
