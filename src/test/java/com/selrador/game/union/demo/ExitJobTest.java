/*
 * Drives the exit flow: the exit button or the back key makes the SDK start a WingActivity of the
 * exit type, which shows a confirmation dialog. Its neutral button ends the game through the
 * onExist callback, and its positive one closes only WingActivity. Before init completes, the
 * union shows the same dialog itself and starts no activity. wingActivity and exitDialog are
 * static so that other job tests can reuse them.
 */
package com.selrador.game.union.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.sdk.model.type.TypeCode;
import com.selrador.sdk.ui.WingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExitJobTest extends JobTestBase {


    /** Launches the WingActivity of the given type that the app started, skipping the others (the auto login). */
    static WingActivity wingActivity(JobTestBase test, int type) throws InterruptedException {
        // The lambda cannot assign a local variable, so the matching intent is passed out through
        // a one-element array.
        Intent[] intent = new Intent[1];
        test.waitFor("WingActivity type " + type, () -> {
            Intent next;
            // Drains every queued start on each poll; intents that do not match, such as the login
            // screen the auto login starts, are dropped and never launched.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (WingActivity.class.getName().equals(next.getComponent().getClassName())
                        && next.getIntExtra("type", 0) == type) {
                    intent[0] = next;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(WingActivity.class, intent[0]).setup().get();
    }

    /** The exit confirmation on screen, checked to carry the union dialog's words. */
    static AlertDialog exitDialog() {
        // Only the latest dialog is checked, so the confirmation must be the last AlertDialog
        // shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("退出确认", shadowOf(dialog).getTitle().toString());
        assertEquals("现在还早，要不要再玩一会？", shadowOf(dialog).getMessage().toString());
        assertEquals("一会再玩", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("好吧", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    @Test
    public void exitAfterInitConfirmedFinishesTestActivityThroughOnExistTrue() throws Exception {
        TestActivity activity = startTestActivity();
        activity.findViewById(R.id.exit_btn).performClick();
        WingActivity wing = wingActivity(this, TypeCode.exit);

        // Neutral confirms the exit: TestActivity logs isFinish:true and both activities finish.
        exitDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor("onExist(true)", () -> logOf(activity).contains("退出游戏, isFinish:true"));
        assertTrue(activity.isFinishing());
        assertTrue(wing.isFinishing());
    }

    @Test
    public void declinedExitFromTheBackKeyKeepsTheGame() throws Exception {
        TestActivity activity = startTestActivity();
        activity.onBackPressed();
        WingActivity wing = wingActivity(this, TypeCode.exit);

        // Positive declines: WingActivity closes, but the game keeps running and logs no exit.
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wing.isFinishing());
        assertFalse(activity.isFinishing());
        assertFalse(logOf(activity).contains("退出游戏"));
    }

    @Test
    public void beforeInitTheUnionsOwnDialogAsksAndDecliningKeepsTheGame() throws Exception {
        // With the server stopped, init cannot finish, so no SDK user plugin exists to start
        // WingActivity.
        server.stop(); // 初始化完成不了，用户插件也没有
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.exit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null shows that no activity was started, so the dialog checked below is the union's own.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
