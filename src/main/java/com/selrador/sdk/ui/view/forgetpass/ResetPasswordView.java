/*
 * Builds a reset-password panel for one account: two password fields and a button, stacked
 * vertically inside a padded background. Each field's listener copies its text into a field of
 * this view. The button's click handler validates those two strings, posts a Loading event, then
 * asks ApiManager to reset the password for the username passed to the constructor. On success it
 * updates the matching locally saved account with the new password and login time and posts LOGIN;
 * on failure it shows the server message and posts Loading_Dismiss.
 */
package com.selrador.sdk.ui.view.forgetpass;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrador.sdk.impl.http.IJsonCallback;
import com.selrador.sdk.impl.view.IEdittextListener;
import com.selrador.sdk.manager.api.ApiManager;
import com.selrador.sdk.manager.local.LocalAccountManager;
import com.selrador.sdk.model.event.EventCode;
import com.selrador.sdk.model.event.EventModel;
import com.selrador.sdk.model.local.LocalUserBean;
import com.selrador.sdk.ui.view.base.BaseView;
import com.selrador.sdk.utils.DimensionUtils;
import com.selrador.sdk.utils.ResourceHelper;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class ResetPasswordView extends BaseView implements ILoggerListener {

    /**
     * The two passwords start empty so the length checks on click work even before anything is
     * typed; the field listeners overwrite them with each result they report.
     */
    String password = "", repeatPassword = "", username;

    public ResetPasswordView(Context context, String username) {
        super(context);


        setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_view_bg"));
        // Padding of 10 dp on every side keeps the content off the edges of the background
        // drawable.
        setPadding(DimensionUtils.dp2px(context, 10), DimensionUtils.dp2px(context, 10),
                DimensionUtils.dp2px(context, 10), DimensionUtils.dp2px(context, 10));

        /*
         *  整个布局的宽高
         */
        RelativeLayout.LayoutParams retLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        // contentLayout fills the width and wraps its height, so the panel is as tall as the
        // title, the two fields and the button together.
        addView(contentLayout, retLayoutParams);

        /**
         * 头部布局设置
         */
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        LinearLayout titleLayout = initTitleLayout(context);
        contentLayout.addView(titleLayout, headerLayoutParams);

        /**
         * 输入新密码
         */
        LinearLayout.LayoutParams passwordLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        passwordLayoutParams.topMargin = DimensionUtils.dp2px(context, 10);

        // The listener only records the latest text, so no validation happens while typing;
        // everything is checked on the button click.
        LinearLayout passLayout = initEdtLayout(context, EditType.Normal, "wing_password",
                "请输入密码", null,
                new IEdittextListener() {
                    @Override
                    public void onResult(EditText editText, String result) {
                        password = result;
                    }

                    @Override
                    public void onEndSubmit(EditText editText, ImageView endImg) {

                    }
                });
        contentLayout.addView(passLayout, passwordLayoutParams);

        /**
         * 再次输入设置密码
         */

        LinearLayout.LayoutParams repeatLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        repeatLayoutParams.topMargin = DimensionUtils.dp2px(context, 10);


        LinearLayout repeatPassLayout = initEdtLayout(context, EditType.Normal, "wing_password",
                "请再次输入密码", null,
                new IEdittextListener() {
                    @Override
                    public void onResult(EditText editText, String result) {
                        repeatPassword = result;
                    }

                    @Override
                    public void onEndSubmit(EditText editText, ImageView endImg) {

                    }
                });
        contentLayout.addView(repeatPassLayout, repeatLayoutParams);

        /**
         * 重置密码按钮
         */

        LinearLayout.LayoutParams resetLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DimensionUtils.dp2px(context, 45)
        );
        resetLayoutParams.topMargin = DimensionUtils.dp2px(context, 10);


        Button btnResetPass = new Button(context);
        btnResetPass.setText("重置密码");
        btnResetPass.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_button_bg_red"));
        btnResetPass.setTextColor(Color.WHITE);
        btnResetPass.setGravity(Gravity.CENTER);

        btnResetPass.setTextSize(DimensionUtils.sp2px(context, 5));

        btnResetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ASCII letters, digits and underscore match; combined with the length bounds
                // a password needs 6 to 32 of them. For example "abc_12" passes, "abc12" fails on
                // length (5) and "abc-123" fails on the hyphen.
                String reg = "^[a-zA-Z_0-9]+$";
                if (password.length() >= 6 && password.length() <= 32 && Pattern.matches(reg, password)) {
                    // The repeat entry gets the same checks first, so an invalid second entry
                    // shows the length/charset message rather than the mismatch message.
                    if (repeatPassword.length() >= 6 && repeatPassword.length() <= 32 && Pattern.matches(reg, repeatPassword)) {
                        if (password.equals(repeatPassword)) {
                            // 请求期间输入框仍可改，之后用这次提交的密码
                            final String sentPassword = password;
                            // Loading is posted before the request starts; only the failure path
                            // posts Loading_Dismiss, while success posts LOGIN.
                            EventBus.getDefault().post(new EventModel(EventCode.Loading));
                            // username here is the constructor argument, captured by the anonymous
                            // classes.
                            ApiManager.getInstance().resetPassword(username, sentPassword, new IJsonCallback() {
                                @Override
                                public void onSuccess(String dataJson) {

                                    Toast(context, "重置密码成功");

                                    // The saved accounts are scanned for a matching username; the
                                    // loop does not stop at the first match, so if several match
                                    // the last one is updated, and if none match nothing is saved
                                    // locally.
                                    List<LocalUserBean> localUserBeans = LocalAccountManager.getInstance().getLocalUserBeans();
                                    LocalUserBean localUserBean = null;
                                    for(LocalUserBean u :localUserBeans){
                                        if(u.getUsername().equals(username)){
                                            localUserBean = u;
                                        }
                                    }
                                    if(localUserBean!=null){
                                        localUserBean.setPassword(sentPassword);
                                        // Login time is set to the current epoch milliseconds
                                        // before editData writes the entry back.
                                        localUserBean.setLoginTime(System.currentTimeMillis());
                                        LocalAccountManager.getInstance().editData(localUserBean);
                                    }


                                    // LOGIN is posted whether or not a local entry was found.
                                    EventBus.getDefault().post(new EventModel(EventCode.LOGIN));
                                }

                                @Override
                                public void onFailed(String errorMsg) {
                                    Toast(context, errorMsg);
                                    EventBus.getDefault().post(new EventModel(EventCode.Loading_Dismiss));
                                }
                            });

                        } else {
                            // Reached only when both entries pass the checks on their own but
                            // differ, e.g. "abc123" and "abc124".
                            Toast(context, "两次输入的密码不一致");
                        }
                    } else {
                        Toast(context, "密码长度应为6～32位大小写英文或数字！");
                    }
                } else {
                    Toast(context, "密码长度应为6～32位大小写英文或数字！");
                }
            }
        });

        contentLayout.addView(btnResetPass, resetLayoutParams);
    }

    @Override
    public void log(String msg, Object arg) {
        // The logger is a shared instance, so the tag is reset to this class's simple name on
        // every call before delegating to BaseView; warn and error do the same.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.log(msg, arg);
    }

    @Override
    public void warn(String msg, String arg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.warn(msg, arg);
    }

    @Override
    public void error(Throwable thr, String msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.error(thr, msg);
    }
}
