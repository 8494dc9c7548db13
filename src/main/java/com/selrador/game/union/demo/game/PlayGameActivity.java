/*
 * Hosts a web game behind an SDK login. onCreate can play a fade-in splash, depending on manifest
 * metadata, and then initSDK registers one callback that switches the screen between two states: a
 * background image with a login button, and the game WebView. The login button works only after
 * initSuccess has set isInit. loginSuccess sets up the WebView and loads the game URL carried by
 * the token. logout returns to the login state and, when the page has set the static isSwitch
 * flag, logs in again. The page calls native code through JSBridge, passing JSON strings, and
 * lifecycle events and back presses are forwarded to the WingGameUnionSdk singleton.
 */
package com.selrador.game.union.demo.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrador.game.union.WingGameUnionSdk;
import com.selrador.game.union.demo.R;
import com.selrador.game.union.impl.sdk.IGameUnionSdkCallback;
import com.selrador.game.union.model.GameUnionPayParams;
import com.selrador.game.union.model.GameUnionUserExtraData;
import com.selrador.game.union.model.SdkToken;
import com.selrador.game.union.model.sdk.GameUnionInitParams;
import com.zt.tool.logger.impl.ILoggerListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

/**
 * 试玩游戏模块
 */

public class PlayGameActivity extends Activity implements View.OnClickListener, ILoggerListener {

    /**
     * The four views are bound in initView and stay null until onCreate calls it, so every later
     * method relies on onCreate having run first.
     */
    ImageView loadingImg;
    WebView mWebView;
    ImageView backgroundImg;
    Button loginBtn;

    /**
     * sdk初始化是否完成
     */
    private boolean isInit = false;

    /**
     * 是否切换账号
     */
    public static boolean isSwitch = false;

    /**初始化参数*/
    private String appId = "YOUR_APP_ID";
    /**
     * appId and loginKey keep these defaults only when the AppId and LoginKey string resources are
     * empty; initSDK replaces them otherwise.
     */
    private String loginKey = "YOUR_LOGIN_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_game);

        // initView has to come before the visibility calls below, because they would otherwise run
        // on null fields.
        initView();
        // All four views start hidden, so nothing shows until either the splash branch or initSDK
        // picks what is visible.
        loadingImg.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        backgroundImg.setVisibility(View.GONE);
        loginBtn.setVisibility(View.GONE);

