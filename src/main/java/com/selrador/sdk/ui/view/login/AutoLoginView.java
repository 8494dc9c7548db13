/*
 * Shows a panel welcoming back the first locally stored account with a link to switch accounts,
 * then logs that account in with its stored credentials after a five-second pause unless the user
 * switched away. The constructor builds the whole view tree and starts two background threads: one
 * animates the login hint's dots every 500 ms, the other waits and then calls loginSdk on the UI
 * thread. The two share userBean, which the switch tap writes and the delayed task reads, and
 * isEnd, which detaching sets and the animation loop reads. Any failure while building is reported
 * through the error override, which tags the shared logger first.
 */
package com.selrador.sdk.ui.view.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrador.sdk.manager.local.LocalAccountManager;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.model.event.EventCode;
import com.selrador.sdk.model.event.EventModel;
import com.selrador.sdk.model.local.LocalUserBean;
import com.selrador.sdk.ui.view.base.BaseView;
import com.selrador.sdk.utils.DimensionUtils;
import com.selrador.sdk.utils.ResourceHelper;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class AutoLoginView extends BaseView implements ILoggerListener {

    /**
     * Taken from the head of the local account list; its auto-login flag is both cleared by the
     * switch tap and read by the delayed task, and both of those run on the UI thread.
     */
    private LocalUserBean userBean;
    /**界面已移除（登录完成或切换账号），提示动画随之停止**/
    private volatile boolean isEnd;

    @SuppressLint("SetTextI18n")
    public AutoLoginView(final Context context) {
        super(context);
        try {
            // The background drawable is looked up by name at runtime, and the same 10 dp padding
            // is applied on all four sides.
            setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_view_bg"));
            setPadding(DimensionUtils.dp2px(context, 10), DimensionUtils.dp2px(context, 10), DimensionUtils.dp2px(context, 10), DimensionUtils.dp2px(context, 10));
            RelativeLayout.LayoutParams allLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout allLayout = new LinearLayout(context);
            allLayout.setOrientation(LinearLayout.VERTICAL);
            allLayout.setGravity(Gravity.CENTER);
            addView(allLayout, allLp);

            LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout titleLayout = initTitleLayout(context);
            allLayout.addView(titleLayout, titleLp);

            LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLp.topMargin = DimensionUtils.dp2px(context, 10);
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setGravity(Gravity.CENTER);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            allLayout.addView(contentLayout, contentLp);

            final LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView hintTv = new TextView(context);
            hintTv.setText("欢迎回来,");
            hintTv.setTextColor(Color.parseColor("#333333"));
            hintTv.setTextSize(DimensionUtils.sp2px(context, 4));
            contentLayout.addView(hintTv, hintLp);

            // Only the first stored account is used; an empty list makes get(0) throw, which the
            // outer catch reports through error with an empty message, so the hint, switch link
            // and login tip are never added and neither thread is started.
            List<LocalUserBean> localUserBeans = LocalAccountManager.getInstance().getLocalUserBeans();
            userBean = localUserBeans.get(0);
            LinearLayout.LayoutParams usernameLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView usernameTv = new TextView(context);
            usernameTv.setText(userBean.getUsername());
            usernameTv.setTextColor(Color.parseColor("#333333"));
            usernameTv.setTextSize(DimensionUtils.sp2px(context, 4));
            contentLayout.addView(usernameTv, usernameLp);

            final LinearLayout.LayoutParams switchLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            switchLp.leftMargin = DimensionUtils.dp2px(context, 10);
            TextView switchLoginTv = new TextView(context);
            switchLoginTv.setText("切换账号");
            switchLoginTv.setTextColor(Color.parseColor("#CCFF0000"));
            switchLoginTv.setTextSize(DimensionUtils.sp2px(context, 4));
            switchLoginTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is cleared before saving so that the delayed task skips the login,
                    // and editData persists the change so later launches see it too; the LOGIN
                    // event is then posted on the default EventBus for its subscribers.
                    userBean.setAutoLogin(false);
                    LocalAccountManager.getInstance().editData(userBean);
                    EventBus.getDefault().post(new EventModel(EventCode.LOGIN));
                }
            });
            contentLayout.addView(switchLoginTv, switchLp);

            LinearLayout.LayoutParams loginTipLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            loginTipLp.topMargin = DimensionUtils.dp2px(context, 10);
            final TextView loginTipTv = new TextView(context);
            loginTipTv.setText("正在登录中...");
            loginTipTv.setTextColor(Color.parseColor("#333333"));
            loginTipTv.setTextSize(DimensionUtils.sp2px(context, 4));
            allLayout.addView(loginTipTv, loginTipLp);

            // Cycles the trailing dots of the login hint every 500 ms
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Starting at 3 makes the first tick, after 500 ms, show three dots; after
                    // that the count runs 1, 2, 3 and repeats, giving "." at 1000 ms, ".." at 1500
                    // ms and "..." at 2000 ms.
                    int count = 3;
                    // isEnd is checked only before each sleep, so one more text update can still
                    // be posted after the view is detached.
                    while (!isEnd) {
                        try {
                            Thread.sleep(500);
                            String suffix = "";
                            switch (count) {
                                case 1:
                                    suffix = ".";
                                    break;
                                case 2:
                                    suffix = "..";
                                    break;
                                case 3:
                                    suffix = "...";
                                    break;
                            }
                            final String finalSuffix = suffix;
                            // Views must be changed on the main thread, so the new text is posted
                            // through the game activity held in the SDK init params.
                            WingSdkManager.getInstance().getInitParams().getGameActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginTipTv.setText("正在登录中" + finalSuffix);
                                }
                            });
                            count += 1;
                            if (count > 3) {
                                count = 1;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Gives the user a five-second window in which to tap the switch link
                        // before the automatic login starts.
                        Thread.sleep(5000);
                        // The flag is read after the pause, not at construction, so a switch made
                        // during the wait takes effect. It is read on the UI thread, where the
                        // switch tap writes it. The account's current flag value is passed on to
                        // the login call.
                        WingSdkManager.getInstance().getInitParams().getGameActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (userBean.isAutoLogin()) {
                                    loginSdk(context, userBean.getUsername(), userBean.getPassword(), userBean.isAutoLogin());
                                }
                            }
                        });
                    } catch (Exception e) {
                        // This runs on the worker thread, where the constructor's outer catch
                        // cannot reach, so failures here are reported separately under the
                        // auto_login message.
                        error(e, "auto_login");
                    }
                }
            }).start();
        } catch (Exception e) {
            error(e, "");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the dot animation loop; the delayed login task never reads this flag.
        isEnd = true;
    }

    @Override
    public void log(String msg, Object object) {
        // The logger is a single shared instance whose tag other classes may change, so the tag is
        // reset to this class's simple name on each call before delegating to BaseView.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.log(msg, object);
    }

    @Override
    public void warn(String msg, String desc) {
        // Same tag reset as in log, so warnings are attributed to this view.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.warn(msg, desc);
    }

    @Override
    public void error(Throwable t, String msg) {
        // Same tag reset, which also covers errors reported from the constructor and from the
        // delayed login thread.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.error(t, msg);
    }
}
