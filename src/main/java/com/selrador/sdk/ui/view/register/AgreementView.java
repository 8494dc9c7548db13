/*
 * Shows a web page under a title bar inside the inherited web layout. The new WebView and the key
 * "userAgreement" go to the inherited WebPost. The close button and the back key both post
 * Close_Agreement, so the host that listens for that event removes the view.
 */
package com.selrador.sdk.ui.view.register;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrador.sdk.impl.view.ITitleListener;
import com.selrador.sdk.model.event.EventCode;
import com.selrador.sdk.model.event.EventModel;
import com.selrador.sdk.ui.view.base.BaseWebView;
import com.selrador.sdk.utils.DimensionUtils;
import com.zt.tool.logger.LoggerUtils;

import org.greenrobot.eventbus.EventBus;

public class AgreementView extends BaseWebView {
    public AgreementView(Context context) {
        super(context);

        //TITLE
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dp2px(context, 50));
        RelativeLayout titleLayout = initTitleLayout(context, "用户协议", new ITitleListener() {
            @Override
            public void onClose() {
                EventBus.getDefault().post(new EventModel(EventCode.Close_Agreement));
            }
        });
        contentLayout.addView(titleLayout, titleParams);

        //WEB VIEW
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView = new WebView(context);
        // initWebView runs before the view is attached and before WebPost, so settings apply to
        // the first load.
        initWebView(mWebView);
        contentLayout.addView(mWebView, params);

        WebPost(mWebView, "userAgreement");
    }

    /**
     * Back is consumed and returns true, so it never reaches super or the host; every other key
     * falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(new EventModel(EventCode.Close_Agreement));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each override resets the shared logger tag to this class name before delegating, so messages
     * are labelled by the view that logged them.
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
