package com.selrador.game.union.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.sdk.model.code.CodeMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Pattern;

public class ActivityResultJobTest extends JobTestBase {

    @Test
    public void resultsFromTestActivityReachWingSdkAndTheSettingsResultReportsTheGrantToThePermissionRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The denial is set before the activity is built, so the permission request made during
        // init is refused.
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // denied for good: the dialog sends the user to the settings page; that reports the denial and init goes on
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This runs the work posted to the main thread by the click before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settingsPage = shadowOf(activity).getNextStartedActivityForResult();
        // The settings page must use request code 1, the same code checked in the WingSdk log
        // below.
        assertEquals(1, settingsPage.requestCode);
        waitFor("初始化完成", () -> logOf(activity).contains("初始化完成"));
        assertEquals(logOf(activity), 1, count(logOf(activity), CodeMessage.PERMISSION_DENIED));

        // the user allows it there and comes back: the request's callback hears granted and init runs again
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        shadowOf(activity).receiveResult(settingsPage.intent, Activity.RESULT_OK, null);
        waitFor("初始化完成 again", () -> count(logOf(activity), "初始化完成") == 2);
        // The count stays 1 because the second init hears granted and reports no new denial.
        assertEquals(logOf(activity), 1, count(logOf(activity), CodeMessage.PERMISSION_DENIED));
        // and the result went on to the Wing SDK
        assertTrue(ShadowLog.getLogsForTag("WingSdk").stream()
                .anyMatch(item -> item.msg.startsWith("onActivityForResult: requestCode:1 resultCode:" + Activity.RESULT_OK)));
    }

    /**
     * Pattern.quote lets part hold regex characters. A limit of -1 keeps trailing empty parts, so
     * a match at the end still counts: "a,b," with "," splits into 3 parts, giving 2.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
