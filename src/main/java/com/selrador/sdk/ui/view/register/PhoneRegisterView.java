/*
 * Builds a phone registration form as one vertical column: a title, phone field, SMS-code row,
 * password field, register button, and a bottom row of navigation links. Requesting a code checks
 * the phone against mobilePhoneMatches, then registers a 60-second countdown and asks ApiManager
 * for an SMS; ticking starts only after the server reports success. Register checks the inputs
 * locally and sends a snapshot of them to phoneRegister. On success it posts the credentials and
 * calls loginSdk. The exact "phone already registered" failure opens a dialog that can hand off to
 * the forget-password flow. Screen changes and the loading indicator are driven only by EventBus
 * events.
 */
package com.selrador.sdk.ui.view.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrador.sdk.impl.http.IHttpCallback;
import com.selrador.sdk.impl.http.IJsonCallback;
import com.selrador.sdk.impl.view.ICodeListener;
import com.selrador.sdk.impl.view.IEdittextListener;
import com.selrador.sdk.manager.api.ApiManager;
import com.selrador.sdk.model.event.EventCode;
import com.selrador.sdk.model.event.EventModel;
import com.selrador.sdk.ui.view.base.BaseView;
import com.selrador.sdk.utils.DimensionUtils;
import com.selrador.sdk.utils.ResourceHelper;
import com.selrador.sdk.utils.TimeCountUtils;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Phone registration form. The phone, code and password fields mirror the inputs through their
 * listeners; phone and code can be null until the user types, the password starts empty.
 */
public class PhoneRegisterView extends BaseView implements ILoggerListener {
    /**
     * One countdown per view: countDown supplies the length and listener, and start() in the SMS
     * success callback begins ticking.
     */
    private TimeCountUtils countUtils = new TimeCountUtils();
    /**
     * Captured on the first code request that passes phone validation; until then onReceiver has
     * nowhere to write and does nothing.
     */
    private EditText codeEdt;
    String phone;
    String code;
    String password = "";

