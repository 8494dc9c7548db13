/*
 * Checks that the demo app runs under MainApplication, that TestActivity shows its five SDK
 * buttons with labels while the role-info form stays hidden, and that the SDK's init reaches the
 * log view. JobTestBase supplies the fresh stub server, the looper-driven waitFor and the cleared
 * singletons.
 */
package com.selrador.game.union.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrador.game.union.demo.test.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DemoAppTest extends JobTestBase {

    @Test
    public void demoAppStartsUnderMainApplicationAndTestActivityShowsItsButtons() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);

        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        int[] buttons = {R.id.login_btn, R.id.update_info_btn, R.id.pay_btn, R.id.logout_btn, R.id.exit_btn};
        for (int id : buttons) {
            Button button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.getText().length() > 0);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.submit_game_role_info_layout).getVisibility());
        TextView log = activity.findViewById(R.id.log_tv);
        // Init answers arrive from the stub server on network threads, so 初始化完成 only appears once
        // waitFor has run the main looper for them.
        waitFor("init", () -> log.getText().toString().contains("初始化完成"));
    }
}
