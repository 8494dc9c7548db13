/*
 * The tests drive the real-name flow against a StubServer whose new accounts have trueNameSwitch
 * 1. After login the SDK shows a RealNameView, and the tests answer its web page by calling the
 * page's game_float bridge with adult 1 or 0. Pay before that answer is refused with
 * PAY_TRUE_NAME. After an adult answer a GamePlayView appears and pay opens a PayView; after a
 * minor's answer pay is refused with PAY_IS_NOT_ADULT. Each test must call realNamePageAfterLogin
 * first, because it sets the activity and wing fields.
 */
package com.selrador.game.union.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.sdk.model.code.CodeMessage;
import com.selrador.sdk.ui.WingActivity;
import com.selrador.sdk.ui.view.RealNameView;
import com.selrador.sdk.ui.view.game.GamePlayView;
import com.selrador.sdk.ui.view.pay.PayView;
import com.selrador.stub.server.StubServer;

import org.junit.Test;

import java.lang.reflect.Method;

public class RealNameJobTest extends JobTestBase {

    private TestActivity activity;
    private WingActivity wing;

    /** Accounts made on this server need real-name verification and have no real name. */
    @Override
    protected StubServer.Settings settings() {
        StubServer.Settings settings = new StubServer.Settings();
        // newAccount copies this switch onto every account made afterwards, so player01 gets it
        // and sdk.user.login returns it together with the empty default trueName.
        settings.trueNameSwitch = 1;
        return settings;
    }

    @Test
    public void userWithoutRealNameGetsRealNameViewAndPaysOnlyAfterVerification() throws Exception {
        WebView page = realNamePageAfterLogin();

        activity.findViewById(R.id.pay_btn).performClick();
        waitFor("PAY_TRUE_NAME", () -> logOf(activity).contains("code:263 , message:" + CodeMessage.PAY_TRUE_NAME));

        closeTrueName(page, 1);
        waitFor("GamePlayView", () -> !findAll(wing.getWindow().getDecorView(), GamePlayView.class).isEmpty());
        activity.findViewById(R.id.pay_btn).performClick();
        // The pay screen is looked up in the next WingActivity, not in wing.
        assertEquals(1, findAll(nextWingActivity().getWindow().getDecorView(), PayView.class).size());
    }

    @Test
    public void minorIsRefusedPayAfterVerification() throws Exception {
        closeTrueName(realNamePageAfterLogin(), 0);
        activity.findViewById(R.id.pay_btn).performClick();
        waitFor("PAY_IS_NOT_ADULT", () -> logOf(activity).contains("code:263 , message:" + CodeMessage.PAY_IS_NOT_ADULT));
    }

    /** Logs player01 in from TestActivity and answers the web page of the RealNameView that follows. */
    private WebView realNamePageAfterLogin() throws InterruptedException {
        server.addAccount("player01", "secret01");
        activity = startTestActivity();
        wing = loginWith("player01", "secret01");
        waitFor("登录成功", () -> logOf(activity).contains("登录成功"));
        RealNameView realName = findAll(wing.getWindow().getDecorView(), RealNameView.class).get(0);
        return findAll(realName, WebView.class).get(0);
    }

    /** What the page's script does: game_float.closeTrueName(adult). */
    private static void closeTrueName(WebView page, int adult) throws Exception {
        // shadowOf(page) keeps each object given to addJavascriptInterface under its name. Calling
        // closeTrueName by reflection does what the page's button would, since Robolectric runs no
        // page script; setAccessible allows a non-public bridge class.
        Object bridge = shadowOf(page).getJavascriptInterface("game_float");
        Method method = bridge.getClass().getMethod("closeTrueName", int.class);
        method.setAccessible(true);
        method.invoke(bridge, adult);
    }
}
