/*
 * Robolectric test that starts a logged-in TestActivity against a stub server set to SDK channel
 * 7. It checks that login succeeds and that the user and pay plugins are instances of the classes
 * plugin_config.properties names for their types. It also checks that PluginFactory logged no
 * warnings and that getSDKParams returns "2" for MERGE_CHANNEL.
 */
package com.selrador.game.union.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.game.union.impl.GameUnionImpl;
import com.selrador.game.union.manager.sdk.WingGameUnionManager;
import com.selrador.game.union.model.Constants;
import com.selrador.game.union.plugin.PluginPay;
import com.selrador.game.union.plugin.PluginUser;
import com.selrador.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

public class ChannelPluginJobTest extends JobTestBase {

    @Override
    protected StubServer.Settings settings() {
        StubServer.Settings settings = super.settings();
        // Only the channel ID differs from the base settings, so the run takes another channel's
        // path.
        settings.sdkChannelID = 7;
        return settings;
    }

    @Test
    public void anotherSdkChannelIdInitsAndLogsInThroughThePluginClassesTheConfigNames() throws Exception {
        TestActivity activity = loggedInTestActivity();
        // Login is judged by "token" appearing in the activity's log.
        assertTrue(logOf(activity), logOf(activity).contains("token"));
        assertEquals(7, WingGameUnionManager.getInstance().getSdkChannelID());

        Properties config = new Properties();
        // Config keys are plugin type constants written as strings, and the values are class
        // names.
        try (InputStream in = activity.getAssets().open("plugin_config.properties")) {
            config.load(in);
        }
        assertEquals(config.getProperty(String.valueOf(Constants.PLUGIN_TYPE_USER)),
                plugin(PluginUser.getInstance(), "userPlugin").getClass().getName());
        assertEquals(config.getProperty(String.valueOf(Constants.PLUGIN_TYPE_PAY)),
                plugin(PluginPay.getInstance(), "payPlugin").getClass().getName());
        // made by PluginFactory, not by the fallback: it found both types and failed on none
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PluginFactory")) {
            assertTrue(item.msg, item.type < Log.WARN);
            assertFalse(item.msg, item.msg.contains("没有配置"));
        }
        // the developer config reaches the game through getSDKParams
        assertEquals("2", GameUnionImpl.getInstance().getSDKParams().get("MERGE_CHANNEL"));
    }

    /**
     * Reads a private field by reflection, so the plugin each holder keeps can be compared by
     * class name.
     */
    private static Object plugin(Object owner, String field) throws Exception {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(owner);
    }
}
