package com.selrador.game.union.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.sdk.ui.WingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Not a test: starts the demo app under Robolectric against a server stand-in that is already
 * running, and prints what its screens show (see README, "Start the demo app"). Its addresses come
 * from the system properties wing.api.url and union.api.url.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoAppLauncher {

    @Test
    public void run() throws Exception {
        for (String key : new String[]{"wing.api.url", "union.api.url"}) {
            String url = System.getProperty(key, "");
            // Both addresses must be set, or the run stops here before any activity is built.
            assertTrue("set -D" + key + "=http://127.0.0.1:PORT/ to the running stand-in", !url.isEmpty());
            System.out.println(key + " = " + url);
        }
        // the user grants what the SDK asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(JobTestBase.PERMISSIONS);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());

        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        TextView log = activity.findViewById(R.id.log_tv);
        waitFor(() -> log.getText().toString().contains("初始化完成"));
        // after init TestActivity logs in by itself: the SDK starts its login screen
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        print("TestActivity", activity);
        Activity wing = Robolectric.buildActivity(WingActivity.class, next[0]).setup().get();
        // Runs the login screen's posted startup work before its views are printed.
        shadowOf(Looper.getMainLooper()).idle();
        print("WingActivity (type " + next[0].getIntExtra("type", 0) + ")", wing);
    }

    /** Runs the main looper until the condition holds (the HTTP answers arrive on it). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows 15 s in all. The condition is checked before each idle, so one that already holds
        // returns without running the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("no answer from the stand-in in 15 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(String title, Activity activity) {
        System.out.println("==== " + title);
        print(activity.getWindow().getDecorView());
    }

    /** Every shown text view under root: its kind, text and hint. */
    private static void print(View root) {
        // A hidden or gone view is skipped with all of its children.
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        if (root instanceof TextView) {
            TextView view = (TextView) root;
            String hint = view.getHint() == null ? "" : "  (hint: " + view.getHint() + ")";
            // Text views with neither text nor hint are left out.
            if (view.getText().length() > 0 || !hint.isEmpty()) {
                System.out.println("[" + root.getClass().getSimpleName() + "] " + view.getText() + hint);
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                print(((ViewGroup) root).getChildAt(i));
            }
        }
    }
}
