/*
 * The tests check role reporting through TestActivity's role panel. After login, each data-type
 * button must add exactly one success line, and the server keeps the last dataType. Before login
 * or before init, the SDK answers SUBMIT_GAME_ROLE_INFO_FAILED with a reason. The last test swaps
 * the PluginFactory singleton by reflection to run under merge channel 5.
 */
package com.selrador.game.union.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selrador.game.union.WingGameUnionSdk;
import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.game.union.manager.sdk.WingGameUnionManager;
import com.selrador.game.union.model.GameUnionUserExtraData;
import com.selrador.game.union.utils.plugin.PluginFactory;
import com.selrador.sdk.model.code.Code;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

public class RoleReportJobTest extends JobTestBase {


    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so pieces minus one equals matches: "aXbX"
        // split on "X" gives three pieces, so the count is 2.
        return text.split(part, -1).length - 1;
    }

    /** Taps a button of the role panel and waits for the game's n-th success line. */
    private void report(TestActivity activity, int id, int n) throws InterruptedException {
        activity.findViewById(id).performClick();
        // The wait also stops on any code: line, so a failure ends it at once and the assert shows
        // the log.
        waitFor("提交游戏角色信息成功 #" + n, () -> count(logOf(activity), "提交游戏角色信息成功") == n
                || logOf(activity).contains("code:"));
        assertEquals(logOf(activity), n, count(logOf(activity), "提交游戏角色信息成功"));
    }

    @Test
    public void eachDataTypeReportedAfterLoginReachesSubmitGameInfoSuccessThroughBothServers() throws Exception {
        TestActivity activity = loggedInTestActivity();
        activity.findViewById(R.id.update_info_btn).performClick();

        report(activity, R.id.select_service_btn, 1);
        report(activity, R.id.create_role_btn, 2);
        report(activity, R.id.enter_game_btn, 3);
        report(activity, R.id.level_up_btn, 4);
        report(activity, R.id.exit_game_btn, 5);
        // userInfo keeps each reported extension as lastUnionRole, so the last one must be the
        // exit report.
        assertEquals("5", server.getLastUnionRoleDataType()); // 退出游戏，不是角色升级
    }

    @Test
    public void reportBeforeLoginFailsWithUserNotLoggedIn() throws Exception {
        TestActivity activity = startTestActivity();
        activity.findViewById(R.id.update_info_btn).performClick();
        activity.findViewById(R.id.select_service_btn).performClick();

        String expected = "code:" + Code.SUBMIT_GAME_ROLE_INFO_FAILED + " , message:用户未登录";
        waitFor(expected, () -> logOf(activity).contains(expected));
        assertFalse(logOf(activity).contains("提交游戏角色信息成功"));
    }

    @Test
    public void reportBeforeInitFailsWithInitNotDone() throws Exception {
        server.stop(); // 渠道信息取不到，初始化不会完成
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // TestActivity's own buttons stop here; the SDK itself answers a direct call
        WingGameUnionSdk.getInstance().submitGameRoleInfo(new GameUnionUserExtraData());

        String expected = "code:" + Code.SUBMIT_GAME_ROLE_INFO_FAILED + " , message:初始化未完成";
        waitFor(expected, () -> logOf(activity).contains(expected));
    }

    /** A developer config whose MERGE_CHANNEL is not the default "2". */
    private static class MergeChannelConfig extends PluginFactory {
        @Override
        public Map<String, String> getDeveloperConfig() {
            return Collections.singletonMap("MERGE_CHANNEL", "5");
        }
    }

    @Test
    public void underAnotherMergeChannelTheSignedChannelIdIsTheSentOne() throws Exception {
        // Setting the static instance before login makes the SDK read MergeChannelConfig's
        // developer config.
        Field instance = PluginFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new MergeChannelConfig());

        TestActivity activity = loggedInTestActivity();
        activity.findViewById(R.id.update_info_btn).performClick();
        assertEquals("5", WingGameUnionManager.getInstance().getMergeChannel());
        // checkUnion builds the sign from the channelID actually sent, so success shows that the
        // signed and the sent ids agree.
        report(activity, R.id.enter_game_btn, 1);
    }
}
