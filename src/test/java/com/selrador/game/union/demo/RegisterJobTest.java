/*
 * The tests cover quick registration, the agreement checkbox, phone registration with SMS codes
 * and its countdown, and a phone already held leading to forget-password. Gallery takes
 * MediaStore's authority, so the saved account card can be checked as a row plus a JPEG file.
 * receiveSms sends a system SMS broadcast to test code autofill. Each test reaches its screen from
 * the login view of the next WingActivity. It then waits on the TestActivity log or on toasts,
 * because the server answers on its own threads.
 */
package com.selrador.game.union.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrador.game.union.demo.test.TestActivity;
import com.selrador.sdk.ui.WingActivity;
import com.selrador.sdk.ui.view.UserInfoView;
import com.selrador.sdk.ui.view.forgetpass.ForgetPassView;
import com.selrador.sdk.ui.view.forgetpass.ResetPasswordView;
import com.selrador.sdk.ui.view.login.LoginView;
import com.selrador.sdk.ui.view.register.AgreementView;
import com.selrador.sdk.ui.view.register.PhoneRegisterView;
import com.selrador.sdk.ui.view.register.RegisterView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RegisterJobTest extends JobTestBase {

    @Test
    public void quickRegistrationMakesAnAccountKeepsItsCardInTheGalleryAndLogsIn() throws Exception {
        // Registering under MediaStore.AUTHORITY sends the SDK's media inserts and file writes to
        // this Gallery.
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        TestActivity activity = startTestActivity();
        View root = registerView();
        RegisterView register = findAll(root, RegisterView.class).get(0);
        List<EditText> fields = findAll(register, EditText.class);
        fields.get(0).setText("newplayer");
        fields.get(1).setText("newpass1");
        button(register, "注册").performClick();
        // edits made while the request is out change nothing of what was registered
        fields.get(0).setText("otherplayer");
        fields.get(1).setText("otherpass1");

        waitFor("登录成功", () -> logOf(activity).contains("登录成功"));
        // sdkUserName comes from the server account's name, so newplayer proves that the names
        // typed before the click were registered, not otherplayer.
        assertTrue(logOf(activity), logOf(activity).contains("sdkUsername='newplayer"));
        // the account card was shown and kept as a picture in the gallery
        List<String> card = texts(findAll(root, UserInfoView.class).get(0));
        assertTrue(card.toString(), card.contains("newplayer") && card.contains("newpass1"));
        // There was exactly one insert; its id is 1, hence gallery.file(1) below.
        assertEquals(1, gallery.rows.size());
        // The row is read after any update has merged into it, so 0 means the picture ended up not
        // pending.
        assertEquals(Integer.valueOf(0), gallery.rows.get(0).getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        Bitmap picture = BitmapFactory.decodeFile(gallery.file(1).getPath());
        assertNotNull(picture);
        assertTrue(picture.getWidth() > 0 && picture.getHeight() > 0);
    }

    @Test
    public void quickRegistrationWithATakenNameShowsTheServersMessage() throws Exception {
        server.addAccount("player01", "secret01");
        startTestActivity();
        View root = registerView();
        RegisterView register = findAll(root, RegisterView.class).get(0);
        findAll(register, EditText.class).get(0).setText("player01");
        button(register, "注册").performClick();
        // register refuses a name already in accounts with this message, which shows as a toast.
        waitFor("toast", () -> ShadowToast.showedToast("该账号已被注册"));
        assertTrue(findAll(root, UserInfoView.class).isEmpty());
    }

    @Test
    public void agreementLinkOpensTheAgreementPageAndAnUntickedBoxRefusesToRegister() throws Exception {
        startTestActivity();
        View root = registerView();
        RegisterView register = findAll(root, RegisterView.class).get(0);
        tapText(register, "用户协议");
        AgreementView agreement = findAll(root, AgreementView.class).get(0);
        findAll(agreement, ImageView.class).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(findAll(root, AgreementView.class).isEmpty());
        assertEquals(1, findAll(root, RegisterView.class).size());

        // The checkbox is taken to be the first clickable ImageView in RegisterView, and this
        // click unticks it.
        findAll(register, ImageView.class).stream().filter(View::hasOnClickListeners).findFirst().get().performClick();
        button(register, "注册").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先阅读并同意'用户协议'", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneRegistrationWithTheSentOrReceivedCodeSucceedsAndWithAWrongCodeDoesNot() throws Exception {
        TestActivity activity = startTestActivity();
        WingActivity wing = nextWingActivity();
        View root = wing.getWindow().getDecorView();
        tapText(findAll(root, LoginView.class).get(0), "注册");
        PhoneRegisterView view = findAll(root, PhoneRegisterView.class).get(0);
        List<EditText> fields = findAll(view, EditText.class);
        Button getCode = button(view, "获取验证码");
        // The refusal toast is asserted at once, without waitFor, so the client rejects
        // 12800138000 itself; the server's checkPhone pattern 1 plus ten digits would accept it.
        fields.get(0).setText("12800138000");
        getCode.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        fields.get(0).setText("13800138000");
        getCode.performClick();
        // the 60 s countdown: it ticks each second, then lets the user ask again
        waitFor("countdown", () -> getCode.getText().toString().equals("重新发送(60)"));
        assertFalse(getCode.isEnabled());
        // idleFor moves the paused main-looper clock, so a second of countdown passes with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送(59)", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
        // smsCode stored a random six-digit code for this phone; the test reads it here because no
        // SMS is really sent.
        String code = server.getSmsCode("13800138000");
        // a received SMS fills in its code; one without a code changes nothing
        receiveSms("【云帆】验证码 482915，5分钟内有效");
        assertEquals("482915", fields.get(1).getText().toString());
        receiveSms("欢迎注册，验证码已发送");
        assertEquals("482915", fields.get(1).getText().toString());

        // This gives a code sure to be wrong: 000000, or 111111 if 000000 is the real one.
        fields.get(1).setText(code.equals("000000") ? "111111" : "000000");
        // an untouched password field gets the password rule, and nothing is sent (no loading)
        button(view, "注册").performClick();
        assertEquals("密码长度应为6～32位大小写英文或数字！", ShadowToast.getTextOfLatestToast());
        assertTrue(findAll(root, ProgressBar.class).isEmpty());
        fields.get(2).setText("phonepass1");
        // checkCode refuses the wrong code before removing anything, so the stored code stays
        // valid for the next attempt.
        button(view, "注册").performClick();
        waitFor("toast", () -> ShadowToast.showedToast("验证码错误"));
        assertFalse(logOf(activity).contains("登录成功"));

        // The expected name is the phone number, which mobileRegister uses when the request
        // carries no username.
        fields.get(1).setText(code);
        button(view, "注册").performClick();
        waitFor("登录成功", () -> logOf(activity).contains("登录成功"));
        assertTrue(logOf(activity), logOf(activity).contains("sdkUsername='13800138000"));
    }

    @Test
    public void phoneAlreadyRegisteredGoesToForgetPasswordWithPhoneAndCode() throws Exception {
        // The third argument binds the phone, so accountByPhone finds it and mobileRegister
        // refuses even with the right code.
        server.addAccount("13900139000", "oldpass1", "13900139000");
        startTestActivity();
        WingActivity wing = nextWingActivity();
        View root = wing.getWindow().getDecorView();
        tapText(findAll(root, LoginView.class).get(0), "注册");
        PhoneRegisterView view = findAll(root, PhoneRegisterView.class).get(0);
        List<EditText> fields = findAll(view, EditText.class);
        fields.get(0).setText("13900139000");
        button(view, "获取验证码").performClick();
        // The code exists only after the server thread has handled sdk.user.code.
        waitFor("code", () -> server.getSmsCode("13900139000") != null);
        String code = server.getSmsCode("13900139000");
        fields.get(1).setText(code);
        fields.get(2).setText("newpass1");
        button(view, "注册").performClick();
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(findAll(root, ProgressBar.class).isEmpty()); // the loading ends with the answer
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ForgetPassView forget = findAll(root, ForgetPassView.class).get(0);
        List<String> filled = findAll(forget, EditText.class).stream()
                .map(e -> e.getText().toString()).collect(Collectors.toList());
        // The phone fills the first two fields and the code the third; mobileRegister did not
        // remove the code, so it is still valid here.
        assertEquals(List.of("13900139000", "13900139000", code), filled);
        // the code still proves the phone there
        button(forget, "重置密码").performClick();
        // checkUserMobileCode passes because the bound phone matches and the code is still stored.
        // It then removes the code and allows one password update.
        waitFor("ResetPasswordView", () -> !findAll(root, ResetPasswordView.class).isEmpty());
    }

    /** The system's SMS_RECEIVED broadcast of one message: a GSM SMS-DELIVER PDU with UCS-2 text. */
    private static void receiveSms(String text) {
        // UTF_16BE gives the big-endian 16-bit units of UCS-2 with no byte-order mark.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // no SMSC, SMS-DELIVER, sender 10086, PID 0, UCS-2, sent 26-12-12 10:00:00
        pdu.writeBytes(new byte[]{0x00, 0x04, 0x05, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6, 0x00, 0x08,
                0x62, 0x21, 0x21, 0x01, 0x00, 0x00, 0x00, (byte) body.length});
        pdu.writeBytes(body);
        // The pdus array and the format extra are what Telephony.Sms.Intents.getMessagesFromIntent
        // reads.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        // Robolectric delivers the broadcast on the main looper; idle runs the receiver before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the login screen: 注册 (phone register), then 一键注册. */
    private View registerView() throws InterruptedException {
        WingActivity wing = nextWingActivity();
        View root = wing.getWindow().getDecorView();
        tapText(findAll(root, LoginView.class).get(0), "注册");
        tapText(findAll(root, PhoneRegisterView.class).get(0), "一键注册");
        return root;
    }

    private static List<String> texts(View root) {
        return findAll(root, TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    /** The device's gallery: MediaStore's provider, one row and one file per picture. */
    public static class Gallery extends ContentProvider {
        /**
         * There is one entry per insert, and a row's id is its index plus one; update, delete and
         * file all rely on this.
         */
        final List<ContentValues> rows = new ArrayList<>();

        File file(long id) {
            // openFile opens this same file in the mode asked, so the bytes the SDK writes are the
            // ones the test decodes.
            return new File(getContext().getCacheDir(), "gallery_" + id + ".jpg");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            // Ids start at 1: the first insert returns uri/1, which matches rows.get(id - 1).
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
            return 1;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The row is blanked rather than removed, so later ids keep pointing at their own
            // rows.
            rows.set((int) ContentUris.parseId(uri) - 1, new ContentValues());
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
