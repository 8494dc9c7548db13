/*
 * Base for SDK screens that show a web page: the constructor sets a background found by name and
 * adds a vertical contentLayout filling the view, and subclasses fill it using the helpers here.
 * initTitleLayout builds a centered title with a close icon that calls ITitleListener.onClose.
 * initWebView turns on JavaScript and DOM storage and keeps navigation inside the view. WebPost
 * loads a page by POSTing the current user's session fields. Each helper logs and swallows its own
 * exceptions.
 */
package com.selrador.sdk.ui.view.base;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrador.sdk.impl.view.ITitleListener;
import com.selrador.sdk.manager.http.HttpManager;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.model.CurrentUserBean;
import com.selrador.sdk.model.api.ApiMethod;
import com.selrador.sdk.utils.DimensionUtils;
import com.selrador.sdk.utils.ResourceHelper;

import java.net.URLEncoder;

/**
 * 网页视图基类：标题栏 + WebView
 */
public abstract class BaseWebView extends BaseView {

    /**
     * Vertical container added at full size in the constructor, holding the page content.
     */
    protected LinearLayout contentLayout;
    protected WebView mWebView;
    protected Context mContext;

    public BaseWebView(Context context) {
        super(context);
        mContext = context;
        setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_web_bg"));
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**标题栏：标题居中，右侧关闭按钮**/
    public RelativeLayout initTitleLayout(Context context, String title, final ITitleListener listener) {
        RelativeLayout titleLayout = new RelativeLayout(context);
        try {
            LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            titleTv.setTextColor(Color.parseColor("#333333"));
            titleTv.setTextSize(DimensionUtils.sp2px(context, 6));
            titleLayout.addView(titleTv, titleParams);

            LayoutParams closeParams = new LayoutParams(DimensionUtils.dp2px(context, 30), DimensionUtils.dp2px(context, 30));
            // Pinned to the end edge and vertically centered, a 30dp square with a 10dp right
            // margin, placed independently of the centered title.
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            closeParams.rightMargin = DimensionUtils.dp2px(context, 10);
            ImageView closeImg = new ImageView(context);
            closeImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            closeImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_close"));
            closeImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClose();
                }
            });
            titleLayout.addView(closeImg, closeParams);
        } catch (Exception e) {
            error(e, "initTitleLayout");
        }
        // Returned even when building fails, in which case it may lack the title or close icon.
        return titleLayout;
    }

    public void initWebView(WebView webView) {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Without this client, link taps could be handed to another app instead of loading
            // here.
            webView.setWebViewClient(new BaseWebViewClient());
        } catch (Exception e) {
            error(e, "initWebView");
        }
    }

    /**以POST方式打开sdk网页，带上当前用户会话**/
    public void WebPost(WebView webView, String type) {
        try {
            // The path is WEBVIEW_REQUEST_URL with a REQUEST_URL-length prefix cut off, placed
            // after the current request URL, then type appended. E.g. if REQUEST_URL is "X/" and
            // WEBVIEW_REQUEST_URL is "X/web/", the suffix is "web/" and the result is the current
            // request URL + "web/" + type. If WEBVIEW_REQUEST_URL is shorter than REQUEST_URL,
            // substring throws and the error is logged.
            String url = HttpManager.getInstance().getRequestUrl()
                    + ApiMethod.WEBVIEW_REQUEST_URL.substring(ApiMethod.REQUEST_URL.length()) + type;
            CurrentUserBean user = WingSdkManager.getInstance().getCurrentUser();
            // Form-encoded body; each value is URL-encoded so an '&' or '=' in a name cannot split
            // fields. If the current user is null this throws, is logged, and nothing loads.
            String postData = "uid=" + encode(user.getUuid())
                    + "&sid=" + encode(user.getSessionId())
                    + "&username=" + encode(user.getUsername())
                    + "&appid=" + encode(WingSdkManager.getInstance().getInitParams().getAppId());
            log("WebPost", "url:" + url);
            // postUrl sends the bytes as the POST body; UTF-8 matches the charset used in encode.
            webView.postUrl(url, postData.getBytes("UTF-8"));
        } catch (Exception e) {
            error(e, "WebPost");
        }
    }

    private String encode(String value) throws Exception {
        // Null becomes an empty value so the field is still sent; e.g. "a b&c" encodes to
        // "a+b%26c".
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /**页面内跳转仍在当前WebView中打开**/
    public class BaseWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading marks the URL as handled here, so every navigation
            // stays in this same WebView.
            view.loadUrl(url);
            return true;
        }
    }
}
