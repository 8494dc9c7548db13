/*
 * Shows a titled web page panel opened from the floating menu. The constructor parses the JSON
 * data for a title and a service key, builds a title bar whose close action posts one of two
 * EventBus events, and loads a WebView through the inherited WebPost using the service key. Page
 * script calls back through the "game_float" object to show toasts, store a changed password,
 * update the nickname, queue an APK download after a confirmation dialog, or copy a gift code.
 * Downloads the page starts by itself are handed to an ACTION_VIEW intent instead.
 */
package com.selrador.sdk.ui.view.floatview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrador.sdk.impl.view.ITitleListener;
import com.selrador.sdk.manager.local.LocalAccountManager;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.model.event.EventCode;
import com.selrador.sdk.model.event.EventModel;
import com.selrador.sdk.model.local.LocalUserBean;
import com.selrador.sdk.ui.view.base.BaseWebView;
import com.selrador.sdk.utils.DimensionUtils;
import com.zt.tool.logger.LoggerUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The view has only this custom constructor, not the standard ones layout inflation expects.
 */
@SuppressLint("ViewConstructor")
public class UserCenterView extends BaseWebView {
    String title;
    String service;

    /**
     * data must be a JSON object with "title" and "service" strings. getString throws if either is
     * missing, which is caught and logged and leaves the panel without a title bar or WebView.
     * isFinishActivity chooses which close event is posted.
     */
    public UserCenterView(Context context, String data, final boolean isFinishActivity) {
        super(context);
        try {
            JSONObject dataObject = new JSONObject(data);
            title = dataObject.getString("title");
            service = dataObject.getString("service");
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DimensionUtils.dp2px(context, 50));
            RelativeLayout titleLayout = initTitleLayout(context, title, new ITitleListener() {
                @Override
                public void onClose() {
                    if (isFinishActivity) {
                        EventBus.getDefault().post(new EventModel(EventCode.CLOSE_ACTIVITY));
                    } else {
                        EventBus.getDefault().post(new EventModel(EventCode.Close_UserCenter));
                    }
                }
            });
            contentLayout.addView(titleLayout, titleLayoutParams);
            LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            webViewParams.setMargins(DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 1), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5));
            mWebView = new WebView(context);
            mWebView.setBackgroundColor(Color.WHITE);
            initWebView(mWebView);
            contentLayout.addView(mWebView, webViewParams);
            // Exposes JSBridge's annotated methods to page script under the name game_float.
            mWebView.addJavascriptInterface(new JSBridge(), "game_float");
            mWebView.setDownloadListener(new UserCenterDownload());
            WebPost(mWebView, service);
        } catch (Exception e) {
            error(e, "UserCenterView");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves the back key unhandled by this view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void log(String methodName, Object msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.log(methodName, msg);
    }

    @Override
    public void warn(String methodName, String msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.warn(methodName, msg);
    }

    @Override
    public void error(Throwable e, String methodName) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.error(e, methodName);
    }

    /**
     * Keeps the text after the last '/' and then after the last '\'; for example
     * "a/b/game.apk?v=2" gives "game.apk?v=2", query included. "." and ".." become an empty name.
     */
    private static String apkFileName(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        name = name.substring(name.lastIndexOf('\\') + 1);
        if (name.equals(".") || name.equals("..")) {
            name = "";
        }
        return name;
    }

    /**
     * Hands any download the page triggers to whatever app handles viewing the URL.
     */
    private class UserCenterDownload implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimeType, long contentLength) {
            log("onDownloadStart", "url:" + url + "\nuserAgent:" + userAgent + "\ncontentDisposition:" + contentDisposition +
                    "\nmimeType:" + mimeType + "\ncontentLength:" + contentLength);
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
     * Methods marked with JavascriptInterface are called from page script on the WebView's own
     * background thread, not the UI thread.
     */
    private class JSBridge {
        @JavascriptInterface
        public void jumpPage(String msg) {
            log("jumpPage", "msg:" + msg);
            Toast(mContext, msg);
        }

        @JavascriptInterface
        public void toast(String msg) {
            log("toast", "msg:" + msg);
            Toast(mContext, msg);
        }

        @JavascriptInterface
        public void changePsd(String isOk, String msg) {
            // msg carries the new password on success, so it is not logged
            log("changePsd", "isOk:" + isOk);
            // isOk must parse as an integer; 1 means the change succeeded and msg holds the new
            // value to store.
            if (Integer.valueOf(isOk) == 1) {
                List<LocalUserBean> localUserBeans = LocalAccountManager.getInstance().getLocalUserBeans();
                LocalUserBean cacheUserBean = null;
                // Compares each saved account with the current user's name; if several match, the
                // last one wins.
                for (LocalUserBean userBean : localUserBeans) {
                    if (userBean.getUsername().equals(WingSdkManager.getInstance().getCurrentUser().getUsername())) {
                        cacheUserBean = userBean;
                    }
                }
                if (cacheUserBean != null) {
                    cacheUserBean.setPassword(msg);
                    cacheUserBean.setLoginTime(System.currentTimeMillis());
                    LocalAccountManager.getInstance().editData(cacheUserBean);
                }
                Toast(mContext, "密码修改成功");
            } else {
                Toast(mContext, msg);
            }
        }

        @JavascriptInterface
        public void changeNick(String nickName) {
            log("changeNick", "nickname:" + nickName);
            // Only updates the in-memory current user; nothing is saved here.
            WingSdkManager.getInstance().getCurrentUser().setNickname(nickName);
        }

        @JavascriptInterface
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public void downLoadApk(final String finalApkUrl) {
            log("downLoadApk", "apk:" + finalApkUrl);
            // The file name is derived before the dialog, so the queued request saves under that
            // name in the public Downloads directory.
            final String fileName = apkFileName(finalApkUrl);
            new AlertDialog.Builder(mContext)
                    .setMessage("您确定要下载此游戏吗？")
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request down = new DownloadManager.Request(Uri.parse(finalApkUrl));
                            down.setMimeType("application/vnd.android.package-archive");
                            down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                            downloadManager.enqueue(down);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create()
                    .show();
        }

        @JavascriptInterface
        public void clipGiftCode(String giftCode) {
            log("clipGiftCode", "code:" + giftCode);
            ClipboardManager myClipboard;
            myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // Replaces the clipboard text with the code before confirming to the player.
            myClipboard.setText(giftCode);
            Toast(mContext, "复制成功，请到游戏中使用！");
        }
    }
}
