/*
 * Builds an account-registration form entirely in code: a title row, username and password fields
 * pre-filled with random digit strings, an agreement check icon, a register button and a
 * phone-registration link. The fields username, password and isCheck are shared state: the field
 * listeners overwrite the credentials, the check icon toggles isCheck, and the register button's
 * click handler reads all three. A click validates the credentials, posts a Loading event and
 * calls ApiManager.register. On success it posts the credentials as a JSON string under
 * Bitmap_Save and calls loginSdk; on failure it shows the message and posts Loading_Dismiss.
 */
package com.selrador.sdk.ui.view.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrador.sdk.impl.http.IJsonCallback;
import com.selrador.sdk.impl.view.IEdittextListener;
import com.selrador.sdk.manager.api.ApiManager;
import com.selrador.sdk.model.event.EventCode;
import com.selrador.sdk.model.event.EventModel;
import com.selrador.sdk.ui.view.base.BaseView;
import com.selrador.sdk.utils.DimensionUtils;
import com.selrador.sdk.utils.ResourceHelper;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * The class has only a Context constructor, which is what the ViewConstructor lint check flags.
 * The whole form is built inside that constructor.
 */
@SuppressLint("ViewConstructor")
public class RegisterView extends BaseView implements ILoggerListener {

    /**
     * These hold the current credentials. They start as the generated digit strings, are replaced
     * by each onResult callback from the matching input field, and are read when the register
     * button is clicked.
     */
    String username;
    String password;
    /**
     * Tracks whether the agreement is accepted. It starts true, so the form opens with the red,
     * accepted icon, and registration proceeds unless the user clicks the icon to clear it.
     */
    boolean isCheck = true;


    @SuppressLint("ClickableViewAccessibility")
	public RegisterView(Context context) {
        super(context);
        // Sets the drawable background and 10dp padding on every side. Then it adds a single
        // vertical, centred LinearLayout that all later rows are appended to, in the order they
        // appear on screen.
        this.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_view_bg"));
        setPadding(DimensionUtils.dp2px(context, 10),
         		DimensionUtils.dp2px(context, 10),
         		DimensionUtils.dp2px(context, 10),
         		DimensionUtils.dp2px(context, 10));
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout llContent = new LinearLayout(context);
        llContent.setOrientation(LinearLayout.VERTICAL);
        llContent.setGravity(Gravity.CENTER);
        addView(llContent, relativeLayoutParams);

        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout titleLayout = initTitleLayout(context);
        llContent.addView(titleLayout, titleLayoutParams);

        // 随机生成10位账号
        StringBuilder usernameBuilder = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            // Each digit is in 0..9, since (int)(Math.random() * 10) truncates a value below 10;
            // the ten digits make a name that already passes the 4..32 length and pattern check at
            // submit time.
            int randomNum = (int) (Math.random() * 10);
            usernameBuilder.append(String.valueOf(randomNum));
        }
        username = usernameBuilder.toString();

        LinearLayout.LayoutParams llUsernameParams  = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llUsernameParams.topMargin = DimensionUtils.dp2px(context, 30);
        // The generated username is passed as the field's starting text. The listener copies each
        // reported value back into the username field, so the submitted value is whatever the
        // field last reported.
        LinearLayout llUsername = initEdtLayout(context, EditType.Normal, "wing_username", username, "请输入账号", null, new IEdittextListener() {
            @Override
            public void onResult(EditText editText, String text) {
                username = text;
            }

            @Override
            public void onEndSubmit(EditText editText, ImageView image) {

            }
        });
        llContent.addView(llUsername, llUsernameParams);

