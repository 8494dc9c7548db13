package com.selrador.game.union.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.sdk.ui.WingActivity;
import com.selrador.sdk.ui.view.login.LoginView;

import com.selrador.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Runs each job against a fresh server stand-in, with the project's singletons cleared so that no
 * state crosses from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * Granted to the application before each test, and by DemoAppLauncher.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};

    protected StubServer server;

    /** Settings of the stand-in for this test class; override to change them. */
    protected StubServer.Settings settings() {
        return new StubServer.Settings();
    }

    @Before
    public void startServer() throws Exception {
        // the user grants what WingGameUnionManager asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Port 0 lets the server take a free port. Both API properties must point at it before any
        // activity starts init.
        server = new StubServer(0, settings()).start();
        System.setProperty("wing.api.url", server.getBaseUrl());
        System.setProperty("union.api.url", server.getBaseUrl());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // cleared after the test, so that the next test's MainApplication starts on fresh ones
        clearSingletons();
    }

    /** Runs the main looper until the condition holds, waiting for the network threads. */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Idles before each check, so answers posted to the looper are delivered. After 15 s the
        // condition is checked once more, and a failure names what was awaited.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for: " + what, condition.getAsBoolean());
    }

    /** Starts the launcher activity and waits for the SDK's init to reach it. */
    protected TestActivity startTestActivity() throws InterruptedException {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        waitFor("初始化完成", () -> logOf(activity).contains("初始化完成"));
        return activity;
    }

    /** The text of TestActivity's log view. */
    protected static String logOf(Activity activity) {
        return ((TextView) activity.findViewById(R.id.log_tv)).getText().toString();
    }

    /** Launches the next activity that the app started, as the system would. */
    protected WingActivity nextWingActivity() throws InterruptedException {
        Intent[] intent = new Intent[1];
        waitFor("WingActivity started", () -> {
            // Each poll removes one started intent, so anything started before the WingActivity is
            // dropped.
            intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return intent[0] != null && WingActivity.class.getName().equals(intent[0].getComponent().getClassName());
        });
        return Robolectric.buildActivity(WingActivity.class, intent[0]).setup().get();
    }

    /** The views of the given type under root, in layout order. */
    protected static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself counts. The walk is depth-first, so index 0 is the first match in layout
        // order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first button under root whose text is the given one. */
    protected static Button button(View root, String text) {
        for (Button b : findAll(root, Button.class)) {
            if (b.getText().toString().equals(text)) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Types name and password into the login screen that the SDK opened, and taps login. */
    protected WingActivity loginWith(String name, String password) throws InterruptedException {
        WingActivity wing = nextWingActivity();
        View root = wing.getWindow().getDecorView();
        LoginView loginView = findAll(root, LoginView.class).get(0);
        List<EditText> fields = findAll(loginView, EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText(password);
        button(loginView, "登录").performClick();
        return wing;
    }

    /** From TestActivity's automatic login: logs the stand-in's account in and waits for the token. */
    protected TestActivity loggedInTestActivity() throws InterruptedException {
        server.addAccount("player01", "secret01");
        TestActivity activity = startTestActivity();
        // The account must exist before the activity starts, since the auto login opens the screen
        // right after init.
        loginWith("player01", "secret01");
        waitFor("登录成功", () -> logOf(activity).contains("登录成功"));
        return activity;
    }

    /** Sets every static field that holds an instance of its own class (the singletons) to null. */
    private void clearSingletons() throws Exception {
        // Relative to the working directory. Only top-level classes ("$" excluded) under the two
        // package prefixes are taken, e.g. "com/selrador/sdk/X.class" becomes "com.selrador.sdk.X"
        // (6 = ".class".length()).
        Path root = Paths.get("target/classes");
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(p -> root.relativize(p).toString())
                    .filter(n -> n.endsWith(".class") && !n.contains("$"))
                    .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                    .filter(n -> n.startsWith("com.selrador.") || n.startsWith("com.zt."))
                    .collect(Collectors.toList());
        }
        for (String name : names) {
            // false: loads without running static initialisers, so clearing builds none of the
            // singletons it clears.
            Class<?> c = Class.forName(name, false, getClass().getClassLoader());
            for (Field f : c.getDeclaredFields()) {
                // Only non-final statics of the class's own type are cleared. Other static fields
                // keep their values across tests.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Taps the link with the given text: the text itself or, as most SDK links are built, its row. */
    protected static void tapText(View root, String text) {
        for (TextView t : findAll(root, TextView.class)) {
            if (!(t instanceof Button) && t.getText().toString().equals(text)) {
                (t.hasOnClickListeners() ? t : (View) t.getParent()).performClick();
                return;
            }
        }
        throw new AssertionError("no text " + text);
    }

    /** The screens of earlier tests stay registered on EventBus's default bus: start each test with a new bus. */
    @Before
    public void newEventBus() throws Exception {
        // EventBus.getDefault() builds a new bus when this static field is null.
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Destroys an activity that finished, as the system would: Robolectric only marks it finishing. */
    protected static void destroyFinished(Activity activity) throws Exception {
        // Only an activity that is already finishing may be destroyed.
        assertTrue(activity + " finished", activity.isFinishing());
        // performDestroy is not public, so it is reached by reflection.
        java.lang.reflect.Method performDestroy = Activity.class.getDeclaredMethod("performDestroy");
        performDestroy.setAccessible(true);
        performDestroy.invoke(activity);
    }

    /** Logs the account in through the SDK's login screen, which then closes as the system would. */
    protected void logInAndCloseTheScreen(TestActivity activity, String name, String password) throws Exception {
        WingActivity wing = loginWith(name, password);
        waitFor("登录成功", () -> logOf(activity).contains("登录成功"));
        destroyFinished(wing);
    }
}
