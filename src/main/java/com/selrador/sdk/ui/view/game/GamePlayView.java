/*
 * Hosts a game web page in a WebView and exposes a JavaScript bridge named game_pay to it. The
 * WebView client records the origin of the first page that starts loading and the address of every
 * page after; setInfo compares the two so account data is returned only to pages on that first
 * origin. pay turns a payment request from the page into a Web_Pay event on the EventBus, possibly
 * after opening the payment address in another app. Downloads go to an external app, the back key
 * posts Exit, and the host must forward onResume, onPause and deStory.
 */
package com.selrador.sdk.ui.view.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.selrador.sdk.manager.ChannelManager;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.model.event.EventCode;
import com.selrador.sdk.model.event.EventModel;
import com.selrador.sdk.ui.view.base.BaseWebView;
import com.selrador.sdk.utils.WeChatOperationUtils;
import com.zt.tool.logger.LoggerUtils;

import org.greenrobot.eventbus.EventBus;

public class GamePlayView extends BaseWebView {
    /**游戏页的来源：载入地址打开的第一个页面（含服务器跳转后的地址）；桥只回答这个来源的页面**/
    private volatile String gameOrigin;
    /**当前主页面地址**/
    private volatile String pageUrl;

    /**
     * The url is loaded last, after the client, bridge and download listener are installed, so the
     * first onPageStarted sets gameOrigin and the bridge already exists for the first page.
     */
    public GamePlayView(Context context, String url) {
        super(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mWebView = new WebView(context);

        initWebView(mWebView);
        mWebView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // gameOrigin is set once, from the first page start, and never changes after;
                // pageUrl follows every page start, including later navigations.
                if (gameOrigin == null) {
                    gameOrigin = origin(url);
                }
                pageUrl = url;
            }
        });

        contentLayout.addView(mWebView, linearLayoutParams);

        // Page script calls these as game_pay.setInfo() and game_pay.pay(...); only methods marked
        // @JavascriptInterface are reachable.
        mWebView.addJavascriptInterface(new JSBridge(), "game_pay");

        mWebView.setDownloadListener(new GamePlayDownload());

        log("GamePlayView", "url:" + url);

        mWebView.loadUrl(url);
    }


    /**
     * Rather than downloading inside the WebView, the URL is opened with ACTION_VIEW; if no app
     * can handle it, startActivity throws and the exception is only logged.
     */
    private class GamePlayDownload implements DownloadListener {
        //实现下载接口，调用系统浏览器打开下载地址
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            log("onDownloadStart", "url:" + url + "\nuserAgent:" + userAgent + "\ncontentDisposition:" + contentDisposition + "\nmimeType:" + mimetype + "\ncontentLength:" + contentLength);
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            } catch (Exception e) {
                error(e, "onDownloadStart");
            }
        }
    }


    /**
     * The origin is scheme plus authority, so the port counts: the same host on another port or
     * scheme gives a different string and fails the setInfo check. Path and query are dropped.
     */
    private static String origin(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    private class JSBridge {

        /**
         * Called from page script on a WebView background thread, which is why both fields are
         * volatile. When the check passes it returns channel, app id, user uuid and session id
         * joined with underscores in that order; otherwise an empty string.
         */
        @JavascriptInterface
        public String setInfo() {
            // 用户id和会话只给游戏页，跳到别的来源的页面拿不到
            if (gameOrigin == null || !gameOrigin.equalsIgnoreCase(origin(pageUrl))) {
                return "";
            }
            String channel = ChannelManager.getInstance().getChannelParams().getU8OldChannel();
            String appId = WingSdkManager.getInstance().getInitParams().getAppId();
            String uuid = WingSdkManager.getInstance().getCurrentUser().getUuid();
            String sessionId = WingSdkManager.getInstance().getCurrentUser().getSessionId();
            String data = channel + "_" + appId + "_" + uuid + "_" + sessionId;
            // Only the uuid is logged, not the session id.
            log("setInfo", "uuid:" + uuid);
            return data;
        }

        /**
         * 关闭支付（不做处理）
         *
         * @param url 支付地址
         * @param t   关闭标识
         */
        @JavascriptInterface
        public void close(String url, int t) {
        }

        /**
         * 支付
         *
         * @param payUrl  支付地址
         * @param type type==0  支付宝调起
         *             type==1  微信(app)调起，先打开支付地址
         *             type==2  微信调起，不打开支付地址
         * @param weChatUrl 不为空时延迟3秒发送微信支付事件
         */
        @JavascriptInterface
        public void pay(String payUrl, int type, String weChatUrl) {
            // Types other than 0, 1 and 2 match no case and do nothing after this log line.
            log("pay", "type:" + type + "\nurl:" + payUrl + "\nurl1:" + weChatUrl);
            switch (type) {
                case 0://type==0  支付宝调起
                    // The event data is a small JSON object with type AliPay and the payment
                    // address inserted as is.
                    EventBus.getDefault().post(new EventModel(EventCode.Web_Pay, "{\n" +
                            "\"type\": \"AliPay\",\n" +
                            "\"url\": \"" + payUrl + "\"\n" +
                            "}"));
                    break;
                case 1://type==1  微信(app)调起
                    if (WeChatOperationUtils.isWXAppInstalled(mContext)) {
                        // The payment address is opened in whichever app handles it; the WeChat
                        // event, if any, is only scheduled after this.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
                        mContext.startActivity(intent);
                        if (!TextUtils.isEmpty(weChatUrl)) {
                            // Bridge calls are not on the main thread, so the Handler is created
                            // inside runOnUiThread to bind it to the main looper; the event is
                            // posted 3000 ms later. With an empty weChatUrl nothing is scheduled.
                            WingSdkManager.getInstance().getInitParams().getGameActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            EventBus.getDefault().post(new EventModel(EventCode.Web_Pay,
                                                    "{\n" +
                                                            "\"type\": \"WeChat\",\n" +
                                                            "\"url\": \"" + weChatUrl + "\"\n" +
                                                            "}"));
                                        }

                                    }, 3000);
                                }
                            });
                        }
                    } else {
                        // Without WeChat only this toast is shown; nothing is opened and no event
                        // is posted.
                        Toast(mContext, "请先安装微信！");
                    }
                    break;
                case 2://type==2  微信调起
                    if (WeChatOperationUtils.isWXAppInstalled(mContext)) {
                        // Same as type 1 without opening payUrl: payUrl is ignored and only the
                        // delayed WeChat event is sent.
                        if (!TextUtils.isEmpty(weChatUrl)) {
                            WingSdkManager.getInstance().getInitParams().getGameActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            EventBus.getDefault().post(new EventModel(EventCode.Web_Pay,
                                                    "{\n" +
                                                            "\"type\": \"WeChat\",\n" +
                                                            "\"url\": \"" + weChatUrl + "\"\n" +
                                                            "}"));
                                        }

                                    }, 3000);
                                }
                            });
                        }
                    } else {
                        Toast(mContext, "请先安装微信！");
                    }
                    break;
            }
        }
    }

    /**
     * The host calls this from its own lifecycle; exceptions are logged, not rethrown, so the
     * host's callback continues. onPause works the same way.
     */
    public void onResume() {
        try {
            if (mWebView != null) {
                mWebView.onResume();
            }
        } catch (Exception e) {
            error(e, "onResume");
        }
    }

    public void onPause() {
        try {
            if (mWebView != null) {
                mWebView.onPause();
            }
        } catch (Exception e) {
            error(e, "onPause");
        }
    }

    public void deStory() {
        try {
            if (mWebView != null) {
                // History is cleared and all child views are removed before destroy; after destroy
                // the WebView must not be used again.
                mWebView.loadUrl("");
                mWebView.clearHistory();
                removeAllViews();
                mWebView.destroy();
            }
        } catch (Exception e) {
            error(e, "deStory");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed and turned into an Exit event, so this key never navigates
            // the page's history; other keys go to the base class.
            EventBus.getDefault().post(new EventModel(EventCode.Exit));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //设置日志标签
    @Override
    public void log(String key, Object data) {
        // Sets the shared logger tag to this class's simple name before each delegated call, as
        // warn and error do.
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName());
        super.log(key, data);
    }

    @Override
    public void warn(String key, String data) {
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName());
        super.warn(key, data);
    }

    @Override
    public void error(Throwable e, String key) {
        LoggerUtils.getInstance().setTag(this.getClass().getSimpleName());
        super.error(e, key);
    }


}
