/*
 * Checks logout: the game's log shows success, the SDK reports no login, and TestActivity at once
 * starts a WingActivity with TypeCode.auto_login. A second logout while logged out is refused with
 * Code.LOGOUT_FAILED.
 */
package com.selrador.game.union.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.sdk.WingSdk;
import com.selrador.sdk.model.code.Code;
import com.selrador.sdk.model.type.TypeCode;
import com.selrador.sdk.ui.WingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
        // getIntExtra returns 0 when the extra is missing, so a start without a type fails here.
        assertEquals(TypeCode.auto_login, next.getIntExtra("type", 0));

        activity.findViewById(R.id.logout_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal is synchronous after the looper runs and must be the last entry in the log.
        assertTrue(logOf(activity), logOf(activity).endsWith("code:" + Code.LOGOUT_FAILED + " , message:用户未登录"));
    }
}
