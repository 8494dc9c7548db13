/*
 * Hosts every SDK screen inside one FrameLayout. onCreate picks the first screen from the intent's
 * type extra. After that, EventModel posts handled on the main thread either replace the bottom
 * view through showView or stack overlays above it with addOverlay. An SMS receiver extracts
 * verification codes and feeds them back as Sms_Receiver events. onCreate registers with EventBus
 * and the receiver and marks the activity alive in WingSdkManager, and onDestroy undoes all three.
 * The type field follows the flow, moving from a login type to realName or play, and decides what
 * CLOSE_ACTIVITY does.
 */
package com.selrador.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrador.sdk.WingSdk;
import com.selrador.sdk.impl.http.IHttpCallback;
import com.selrador.sdk.manager.api.ApiManager;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.manager.third.TtManager;
import com.selrador.sdk.model.CustomerInfo;
import com.selrador.sdk.model.event.EventCode;
import com.selrador.sdk.model.event.EventModel;
import com.selrador.sdk.model.type.TypeCode;
import com.selrador.sdk.ui.view.RealNameView;
import com.selrador.sdk.ui.view.UserInfoView;
import com.selrador.sdk.ui.view.base.BaseWebView;
import com.selrador.sdk.ui.view.floatview.UserCenterView;
import com.selrador.sdk.ui.view.forgetpass.CustomInfoView;
import com.selrador.sdk.ui.view.forgetpass.ForgetPassView;
import com.selrador.sdk.ui.view.forgetpass.ResetPasswordView;
import com.selrador.sdk.ui.view.game.GamePlayView;
import com.selrador.sdk.ui.view.login.AutoLoginView;
import com.selrador.sdk.ui.view.login.LoginView;
import com.selrador.sdk.ui.view.pay.PayView;
import com.selrador.sdk.ui.view.pay.WebPayView;
import com.selrador.sdk.ui.view.register.AgreementView;
import com.selrador.sdk.ui.view.register.PhoneRegisterView;
import com.selrador.sdk.ui.view.register.RegisterView;
import com.selrador.sdk.utils.DimensionUtils;
import com.selrador.sdk.utils.ResourceHelper;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SDK界面容器：按 type 显示界面，按 EventModel 切换界面
 */
public class WingActivity extends Activity implements ILoggerListener {

    private FrameLayout rootLayout;
    /**
     * Starts as the intent's type and is reassigned by the real-name switch and by showPlay.
     * Because of this, CLOSE_ACTIVITY runs its login steps only while a login screen is still the
     * flow.
     */
    private int type;
    /**
     * The bottom view last given to showView; SMS codes, pay-result checks and screenshots
     * dispatch on its class.
     */
    private View mainView;
    /**
     * Overlay references are kept so they can be removed later. After showView clears the layout
     * they may point at detached views, and removeView on a view that is not a child does nothing.
     */
    private View agreementView;
    private View webPayView;
    private View userCenterView;
    private View loadingView;
    /**
     * Set only by showPlay and not cleared when another view replaces it, so pause, resume and
     * destroy keep reaching the game view.
     */
    private GamePlayView gamePlayView;

