/*
 * Base for the SDK's full-screen panels: a RelativeLayout that fills its parent, with a login
 * helper, builders for the common input and title rows, a short toast helper, and logging through
 * the shared LoggerUtils instance. Subclasses assemble their screens from initEdtLayout,
 * initCodeLayout, initTitleLayout and initTitleBackLayout. Each returns a LinearLayout for the
 * caller to place, and the input-row builders report typed text and clicks through the listener
 * they are given. loginSdk ties a successful login to the rest of the SDK. In order, it caches the
 * user, saves a local account record, posts a close event and calls the SDK callback.
 */
package com.selrador.sdk.ui.view.base;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrador.sdk.impl.http.IJsonCallback;
import com.selrador.sdk.impl.view.ICodeListener;
import com.selrador.sdk.impl.view.IEdittextListener;
import com.selrador.sdk.manager.api.ApiManager;
import com.selrador.sdk.manager.local.LocalAccountManager;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.model.CurrentUserBean;
import com.selrador.sdk.model.event.EventCode;
import com.selrador.sdk.model.event.EventModel;
import com.selrador.sdk.model.local.LocalUserBean;
import com.selrador.sdk.model.sdk.UserParams;
import com.selrador.sdk.utils.DimensionUtils;
import com.selrador.sdk.utils.ResourceHelper;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseView extends RelativeLayout implements ILoggerListener {

    /**
     * Fills its parent by default; an addView call that passes its own params replaces these.
     */
    public BaseView(Context context) {
        super(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
    }

    /**
     * Accepts exactly 11 digits: a leading 1, a second and third digit from the listed branches,
     * then any 8 digits. For example, 13812345678 matches through 13[0-9] followed by 12345678,
     * while 12012345678 fails because no branch begins with 12.
     */
    public String mobilePhoneMatches = "^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(16[6])|(17[0,1,3,5-8])|(18[0-9])|(19[8,9]))\\d{8}$";



    /**
     * Logs in with the given credentials and, on success, makes the response the SDK's current
     * user. The password saved locally is the one passed in, not anything from the response, and
     * isAutoLogin is stored with it. The try wraps only the login call, so exceptions thrown
     * inside the callbacks reach it only if login runs them before returning.
     */
    public void loginSdk(final Context context, String username, final String password, final boolean isAutoLogin) {
        try {
            ApiManager.getInstance().login(username, password, new IJsonCallback() {
                @Override
                public void onSuccess(String json) {
                    // The whole response body is parsed into the current user and is also passed
                    // on unchanged as the UserParams extension below.
                    CurrentUserBean mCurrentUserBean = new Gson().fromJson(json, CurrentUserBean.class);
                    log("loginSdk", "uuid:" + mCurrentUserBean.getUuid());
                    //缓存玩家登录信息
                    WingSdkManager.getInstance().setCurrentUser(mCurrentUserBean);

                    LocalUserBean localUserBean = new LocalUserBean();
                    // The uid is parsed as an int from the uuid string. A non-numeric or
                    // out-of-range uuid throws here, and none of the later steps run, including
                    // the loginSuccess callback.
                    localUserBean.setUid(Integer.parseInt(mCurrentUserBean.getUuid()));
                    localUserBean.setUsername(mCurrentUserBean.getUsername());
                    localUserBean.setPassword(password);
                    localUserBean.setAppId(WingSdkManager.getInstance().getInitParams().getAppId());
                    // The login time is the wall-clock time in milliseconds at the moment the
                    // response is handled.
                    localUserBean.setLoginTime(System.currentTimeMillis());
                    localUserBean.setAutoLogin(isAutoLogin);
                    // The local record is inserted before CLOSE_ACTIVITY is posted and before the
                    // SDK callback is called.
                    LocalAccountManager.getInstance().insertData(localUserBean);

                    //登录成功通知
                    EventBus.getDefault().post(new EventModel(EventCode.CLOSE_ACTIVITY));

                    UserParams userParams = new UserParams();
                    userParams.setUuid(mCurrentUserBean.getUuid());
                    userParams.setNickname(mCurrentUserBean.getNickname());
                    userParams.setUsername(mCurrentUserBean.getUsername());
                    userParams.setSessionId(mCurrentUserBean.getSessionId());
                    userParams.setPlayUrl(mCurrentUserBean.getPlayUrl());
                    userParams.setExtension(json);
                    // The game's callback is the last step, run after the user is cached, stored
                    // locally and the close event posted.
                    WingSdkManager.getInstance().getSdkCallback().loginSuccess(userParams);

                }

                @Override
                public void onFailed(String error_msg) {
                    // A failed login shows the server's message and posts Loading_Dismiss. Nothing
                    // is stored, and the current user is left as it was.
                    Toast(context, error_msg);
                    EventBus.getDefault().post(new EventModel(EventCode.Loading_Dismiss));
                }
            });
        }catch (Exception e){
            error(e,"loginSdk");
        }
    }


    /**
     * Same as the full overload, with no initial content.
     */
    public LinearLayout initEdtLayout(final Context context,final EditType type, final String start_img_name, String hint, final String end_img_name, final IEdittextListener listener){
        return initEdtLayout(context,type, start_img_name, null,hint, end_img_name, listener);
    }



    /**
     * Builds an input row: a 30dp start icon, an EditText taking all remaining width and, when
     * end_img_name is not empty, a 30dp clickable end icon. listener must be non-null because it
     * receives every text change and every end-icon click. If building throws, the error is logged
     * and the partly filled row is still returned.
     */
    public LinearLayout initEdtLayout(final Context context,final EditType type, final String start_img_name, String content,String hint, final String end_img_name, final IEdittextListener listener){
        LinearLayout updateLayout = new LinearLayout(context);
        updateLayout.setGravity(Gravity.CENTER_VERTICAL);
        updateLayout.setOrientation(LinearLayout.HORIZONTAL);
        updateLayout.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_edit_bg"));
        try {
            LinearLayout.LayoutParams startImgParams = new LinearLayout.LayoutParams(
                    DimensionUtils.dp2px(context, 30),
                    DimensionUtils.dp2px(context, 30));
            startImgParams.setMargins(
                    DimensionUtils.dp2px(context, 10),
                    DimensionUtils.dp2px(context, 10),
                    DimensionUtils.dp2px(context, 10),
                    DimensionUtils.dp2px(context, 10));
            final ImageView startImg = new ImageView(context);
            startImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, start_img_name));
            updateLayout.addView(startImg, startImgParams);

            // Zero width with weight 1 lets the EditText take whatever width the icons leave.
            LinearLayout.LayoutParams edtParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            edtParams.setMargins(0, 0, 0, 0);
            edtParams.weight = 1;
            final EditText editText = new EditText(context);
            editText.setPadding(0, 0, 0, 0);
            editText.setBackgroundColor(Color.TRANSPARENT);
            editText.setTextColor(Color.parseColor("#333333"));
            editText.setHintTextColor(Color.parseColor("#666666"));
            editText.setTextSize(DimensionUtils.sp2px(context, 5));
            editText.setHint(hint);
            editText.setGravity(Gravity.CENTER_VERTICAL);
            editText.setSingleLine(true);
            editText.setMaxLines(1);
            editText.setEllipsize(TextUtils.TruncateAt.END);

            //设置输入类型
            if (type!= EditType.Phone){
                // Normal and Pass rows get a key listener that accepts only ASCII letters and
                // digits. setKeyListener resets the input type from the listener's getInputType,
                // so the TYPE_CLASS_TEXT set here is replaced by the password variation value.
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setKeyListener(new DigitsKeyListener(){
                    @Override
                    public int getInputType(){
                        return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }
                    @Override
                    protected char[] getAcceptedChars(){
                        // The accepted set is the 26 lower-case and 26 upper-case ASCII letters
                        // plus the 10 digits.
                        String data = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
                        return data.toCharArray();
                    }
                });
            }else {
                // Phone rows only get the numeric input type, not the letter-and-digit listener
                // above.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            //设置密文显示
            if (type==EditType.Pass){
                // Only Pass rows mask their text; Normal and Phone rows are shown in clear below.
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            //设置明文显示
            if (type==EditType.Normal || type==EditType.Phone){
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reports the full current text after every edit, together with the EditText
                    // itself.
                    listener.onResult(editText,editText.getText().toString());
                }
            });
            // Content is set after the watcher is attached, so a non-null content is reported
            // through onResult once while the row is being built.
            if (content!=null){
                editText.setText(content);
            }
            updateLayout.addView(editText, edtParams);

            // TextUtils.isEmpty already treats null as empty, so a null or empty name leaves the
            // row with no end icon.
            if (end_img_name != null && !TextUtils.isEmpty(end_img_name)) {
                LinearLayout.LayoutParams endImgParams = new LinearLayout.LayoutParams(
                        DimensionUtils.dp2px(context, 30),
                        DimensionUtils.dp2px(context, 30));
                endImgParams.setMargins(
                        DimensionUtils.dp2px(context, 10),
                        DimensionUtils.dp2px(context, 10),
                        DimensionUtils.dp2px(context, 10),
                        DimensionUtils.dp2px(context, 10));
                final ImageView endImg = new ImageView(context);
                endImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                endImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, end_img_name));
                endImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click hands both the EditText and the icon to the listener, which
                        // decides what the icon does.
                        listener.onEndSubmit(editText,endImg);
                    }
                });
                updateLayout.addView(endImg, endImgParams);
            }
        }catch (Exception e){
            error(e,"initEdtLayout");
        }

        return updateLayout;
    }


    /**主标题布局**/
    public LinearLayout initTitleLayout(Context context) {
        // A centred row holding the 40dp logo icon and an 80x30dp title image 10dp to its right.
        // It takes no listener and sets no click handling.
        LinearLayout updateLayout = new LinearLayout(context);
        updateLayout.setGravity(Gravity.CENTER);
        updateLayout.setOrientation(LinearLayout.HORIZONTAL);
        try {
            LinearLayout.LayoutParams startImgParams = new LinearLayout.LayoutParams(
                    DimensionUtils.dp2px(context, 40),
                    DimensionUtils.dp2px(context, 40));

            ImageView startImg = new ImageView(context);
            startImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_title_icon"));
            updateLayout.addView(startImg, startImgParams);


            LinearLayout.LayoutParams endImgParams = new LinearLayout.LayoutParams(
                    DimensionUtils.dp2px(context, 80),
                    DimensionUtils.dp2px(context, 30));
            endImgParams.leftMargin = DimensionUtils.dp2px(context, 10);
            ImageView endImg = new ImageView(context);
            endImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_title"));
            updateLayout.addView(endImg, endImgParams);
        }catch (Exception e){
            error(e,"initTitleLayout");
        }

        return updateLayout;
    }

    /**
     * Back row: a 20dp left arrow followed by a text label with 5dp padding. Nothing here makes it
     * clickable.
     */
    public LinearLayout initTitleBackLayout(Context context){
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        try {
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(DimensionUtils.dp2px(context, 20), DimensionUtils.dp2px(context, 20));
            ImageView forgetPasImg = new ImageView(context);
            forgetPasImg.setScaleType(ImageView.ScaleType.FIT_XY);
            forgetPasImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_arrow_left"));
            linearLayout.addView(forgetPasImg, leftParams);

            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView forgetPasTv = new TextView(context);
            forgetPasTv.setPadding(
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5));
            forgetPasTv.setText("返回");
            forgetPasTv.setTextColor(Color.parseColor("#333333"));
            forgetPasTv.setTextSize(DimensionUtils.sp2px(context, 5));
            linearLayout.addView(forgetPasTv, rightParams);
        }catch (Exception e){
            error(e,"initTitleBackLayout");
        }

        return linearLayout;
    }

    /**
     * A code row with an empty input.
     */
    public LinearLayout initCodeLayout(final Context context, final ICodeListener listener){
        return initCodeLayout(context, null,listener);
    }

    /**获取验证码布局**/
    public LinearLayout initCodeLayout(final Context context,String content, final ICodeListener listener){
        // Builds a row of an SMS icon, a digits-only input and a get-code button. Unlike
        // initEdtLayout, content is set before the text watcher is attached, so initial content is
        // not reported through onResult; only later edits are.
        LinearLayout codeLayout = new LinearLayout(context);
        codeLayout.setGravity(Gravity.CENTER_VERTICAL);
        codeLayout.setOrientation(LinearLayout.HORIZONTAL);
        codeLayout.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_edit_bg"));
        try {
            LinearLayout.LayoutParams startImgParams = new LinearLayout.LayoutParams(
                    DimensionUtils.dp2px(context, 30),
                    DimensionUtils.dp2px(context, 30));
            startImgParams.setMargins(
                    DimensionUtils.dp2px(context, 10),
                    DimensionUtils.dp2px(context, 10),
                    DimensionUtils.dp2px(context, 10),
                    DimensionUtils.dp2px(context, 10));
            ImageView startImg = new ImageView(context);
            startImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_sms_code"));
            codeLayout.addView(startImg, startImgParams);

            LinearLayout.LayoutParams edtParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            edtParams.setMargins(0, 0, 0, 0);
            edtParams.weight = 1;
            final EditText editText = new EditText(context);
            editText.setPadding(0, 0, 0, 0);
            editText.setBackgroundColor(Color.TRANSPARENT);
            editText.setTextColor(Color.parseColor("#333333"));
            editText.setHintTextColor(Color.parseColor("#666666"));
            editText.setTextSize(DimensionUtils.sp2px(context, 5));
            editText.setHint("请输入短信验证码");
            editText.setGravity(Gravity.CENTER_VERTICAL);
            editText.setSingleLine(true);
            editText.setMaxLines(1);
            editText.setEllipsize(TextUtils.TruncateAt.END);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (content!=null){
                editText.setText(content);
            }
            // Limits typed keys to 0-9. setKeyListener takes its input type from getInputType, so
            // this keeps the numeric keyboard set just above.
            editText.setKeyListener(new DigitsKeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_NUMBER;
                }

                @Override
                protected char[] getAcceptedChars() {
                    String data = "0123456789";
                    return data.toCharArray();
                }
            });
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only the text is passed here, not the EditText as in initEdtLayout.
                    listener.onResult(editText.getText().toString());
                }
            });
            codeLayout.addView(editText, edtParams);



            // The button sizes to its text and fills the row height, while the weighted input
            // takes the rest of the width.
            LinearLayout.LayoutParams getCodeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final Button getCodeBtn = new Button(context);
            getCodeBtn.setPadding(
                    DimensionUtils.dp2px(context, 10),
                    0,
                    DimensionUtils.dp2px(context, 10),
                    0);
            getCodeBtn.setText("获取验证码");
            getCodeBtn.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_button_bg_red"));
            getCodeBtn.setTextColor(Color.WHITE);
            getCodeBtn.setGravity(Gravity.CENTER);
            getCodeBtn.setTextSize(DimensionUtils.sp2px(context, 5));
            getCodeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap hands both the input and the button to the listener; this row
                    // itself neither disables the button nor changes its text.
                    listener.getCode(editText,getCodeBtn);
                }
            });
            codeLayout.addView(getCodeBtn, getCodeParams);
        }catch (Exception e){
            error(e,"initCodeLayout");
        }

        return codeLayout;
    }

    /***提示**/
    public void Toast(Context context, String msg) {
        // Shows a short toast on the given context; Toast needs a thread with a Looper, usually
        // the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void log(String tag, Object msg) {
        // Delegates to the shared LoggerUtils instance without setting a tag; UserInfoView sets
        // its own tag before calling these.
        LoggerUtils.getInstance().log(tag,msg);
    }

    @Override
    public void warn(String tag, String msg) {
        LoggerUtils.getInstance().warn(tag,msg);
    }

    @Override
    public void error(Throwable e, String tag) {
        LoggerUtils.getInstance().error(e,tag);
    }

    /**
     * Selects input behaviour in initEdtLayout. Phone gets a numeric keyboard, Normal and Pass
     * accept only letters and digits, and only Pass is masked.
     */
    public enum EditType {
        /**普通输入框**/
        Normal,
        /**手机号输入框**/
        Phone,
        /**密码输入框**/
        Pass,
    }
}
