/*
 * Shows a real-name verification screen: a 50dp title bar with a close button sits above a
 * full-size WebView, and the page can call back into the app through a JavaScript bridge. The
 * title bar's close button and the page's closeTrueName call post the same Close_RealName event,
 * carrying the playUrl given at construction. Whoever listens for that event handles closing in
 * both cases.
 */
package com.selrador.sdk.ui.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrador.sdk.impl.view.ITitleListener;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.model.event.EventCode;
import com.selrador.sdk.model.event.EventModel;
import com.selrador.sdk.ui.view.base.BaseWebView;
import com.selrador.sdk.utils.DimensionUtils;
import com.zt.tool.logger.LoggerUtils;

import org.greenrobot.eventbus.EventBus;

public class RealNameView extends BaseWebView {

    /**
     * Set at construction and used only as the payload of the Close_RealName events.
     */
    String playUrl;

    public RealNameView(final Context context, String playUrl) {
        super(context);
        this.playUrl = playUrl;

        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dp2px(context, 50));
        RelativeLayout titleLayout = initTitleLayout(context, "实名认证", new ITitleListener() {
            @Override
            public void onClose() {
                EventBus.getDefault().post(new EventModel(EventCode.Close_RealName,RealNameView.this.playUrl));
            }
        });
        contentLayout.addView(titleLayout,titleLayoutParams);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView = new WebView(context);
        initWebView(mWebView);
        contentLayout.addView(mWebView,layoutParams);

        // Registered before WebPost runs, so the bridge is already in place for any page that call
        // brings up; page scripts reach it as the global game_float.
        mWebView.addJavascriptInterface(new JSBridge(),"game_float");

        WebPost(mWebView, "trueName");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key skips the superclass handling and is reported to the caller as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void log(String tag, Object msg) {
        // LoggerUtils is a shared instance, so log, warn and error all reset its tag to this
        // class's name on every call before delegating.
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


    private class JSBridge{

        @JavascriptInterface
        public void toast(String msg) {
            log("toast","msg:"+msg);
            Toast(mContext, msg);
        }

        @JavascriptInterface
        public void closeTrueName(int adult) {
            log("closeTrueName","adult:"+adult);

            // The stored real name is replaced by a fixed mask, and the adult flag is taken
            // straight from the page. Both are written to the current user before the close event
            // is posted, so listeners already see the updated user.
            WingSdkManager.getInstance().getCurrentUser().setTrueName("***");
            WingSdkManager.getInstance().getCurrentUser().setIsAdult(adult);

            EventBus.getDefault().post(new EventModel(EventCode.Close_RealName,RealNameView.this.playUrl));
        }
    }
}
