/*
 * Covers the password screens the login view leads to: asking for an SMS code with name and phone,
 * checking the code at the server, setting a new password, and the customer-service contacts. The
 * server keeps each sent code by phone, and the tests read it back with getSmsCode instead of
 * receiving an SMS. forgetPassView opens the screen, fills the name and phone fields and waits for
 * the code; each test then fills the third field with a code and submits.
 */
package com.selrador.game.union.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.sdk.ui.WingActivity;
import com.selrador.sdk.ui.view.forgetpass.CustomInfoView;
import com.selrador.sdk.ui.view.forgetpass.ForgetPassView;
import com.selrador.sdk.ui.view.forgetpass.ResetPasswordView;
import com.selrador.sdk.ui.view.login.LoginView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

public class ForgetPassJobTest extends JobTestBase {

    /**
     * The phone number player02's account is registered with.
     */
    static final String PHONE = "13700137000";

    @Test
    public void resetWithTheSentCodeLetsTheNewPasswordLogInAndRefusesTheOld() throws Exception {
        server.addAccount("player02", "oldpass1", PHONE);
        TestActivity activity = startTestActivity();
        // TestActivity's automatic login starts the login screen inside this WingActivity.
        WingActivity wing = nextWingActivity();
        View root = wing.getWindow().getDecorView();
        ForgetPassView forget = forgetPassView(root, "player02", PHONE);
        // In layout order the fields are name, phone and code.
        findAll(forget, EditText.class).get(2).setText(server.getSmsCode(PHONE));
        button(forget, "重置密码").performClick();

        waitFor("ResetPasswordView", () -> !findAll(root, ResetPasswordView.class).isEmpty());
        ResetPasswordView reset = findAll(root, ResetPasswordView.class).get(0);
        // untouched password fields get the password rule, and nothing is sent (no loading)
        button(reset, "重置密码").performClick();
        assertEquals("密码长度应为6～32位大小写英文或数字！", ShadowToast.getTextOfLatestToast());
        // No ProgressBar under the root means no request was sent.
        assertTrue(findAll(root, ProgressBar.class).isEmpty());
        findAll(reset, EditText.class).get(0).setText("newpass1");
        findAll(reset, EditText.class).get(1).setText("newpass1");
        button(reset, "重置密码").performClick();

        waitFor("LoginView", () -> !findAll(root, LoginView.class).isEmpty());
        // The old password must now be refused; then the new one logs in.
        login(root, "player02", "oldpass1");
        waitFor("密码错误", () -> ShadowToast.showedToast("密码错误"));
        login(root, "player02", "newpass1");
        waitFor("登录成功", () -> logOf(activity).contains("登录成功"));
    }

    @Test
    public void aWrongCodeOrAPhoneNotTheAccountsShowsTheServersMessageAndChangesNothing() throws Exception {
        server.addAccount("player02", "oldpass1", PHONE);
        server.addAccount("player03", "oldpass3", "13600136000");
        startTestActivity();
        WingActivity wing = nextWingActivity();
        View root = wing.getWindow().getDecorView();
        // player03's own phone is another number, so PHONE does not match this account.
        ForgetPassView forget = forgetPassView(root, "player03", PHONE);
        List<EditText> fields = findAll(forget, EditText.class);
        fields.get(2).setText(server.getSmsCode(PHONE));
        button(forget, "重置密码").performClick();
        waitFor("手机号与账号不匹配", () -> ShadowToast.showedToast("手机号与账号不匹配"));

        fields.get(0).setText("player02");
        // Chooses a code that surely differs from the one sent: 111111 if 000000 was sent,
        // otherwise 000000.
        fields.get(2).setText(server.getSmsCode(PHONE).equals("000000") ? "111111" : "000000");
        button(forget, "重置密码").performClick();
        waitFor("验证码错误", () -> ShadowToast.showedToast("验证码错误"));
        // Neither error reached the reset screen.
        assertTrue(findAll(root, ResetPasswordView.class).isEmpty());

        // Back on the login screen, the old password still logs in, so nothing was changed.
        tapText(forget, "返回");
        login(root, "player02", "oldpass1");
        waitFor("登录成功", () -> ShadowToast.showedToast("登录成功!"));
    }

    @Test
    public void customerServiceShowsTheServersContactsAndOpensQqDiallerAndBrowser() throws Exception {
        startTestActivity();
        WingActivity wing = nextWingActivity();
        View root = wing.getWindow().getDecorView();
        tapText(findAll(root, LoginView.class).get(0), "忘记密码");
        tapText(findAll(root, ForgetPassView.class).get(0), "其他方式找回密码");
        waitFor("CustomInfoView", () -> !findAll(root, CustomInfoView.class).isEmpty());
        CustomInfoView info = findAll(root, CustomInfoView.class).get(0);
        // The service page's address without a scheme, as the screen shows it.
        String url = "127.0.0.1:" + server.getPort() + "/sdk_turn_url.php?type=service";
        List<String> texts = findAll(info, TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
        // On failure the message lists every text found.
        assertTrue(texts.toString(), texts.containsAll(List.of(url, "800000000", "400-000-0000")));

        tapText(info, url);
        assertEquals("http://" + url, shadowOf(wing).getNextStartedActivity().getDataString());
        tapText(info, "400-000-0000");
        Intent dial = shadowOf(wing).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        // Without a package of that name installed, the SDK shows a toast instead of starting an
        // activity.
        tapText(info, "800000000");
        assertEquals("请先安装手机QQ", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Once it is installed, the same tap starts a chat intent whose uin is the tapped number.
        shadowOf(wing.getPackageManager()).installPackage(qq);
        tapText(info, "800000000");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000000", shadowOf(wing).getNextStartedActivity().getDataString());

        tapText(info, "返回");
        shadowOf(Looper.getMainLooper()).idle();
        // Back returns to the single forgotten-password screen.
        assertEquals(1, findAll(root, ForgetPassView.class).size());
    }

    /** From the login screen's 忘记密码: fills name and phone and asks for the code. */
    private ForgetPassView forgetPassView(View root, String name, String phone) throws InterruptedException {
        tapText(findAll(root, LoginView.class).get(0), "忘记密码");
        ForgetPassView forget = findAll(root, ForgetPassView.class).get(0);
        List<EditText> fields = findAll(forget, EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText(phone);
        button(forget, "获取验证码").performClick();
        // The code exists on the server only after the request went out, so this also waits for
        // the network thread; the idle then delivers the answer on the main looper.
        waitFor("code", () -> server.getSmsCode(phone) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return forget;
    }

    /**
     * Fills name and password on the login screen now shown and taps 登录.
     */
    private static void login(View root, String name, String password) {
        LoginView loginView = findAll(root, LoginView.class).get(0);
        List<EditText> fields = findAll(loginView, EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText(password);
        button(loginView, "登录").performClick();
    }
}