        // 随机生成6位密码
        SecureRandom secureRandom = new SecureRandom();
        StringBuilder passwordBuilder = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Six digits give a password of exactly the minimum length of 6 that the submit check
            // accepts.
            int randomNum = secureRandom.nextInt(9);
            passwordBuilder.append(String.valueOf(randomNum));
        }
        password = passwordBuilder.toString();

        LinearLayout.LayoutParams llPasswordParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llPasswordParams.topMargin = DimensionUtils.dp2px(context, 10);
        // The password field is wired the same way as the username field, seeded with the
        // generated digits. Its onResult keeps the password field in step with the input.
        LinearLayout llPassword = initEdtLayout(context, EditType.Normal, "wing_password", password, "请输入密码", null, new IEdittextListener() {
            @Override
            public void onResult(EditText editText, String text) {
                password = text;
            }

            @Override
            public void onEndSubmit(EditText editText, ImageView image) {

            }
        });
        llContent.addView(llPassword, llPasswordParams);

        LinearLayout.LayoutParams llInfoParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llInfoParams.topMargin = DimensionUtils.dp2px(context, 10);
        LinearLayout llInfo = new LinearLayout(context);
        llInfo.setOrientation(LinearLayout.HORIZONTAL);
        llInfo.setGravity(Gravity.CENTER_VERTICAL);
        llContent.addView(llInfo, llInfoParams);

        LinearLayout.LayoutParams ivCheckParams = new LinearLayout.LayoutParams(DimensionUtils.dp2px(context,20), DimensionUtils.dp2px(context,20));
        ImageView ivCheck = new ImageView(context);
        // isCheck has not changed yet at this point, so this branch always picks the red icon
        // during construction.
        if (isCheck) {
            ivCheck.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_treaty_red"));
        } else {
            ivCheck.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_treaty_gray"));
        }
        // Each click flips isCheck and swaps the icon to match. For example, one click from the
        // initial state gives false and the gray icon, and a second click restores true and red.
        ivCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheck) {
                    isCheck = false;
                    ivCheck.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_treaty_gray"));
                } else {
                    isCheck = true;
                    ivCheck.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_treaty_red"));
                }
            }
        });
        llInfo.addView(ivCheck, ivCheckParams);

        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoParams.leftMargin = DimensionUtils.dp2px(context, 10);
        TextView tvInfo = new TextView(context);
        tvInfo.setText("我已阅读并同意'云帆'");
        tvInfo.setTextColor(Color.parseColor("#333333"));
        tvInfo.setTextSize(DimensionUtils.sp2px(context, 4));
        llInfo.addView(tvInfo, infoParams);

        LinearLayout.LayoutParams agreementParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView tvAgreement = new TextView(context);
        tvAgreement.setText("用户协议");
        tvAgreement.setTextColor(Color.parseColor("#FF0000"));
        tvAgreement.setTextSize(DimensionUtils.sp2px(context, 4));
        llInfo.addView(tvAgreement, agreementParams);
        // The view does not show the agreement itself. It only posts an Agreement event on the
        // default EventBus for whatever subscriber handles it.
        tvAgreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventModel(EventCode.Agreement));
            }
        });

        LinearLayout.LayoutParams rlRegisterParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimensionUtils.dp2px(context, 45));
        rlRegisterParams.topMargin = DimensionUtils.dp2px(context, 10);
        Button btnRegister = new Button(context);
        btnRegister.setText("注册");
        btnRegister.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_button_bg_red"));
        btnRegister.setTextColor(Color.WHITE);
        btnRegister.setGravity(Gravity.CENTER);
        btnRegister.setTextSize(DimensionUtils.sp2px(context, 5));
        btnRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: agreement, then non-empty, then username, then
                // password. Only the first failing check shows a toast, and the request is sent
                // only when all of them pass.
                if(!isCheck){
                    Toast(context, "请先阅读并同意'用户协议'");
                    return;
                }
                if( !TextUtils.isEmpty(username ) && !TextUtils.isEmpty(password)){
                    String regex = "^[a-zA-Z_0-9]+$";
                    // The same regex allows only letters, digits and underscore. For example, the
                    // username "abc" fails on length 3, "user-01" fails on the hyphen, and
                    // "user_01" passes.
                    if(username.length() < 4 || username.length() > 32 || !Pattern.matches(regex, username)) {
                        Toast(context, "账号长度应为4～32位大小写英文或数字！");
                        return;
                    }
                    // For example, the password "12345" is rejected for having only 5 characters,
                    // while the generated six-digit value passes.
                    if(password.length() < 6 || password.length() > 32 || !Pattern.matches(regex, password)) {
                        Toast(context, "密码长度应为6～32位大小写英文或数字！");
                        return;
                    }
                    // 请求期间输入框仍可改，之后都用这次提交的值
                    final String sentUsername = username, sentPassword = password;
                    // Loading is posted before the request starts. The failure callback posts
                    // Loading_Dismiss, and the success callback hands over to loginSdk instead.
                    EventBus.getDefault().post(new EventModel(EventCode.Loading));
                    ApiManager.getInstance().register(sentUsername, sentPassword, new IJsonCallback() {
                        @Override
                        public void onSuccess(String data) {
                            // Both values have passed the regex, so they contain no quote or
                            // backslash. That keeps this hand-built JSON object well formed. Only
                            // the values captured at submit time are used here, not the current
                            // fields.
                            EventBus.getDefault().post(new EventModel(EventCode.Bitmap_Save, "{\n" +
                                    "\"username\": \""+sentUsername+"\",\n" +
                                    "\"password\": \""+sentPassword+"\"\n" +
                                    "}"));
                            // loginSdk from BaseView is called with the same submitted credentials
                            // right after they are posted, so a new account is logged in at once.
                            loginSdk(context, sentUsername, sentPassword, true);
                        }

                        @Override
                        public void onFailed(String msg) {
                            // The server's failure message is shown as-is before the loading state
                            // is dismissed.
                            Toast(context, msg);
                            EventBus.getDefault().post(new EventModel(EventCode.Loading_Dismiss));
                        }
                    });
                } else {
                    Toast(context, "账号或密码都不能为空！");
                }
            }
        });
        llContent.addView(btnRegister, rlRegisterParams);

        LinearLayout.LayoutParams rlBottomParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rlBottomParams.topMargin =DimensionUtils.dp2px(context, 10);
        RelativeLayout rlBottomLayout = initBottomLayout(context);
        llContent.addView(rlBottomLayout, rlBottomParams);

    }
    /**
     * Builds the bottom row: a horizontal group of a 15dp icon and red text, aligned to the start
     * edge. The whole group, not just the text, is clickable and posts PHONE_REGISTER. Any
     * exception while building is logged under the title "initBottomLayout", and the layout is
     * still returned, possibly partly filled.
     */
    private RelativeLayout initBottomLayout(Context context) {
        RelativeLayout rlBottomLayout = new RelativeLayout(context);
        try {
            LayoutParams rlBottomLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlBottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            LinearLayout llPhoneRegisterLayout = new LinearLayout(context);
            llPhoneRegisterLayout.setGravity(Gravity.CENTER);
            llPhoneRegisterLayout.setOrientation(LinearLayout.HORIZONTAL);
            llPhoneRegisterLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventModel(EventCode.PHONE_REGISTER));
                }
            });
            rlBottomLayout.addView(llPhoneRegisterLayout, rlBottomLayoutParams);

            LinearLayout.LayoutParams ivRegisterParams = new LinearLayout.LayoutParams(DimensionUtils.dp2px(context, 15), DimensionUtils.dp2px(context, 15));
            ImageView ivRegister = new ImageView(context);
            ivRegister.setScaleType(ImageView.ScaleType.FIT_XY);
            ivRegister.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_register"));
            llPhoneRegisterLayout.addView(ivRegister, ivRegisterParams);

            LinearLayout.LayoutParams tvRegisterParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView tvRegister = new TextView(context);
            tvRegister.setPadding(DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5));
            tvRegister.setText("手机号注册");
            tvRegister.setTextColor(Color.parseColor("#FF0000"));
            tvRegister.setTextSize(DimensionUtils.sp2px(context, 5));
            llPhoneRegisterLayout.addView(tvRegister, tvRegisterParams);
        } catch (Exception ex) {
            error(ex, "initBottomLayout");
        }

        return rlBottomLayout;
    }

    @Override
    public void log(String title, Object object) {
        // LoggerUtils is used through one shared instance, so the tag is set on every call just
        // before delegating. Each entry from this view is tagged with its simple class name, even
        // if another caller changed the tag in between.
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName());
        super.log(title, object);
    }

    @Override
    public void warn(String title, String msg) {
        // Same tagging as log, applied before the warning is passed to BaseView.
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName());
        super.warn(title, msg);
    }

    @Override
    public void error(Throwable ex, String title) {
        // Same tagging, used for exceptions such as the one caught in initBottomLayout.
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName());
        super.error(ex, title);
    }
}
