/*
 * Builds a login form in code and keeps the typed values in fields that the login button reads.
 * The constructor prefills the account, password and auto-login flag from the first stored
 * account, checking YybLocalAccountManager before LocalAccountManager. It then stacks the title,
 * account row, password row, auto-login toggle, login button and a forgot-password/register row.
 * The account row's end icon opens a dropdown of the other accounts from both stores, where an
 * account can be picked to refill the form or deleted from both stores; the login button validates
 * input, posts a Loading event and calls loginSdk.
 */
package com.selrador.sdk.ui.view.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrador.sdk.impl.view.IEdittextListener;
import com.selrador.sdk.impl.view.IItemListener;
import com.selrador.sdk.manager.local.LocalAccountManager;
import com.selrador.sdk.manager.local.YybLocalAccountManager;
import com.selrador.sdk.model.event.EventCode;
import com.selrador.sdk.model.event.EventModel;
import com.selrador.sdk.model.local.LocalUserBean;
import com.selrador.sdk.ui.adapter.MoreAccountAdapter;
import com.selrador.sdk.ui.view.base.BaseView;
import com.selrador.sdk.utils.DimensionUtils;
import com.selrador.sdk.utils.ResourceHelper;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class LoginView extends BaseView implements ILoggerListener {

    /**
     * When true, the password row shows plain text. The password row's end icon flips this flag
     * and swaps its own image at the same time.
     */
    private boolean isShowPass;
    /**
     * References to the two input fields, null until each row's listener first calls onResult; the
     * account dropdown checks for null before filling them.
     */
    private EditText usernameEdt;
    private EditText passwordEdt;
    private ImageView autoCheckImg;
    /**
     * Auto-login choice passed to loginSdk. It is true when no account is stored, otherwise the
     * stored account's flag, and it changes later through the toggle icon or by picking an
     * account.
     */
    private boolean isAutoLogin;

    /**
     * Current input that the login button reads. The constructor sets them from the stored
     * account, and after that only each row's onResult assigns them; they stay null when no
     * account is stored.
     */
    String username;
    String password;
    /**
     * Kept as a field so the account dropdown can anchor to it and take its measured width.
     */
    private LinearLayout usernameLayout;

    public LoginView(final Context context) {
        super(context);
        isShowPass = false;
        isAutoLogin = true;
        setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_view_bg"));
        setPadding(DimensionUtils.dp2px(context, 10), DimensionUtils.dp2px(context, 10),
                DimensionUtils.dp2px(context, 10), DimensionUtils.dp2px(context, 10));
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        addView(contentLayout, params);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout titleLayout = initTitleLayout(context);
        contentLayout.addView(titleLayout, titleParams);
        // The YYB store wins: its first account fills the form, and the other store is read only
        // when the YYB list is null or empty. If neither store has an account, username and
        // password stay null and isAutoLogin stays true.
        if (YybLocalAccountManager.getInstance().getLocalUserBeans() != null && YybLocalAccountManager.getInstance().getLocalUserBeans().size() != 0) {
            LocalUserBean bean = YybLocalAccountManager.getInstance().getLocalUserBeans().get(0);
            username = bean.getUsername();
            password = bean.getPassword();
            isAutoLogin = bean.isAutoLogin();
            log("login", "YYB Current User:" + bean.getUsername());
        } else
            if (LocalAccountManager.getInstance().getLocalUserBeans() != null &&
                LocalAccountManager.getInstance().getLocalUserBeans().size() > 0) {
            LocalUserBean bean = LocalAccountManager.getInstance().getLocalUserBeans().get(0);
            username = bean.getUsername();
            password = bean.getPassword();
            isAutoLogin = bean.isAutoLogin();
            log("login", "Current User:" + bean.getUsername());
        }
        LinearLayout.LayoutParams usernameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        usernameParams.topMargin = DimensionUtils.dp2px(context, 30);
        // Built after the stored values are loaded, so the row starts with them; its end icon
        // opens the account dropdown.
        usernameLayout = initEdtLayout(context, EditType.Normal, "wing_username", username, "请输入账号",
                "wing_arrow_down", new IEdittextListener() {
            @Override
            public void onResult(EditText editText, String result) {
                usernameEdt = editText;
                username = result;
            }

            @Override
            public void onEndSubmit(EditText editText, ImageView endImg) {
                // Merges both stores' accounts into a new list, YYB first, so removing entries
                // here leaves the managers' own lists untouched. An account held by both stores
                // appears twice.
                List<LocalUserBean> dataList = new ArrayList<>();
                if (YybLocalAccountManager.getInstance().getLocalUserBeans() != null && YybLocalAccountManager.getInstance().getLocalUserBeans().size() != 0) {
                    dataList.addAll(YybLocalAccountManager.getInstance().getLocalUserBeans());
                }
                if (LocalAccountManager.getInstance().getLocalUserBeans() != null && LocalAccountManager.getInstance().getLocalUserBeans().size() != 0) {
                    dataList.addAll(LocalAccountManager.getInstance().getLocalUserBeans());
                }
                // Drops every entry that matches the account currently typed, using the iterator's
                // own remove so the list can change while it is walked. Example: stored a, b, a
                // with a typed leaves only b.
                for (ListIterator<LocalUserBean> iterator = dataList.listIterator(); iterator.hasNext();) {
                    LocalUserBean bean = iterator.next();
                    if(bean.getUsername().equals(username)){
                        iterator.remove();
                    }
                }
                // When only the current account exists, a toast is shown instead of an empty
                // dropdown.
                if (dataList.size() == 0) {
                    Toast(context, "没有更多账号了");
                    return;
                }
                // The whole row, not the EditText, is the anchor, so the dropdown matches the
                // row's width.
                showMoreAccount(context, usernameLayout, dataList);
            }
        });
        contentLayout.addView(usernameLayout, usernameParams);
        LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        passwordParams.topMargin = DimensionUtils.dp2px(context, 10);
        // The password row starts masked, which matches isShowPass being false and the hidden-eye
        // icon.
        LinearLayout passwordLayout = initEdtLayout(context, EditType.Pass, "wing_password", password, "请输入密码",
                "wing_pass_un_visible", new IEdittextListener() {
            @Override
            public void onResult(EditText editText, String result) {
                passwordEdt = editText;
                password = result;
            }

            @Override
            public void onEndSubmit(EditText editText, ImageView endImg) {
                // Switches between masked text and HideReturnsTransformationMethod, which shows
                // the characters. The flag and the icon change together, so the next tap reverses
                // both.
                if (isShowPass) {
                    isShowPass = false;
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    endImg.setImageResource(ResourceHelper.getRes(context,
                            ResourceHelper.ResourceType.DRAWABLE, "wing_pass_un_visible"));
                } else {
                    isShowPass = true;
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    endImg.setImageResource(ResourceHelper.getRes(context,
                            ResourceHelper.ResourceType.DRAWABLE, "wing_pass_visible"));
                }
            }
        });
        contentLayout.addView(passwordLayout, passwordParams);
        LinearLayout.LayoutParams autoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        autoParams.topMargin = DimensionUtils.dp2px(context, 10);
        // Built after isAutoLogin has its stored value, so the toggle icon starts in the matching
        // state.
        LinearLayout autoLayout = initAutoLayout(context);
        contentLayout.addView(autoLayout, autoParams);
        LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dp2px(context, 45));
        loginParams.topMargin = DimensionUtils.dp2px(context, 10);
        Button loginBtn;
        loginBtn = new Button(context);
        loginBtn.setText("登录");
        loginBtn.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_button_bg_red"));
        loginBtn.setTextColor(Color.WHITE);
        loginBtn.setGravity(Gravity.CENTER);
        loginBtn.setTextSize(DimensionUtils.sp2px(context, 5));
        loginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty treats null as empty, so this also covers the case where no
                // account was stored and nothing was typed.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    Toast(context, "账号或密码都不能为空！");
                    return;
                }
                // Both fields accept only ASCII letters, digits and underscore. An account needs 4
                // to 32 such characters: "ab_1" passes, "abc" is too short and "ab-12" fails on
                // the hyphen. A password needs 6 to 32 characters from the same set.
                String match = "^[a-zA-Z_0-9]+$";
                if (username.length() < 4 || username.length() > 32 || !Pattern.matches(match, username)) {
                    Toast(context, "账号长度应为4～32位大小写英文或数字！");
                    return;
                }
                if (password.length() < 6 || password.length() > 32 || !Pattern.matches(match, password)) {
                    Toast(context, "密码长度应为6～32位大小写英文或数字！");
                    return;
                }
                // The Loading event is posted before loginSdk is called, so subscribers can show
                // progress while the login runs.
                EventBus.getDefault().post(new EventModel(EventCode.Loading));
                loginSdk(context, username, password, isAutoLogin);
            }
        });
        contentLayout.addView(loginBtn, loginParams);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bottomParams.topMargin = DimensionUtils.dp2px(context, 10);
        LinearLayout bottomLayout = initBottomLayout(context);
        contentLayout.addView(bottomLayout, bottomParams);
    }

    /**
     * Shows the given accounts as a dropdown under showView. dataList is the filtered list built
     * by the account row, and deletions change it in place. Any exception while building or
     * showing the popup is logged, and no popup appears.
     */
    private void showMoreAccount(Context context,View showView, final List<LocalUserBean> dataList) {
        log("showMoreAccount", "width:" + showView.getMeasuredWidth());
        try {
            ListView mListView = new ListView(context);
            mListView.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE,
                    "wing_more_account_bg"));
            // With up to three accounts the popup wraps its content. With four or more it is fixed
            // at 120dp so the list scrolls; for example, 5 accounts give a popup 120dp tall.
            int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            if (dataList.size() > 3) {
                height = DimensionUtils.dp2px(context, 120);
            }
            // The width is the anchor's measured width, so the dropdown lines up with the account
            // row. This value is only meaningful once the row has been measured.
            final PopupWindow mPopupWindow = new PopupWindow(mListView, showView.getMeasuredWidth(),
                    height);
            MoreAccountAdapter adapter = new MoreAccountAdapter(context, dataList, new IItemListener() {
                @Override
                public void onDelete(int position) {
                    // The position comes from the adapter, which indexes the same dataList it
                    // displays.
                    final LocalUserBean bean = dataList.get(position);
                    final AlertDialog isShowDialog = new AlertDialog.Builder(context).create();
                    isShowDialog.setTitle("警告");
                    isShowDialog.setMessage("是否要删除账号：" + bean.getUsername() + "？");
                    // The neutral button deletes and the positive button cancels.
                    isShowDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                            "删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The account is removed from the storage of both managers, whose
                            // lists the popup merges, and from this popup's list copy.
                            LocalAccountManager.getInstance().deleteData(bean);
                            YybLocalAccountManager.getInstance().deleteData(bean);
                            dataList.remove(bean);
                            ((MoreAccountAdapter) mListView.getAdapter()).notifyDataSetChanged();
                            isShowDialog.dismiss();
                        }
                    });
                    isShowDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            isShowDialog.dismiss();
                        }
                    });
                    // The dialog is not cancelable, so it closes only through one of its two
                    // buttons.
                    isShowDialog.setCancelable(false);
                    isShowDialog.show();
                }
            });
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Fills the fields through setText. This handler does not assign username or
                    // password itself; those follow the fields only through onResult.
                    if (usernameEdt != null)
                        usernameEdt.setText(dataList.get(position).getUsername());
                    if (passwordEdt != null)
                        passwordEdt.setText(dataList.get(position).getPassword());
                    // Takes the chosen account's auto-login flag and redraws the toggle icon to
                    // match: red means on and gray means off.
                    isAutoLogin = dataList.get(position).isAutoLogin();
                    if (isAutoLogin) {
                        autoCheckImg.setImageResource(ResourceHelper.getRes(context,
                                ResourceHelper.ResourceType.DRAWABLE, "wing_treaty_red"));
                    } else {
                        autoCheckImg.setImageResource(ResourceHelper.getRes(context,
                                ResourceHelper.ResourceType.DRAWABLE, "wing_treaty_gray"));
                    }
                    mPopupWindow.dismiss();
                }
            });
            // A focusable popup that has a background drawable closes on outside touches and on
            // Back. The transparent drawable keeps the list's own background visible.
            mPopupWindow.setFocusable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.showAsDropDown(showView, 0, 0);
        } catch (Exception e) {
            error(e, "showMoreAccount");
        }
    }

    /**
     * Builds the right-aligned auto-login row: a 20dp toggle icon followed by its label. It
     * assigns autoCheckImg, which the account dropdown also redraws. If an exception occurs, the
     * row is returned with whatever was added before it.
     */
    private LinearLayout initAutoLayout(final Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        try {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimensionUtils.dp2px(context, 20),
                    DimensionUtils.dp2px(context, 20));
            autoCheckImg = new ImageView(context);
            if (isAutoLogin) {
                autoCheckImg.setImageResource(ResourceHelper.getRes(context,
                        ResourceHelper.ResourceType.DRAWABLE, "wing_treaty_red"));
            } else {
                autoCheckImg.setImageResource(ResourceHelper.getRes(context,
                        ResourceHelper.ResourceType.DRAWABLE, "wing_treaty_gray"));
            }
            autoCheckImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips isAutoLogin and swaps the icon to match; the login button
                    // reads the flag when pressed.
                    if (isAutoLogin) {
                        isAutoLogin = false;
                        autoCheckImg.setImageResource(ResourceHelper.getRes(context,
                                ResourceHelper.ResourceType.DRAWABLE, "wing_treaty_gray"));
                    } else {
                        isAutoLogin = true;
                        autoCheckImg.setImageResource(ResourceHelper.getRes(context,
                                ResourceHelper.ResourceType.DRAWABLE, "wing_treaty_red"));
                    }
                }
            });
            linearLayout.addView(autoCheckImg, params);
            LinearLayout.LayoutParams infoTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            infoTvParams.leftMargin = DimensionUtils.dp2px(context, 10);
            TextView infoTv = new TextView(context);
            infoTv.setText("自动登录");
            infoTv.setTextColor(Color.parseColor("#333333"));
            infoTv.setTextSize(DimensionUtils.sp2px(context, 4));
            linearLayout.addView(infoTv, infoTvParams);
        } catch (Exception e) {
            error(e, "initAutoLayout");
        }
        return linearLayout;
    }

    /**
     * Builds the right-aligned bottom row with two groups, forgot password and register, each an
     * icon plus text. Each whole group takes the tap, not only its text, and posts an EventBus
     * event. If an exception occurs, the partly built row is still returned.
     */
    private LinearLayout initBottomLayout(final Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        try {
            LinearLayout.LayoutParams forgetPasLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout forgetPasLayout = new LinearLayout(context);
            forgetPasLayout.setGravity(Gravity.CENTER);
            forgetPasLayout.setOrientation(LinearLayout.HORIZONTAL);
            forgetPasLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts FORGET_PASS; this view does not change screens itself but leaves that
                    // to subscribers.
                    EventBus.getDefault().post(new EventModel(EventCode.FORGET_PASS));
                }
            });
            linearLayout.addView(forgetPasLayout, forgetPasLayoutParams);
            LinearLayout.LayoutParams forgetPasImgParams = new LinearLayout.LayoutParams(DimensionUtils.dp2px(context, 15),
                    DimensionUtils.dp2px(context, 15));
            ImageView forgetPasImg = new ImageView(context);
            forgetPasImg.setScaleType(ImageView.ScaleType.FIT_XY);
            forgetPasImg.setImageResource(ResourceHelper.getRes(context,
                    ResourceHelper.ResourceType.DRAWABLE, "wing_forget_password"));
            forgetPasLayout.addView(forgetPasImg, forgetPasImgParams);
            LinearLayout.LayoutParams forgetPasTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView forgetPasTv = new TextView(context);
            forgetPasTv.setPadding(DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5));
            forgetPasTv.setText("忘记密码");
            forgetPasTv.setTextColor(Color.parseColor("#333333"));
            forgetPasTv.setTextSize(DimensionUtils.sp2px(context, 5));
            forgetPasLayout.addView(forgetPasTv, forgetPasTvParams);
            LinearLayout.LayoutParams registerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            registerLayoutParams.leftMargin = DimensionUtils.dp2px(context, 10);
            LinearLayout registerLayout = new LinearLayout(context);
            registerLayout.setGravity(Gravity.CENTER);
            registerLayout.setOrientation(LinearLayout.HORIZONTAL);
            registerLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts PHONE_REGISTER for whichever subscriber handles it; nothing in this
                    // view reacts to the event.
                    EventBus.getDefault().post(new EventModel(EventCode.PHONE_REGISTER));
                }
            });
            linearLayout.addView(registerLayout, registerLayoutParams);
            LinearLayout.LayoutParams registerImgParams = new LinearLayout.LayoutParams(DimensionUtils.dp2px(context, 15),
                    DimensionUtils.dp2px(context, 15));
            ImageView registerImg = new ImageView(context);
            registerImg.setScaleType(ImageView.ScaleType.FIT_XY);
            registerImg.setImageResource(ResourceHelper.getRes(context,
                    ResourceHelper.ResourceType.DRAWABLE, "wing_register"));
            registerLayout.addView(registerImg, registerImgParams);
            LinearLayout.LayoutParams registerTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView registerTv = new TextView(context);
            registerTv.setPadding(DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5));
            registerTv.setText("注册");
            registerTv.setTextColor(Color.parseColor("#FF0000"));
            registerTv.setTextSize(DimensionUtils.sp2px(context, 5));
            registerLayout.addView(registerTv, registerTvParams);
        } catch (Exception e) {
            error(e, "initBottomLayout");
        }
        return linearLayout;
    }

    /**
     * Each logging override sets the shared LoggerUtils tag to this class's simple name before
     * delegating, so entries carry this view's class name even though other callers reuse the same
     * logger instance.
     */
    @Override
    public void log(String tag, Object message) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.log(tag, message);
    }

    @Override
    public void warn(String TAG, String message) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.warn(TAG, message);
    }

    @Override
    public void error(Throwable throwable, String TAG) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.error(throwable, TAG);
    }
}
