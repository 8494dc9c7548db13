/*
 * Builds the password-recovery form: account, phone and SMS-code fields, a send-code button with a
 * countdown, a link to other recovery options, a reset button and a top-start back button.
 * Optional JSON in data prefills the phone, which is also put into the account field, and the
 * code. Field listeners copy typed text into the username, phone and code fields, and the click
 * handlers read those fields back. Sending a code validates the phone, arms the countdown and
 * calls ApiManager.getSmsCode; resetting validates all three values and calls
 * ApiManager.checkResetUser. Navigation and the loading indicator are driven by EventModel posts
 * on the default EventBus, and onReceiver writes a received code into the code field.
 */
package com.selrador.sdk.ui.view.forgetpass;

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
 * description ：忘记密码界面
 */
public class ForgetPassView extends BaseView implements ILoggerListener {
    /**
     * This is set only when a code is requested, so that onReceiver has a field to fill; it stays
     * null until then.
     */
    private EditText codeEdt;
    /**
     * phone and code start from data and are then replaced by each field report. username starts
     * null. These three fields are the values the send and reset handlers check and send.
     */
    String phone;
    String code;
    String username;
    /**
     * One timer drives the send-code countdown. getCode configures it with countDown, and start is
     * called only after the SMS request succeeds.
     */
    private TimeCountUtils countUtils = new TimeCountUtils();

    /**
     * @category 构造函数
     */
    public ForgetPassView(final Context context, String data) {
        super(context);
        try {
            // data is optional: null leaves phone and code null, so the fields open empty with
            // their hints. When data is given it needs both the phone and code keys, because
            // getString throws on a missing key. The outer catch then logs the error, and none of
            // the form below is built.
            if (data != null) {
                JSONObject json = new JSONObject(data);

                phone = json.getString("phone");
                code = json.getString("code");
            }

            setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_view_bg"));
            setPadding(DimensionUtils.dp2px(context, 10),
                    DimensionUtils.dp2px(context, 10),
                    DimensionUtils.dp2px(context, 10),
                    DimensionUtils.dp2px(context, 10));

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT
                    , LayoutParams.WRAP_CONTENT);

            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setGravity(Gravity.CENTER);
            addView(contentLayout, params);

            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
                    , LayoutParams.WRAP_CONTENT);
            LinearLayout titleLayout = initTitleLayout(context);
            contentLayout.addView(titleLayout, titleLayoutParams);