    public PhoneRegisterView(final Context context) {
        super(context);

        // Background drawable is looked up by name at runtime, with a 10 dp padding on all four
        // sides.
        this.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_view_bg"));
        this.setPadding(DimensionUtils.dp2px(context, 10), DimensionUtils.dp2px(context, 10),
                DimensionUtils.dp2px(context, 10), DimensionUtils.dp2px(context, 10));

        //CONTENT LAYOUT LAYOUT PARAM WRAP_CONTENT
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Wraps its content in height, so the form takes only the space its rows need inside this
        // view.
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        this.addView(contentLayout, contentParams);

        //TITLE
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout titleLayout = initTitleLayout(context);
        contentLayout.addView(titleLayout, titleParams);

        //PHONE
        LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        phoneParams.topMargin = DimensionUtils.dp2px(context, 30);
        // Keeps phone in sync with the field text; the end-icon callback is left empty, so this
        // row has no extra action.
        LinearLayout phoneLayout = initEdtLayout(context, BaseView.EditType.Phone, "wing_phone", "请输入手机号码", null, new IEdittextListener() {
            @Override
            public void onResult(EditText editText, String edt) {
                phone = edt;
            }

            @Override
            public void onEndSubmit(EditText editText, ImageView endImg) {
            }
        });
        contentLayout.addView(phoneLayout, phoneParams);

        //CODE
        LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        codeParams.topMargin = DimensionUtils.dp2px(context, 10);
        // The code row hands back both the typed code and the field and button of a code request,
        // so the countdown can drive that exact button.
        LinearLayout codeLayout = initCodeLayout(context, new ICodeListener() {
            @Override
            public void onResult(String edt) {
                code = edt;
            }

            @Override
            public void getCode(final EditText editText, final Button button) {
                // The isEmpty test runs first, so Pattern.matches never sees a null phone; the
                // phone must match mobilePhoneMatches as a whole, not just in part.
                if (TextUtils.isEmpty(phone) || !Pattern.matches(mobilePhoneMatches, phone)) {
                    Toast(context, "请输入正确的手机号");
                    return;
                }

                codeEdt = editText;
                // Only registers the 60-second countdown here; nothing ticks until start() runs on
                // a successful SMS request. A failed request therefore leaves the button usable
                // for a retry.
                countUtils.countDown(60, new TimeCountUtils.IJdCountDownStateListener() {
                    @Override
                    public void onTick(long second) {
                        // State is re-applied on every tick; at 42 seconds left the button reads
                        // 重新发送(42), grey and disabled. The phone row is locked too, so the number
                        // cannot change while a code is pending.
                        button.setEnabled(false);
                        button.setText("重新发送(" + second + ")");
                        button.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_button_bg_gray"));
                        phoneLayout.setEnabled(false);
                        phoneLayout.getChildAt(1).setEnabled(false); // 行里的输入框
                    }

                    @Override
                    public void onFinish() {
                        // Restores the red background and re-enables the button and the phone
                        // input, so a new number or a resend is possible.
                        button.setEnabled(true);
                        button.setText("重新发送");
                        button.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_button_bg_red"));
                        phoneLayout.setEnabled(true);
                        phoneLayout.getChildAt(1).setEnabled(true); // 行里的输入框
                    }
                });

                // Loading is shown before the request, and each callback posts Loading_Dismiss, so
                // the indicator closes on both outcomes.
                EventBus.getDefault().post(new EventModel(EventCode.Loading));
                ApiManager.getInstance().getSmsCode(phone, new IHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonData) {
                        countUtils.start();
                        EventBus.getDefault().post(new EventModel(EventCode.Loading_Dismiss));
                    }

                    @Override
                    public void onFailed(String errDesc) {
                        Toast(context, errDesc);

                        EventBus.getDefault().post(new EventModel(EventCode.Loading_Dismiss));
                    }
                });

            }
        });
        contentLayout.addView(codeLayout, codeParams);

        //PASSWORD
        LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        passwordParams.topMargin = DimensionUtils.dp2px(context, 10);
        passwordParams.bottomMargin = DimensionUtils.dp2px(context, 10);
        LinearLayout passwordLayout = initEdtLayout(context, BaseView.EditType.Normal, "wing_password", "请输入密码", null, new IEdittextListener() {
            @Override
            public void onResult(EditText editText, String edt) {
                password = edt;
            }

            @Override
            public void onEndSubmit(EditText editText, ImageView endImg) {
            }
        });
        contentLayout.addView(passwordLayout, passwordParams);

        //Register
        LinearLayout.LayoutParams registerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dp2px(context, 45));
        Button registerBtn = new Button(context);
        registerBtn.setText("注册");
        registerBtn.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_button_bg_red"));
        registerBtn.setTextColor(Color.WHITE);
        registerBtn.setGravity(Gravity.CENTER);
        registerBtn.setTextSize(DimensionUtils.sp2px(context, 5));
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only phone and code need this emptiness check. password starts as "", so an
                // untouched field is caught by the length rule below.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                    Toast(context, "输入不能为空");
                    return;
                }
                // The password must be 6 to 32 characters of letters, digits or underscore.
                // "abc_12" passes, "abc12" fails on length, and "abc-123" fails the pattern.
                String MatchRex = "^[a-zA-Z_0-9]+$";
                if (password.length() < 6 || password.length() > 32 || !Pattern.matches(MatchRex, password)) {
                    Toast(context, "密码长度应为6～32位大小写英文或数字！");
                    return;
                } else if (password.equals(phone)) {
                    Toast(context, "密码不能与账号一致!");
                } else {
                    // 请求期间输入框仍可改，之后都用这次提交的值
                    final String sentPhone = phone, sentCode = code, sentPassword = password;
                    EventBus.getDefault().post(new EventModel(EventCode.Loading));
                    ApiManager.getInstance().phoneRegister(sentPhone, sentCode, sentPassword, new IJsonCallback() {
                        @Override
                        public void onSuccess(String jsonData) {
                            // The JSON is built by string concatenation from the submitted phone
                            // and password. The password pattern rules out quotes and backslashes,
                            // so the password needs no escaping here.
                            EventBus.getDefault().post(new EventModel(EventCode.Bitmap_Save, "{\n" +
                                    "\"username\": " + "\"" + sentPhone + "\",\n" +
                                    "\"password\": " + "\"" + sentPassword + "\"\n" +
                                    "}"));
                            // The final argument true is passed on as is. No Loading_Dismiss is
                            // posted in this callback.
                            loginSdk(context, sentPhone, sentPassword, true);
                        }

                        @Override
                        public void onFailed(String err) {
                            // The error text must equal this message exactly; any other wording,
                            // even with the same meaning, takes the toast branch.
                            if (err.equals("手机号已被注册")) {
                                EventBus.getDefault().post(new EventModel(EventCode.Loading_Dismiss));
                                // Loading is dismissed before the dialog is built. The neutral
                                // button forwards the submitted phone and code as JSON in a
                                // FORGET_PASS event, so the reset flow can reuse the code already
                                // entered.
                                final AlertDialog isShowDialog = new AlertDialog.Builder(context).create();
                                isShowDialog.setTitle("错误");
                                isShowDialog.setMessage("该手机号已经注册过,是否修改该手机账号密码？");
                                isShowDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "修改密码", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        EventBus.getDefault().post(new EventModel(EventCode.FORGET_PASS, "{\n" +
                                                "\"phone\": " + "\"" + sentPhone + "\",\n" +
                                                "\"code\": " + "\"" + sentCode + "\"\n" +
                                                "}"));
                                    }
                                });
                                isShowDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                isShowDialog.dismiss();
                                            }
                                        });
                                // Not cancelable, so only its two buttons close it. Event 51 went
                                // out before it is shown, so the loading is gone either way.
                                isShowDialog.setCancelable(false);
                                isShowDialog.show();
                            } else {
                                // Shows the server's error text as given, then dismisses the
                                // loading started before the request.
                                Toast(context, err);

                                EventBus.getDefault().post(new EventModel(EventCode.Loading_Dismiss));
                            }
                        }
                    });
                }
            }
        });
        contentLayout.addView(registerBtn, registerParams);

        //BOTTOM
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.topMargin = DimensionUtils.dp2px(context, 10);
        RelativeLayout bottomLayout = initBottomLayout(context);
        contentLayout.addView(bottomLayout, bottomParams);
    }

    /**
     * Builds two tap targets, one aligned to the start edge and one to the end. The left posts
     * LOGIN and the right posts REGISTER, so the host switches screens. Any exception is logged
     * and the layout is still returned, possibly only partly filled, so construction never fails
     * here.
     */
    private RelativeLayout initBottomLayout(final Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        try {
            RelativeLayout.LayoutParams loginLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loginLayout.addRule(RelativeLayout.ALIGN_PARENT_START);
            LinearLayout accountLogin = new LinearLayout(context);
            accountLogin.setGravity(Gravity.CENTER);
            accountLogin.setOrientation(LinearLayout.HORIZONTAL);
            relativeLayout.addView(accountLogin, loginLayout);
            accountLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventModel(EventCode.LOGIN));
                }
            });

            // Each icon is fixed at 15 dp square, with FIT_XY stretching it to fill that box.
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(DimensionUtils.dp2px(context, 15),
                    DimensionUtils.dp2px(context, 15));
            ImageView loginImageView = new ImageView(context);
            loginImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            loginImageView.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_login"));
            accountLogin.addView(loginImageView, imgParams);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView loginTV = new TextView(context);
            loginTV.setPadding(DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5));
            loginTV.setText("登录");
            loginTV.setTextColor(Color.parseColor("#333333"));
            loginTV.setTextSize(DimensionUtils.sp2px(context, 5));
            accountLogin.addView(loginTV, tvParams);

            RelativeLayout.LayoutParams registerLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            registerLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
            LinearLayout registerAccount = new LinearLayout(context);
            registerAccount.setGravity(Gravity.CENTER);
            registerAccount.setOrientation(LinearLayout.HORIZONTAL);
            relativeLayout.addView(registerAccount, registerLayout);
            registerAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventModel(EventCode.REGISTER));
                }
            });

            LinearLayout.LayoutParams registerParams = new LinearLayout.LayoutParams(DimensionUtils.dp2px(context, 15),
                    DimensionUtils.dp2px(context, 15));
            ImageView registerImg = new ImageView(context);
            registerImg.setScaleType(ImageView.ScaleType.FIT_XY);
            registerImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE,
                    "wing_register"));
            registerAccount.addView(registerImg, registerParams);
            LinearLayout.LayoutParams registerTvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView registerTV = new TextView(context);
            registerTV.setPadding(DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5));
            registerTV.setText("一键注册");
            registerTV.setTextColor(Color.parseColor("#FF0000"));
            registerTV.setTextSize(DimensionUtils.sp2px(context, 5));
            registerAccount.addView(registerTV, registerTvParams);
        } catch (Exception e) {
            error(e, "initBottomLayout");
        }
        return relativeLayout;
    }

    /**
     * Writes the received text into the code field captured by the last code request. Before any
     * valid request, codeEdt is null and the call only logs.
     */
    public void onReceiver(String content) {
        log("onReceiver", "text:" + content);
        if (codeEdt != null) {
            codeEdt.setText(content);
        }
    }

    /**
     * Each override resets the shared logger tag to this class name before delegating, because
     * other views reuse the same logger instance.
     */
    @Override
    public void log(String method, Object msg) {
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName());
        super.log(method, msg);
    }

    @Override
    public void warn(String method, String msg) {
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName());
        super.warn(method, msg);
    }

    @Override
    public void error(Throwable throwable, String method) {
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName());
        super.error(throwable, method);
    }
}
