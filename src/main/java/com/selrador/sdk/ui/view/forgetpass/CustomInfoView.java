/*
 * Builds a contact screen that shows the customer-service website, QQ number and hotline from
 * WingSdkManager's CustomerInfo, each as a tappable row. The constructor stacks a title bar, a red
 * hint and three rows made by initInfoLayout into a vertical column, then adds a back button
 * pinned to the top-start corner. Taps on the rows hand off to other apps: the website row opens a
 * view intent, the QQ row opens the QQ client when it is installed, and the hotline row opens the
 * dialer. The back button posts a FORGET_PASS event instead of removing this view. The log, warn
 * and error overrides tag entries with this class's name.
 */
package com.selrador.sdk.ui.view.forgetpass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.model.CustomerInfo;
import com.selrador.sdk.model.event.EventCode;
import com.selrador.sdk.model.event.EventModel;
import com.selrador.sdk.ui.view.base.BaseView;
import com.selrador.sdk.utils.DimensionUtils;
import com.selrador.sdk.utils.QQUtils;
import com.selrador.sdk.utils.ResourceHelper;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import org.greenrobot.eventbus.EventBus;

/**
 * description ：客服信息界面
 */
public class CustomInfoView extends BaseView implements ILoggerListener {

    /**
     * @category 构造函数
     */
    public CustomInfoView(Context context) {
        super(context);
        // The background drawable is looked up by name through ResourceHelper at runtime, so the
        // name must match a drawable packaged with the host app.
        setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_view_bg"));
        setPadding(DimensionUtils.dp2px(context, 10),
                DimensionUtils.dp2px(context, 10),
                DimensionUtils.dp2px(context, 10),
                DimensionUtils.dp2px(context, 10));

        // The addRule calls on backParams below show that this LayoutParams type is
        // RelativeLayout's. Full width with wrapped height lets the column span the view while its
        // height follows the rows.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.WRAP_CONTENT);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // CENTER keeps the hint text and rows centred within the column. The rows match the
        // parent's width, so in practice this only affects vertical placement when the column is
        // taller than its content.
        contentLayout.setGravity(Gravity.CENTER);
        addView(contentLayout, params);

        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.WRAP_CONTENT);
        LinearLayout titleLayout = initTitleLayout(context);
        contentLayout.addView(titleLayout, titleLayoutParams);

        LinearLayout.LayoutParams titleTvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.WRAP_CONTENT);
        titleTvParams.topMargin = DimensionUtils.dp2px(context, 10);

        TextView titleTv = new TextView(context);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(DimensionUtils.dp2px(context, 5),
                DimensionUtils.dp2px(context, 5),
                DimensionUtils.dp2px(context, 5),
                DimensionUtils.dp2px(context, 5));
        titleTv.setText("您可以通过以下方式联系我们");
        titleTv.setTextColor(Color.parseColor("#FF0000"));
        titleTv.setTextSize(DimensionUtils.sp2px(context, 5));
        contentLayout.addView(titleTv, titleTvParams);

        // The three rows and their click listeners all use this one CustomerInfo reference, which
        // is fetched once when the view is built.
        CustomerInfo customerInfo = WingSdkManager.getInstance().getCustomerInfo();

        LinearLayout.LayoutParams urlLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.WRAP_CONTENT);
        urlLayoutParams.topMargin = DimensionUtils.dp2px(context, 10);
        LinearLayout urlLayout = initInfoLayout(context, "官方网址:", customerInfo.getUrl());
        urlLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://" + customerInfo.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        contentLayout.addView(urlLayout, urlLayoutParams);

        LinearLayout.LayoutParams qqLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.WRAP_CONTENT);
        qqLayoutParams.topMargin = DimensionUtils.dp2px(context, 10);
        LinearLayout qqLayout = initInfoLayout(context, "客服QQ:", customerInfo.getQq());
        qqLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // QQ is launched only when QQUtils reports the client as present. Otherwise a
                // toast asks the user to install mobile QQ and nothing else happens.
                if (QQUtils.isQQClientAvailable(context)) {
                    QQUtils.jumoToQQ(context, customerInfo.getQq());
                } else {
                    Toast(context, "请先安装手机QQ");
                }
            }
        });
        contentLayout.addView(qqLayout, qqLayoutParams);

        LinearLayout.LayoutParams telLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.WRAP_CONTENT);
        telLayoutParams.topMargin = DimensionUtils.dp2px(context, 10);
        LinearLayout telLayout = initInfoLayout(context, "客服热线:", customerInfo.getPhone());
        telLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed and the user must still press call. FLAG_ACTIVITY_NEW_TASK
                // lets the activity start even when context is not an Activity.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customerInfo.getPhone()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        contentLayout.addView(telLayout, telLayoutParams);

        //左边返回
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT
                , LayoutParams.WRAP_CONTENT);
        // The back button is added after the column and aligned to the top-start corner. It
        // therefore draws over the title bar area instead of taking a row in the column.
        backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        LinearLayout backLayout = initTitleBackLayout(context);
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventModel(EventCode.FORGET_PASS));
            }
        });
        addView(backLayout, backParams);
    }

    /**
     * @category 初始化布局
     */
    public LinearLayout initInfoLayout(Context context, String title, String content) {
        // Returns a horizontal row with a fixed 100dp label and a value text that fills the
        // remaining width. Because the label is right-aligned, 官方网址:, 客服QQ: and 客服热线: end at the
        // same x position across the three rows. If building the children throws, the error is
        // logged and the row is returned with whatever children were added by then.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setPadding(DimensionUtils.dp2px(context, 5),
                DimensionUtils.dp2px(context, 5),
                DimensionUtils.dp2px(context, 5),
                DimensionUtils.dp2px(context, 5));
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_edit_bg"));
        try {
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(DimensionUtils.dp2px(context, 100)
                    , LayoutParams.WRAP_CONTENT);

            TextView titleTv = new TextView(context);
            // END gravity inside the fixed 100dp width is what lines up the colons. Making this
            // WRAP_CONTENT would shift each value by its label's length.
            titleTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            titleTv.setPadding(DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5));
            titleTv.setText(title);
            titleTv.setTextColor(Color.parseColor("#444444"));
            titleTv.setTextSize(DimensionUtils.sp2px(context, 5));
            linearLayout.addView(titleTv, titleParams);

            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
                    , LayoutParams.WRAP_CONTENT);
            // The value text takes MATCH_PARENT width, so it fills what is left after the 100dp
            // label and the row padding.
            TextView contentTv = new TextView(context);
            contentTv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            contentTv.setPadding(DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5),
                    DimensionUtils.dp2px(context, 5));
            contentTv.setText(content);
            contentTv.setTextColor(Color.parseColor("#666666"));
            contentTv.setTextSize(DimensionUtils.sp2px(context, 5));
            linearLayout.addView(contentTv, contentParams);
        } catch (Exception e) {
            error(e, "initInfoLayout");
        }
        return linearLayout;
    }

    /**
     * Each of the three overrides sets the shared LoggerUtils tag to the simple class name,
     * CustomInfoView, before delegating to BaseView, so entries from this view carry that tag.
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
