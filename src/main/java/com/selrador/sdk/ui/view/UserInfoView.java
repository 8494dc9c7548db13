/*
 * Builds a padded card that shows an account name and password taken from a JSON string, followed
 * by a warning line about saving a screenshot of the account. The constructor parses the JSON,
 * then stacks these inside a vertical column: a logo title from BaseView, two label/value rows
 * built by initInfoLayout, and the warning text. All layout work sits in the same try block as the
 * parsing. A malformed string or a missing key therefore ends construction before any styling or
 * child view is added, and only the error is logged.
 */
package com.selrador.sdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrador.sdk.ui.view.base.BaseView;
import com.selrador.sdk.utils.DimensionUtils;
import com.selrador.sdk.utils.ResourceHelper;
import com.zt.tool.logger.LoggerUtils;

import org.json.JSONObject;

public class UserInfoView extends BaseView {

    /**
     * Both stay null when userJson is null, and a null value shows as empty text in its row.
     */
    String username;
    String password;

    public UserInfoView(Context context,String userJson) {
        super(context);
        try {
            if (userJson!=null){
                JSONObject jsonobject = new JSONObject(userJson);
                // getString throws when a key is absent, which jumps to the catch and skips the
                // rest of the layout. For example, {"username":"a"} sets username but throws on
                // password, leaving the card unstyled and empty.
                username = jsonobject.getString("username");
                password = jsonobject.getString("password");
            }

            setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_view_bg"));
            setPadding(
                    DimensionUtils.dp2px(context, 10),
                    DimensionUtils.dp2px(context, 10),
                    DimensionUtils.dp2px(context, 10),
                    DimensionUtils.dp2px(context, 10));

            // The column spans the full width but is only as tall as its children, inside the
            // full-size RelativeLayout that BaseView sets up.
            RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setGravity(Gravity.CENTER);
            addView(contentLayout,contentLayoutParams);

            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout titleLayout = initTitleLayout(context);
            contentLayout.addView(titleLayout,titleLayoutParams);

            LinearLayout.LayoutParams usernameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            usernameParams.topMargin = DimensionUtils.dp2px(context,10);//上间隔
            // Each row below the title gets a 10dp top margin, so the account, password and
            // warning lines are evenly spaced.
            LinearLayout usernameLayout = initInfoLayout(context, "账号:", username);
            contentLayout.addView(usernameLayout,usernameParams);

            LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            passwordParams.topMargin = DimensionUtils.dp2px(context,10);//上间隔
            LinearLayout passwordLayout = initInfoLayout(context, "密码:", password);
            contentLayout.addView(passwordLayout,passwordParams);

            LinearLayout.LayoutParams warnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            warnParams.topMargin = DimensionUtils.dp2px(context,10);//上间隔
            TextView contentTv = new TextView(context);
            // The warning is aligned to the end, unlike the start-aligned values in the rows
            // above.
            contentTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            contentTv.setPadding(
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5));
            contentTv.setText("请谨慎保存当前账号截图");
            contentTv.setTextColor(Color.parseColor("#333333"));
            contentTv.setTextSize(DimensionUtils.sp2px(context, 5));
            contentLayout.addView(contentTv,warnParams);
        }catch (Exception e){
            error(e,"UserInfoView");
        }

    }



    /**
     * Builds one horizontal row on the edit-box background: a 50dp label aligned to the end,
     * followed by a value that takes the remaining width, both with 5dp padding. The row is still
     * returned if building its children throws; in that case it may hold only the label, or
     * nothing.
     */
    @SuppressLint("SetTextI18n")
    public LinearLayout initInfoLayout(Context context,String title,String content){
        LinearLayout updateLayout = new LinearLayout(context);
        updateLayout.setPadding(
                DimensionUtils.dp2px(context, 5),
                DimensionUtils.dp2px(context, 5),
                DimensionUtils.dp2px(context, 5),
                DimensionUtils.dp2px(context, 5));
        updateLayout.setGravity(Gravity.CENTER_VERTICAL);
        updateLayout.setOrientation(LinearLayout.HORIZONTAL);
        updateLayout.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_edit_bg"));
        try {
            // A fixed label width makes every row's value start at the same horizontal position,
            // whatever the label length.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(DimensionUtils.dp2px(context, 50), ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView titleTv = new TextView(context);
            titleTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            titleTv.setPadding(
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5));
            titleTv.setText(title);
            titleTv.setTextColor(Color.parseColor("#444444"));
            titleTv.setTextSize(DimensionUtils.sp2px(context, 5));
            updateLayout.addView(titleTv,titleParams);

            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView contentTv = new TextView(context);
            contentTv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            contentTv.setPadding(
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5));
            contentTv.setText(content);
            contentTv.setTextColor(Color.parseColor("#666666"));
            contentTv.setTextSize(DimensionUtils.sp2px(context, 5));
            updateLayout.addView(contentTv,infoParams);
        }catch (Exception e){
            error(e,"initInfoLayout");
        }
        return updateLayout;
    }

    @Override
    public void log(String tag, Object msg) {
        // Sets the shared logger's tag to this class's name before the BaseView delegation, which
        // sets no tag itself.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.log(tag,msg);
    }

    @Override
    public void warn(String tag, String msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.warn(tag,msg);
    }

    @Override
    public void error(Throwable e, String tag) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.error(e,tag);
    }
}
