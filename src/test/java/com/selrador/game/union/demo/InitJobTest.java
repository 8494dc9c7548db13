/*
 * Checks the SDK's initialisation: TestActivity inits against the stub server and then opens the
 * login screen, the debug log file is written, and a second init whose params lack a login key
 * reports INIT_FAILED to the game. A failed answer from either base URL must also reach the game
 * as INIT_FAILED, and DeviceUtils must read the ids and line number of a dual-SIM phone.
 */
package com.selrador.game.union.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.selrador.game.union.WingGameUnionSdk;
import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.game.union.impl.sdk.IGameUnionSdkCallback;
import com.selrador.game.union.manager.sdk.WingGameUnionManager;
import com.selrador.game.union.model.sdk.GameUnionInitParams;
import com.selrador.sdk.model.code.Code;
import com.selrador.sdk.ui.view.login.LoginView;
import com.selrador.sdk.utils.DeviceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InitJobTest extends JobTestBase {

    @Test
    public void testActivityInitialisesAgainstTheServerAndAMissingLoginKeyReportsInitFailed() throws Exception {
        TestActivity activity = startTestActivity();
        // TestActivity logs in by itself once init is done: the SDK's login screen opens
        assertEquals(1, findAll(nextWingActivity().getWindow().getDecorView(), LoginView.class).size());
        // debug on: the logger keeps its lines in the local file named after the union SDK
        String localLog = new String(Files.readAllBytes(new File(activity.getFilesDir(), "WingGameUnionSdk.log").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(localLog, localLog.contains("getChannelInfo"));
        // 取不到设备号时生成的 udid 存下来，每次相同
        assertEquals(WingGameUnionManager.getInstance().getUuid(), WingGameUnionManager.getInstance().getUuid());

        List<String> calls = new ArrayList<>();
        // Only the activity and app id are set, so no login key is present.
        GameUnionInitParams params = new GameUnionInitParams();
        params.setGameActivity(activity);
        params.setAppId("YOUR_APP_ID");
        WingGameUnionSdk.getInstance().initSdk(params, recorder(calls));
        // Exactly one call is expected, the error callback with code and message, in the
        // recorder's name[args] form.
        assertEquals(Arrays.asList("onErrorCallback[" + Code.INIT_FAILED + ", LoginKey is Null]"), calls);
    }

    @Test
    public void aFailedAnswerOfEitherServerReachesTheGameAsInitFailed() throws Exception {
        for (String address : new String[]{"union.api.url", "wing.api.url"}) {
            // that server's address answers 404, the other one still works
            System.setProperty("union.api.url", server.getBaseUrl());
            System.setProperty("wing.api.url", server.getBaseUrl());
            System.setProperty(address, server.getBaseUrl() + "missing/");
            // Built directly rather than through startTestActivity, which would wait for an init
            // that never completes.
            TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
            // TestActivity logs errors as "code:… , message:", so this waits for the INIT_FAILED
            // entry.
            waitFor(address + " init error", () -> logOf(activity).contains("code:" + Code.INIT_FAILED + " , message:"));
            assertTrue(logOf(activity), !logOf(activity).contains("初始化完成"));
        }
    }

    @Test
    public void aDualSimPhoneGivesThreeOfItsIdsAndTheLineNumberOfASimThatStoresNone() {
        Context ctx = RuntimeEnvironment.getApplication();
        TelephonyManager phone = ctx.getSystemService(TelephonyManager.class);
        // device id, the IMEIs of both slots and the first slot's MEID
        shadowOf(phone).setDeviceId("860000000000001");
        shadowOf(phone).setImei(0, "860000000000002");
        shadowOf(phone).setImei(1, "860000000000003");
        shadowOf(phone).setDeviceId(0, "A0000000000004");
        // The three ids are the device id and the IMEIs of slots 0 and 1, joined by underscores;
        // the slot-0 value set through setDeviceId is not part of it.
        assertEquals("860000000000001_860000000000002_860000000000003", DeviceUtils.getInstance().getImei(ctx));

        shadowOf(phone).setLine1Number("13800000000");
        // A single active subscription with id 1 and no number of its own, so the number read back
        // is the line-1 number.
        shadowOf(ctx.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo());
        assertEquals("13800000000", DeviceUtils.getInstance().readPhoneNumber(ctx));
    }

    /** A game callback that writes down each call with its arguments. */
    private static IGameUnionSdkCallback recorder(List<String> calls) {
        // Each call is recorded as its method name plus Arrays.toString of its arguments, and null
        // is returned.
        return (IGameUnionSdkCallback) Proxy.newProxyInstance(IGameUnionSdkCallback.class.getClassLoader(),
                new Class<?>[]{IGameUnionSdkCallback.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                });
    }
}