    /**收到短信：取出验证码（首个4～8位的数字串），交给注册/找回密码界面**/
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    // The lookarounds reject digit runs that belong to longer numbers: "Code
                    // 123456, 5 min" yields 123456, while a bare 11-digit number yields nothing.
                    // Only the first message with a match is used.
                    Matcher matcher = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)").matcher(message.getMessageBody());
                    if (matcher.find()) {
                        // Posted through EventBus so that onEvent handles it on the main thread.
                        EventBus.getDefault().post(new EventModel(EventCode.Sms_Receiver, matcher.group()));
                        return;
                    }
                }
            } catch (Exception e) {
                error(e, "onReceive");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new FrameLayout(this);
        setContentView(rootLayout);
        // The layout exists before registration, so an event delivered right away already has a
        // root to add views to.
        EventBus.getDefault().register(this);
        registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        WingSdkManager.getInstance().setWingActivityAlive(true);
        // A missing extra reads as 0. A type matching no case finishes the activity at once, and
        // data goes unchanged to the chosen screen.
        type = getIntent().getIntExtra("type", 0);
        String data = getIntent().getStringExtra("data");
        log("onCreate", "type:" + type);
        try {
            switch (type) {
                case TypeCode.login:
                    showView(new LoginView(this));
                    break;
                case TypeCode.auto_login:
                    showView(new AutoLoginView(this));
                    break;
                case TypeCode.pay:
                    showView(new PayView(this, data));
                    break;
                case TypeCode.realName:
                    showView(new RealNameView(this, data));
                    break;
                case TypeCode.play:
                    showPlay(data);
                    break;
                case TypeCode.logout:
                    WingSdk.getInstance().sdkLogout();
                    finish();
                    break;
                case TypeCode.play_floatView:
                    showView(new UserCenterView(this, data, true));
                    break;
                case TypeCode.exit:
                    // Nothing else is shown for this type, so any dismissal of the dialog ends the
                    // activity.
                    showExitDialog(true);
                    break;
                default:
                    finish();
                    break;
            }
        } catch (Exception e) {
            error(e, "onCreate");
            finish();
        }
    }

    /**
     * Runs on the main thread; an exception in any branch is logged and that event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel event) {
        log("onEvent", "code:" + event.getCode());
        String data = event.getData();
        try {
            switch (event.getCode()) {
                case EventCode.CLOSE_ACTIVITY:
                    // 登录成功：统计、悬浮按钮、实名认证
                    if ((type == TypeCode.login || type == TypeCode.auto_login) && WingSdk.getInstance().isLogin()) {
                        TtManager.getInstance().login();
                        WingSdk.getInstance().showFloat(WingSdkManager.getInstance().getInitParams().getGameActivity());
                        if (WingSdk.getInstance().isNeedTrueName()) {
                            // Switching type to realName means the next CLOSE_ACTIVITY skips these
                            // steps and just finishes.
                            type = TypeCode.realName;
                            showView(new RealNameView(this, WingSdkManager.getInstance().getCurrentUser().getPlayUrl()));
                            return;
                        }
                    }
                    finish();
                    break;
                case EventCode.LOGIN:
                    showView(new LoginView(this));
                    break;
                case EventCode.REGISTER:
                    showView(new RegisterView(this));
                    break;
                case EventCode.PHONE_REGISTER:
                    showView(new PhoneRegisterView(this));
                    break;
                case EventCode.FORGET_PASS:
                    showView(new ForgetPassView(this, data));
                    break;
                case EventCode.Loading:
                    if (loadingView == null) {
                        loadingView = new ProgressBar(this);
                        loadingView.setBackgroundResource(ResourceHelper.getRes(this, ResourceHelper.ResourceType.DRAWABLE, "wing_loading_bg"));
                        loadingView.setClickable(true);
                    }
                    // Removing first lets repeated Loading events re-add the same view, now on
                    // top, without the error addView raises for a view that already has a parent.
                    // Because it is clickable, it swallows touches meant for views under it.
                    removeOverlay(loadingView);
                    rootLayout.addView(loadingView, new FrameLayout.LayoutParams(DimensionUtils.dp2px(this, 80), DimensionUtils.dp2px(this, 80), Gravity.CENTER));
                    break;
                case EventCode.Loading_Dismiss:
                    removeOverlay(loadingView);
                    break;
                case EventCode.Agreement:
                    // Each event adds a new view and keeps a reference only to the newest.
                    agreementView = addOverlay(new AgreementView(this));
                    break;
                case EventCode.Web_Pay:
                    webPayView = addOverlay(new WebPayView(this, data));
                    break;
                case EventCode.Exit:
                    showExitDialog(false);
                    break;
                case EventCode.Bitmap_Save:
                    showView(new UserInfoView(this, data));
                    // The capture runs right after showView, before any layout pass, which is why
                    // saveBitmap measures and lays out the view itself.
                    saveBitmap(mainView);
                    break;
                case EventCode.Sms_Receiver:
                    // The code is delivered only when the phone-register or forget-password screen
                    // is the bottom view; otherwise it is dropped.
                    if (mainView instanceof PhoneRegisterView) {
                        ((PhoneRegisterView) mainView).onReceiver(data);
                    } else if (mainView instanceof ForgetPassView) {
                        ((ForgetPassView) mainView).onReceiver(data);
                    }
                    break;
                case EventCode.UserCenter:
                    // Removing the old panel first keeps at most one user-center overlay.
                    removeOverlay(userCenterView);
                    userCenterView = addOverlay(new UserCenterView(this, data, false));
                    break;
                case EventCode.Logout:
                    WingSdk.getInstance().sdkLogout();
                    finish();
                    break;
                case EventCode.FORGET_PASS_CUSTOM_INFO:
                    ApiManager.getInstance().getCustomerInfo(new IHttpCallback() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            // Gson fills the fields by matching the JSON keys url, qq and phone,
                            // and the info is stored before CustomInfoView is built.
                            WingSdkManager.getInstance().setCustomerInfo(new Gson().fromJson(object.toString(), CustomerInfo.class));
                            showView(new CustomInfoView(WingActivity.this));
                        }

                        @Override
                        public void onFailed(String msg) {
                            // On failure the request's message is shown as a toast and the current
                            // screen stays.
                            Toast.makeText(WingActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case EventCode.Reset_Password:
                    showView(new ResetPasswordView(this, data));
                    break;
                case EventCode.Close_Agreement:
                    removeOverlay(agreementView);
                    // Closing the agreement also removes any web pay overlay.
                    removeOverlay(webPayView);
                    break;
                case EventCode.Close_RealName:
                    // 实名结束后继续进入游戏
                    if (TextUtils.isEmpty(data)) {
                        finish();
                    } else {
                        showPlay(data);
                    }
                    break;
                case EventCode.Close_Pay:
                    removeOverlay(webPayView);
                    // The result check runs only when the bottom view is a PayView that asks for
                    // one.
                    if (mainView instanceof PayView && ((PayView) mainView).isCheckResult()) {
                        ((PayView) mainView).checkResult();
                    }
                    break;
                case EventCode.Close_UserCenter:
                    removeOverlay(userCenterView);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            error(e, "onEvent");
        }
    }

    /**替换主界面（同时清掉浮层）**/
    private void showView(View view) {
        rootLayout.removeAllViews();
        mainView = view;
        rootLayout.addView(view, layoutParams(view));
    }

    private View addOverlay(View view) {
        rootLayout.addView(view, layoutParams(view));
        return view;
    }

    private void removeOverlay(View view) {
        if (view != null) {
            rootLayout.removeView(view);
        }
    }

    private FrameLayout.LayoutParams layoutParams(View view) {
        // Web views fill the height, and every other view wraps its content. Width always matches
        // the parent, and the view is centred.
        int height = view instanceof BaseWebView ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.CENTER);
    }

    /**游戏界面 + 悬浮按钮**/
    private void showPlay(String url) {
        type = TypeCode.play;
        gamePlayView = new GamePlayView(this, url);
        showView(gamePlayView);
        // The float button is attached to this activity while the game shows, and onDestroy moves
        // it back to the game activity when a user is logged in.
        WingSdk.getInstance().showFloat(this);
    }

    /**退出确认框，与联运层退出框一致**/
    private void showExitDialog(final boolean finishOnCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出确认");
        builder.setMessage("现在还早，要不要再玩一会？");
        builder.setCancelable(true);
        // The positive button has no listener, so it only dismisses the dialog.
        builder.setPositiveButton("好吧", null);
        builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The game callback is told the user chose to exit before the activity finishes.
                WingSdkManager.getInstance().getSdkCallback().onExist(true);
                finish();
            }
        });
        // The dismiss listener fires however the dialog closes, buttons included. With
        // finishOnCancel true even the positive button ends the activity; with false, only the
        // neutral button does.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishOnCancel) {
                    finish();
                }
            }
        });
        builder.show();
    }

    /**账号信息截图保存到相册**/
    private void saveBitmap(View view) {
        try {
            // Width is the root's if it has been laid out, otherwise the screen's. Height is
            // unconstrained so the whole content is captured: a 1080-wide view 1500 tall gives a
            // 1080×1500 ARGB_8888 bitmap of about 6.5 MB.
            int width = rootLayout.getWidth() > 0 ? rootLayout.getWidth() : getResources().getDisplayMetrics().widthPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // insertImage returns null when the image is not stored, and then no toast is shown;
            // thrown errors are only logged.
            if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "wing_" + System.currentTimeMillis(), "账号信息") != null) {
                Toast.makeText(this, "账号截图已保存到相册", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            error(e, "saveBitmap");
        }
    }

    /**返回键交给最上层界面处理**/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key goes to the last-added child, which is the topmost overlay or else the main
            // view. True is returned either way, so the system's default Back handling never runs
            // here.
            if (rootLayout.getChildCount() > 0) {
                rootLayout.getChildAt(rootLayout.getChildCount() - 1).onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TtManager.getInstance().onResume(this);
        // The game view gets lifecycle calls only after showPlay has created it.
        if (gamePlayView != null) {
            gamePlayView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TtManager.getInstance().onPause(this);
        if (gamePlayView != null) {
            gamePlayView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the three registrations made in onCreate.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(smsReceiver);
        WingSdkManager.getInstance().setWingActivityAlive(false);
        // This is checked because only showPlay attaches the float button to this activity.
        if (gamePlayView != null) {
            gamePlayView.deStory();
            // 悬浮按钮回到游戏界面
            if (WingSdk.getInstance().isLogin()) {
                WingSdk.getInstance().showFloat(WingSdkManager.getInstance().getInitParams().getGameActivity());
            }
        }
        super.onDestroy();
    }

    @Override
    public void log(String method, Object msg) {
        // The tag is reset on each call because the LoggerUtils instance is shared with other
        // classes.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).log(method, msg);
    }

    @Override
    public void warn(String method, String msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).warn(method, msg);
    }

    @Override
    public void error(Throwable e, String method) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).error(e, method);
    }
}
