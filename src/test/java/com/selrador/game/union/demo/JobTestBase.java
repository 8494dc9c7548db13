package com.selrador.game.union.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.selrador.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
        clearSingletons();
        // the user grants what WingGameUnionManager asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        server = new StubServer(0, settings()).start();
        System.setProperty("wing.api.url", server.getBaseUrl());
        System.setProperty("union.api.url", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, waiting for the network threads. */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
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

    /** Sets every static field that holds an instance of its own class (the singletons) to null. */
    private void clearSingletons() throws Exception {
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
            Class<?> c = Class.forName(name, false, getClass().getClassLoader());
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