            LinearLayout.LayoutParams usernameLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
                    , LayoutParams.WRAP_CONTENT);
            usernameLayoutParams.topMargin = DimensionUtils.dp2px(context, 30);
            // The username field is prefilled with the phone from data as well, since the phone
            // number may serve as the account. The prefill goes through the field's watcher too, so
            // onResult sets username to it even when the field is left untouched.
            final LinearLayout usernameLayout = initEdtLayout(context, EditType.Normal, "wing_username", phone != null && !TextUtils.isEmpty(phone) ? phone : null, "请输入账号", null, new IEdittextListener() {
                @Override
                public void onResult(EditText edt, String msg) {
                    username = msg;
                }

                @Override
                public void onEndSubmit(EditText edt, ImageView imgEnd) {

                }
            });
            contentLayout.addView(usernameLayout, usernameLayoutParams);

            LinearLayout.LayoutParams phoneLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
                    , LayoutParams.WRAP_CONTENT);
            phoneLayoutParams.topMargin = DimensionUtils.dp2px(context, 10);
            final LinearLayout phoneLayout = initEdtLayout(context, EditType.Phone, "wing_phone", phone != null && !TextUtils.isEmpty(phone) ? phone : null, "请输入手机号码", null, new IEdittextListener() {
                @Override
                public void onResult(EditText edt, String msg) {
                    phone = msg;
                }

                @Override
                public void onEndSubmit(EditText edt, ImageView imgEnd) {

                }
            });
            contentLayout.addView(phoneLayout, phoneLayoutParams);

            LinearLayout.LayoutParams codeLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
                    , LayoutParams.WRAP_CONTENT);
            codeLayoutParams.topMargin = DimensionUtils.dp2px(context, 10);
            // The code row passes its own text field and send button to getCode. That lets this
            // view fill the field later and drive the button's countdown.
            LinearLayout codeLayout = initCodeLayout(context, code != null && !TextUtils.isEmpty(code) ? code : null, new ICodeListener() {
                @Override
                public void onResult(String msg) {
                    code = msg;
                }

                @Override
                public void getCode(final EditText edt, final Button btnGet) {

                    // Pattern.matches requires the whole phone string to match mobilePhoneMatches.
                    // An empty or malformed number only shows a toast, and no request or countdown
                    // happens.
                    if (!TextUtils.isEmpty(phone) && Pattern.matches(mobilePhoneMatches, phone)) {
                        ForgetPassView.this.codeEdt = edt;

                        // The countdown is configured with 60 here but not started. It begins only
                        // in onSuccess, so a failed request leaves the button enabled for another
                        // try.
                        countUtils.countDown(60, new TimeCountUtils.IJdCountDownStateListener() {

                            @Override
                            public void onFinish() {
                                btnGet.setEnabled(true);
                                btnGet.setText("重新发送");
                                btnGet.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_button_bg_red"));
                                // Enabling or disabling a ViewGroup does not change its children.
                                // The input at index 1 is therefore switched separately: it is
                                // locked on every tick and reopened when the countdown finishes.
                                phoneLayout.setEnabled(true);
                                phoneLayout.getChildAt(1).setEnabled(true); // 行里的输入框
                            }

                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onTick(long millisUntilFinished) {
                                btnGet.setEnabled(false);
                                // On each tick the button shows the value onTick receives in
                                // parentheses and stays gray and disabled. onFinish then restores
                                // the red background and the plain 重新发送 label.
                                btnGet.setText("重新发送(" + millisUntilFinished + ")");
                                btnGet.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_button_bg_gray"));
                                phoneLayout.setEnabled(false);
                                phoneLayout.getChildAt(1).setEnabled(false); // 行里的输入框
                            }
                        });

                        // Loading is posted before the request, and Loading_Dismiss is posted in
                        // both callbacks, so the indicator clears whether the request succeeds or
                        // fails.
                        EventBus.getDefault().post(new EventModel(EventCode.Loading));
                        ApiManager.getInstance().getSmsCode(phone, new IHttpCallback() {

                            @Override
                            public void onSuccess(org.json.JSONObject data) {
                                countUtils.start();
                                EventBus.getDefault().post(new EventModel(EventCode.Loading_Dismiss));
                            }

                            @Override
                            public void onFailed(String msg) {
                                Toast(context, msg);
                                EventBus.getDefault().post(new EventModel(EventCode.Loading_Dismiss));
                            }
                        });
                    } else {
                        Toast(context, "请输入正确的手机号");
                    }
                }
            });
            contentLayout.addView(codeLayout, codeLayoutParams);

            LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
                    , LayoutParams.WRAP_CONTENT);
            infoLayoutParams.topMargin = DimensionUtils.dp2px(context, 10);
            LinearLayout infoLayout = new LinearLayout(context);
            infoLayout.setOrientation(LinearLayout.HORIZONTAL);
            infoLayout.setGravity(Gravity.CENTER_VERTICAL);
            contentLayout.addView(infoLayout, infoLayoutParams);

            LinearLayout.LayoutParams infoTvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT
                    , LayoutParams.WRAP_CONTENT);

            TextView infoTv = new TextView(context);
            infoTv.setText("未绑定手机，可通过");
            infoTv.setTextColor(Color.parseColor("#333333"));
            infoTv.setTextSize(DimensionUtils.sp2px(context, 4));
            infoLayout.addView(infoTv, infoTvParams);

            LinearLayout.LayoutParams otherWayTvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT
                    , LayoutParams.WRAP_CONTENT);

            TextView otherWayTv = new TextView(context);
            otherWayTv.setText("其他方式找回密码");
            otherWayTv.setTextColor(Color.parseColor("#FF0000"));
            otherWayTv.setTextSize(DimensionUtils.sp2px(context, 4));
            otherWayTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This link does not switch screens itself; it only posts
                    // FORGET_PASS_CUSTOM_INFO for whichever subscriber handles navigation.
                    EventBus.getDefault().post(new EventModel(EventCode.FORGET_PASS_CUSTOM_INFO));
                }
            });
            infoLayout.addView(otherWayTv, otherWayTvParams);

            LinearLayout.LayoutParams reSetBtnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
                    , DimensionUtils.dp2px(context, 45));
            reSetBtnParams.topMargin = DimensionUtils.dp2px(context, 10);

            Button reSetBtn = new Button(context);
            reSetBtn.setText("重置密码");
            reSetBtn.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_button_bg_red"));
            reSetBtn.setTextColor(Color.WHITE);
            reSetBtn.setGravity(Gravity.CENTER);
            reSetBtn.setTextSize(DimensionUtils.sp2px(context, 5));
            reSetBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The phone format is checked before emptiness. With an empty phone, the user
                    // therefore sees 请输入正确的手机号 rather than 输入不能为空. The empty-input toast appears
                    // only when the phone is valid but the account or code is empty.
                    if (!TextUtils.isEmpty(phone) && Pattern.matches(mobilePhoneMatches, phone)) {

                        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {

                            // 请求期间输入框仍可改，之后用这次提交的账号
                            final String sentUsername = username;
                            EventBus.getDefault().post(new EventModel(EventCode.Loading));
                            // On success this posts Reset_Password carrying the account that was
                            // sent, and it does not post Loading_Dismiss. On failure it shows the
                            // server's message as a toast and dismisses the loading indicator.
                            ApiManager.getInstance().checkResetUser(sentUsername, phone, code, new IJsonCallback() {
                                @Override
                                public void onSuccess(String dataJson) {
                                    EventBus.getDefault().post(new EventModel(EventCode.Reset_Password, sentUsername));
                                }

                                @Override
                                public void onFailed(String msg) {
                                    Toast(context, msg);
                                    EventBus.getDefault().post(new EventModel(EventCode.Loading_Dismiss));
                                }
                            });
                        } else {
                            Toast(context, "输入不能为空");
                        }
                    } else {
                        Toast(context, "请输入正确的手机号");
                    }
                }
            });

            contentLayout.addView(reSetBtn, reSetBtnParams);

            //左边返回
            RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                    , RelativeLayout.LayoutParams.WRAP_CONTENT);
            // These rules pin the back button to the top-start corner. Because it is added after
            // the column, it is drawn above the title bar.
            backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            backParams.addRule(RelativeLayout.ALIGN_PARENT_START);

            LinearLayout backLayout = initTitleBackLayout(context);
            backLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back from this form posts LOGIN on the default EventBus rather than removing
                    // the view here.
                    EventBus.getDefault().post(new EventModel(EventCode.LOGIN));
                }
            });
            addView(backLayout, backParams);
        } catch (Exception e) {
            // Any exception while parsing data or building views is logged under the
            // ForgetPassView tag. The form is left as it was built up to that point.
            error(e, "ForgetPassView");
        }
    }

    /**
     * @category 填充短信验证码
     */
    public void onReceiver(String result) {
        // The received text is always logged. It reaches the screen only if a code has been
        // requested, because codeEdt is assigned in getCode; before that, the text is dropped
        // after logging.
        log("onReceiver", "text:" + result);
        if (this.codeEdt != null) {
            this.codeEdt.setText(result);
        }
    }

    /**
     * Each of the three overrides sets the shared LoggerUtils tag to the simple class name,
     * ForgetPassView, before delegating to BaseView, so entries from this form carry that tag.
     */
    @Override
    public void log(String tagName, Object msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.log(tagName, msg);
    }

    @Override
    public void warn(String tagName, String msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.warn(tagName, msg);
    }

    @Override
    public void error(Throwable throwable, String msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.error(throwable, msg);
    }
}
