/*
 * Drives the union SDK's login flow against a StubServer and checks what the game's TestActivity
 * logs, the toasts, the WingActivity screens and the saved account files. The first test fails a
 * password, then logs in through LoginView. The second restarts the game so the saved accounts are
 * read back and AutoLoginView logs in by itself. The third interrupts the auto login with the
 * switch-account link and works the account drop-down. The server's settings are kept in a field
 * so a test can change the yyb account the server answers with between game starts.
 */
package com.selrador.game.union.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.game.union.manager.sdk.WingGameUnionManager;
import com.selrador.sdk.manager.local.YybLocalAccountManager;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.model.code.Code;
import com.selrador.sdk.model.local.LocalUserBean;
import com.selrador.sdk.ui.WingActivity;
import com.selrador.sdk.ui.view.login.AutoLoginView;
import com.selrador.sdk.ui.view.login.LoginView;
import com.selrador.sdk.ui.view.register.PhoneRegisterView;
import com.selrador.sdk.utils.LocalCacheUtils;
import com.selrador.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class LoginJobTest extends JobTestBase {
    /**
     * The same object settings() gives the server; tests set its yybUser and wingAppId between
     * starts of TestActivity, and later starts see the new values, as the second test's assertions
     * show.
     */
    private StubServer.Settings settings;

    @Override
    protected StubServer.Settings settings() {
        // Builds on the base class's defaults and only sets the yyb account; the third test
        // expects yyb0001 and yybpass1 to appear in the login fields.
        settings = super.settings();
        settings.yybUser = "yyb0001";
        settings.yybPassword = "yybpass1";
        return settings;
    }

    @Test
    public void accountOfTheServerLogsInThroughLoginViewAndTheGameGetsTheUnionToken() throws Exception {
        server.addAccount("player01", "secret01");
        TestActivity activity = startTestActivity();

        // A wrong password first: the screen must stay open with no ProgressBar left behind, and
        // the game must not log a success.
        WingActivity wing = loginWith("player01", "wrongpw1");
        waitFor("the server's answer", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wing.isFinishing());
        assertTrue(findAll(wing.getWindow().getDecorView(), ProgressBar.class).isEmpty());
        assertFalse(logOf(activity).contains("登录成功"));

        // The same LoginView is reused for the second try, so typeAndLogin overwrites both fields
        // rather than opening a new screen.
        typeAndLogin(wing, "player01", "secret01");
        waitFor("登录成功", () -> logOf(activity).contains("登录成功"));
        String log = logOf(activity);
        // Each field of the logged user ends in a literal newline; the pattern requires
        // sdkUsername to be exactly player01 and token_bg to be lowercase hex.
        assertTrue(log, Pattern.compile("userID='\\d+\\n, sdkUserID='\\d+\\n, username='\\w+\\n, sdkUsername='player01\\n"
                + ", token_bg='[0-9a-f]+\\n").matcher(log).find());
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(wing.isFinishing());
        // 调试日志文件里没有两层登录凭据
        String localLog = new String(Files.readAllBytes(new File(activity.getFilesDir(), "WingGameUnionSdk.log").toPath()),
                StandardCharsets.UTF_8);
        // Both the union token and the session id are searched for in the whole file as plain
        // substrings.
        assertFalse(localLog.contains(WingGameUnionManager.getInstance().getTokenData().getToken_bg()));
        assertFalse(localLog.contains(WingSdkManager.getInstance().getCurrentUser().getSessionId()));

        // A login tap while already logged in runs on the main looper and is refused with
        // Code.LOGIN_FAILED as the last thing in the log.
        activity.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logOf(activity), logOf(activity).endsWith("code:" + Code.LOGIN_FAILED + " , message:用户已登录"));
    }

    @Test
    public void savedAccountIsReadBackFromItsFileAndLogsInByItselfAfterItsDelay() throws Exception {
        server.addAccount("player01", "secret01");
        TestActivity first = startTestActivity();
        logInAndCloseTheScreen(first, "player01", "secret01");
        // Both cache files sit in one directory on external storage; the wait below needs both
        // non-empty because they may be written at different moments.
        File cache = new File(Environment.getExternalStorageDirectory(), "ChinaGame/local/Wing_Sdk_LocalCache.txt");
        File yybCache = new File(cache.getParentFile(), "Wing_Yyb_Sdk_LocalCache.txt");
        waitFor("the accounts saved", () -> cache.length() > 0 && yybCache.length() > 0);
        // The saved file must not hold the account name as plain text.
        assertFalse(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("player01"));
        // A different yyb account for the restart, so the check below can tell the new account
        // from the one read back from the file.
        settings.yybUser = "yyb0002";

        // the game starts again: the SDK reads its accounts from the file
        TestActivity second = startTestActivity();
        // Taken before the auto-login screen is found, so the measured delay covers the whole wait
        // for the login.
        long shown = System.currentTimeMillis();
        WingActivity auto = nextWingActivity();
        AutoLoginView view = findAll(auto.getWindow().getDecorView(), AutoLoginView.class).get(0);
        // The second TextView inside AutoLoginView is the one that shows the saved name.
        assertEquals("player01", findAll(view, TextView.class).get(1).getText().toString());
        waitFor("自动登录", () -> logOf(second).contains("sdkUsername='player01"));
        // The auto login must not fire early: at least 4900 ms must pass between showing the
        // screen and the login.
        assertTrue(System.currentTimeMillis() - shown >= 4900);
        assertTrue(auto.isFinishing());
        // the yyb account of the first start is read back beside the new one
        assertEquals("[yyb0002, yyb0001]", YybLocalAccountManager.getInstance().getLocalUserBeans().stream()
                .map(LocalUserBean::getUsername).collect(Collectors.toList()).toString());

        // another game of the union on the phone: its yyb account joins the file, which keeps this game's
        settings.wingAppId = "1002";
        settings.yybUser = "yyb0003";
        TestActivity third = startTestActivity();
        nextWingActivity();
        waitFor("自动登录", () -> logOf(third).contains("sdkUsername='player01"));
        // readLocalCacheData may give null before the file exists; String.valueOf turns that into
        // "null", so the wait keeps polling instead of throwing.
        waitFor("the yyb accounts saved", () -> String.valueOf(LocalCacheUtils.readLocalCacheData(yybCache.getName())).contains("yyb0003"));
        assertTrue(LocalCacheUtils.readLocalCacheData(yybCache.getName()).contains("yyb0001"));
    }

    @Test
    public void switchingAccountStopsTheAutoLoginAndTheYybAccountOfTheUnionAnswerIsListedFirst() throws Exception {
        server.addAccount("player01", "secret01");
        TestActivity activity = startTestActivity();
        logInAndCloseTheScreen(activity, "player01", "secret01");

        // Logging out brings up the saved account's auto-login screen, the next WingActivity.
        activity.findViewById(R.id.logout_btn).performClick();
        WingActivity auto = nextWingActivity();
        long shown = System.currentTimeMillis();
        View root = auto.getWindow().getDecorView();
        // The switch-account link and the progress hint are found by their text, because they are
        // plain TextViews with no ids here.
        TextView switchAccount = findAll(root, TextView.class).stream()
                .filter(t -> t.getText().toString().equals("切换账号")).findFirst().get();
        TextView hint = findAll(root, TextView.class).stream()
                .filter(t -> t.getText().toString().startsWith("正在登录中")).findFirst().get();
        switchAccount.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LoginView loginView = findAll(auto.getWindow().getDecorView(), LoginView.class).get(0);
        List<EditText> fields = findAll(loginView, EditText.class);
        // After switching, the first two EditTexts hold the yyb account the server answered with,
        // listed ahead of the saved player01.
        assertEquals("yyb0001", fields.get(0).getText().toString());
        assertEquals("yybpass1", fields.get(1).getText().toString());
        // the saved account's delay passes without logging it in
        waitFor("the auto login delay", () -> System.currentTimeMillis() - shown > 7000);
        // Counts occurrences by splitting; the -1 limit keeps trailing empty pieces, so
        // "a登录成功b登录成功" splits into 3 pieces and counts 2, even when the text ends with the match.
        // One means only the first login.
        assertEquals(1, logOf(activity).split("登录成功", -1).length - 1);
        // the closed screen's "正在登录中..." no longer changes
        Set<String> hints = new HashSet<>();
        // Samples the hint ten times, 100 ms apart, running the looper each time; a set of size
        // one proves the text stayed the same for about a second.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            hints.add(hint.getText().toString());
        }
        assertEquals(hints.toString(), 1, hints.size());

        // the drop-down offers the other saved account, whose password it fills in
        ImageView dropDown = findAll(loginView, ImageView.class).stream()
                .filter(View::hasOnClickListeners).findFirst().get();
        dropDown.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup list lives in its own window rather than in the activity's view tree, so it is
        // searched across every window the shadow WindowManager holds.
        ListView accounts = ((ShadowWindowManagerImpl) Shadow.extract(auto.getWindowManager())).getViews().stream()
                .flatMap(window -> findAll(window, ListView.class).stream()).findFirst().get();
        // Only player01 is offered; the yyb account already sits in the fields.
        assertEquals(1, accounts.getAdapter().getCount());
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        assertEquals("player01", fields.get(0).getText().toString());
        assertEquals("secret01", fields.get(1).getText().toString());

        // the yyb account, now offered in the drop-down, is deleted there and does not come back
        dropDown.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView more = ((ShadowWindowManagerImpl) Shadow.extract(auto.getWindowManager())).getViews().stream()
                .flatMap(window -> findAll(window, ListView.class).stream()).findFirst().get();
        // The first ImageView of the first row deletes that account; the dialog's neutral button
        // confirms the deletion.
        findAll(more.getChildAt(0), ImageView.class).get(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Going to the register screen and back rebuilds LoginView, so it is found anew; player01
        // in the name field proves the deleted yyb account was not restored.
        tapText(loginView, "注册");
        tapText(findAll(root, PhoneRegisterView.class).get(0), "登录");
        assertEquals("player01", findAll(findAll(root, LoginView.class).get(0), EditText.class).get(0).getText().toString());
    }

    /** Types into the login screen that is open and taps login. */
    private static void typeAndLogin(WingActivity wing, String name, String password) {
        // Relies on field order: the first EditText is the name and the second is the password.
        LoginView loginView = findAll(wing.getWindow().getDecorView(), LoginView.class).get(0);
        List<EditText> fields = findAll(loginView, EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText(password);
        button(loginView, "登录").performClick();
    }
}
