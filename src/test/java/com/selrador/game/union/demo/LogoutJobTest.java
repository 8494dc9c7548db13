package com.selrador.game.union.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.selrador.game.union.demo.game.PlayGameActivity;

import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.sdk.WingSdk;
import com.selrador.sdk.model.code.Code;
import com.selrador.sdk.model.type.TypeCode;
import com.selrador.sdk.ui.WingActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.stream.Collectors;

public class LogoutJobTest extends JobTestBase {

    @Test
    public void logoutReachesTheGameWhichLogsInAgainAndASecondLogoutIsRefused() throws Exception {
        TestActivity activity = loggedInTestActivity();

        activity.findViewById(R.id.logout_btn).performClick();
        waitFor("注销成功", () -> logOf(activity).contains("注销成功"));
        assertFalse(WingSdk.getInstance().isLogin());
        // TestActivity logs in again: the SDK opens its login screen (the saved account logs in by itself)
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TypeCode.auto_login, next.getIntExtra("type", 0));

        activity.findViewById(R.id.logout_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logOf(activity), logOf(activity).endsWith("code:" + Code.LOGOUT_FAILED + " , message:用户未登录"));
    }

    @Test
    public void switchLoginOfTheH5GameHidesTheGameShowsItsLoginButtonAndLogsInAgain() throws Exception {
        server.addAccount("player01", "secret01");
        PlayGameActivity game = Robolectric.buildActivity(PlayGameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the splash ends, then init
        View loginButton = game.findViewById(R.id.login_btn);
        WebView web = game.findViewById(R.id.game_web);
        waitFor("初始化完成", () -> gameLog(game).contains("初始化完成"));
        loginButton.performClick();
        loginWith("player01", "secret01");
        waitFor("the game shown", () -> web.getVisibility() == View.VISIBLE);

        Object bridge = shadowOf(web).getJavascriptInterface("game_pay");
        Method switchLogin = bridge.getClass().getMethod("switchLogin");
        switchLogin.setAccessible(true);
        switchLogin.invoke(bridge);
        waitFor("注销成功", () -> gameLog(game).contains("注销成功"));
        assertEquals(View.VISIBLE, loginButton.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertFalse(WingSdk.getInstance().isLogin());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WingActivity.class.getName(), next.getComponent().getClassName());
    }

    /** What PlayGameActivity logged (it logs under the app's name). */
    private static String gameLog(PlayGameActivity game) {
        return ShadowLog.getLogsForTag(game.getString(R.string.app_name)).stream()
                .map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @After
    public void resetSwitchFlag() {
        // static in the demo and never reset there; later tests start a fresh game
        PlayGameActivity.isSwitch = false;
    }
}
