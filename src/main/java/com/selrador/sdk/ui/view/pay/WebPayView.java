/*
 * Builds a payment screen from a JSON message: a title bar whose close action posts
 * Close_Agreement, and a WebView that loads the message's url. When type is "WeChat", the first
 * load sends the header field as a Referer. PayWebClient then routes each later navigation. Pages
 * under the tenpay prefix are reloaded with that Referer. weixin pay links go to an external
 * activity, and Close_Pay is posted 1.5 s later. Any other URL goes to an external viewer and
 * Close_Pay is posted at once. The logging overrides point the shared logger tag at this class
 * before delegating.
 */
package com.selrador.sdk.ui.view.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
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

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class WebPayView extends BaseWebView {
    /**
     * Set once from the JSON message in the constructor and read later by the deferred load and by
     * WeChatPayPost.
     */
    String url;
    String type;
    /**
     * Referer value sent with the first WeChat load and with every tenpay page load in
     * PayWebClient.
     */
    String header = "http://www.merchant.example";

    /**
     * payMsg must be a JSON object with string keys "type" and "url". getString throws if either
     * is missing, and parsing runs before any layout is built. A bad message is only logged and
     * leaves the view with no title bar and no WebView.
     */
    public WebPayView(Context context, String payMsg) {
        super(context);
        try {
            JSONObject jsonObject = new JSONObject(payMsg);
            this.type = jsonObject.getString("type");
            this.url = jsonObject.getString("url");

            //TITLE
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dp2px(context, 50));
            RelativeLayout titleLayout = initTitleLayout(context, "支付", new ITitleListener() {
                @Override
                public void onClose() {
                    EventBus.getDefault().post(new EventModel(EventCode.Close_Agreement));
                }
            });
            contentLayout.addView(titleLayout, titleParams);

            //WEB VIEW
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mWebView = new WebView(context);
            initWebView(mWebView);
            contentLayout.addView(mWebView, params);
            mWebView.setWebViewClient(new PayWebClient());
            // Posting to the main looper defers the first load until after construction and runs
            // it on the UI thread. getString never yields null, so type.equals is safe; the match
            // is case-sensitive, so "wechat" takes the plain loadUrl path.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (type.equals("WeChat")) {
                        WeChatPayPost();
                    } else {
                        mWebView.loadUrl(url);
                    }
                }
            });
        } catch (Exception e) {
            error(e, "WebPayView");
        }
    }

    /**
     * Same target as the plain load, but with a Referer header set to the header field.
     */
    private void WeChatPayPost() {
        try {
            if (mWebView != null) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", header);
                mWebView.loadUrl(url, extraHeaders);
            }
        } catch (Exception e) {
            error(e, "WeChatPayPost");
        }
    }

    /**
     * Returns true for the tenpay and weixin branches, so the WebView does not navigate on its own
     * there. The tenpay branch replaces the navigation with its own loadUrl that carries the
     * Referer.
     */
    private class PayWebClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            if (url.startsWith("https://wx.tenpay.com/")) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", header);
                view.loadUrl(url, extraHeaders);
            } else if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri urllink = Uri.parse(url);
                intent.setData(urllink);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector lets the system pick a handler only from the URI
                // and the BROWSABLE category.
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    // If no app handles the weixin link, startActivity throws; the error is logged
                    // and the delayed close below still runs.
                    mWebView.getContext().startActivity(intent);
                } catch (Exception e) {
                    error(e, "shouldOverrideUrlLoading");
                }
                // A no-argument Handler binds to the calling thread's looper, which here is the
                // WebView callback thread; Close_Pay fires 1500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new EventModel(EventCode.Close_Pay));
                    }
                }, 1500);
            } else {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                viewIntent.setComponent(null);
                viewIntent.setSelector(null);
                try {
                    mWebView.getContext().startActivity(viewIntent);
                } catch (Exception e) {
                    error(e, "shouldOverrideUrlLoading");
                }
                // Posted right after the launch attempt, whether or not an app was found.
                EventBus.getDefault().post(new EventModel(EventCode.Close_Pay));
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }
    }

    /**
     * The logger is a shared singleton, so the tag is reset on every call; otherwise the last view
     * to log would own it.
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
