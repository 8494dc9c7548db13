/*
 * Tests the float button the SDK attaches after login: its menu opens user-center web pages posted
 * with the logged-in user's session, and logout removes it. In the first test the login screen
 * closes, so the button sits over TestActivity and the user center opens in a new WingActivity. In
 * the second, real name is switched on, so the button sits over WingActivity's play screen, where
 * the user center opens inline and closing it leaves the play view. PostingWebView records what
 * each page posts.
 */
package com.selrador.game.union.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.model.CurrentUserBean;
import com.selrador.sdk.ui.WingActivity;
import com.selrador.sdk.ui.view.RealNameView;
import com.selrador.sdk.ui.view.floatview.FloatView;
import com.selrador.sdk.ui.view.floatview.UserCenterView;
import com.selrador.sdk.ui.view.game.GamePlayView;
import com.selrador.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Installs PostingWebView as the shadow of every WebView created in these tests.
 */
@Config(shadows = FloatJobTest.PostingWebView.class)
public class FloatJobTest extends JobTestBase {

    /**
     * Holds the object that startServer passed to StubServer before each test, so a test can
     * change its fields before startTestActivity runs init.
     */
    private StubServer.Settings settings;

    @Override
    protected StubServer.Settings settings() {
        // Assigns and returns in one step, so the field and the server share the same settings
        // object.
        return settings = super.settings();
    }

    @Test
    public void floatButtonShownAfterLoginOpensTheUserCenterOfTheAccountAndIsHiddenAtLogout() throws Exception {
        server.addAccount("player01", "secret01");
        TestActivity activity = startTestActivity();
        logInAndCloseTheScreen(activity, "player01", "secret01");

        // Exactly one float view must exist, and it must be attached to a window.
        FloatView floatView = shownFloatView();
        // Once the login screen has closed, the button belongs to the game activity.
        assertSame(activity, floatView.getContext());
        ImageView logo = findAll(floatView, ImageView.class).get(0);
        // waitFor keeps running the main looper until an animation is set on the logo, the change
        // its label 半隐、变淡 names.
        waitFor("logo 半隐、变淡", () -> logo.getAnimation() != null);
        tap(floatView);
        menuItem(floatView, "账户").performClick();
        WingActivity center = nextWingActivity();
        UserCenterView view = findAll(center.getWindow().getDecorView(), UserCenterView.class).get(0);
        assertPostedUserPage(view, "user", "用户中心");
        // 页面里的下载交给设备上的浏览器
        PlayGameJobTest.installBrowser();
        String apk = server.getBaseUrl() + "game.apk";
        // Fires the page's download as the WebView would, to check that the SDK hands the apk link
        // to an outside activity.
        Shadow.<PostingWebView>extract(findAll(view, WebView.class).get(0)).getDownloadListener()
                .onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1);
        // The activity started from the user center carries the apk URL as its data.
        assertEquals(apk, shadowOf(center).getNextStartedActivity().getDataString());
        findAll(view, ImageView.class).get(0).performClick(); // close
        shadowOf(Looper.getMainLooper()).idle();
        // Closing only marks the user center finishing; destroying it runs what leaving it would.
        destroyFinished(center);

        tap(floatView);
        menuItem(floatView, "注销").performClick();
        // Logout also passes through a WingActivity before TestActivity logs 注销成功.
        nextWingActivity();
        waitFor("注销成功", () -> logOf(activity).contains("注销成功"));
        // After logout the view is detached and no window of the game activity holds a float view.
        assertFalse(floatView.isAttachedToWindow());
        assertTrue(floatViews().isEmpty());
    }

    @Test
    public void overThePlayScreenTheUserCenterOpensInsideWingActivityAndClosesWith204() throws Exception {
        // Set after the server started; the object changed is the one StubServer was given.
        settings.trueNameSwitch = 1; // real name first, then the play screen with the float button over it
        server.addAccount("player01", "secret01");
        TestActivity activity = startTestActivity();
        WingActivity wing = loginWith("player01", "secret01");
        waitFor("登录成功", () -> logOf(activity).contains("登录成功"));
        RealNameView realName = findAll(wing.getWindow().getDecorView(), RealNameView.class).get(0);
        // Closing real name goes on to the play screen, over which the float button is shown.
        findAll(realName, ImageView.class).get(0).performClick(); // close: go on to play
        shadowOf(Looper.getMainLooper()).idle();

        FloatView floatView = shownFloatView();
        // Here the button belongs to WingActivity rather than TestActivity.
        assertSame(wing, floatView.getContext());
        tap(floatView);
        menuItem(floatView, "礼包").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = wing.getWindow().getDecorView();
        UserCenterView view = findAll(root, UserCenterView.class).get(0);
        assertPostedUserPage(view, "gifts", "礼包");
        findAll(view, ImageView.class).get(0).performClick(); // close: event 204
        shadowOf(Looper.getMainLooper()).idle();
        // Only the user center is removed: the single play view remains and WingActivity keeps
        // running.
        assertTrue(findAll(root, UserCenterView.class).isEmpty());
        assertEquals(1, findAll(root, GamePlayView.class).size());
        assertFalse(wing.isFinishing());
    }

    /** The page of the service, posted with the session of the logged-in user. */
    private void assertPostedUserPage(UserCenterView view, String service, String title) {
        assertEquals(title, findAll(view, TextView.class).get(0).getText().toString());
        PostingWebView web = Shadow.extract(findAll(view, WebView.class).get(0));
        // The service name is the type parameter, e.g. type=user for 账户 or type=gifts for 礼包.
        assertEquals(server.getBaseUrl() + "sdk_turn_url.php?type=" + service, web.postedUrl);
        CurrentUserBean user = WingSdkManager.getInstance().getCurrentUser();
        // The body must begin with the current user's uid and sid followed by "&"; on failure the
        // message shows the posted body.
        assertTrue(web.postedData, web.postedData.startsWith("uid=" + user.getUuid() + "&sid=" + user.getSessionId() + "&"));
    }

    private static List<FloatView> floatViews() {
        // Searches every view the game activity's window manager holds, since the float button is
        // added there as a window of its own.
        return findAllIn(((ShadowWindowManagerImpl) Shadow.extract(
                WingSdkManager.getInstance().getInitParams().getGameActivity().getWindowManager())).getViews());
    }

    /**
     * Collects the float views found under each window, in window order.
     */
    private static List<FloatView> findAllIn(List<View> windows) {
        List<FloatView> found = new java.util.ArrayList<>();
        for (View window : windows) {
            found.addAll(findAll(window, FloatView.class));
        }
        return found;
    }

    private FloatView shownFloatView() {
        List<FloatView> shown = floatViews();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).isAttachedToWindow());
        return shown.get(0);
    }

    /** A tap on the float button where it sits, at the left edge of the screen. */
    private static void tap(FloatView floatView) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point (10, 10), 50 ms apart, with no move in between.
        floatView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        floatView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static View menuItem(FloatView floatView, String title) {
        for (TextView text : findAll(floatView, TextView.class)) {
            if (text.getText().toString().equals(title)) {
                // Returns the title's parent, its menu row, as the view to click.
                return (View) text.getParent();
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Keeps what WebView.postUrl was given (Robolectric's WebView drops it). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both stay null until the page calls postUrl.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // The body is decoded as UTF-8 for the string checks; super is not called, so no page
            // loads.
            postedData = new String(postData, StandardCharsets.UTF_8);
        }
    }
}