        //从清单文件，获取是否启用动画
        boolean isSplash = false;
        try {
            // Without the GET_META_DATA flag the returned ApplicationInfo carries no metaData
            // bundle to read the splash switch from.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                // getBoolean gives false when the key is absent, which takes the no-splash branch.
                isSplash = info.metaData.getBoolean("isSplash");
            }
            if (isSplash) {
                loadingImg.setVisibility(View.VISIBLE);
                loadingImg.setImageResource(R.drawable.loading);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_alpha);
                // With fill enabled and fillAfter set, the image keeps the animation's last frame
                // instead of snapping back when it ends.
                anim.setFillEnabled(true);
                anim.setFillAfter(true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the splash plays, SDK initialisation is deferred until the
                        // animation ends, so the login screen never appears under the splash.
                        initSDK();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                loadingImg.setAnimation(anim);

            } else {
                loadingImg.setVisibility(View.GONE);
                // With no splash the SDK is initialised at once, still from onCreate.
                initSDK();
            }
        }catch (Exception e){
            // Any failure here is only logged; the SDK is then never initialised and the login
            // button stays hidden.
            error(e,"onCreate");
        }

    }

    /**
     * 初始化SDK
     */
    private void initSDK() {
        try {
            // initSDK puts the screen into the login state: game hidden, background and login
            // button shown.
            mWebView.setVisibility(View.GONE);
            backgroundImg.setVisibility(View.VISIBLE);
            loginBtn.setVisibility(View.VISIBLE);

            // Credentials from resources take priority, and TextUtils.isEmpty keeps the field
            // defaults for null or empty strings.
            String appIdString = getResources().getString(R.string.AppId);
            String loginKeyString = getResources().getString(R.string.LoginKey);
            if (!TextUtils.isEmpty(appIdString)) appId = appIdString;
            if (!TextUtils.isEmpty(loginKeyString)) loginKey = loginKeyString;

            GameUnionInitParams params = new GameUnionInitParams();
            //Activity
            params.setGameActivity(this);
            //appid
            params.setAppId(appId);
            //loginKey
            params.setLoginKey(loginKey);
            log("初始化参数", "params:" + params);

            /*初始化SDK*/
            WingGameUnionSdk.getInstance().initSdk(params, new IGameUnionSdkCallback() {

                @Override
                public void initSuccess() {
                    log("initSuccess", "初始化完成");
                    // isInit is the only gate onClick checks before it calls login.
                    isInit = true;
                }

                @Override
                public void loginSuccess(final SdkToken token) {
                    log("loginSuccess", "登录成功\n用户信息：\n" + token + "\nuid:" + token.getUserID() + "\nuserName:" + token.getSdkUsername());
                    // The views switch to the game state here; the WebView setup and page load are
                    // then posted to the UI thread.
                    mWebView.setVisibility(View.VISIBLE);
                    backgroundImg.setVisibility(View.GONE);
                    loginBtn.setVisibility(View.GONE);
                    //加载网页
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // initWebView runs on every successful login, so settings, clients and
                            // the JS bridge are applied again to the same WebView each time.
                            initWebView(mWebView);
                            // The game page address comes from the login token, not from this
                            // class.
                            mWebView.loadUrl(token.getGameUrl());

                        }
                    });

                }

                @Override
                public void submitGameInfoSuccess() {
                    log("submitGameInfoSuccess", "提交游戏角色信息成功");
                }

                @Override
                public void logout() {
                    log("logout", "注销成功");
                    // Form data and history are cleared before the view is hidden, so a later
                    // login starts without the previous session's back stack.
                    mWebView.clearFormData();
                    mWebView.clearHistory();
                    mWebView.loadUrl("");
                    mWebView.setVisibility(View.GONE);
                    backgroundImg.setVisibility(View.VISIBLE);
                    loginBtn.setVisibility(View.VISIBLE);
                    //登录接口，需要运行在UI线程
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //切换账号时，注销后重新调用登录接口
                            if (isSwitch) {
                                // The flag is reset before login is called again, so a plain
                                // logout afterwards returns to the login screen instead of logging
                                // in automatically.
                                isSwitch = false;
                                WingGameUnionSdk.getInstance().login();
                            }
                        }
                    });



                }

                @Override
                public void payCallback(String sdkOrderId) {
                    log("payCallback", "支付结果\n订单号：\n" + sdkOrderId);
                }

                @Override
                public void onExist(boolean isFinish) {
                    log("onExist", "退出游戏, isFinish:" + isFinish);
                    // With isFinish false the activity stays open, which lets the SDK cancel an
                    // exit prompt.
                    if (isFinish) {
                        finish();
                    }
                }

                @Override
                public void onErrorCallback(int code, String message) {
                    log("onErrorCallback", "code:" + code + " , message:" + message);
                }
            });


            // The click listener is attached only after initSdk has been called, so clicks before
            // that do nothing.
            loginBtn.setOnClickListener(this);

            //背景图片
            backgroundImg.setImageResource(R.drawable.background);
        }catch (Exception e){
            error(e,"initSDK");
        }
    }

    private  void initView(){
        loadingImg = (ImageView) findViewById(R.id.loading_img);
        mWebView = (WebView) findViewById(R.id.game_web);
        backgroundImg = (ImageView) findViewById(R.id.game_background_img);
        loginBtn = (Button) findViewById(R.id.login_btn);
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public void initWebView(final WebView webView) {
        // Any exception while configuring the WebView is logged through error and leaves the
        // WebView partly configured.
        try {
            //初始化游戏
            WebSettings webSettings = webView.getSettings();
            //JS支持
            webSettings.setJavaScriptEnabled(true);
            // 使得Javascript拥有打开window的权限
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // 缓存模式
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // NARROW_COLUMNS lets the WebView re-lay out text columns to fit the screen width.
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  //支持内容重新布局
            webSettings.setDomStorageEnabled(true);
            // 编码方式
            webSettings.setDefaultTextEncodingName("UTF-8");
            // 支持文件读取
            webSettings.setAllowFileAccess(true);
            // File access is turned on both for the WebView in general and for scripts loaded from
            // file URLs.
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setSupportZoom(true);
            webSettings.setLoadWithOverviewMode(true);
            //设置背景色透明
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.requestFocus();
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            //滚动条在WebView外侧显示
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // Zoom-control display is set, but setBuiltInZoomControls(false) below turns the
            // built-in controls off, so none are shown.
            webSettings.setDisplayZoomControls(true);
            // The wide viewport together with overview mode makes the page lay out at its own
            // viewport width, zoomed out to fit the screen.
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(false);
            //content URL访问
            webSettings.setAllowContentAccess(true);
            //视频自动播放
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            //设置游戏支付类名，和游戏网页端类名一致

            webView.addJavascriptInterface(new JSBridge(), "game_pay");

            //打开浏览器下载地址
            webView.setDownloadListener(new DownloadListener() {
                // Downloads are not handled in the WebView; the URL is handed to any app that can
                // VIEW it.
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                            String mimetype, long contentLength) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        webView.getContext().startActivity(intent);
                    } catch (Exception e) {
                        // If no app can open the URL, the exception is dropped and the download is
                        // simply ignored.
                        return;
                    }
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                /**
                 * <p>URL跳转：http/https在本应用加载，其他协议交给系统打开
                 *
                 * @param view 视图
                 * @param url  URL
                 * @return 始终为true
                 */
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Schemes other than http and https are sent to the system as a VIEW intent,
                    // and failures are ignored. Returning true in every case means the WebView
                    // never handles these URLs itself; http and https pages are loaded explicitly
                    // through loadUrl.
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            webView.getContext().startActivity(intent);
                        } catch (Exception e) {
                        }
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // cancel aborts the load on any certificate error, so pages with a bad
                    // certificate never display.
                    handler.cancel();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // A load error hides the game and logs out; the logout callback then shows the
                    // background and login button again. isSwitch is normally false here, so the
                    // user has to log in again by hand.
                    webView.setVisibility(View.GONE);
                    // 回到登录前的界面：注销后显示背景和登录按钮，重新登录再加载游戏
                    WingGameUnionSdk.getInstance().logout();
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });

            // Every override defers to WebChromeClient's default behaviour.
            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    return super.onJsAlert(view, url, message, result);
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                    return super.onJsConfirm(view, url, message, result);
                }

            };
            webView.setWebChromeClient(webChromeClient);
        } catch (Exception e) {
            error(e,"initWebView");
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                // Before initSuccess the button only shows a toast, whether initialisation is
                // still running or has failed.
                if (isInit) {
                    //登录接口，需要运行在UI线程
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WingGameUnionSdk.getInstance().login();
                        }
                    });
                } else {
                    Toast.makeText(this, "登录失败，未初始化或初始化失败", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity directly; it finishes only when
        // the SDK reports onExist(true).
        WingGameUnionSdk.getInstance().exit();
    }

    /**
     * These methods run on the WebView's bridge thread, not the UI thread, which is why log posts
     * its output with runOnUiThread.
     */
    public class JSBridge {

        @JavascriptInterface
        public String pay(String data) {
            // The raw JSON string from the page is logged before it is parsed.
            log("pay", "data::" + data);
            String orderID = "";
            try {
                GameUnionPayParams params = new GameUnionPayParams();
                // Malformed JSON throws here, before orderID is read, so the page gets back an
                // empty string and no payment is started.
                JSONObject jsonObject = new JSONObject(data);
                // Missing numeric keys read as 0 and missing string keys as empty strings. For
                // example, {"orderID":"A1","price":"6.00"} sends coinNum 0 and price "6.00", and
                // returns "A1".
                int coinNum = jsonObject.optInt("coinNum");
                int ratio = jsonObject.optInt("ratio");
                String productID = jsonObject.optString("productID");
                String productName = jsonObject.optString("productName");
                String productDesc = jsonObject.optString("productDesc");
                String price = jsonObject.optString("price");
                int buyNum = jsonObject.optInt("buyNum");
                String roleID = jsonObject.optString("roleID");
                String roleName = jsonObject.optString("roleName");
                int roleLevel = jsonObject.optInt("roleLevel");
                String serverID = jsonObject.optString("serverID");
                String serverName = jsonObject.optString("serverName");
                String vip = jsonObject.optString("vip");
                String payNotifyUrl = jsonObject.optString("payNotifyUrl");
                String extension = jsonObject.optString("extension");
                orderID = jsonObject.optString("orderID");

                params.setCoinNum(coinNum);//购买时的虚拟货币数量
                params.setRatio(ratio);//游戏兑换比例
                params.setProductID(productID);//商品id
                params.setProductName(productName);//商品名称
                params.setProductDesc(productDesc);//商品描述
                params.setPrice(price);//本次交易（充值）价格
                params.setBuyNum(buyNum);//购买数量
                params.setRoleID(roleID);//游戏角色id
                params.setRoleName(roleName);//游戏角色名称
                params.setRoleLevel(roleLevel);//游戏角色等级
                params.setServerID(serverID);//游戏区服id
                params.setServerName(serverName);//游戏区服名称
                params.setVip(vip);//vip 等级
                params.setPayNotifyUrl(payNotifyUrl);//游戏服务端回调地址
                params.setExtension(extension);//透传参数
                params.setOrderID(orderID);//cp订单号

                // The return value only echoes the caller's order id; the SDK's own order id
                // arrives later in payCallback.
                WingGameUnionSdk.getInstance().pay(params);
            } catch (Exception e) {
                error(e,"Pay");
            }
            log("pay", "orderID:" + orderID);
            return orderID;
        }

        @JavascriptInterface
        public void enterGame(String data) {
            log("enterGame","data:" + data);
            try {
                GameUnionUserExtraData userExtraData = new GameUnionUserExtraData();
                // As in pay, absent keys become 0 or empty strings and a parse failure skips the
                // submission.
                JSONObject jsonObject = new JSONObject(data);
                String userID = jsonObject.optString("userID");
                String roleID = jsonObject.optString("roleID");
                String roleName = jsonObject.optString("roleName");
                String roleLevel = jsonObject.optString("roleLevel");
                // roleCTime is read as a long and defaults to 0 when absent.
                long roleCTime = jsonObject.optLong("roleCTime");
                // The rayLevel key feeds setPayLevel below.
                String rayLevel = jsonObject.optString("rayLevel");
                String serverID = jsonObject.optString("serverID");
                String serverName = jsonObject.optString("serverName");
                String userName = jsonObject.optString("userName");
                String extension = jsonObject.optString("extension");

                //数据类型
                int dataType = jsonObject.optInt("dataType");
                switch (dataType){
                    case 2:
                        dataType = 2;
                        break;
                    case 3:
                        dataType = 3;
                        break;
                    case 4:
                        dataType = 4;
                        break;
                    default:
                        break;
                }
                //数据类型
                userExtraData.setDataType(dataType);
                //用户id
                userExtraData.setUserId(userID);
                //角色id
                userExtraData.setRoleId(roleID);
                //角色名称
                userExtraData.setRoleName(roleName);
                //角色等级
                userExtraData.setRoleLevel(roleLevel);
                //角色创建时间
                userExtraData.setRoleCTime(roleCTime);
                //vip等级
                userExtraData.setPayLevel(rayLevel);
                //游戏区服id
                userExtraData.setServerId(serverID);
                //游戏区服名称
                userExtraData.setServerName(serverName);
                //用户昵称
                userExtraData.setUserName(userName);
                //透传信息
                userExtraData.setExtension(extension);

                // The result comes back through submitGameInfoSuccess or onErrorCallback, not to
                // the page.
                WingGameUnionSdk.getInstance().submitGameRoleInfo(userExtraData);

            } catch (Exception e) {
                // Unlike pay, a failure here is printed to standard error only and never reaches
                // the error log method.
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void switchLogin() {
            // The flag is set before logout, so the logout callback sees it and starts a fresh
            // login for the account switch.
            isSwitch = true;
            WingGameUnionSdk.getInstance().logout();
        }


    }


    @SuppressLint("SimpleDateFormat")
    private String generateOrder() {
        String order="";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateNowStr = format.format(new Date());
        Random r = new Random();
        for (int i=0;i<6;i++) {
            order += r.nextInt(10);
        }
        order = dateNowStr + order;
        return order;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results are forwarded to the SDK first, so its login or payment screens get their
        // results before the base class handles them.
        WingGameUnionSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle hook tells the SDK before calling the base class.
        WingGameUnionSdk.getInstance().onRestart(this);
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        WingGameUnionSdk.getInstance().onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    public void log(final String tag, final Object message) {
        // Posting to the UI thread lets the JS bridge thread and the SDK callbacks log safely;
        // entries are tagged with the app_name string resource.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(PlayGameActivity.this.getResources().getString(R.string.app_name), "Tag:" + tag + "\nMessage:" + message);
            }
        });
    }

    @Override
    public void warn(final String tag, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.w(PlayGameActivity.this.getResources().getString(R.string.app_name), "Tag:" + tag + "\nMessage:" + message);
            }
        });
    }

    @Override
    public void error(final Throwable throwable, final String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the throwable's string form is logged, not its stack trace.
                Log.e(PlayGameActivity.this.getResources().getString(R.string.app_name), "Tag:" + tag + "\nMessage:" + throwable);
            }
        });
    }
}
