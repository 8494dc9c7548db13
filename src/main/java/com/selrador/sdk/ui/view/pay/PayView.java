/*
 * Builds a payment panel from a JSON string and sends the payment through the channel the user
 * picks. The constructor parses the string, adds rows for account, product and price, then a row
 * of channel icons, a pay button and a close icon. Each icon carries a channel code as its view
 * tag, and a shared listener copies that tag into selectPayChannel. Pressing pay requests an order
 * from the server, stores its order id in payParams and then takes one of three paths: WeChat
 * opens a URL, Alipay runs PayTask on a background thread, and ticket or platform payment goes
 * straight to checkResult. The outcomes are reported to the SDK callback and TtManager, and
 * EventBus events close the host.
 */
package com.selrador.sdk.ui.view.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.selrador.sdk.impl.http.IJsonCallback;
import com.selrador.sdk.manager.api.ApiManager;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.manager.third.TtManager;
import com.selrador.sdk.model.WingPayParams;
import com.selrador.sdk.model.code.Code;
import com.selrador.sdk.model.event.EventCode;
import com.selrador.sdk.model.event.EventModel;
import com.selrador.sdk.ui.view.base.BaseView;
import com.selrador.sdk.utils.DimensionUtils;
import com.selrador.sdk.utils.ResourceHelper;
import com.selrador.sdk.utils.WeChatOperationUtils;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 功能：支付视图
 */
@SuppressLint("ViewConstructor")
public class PayView extends BaseView implements ILoggerListener {

    /**
     * The four channel icons are created in initChannelLayout, and each icon that is shown gets
     * its channel code as its tag. The pay callback compares selectPayChannel against these tags
     * to pick a path. An icon that was never added keeps a null tag, so equals against it is false
     * and that path is skipped.
     */
    private ImageView weChatPayImg;
    private ImageView aliPayPayImg;
    private ImageView plaFormPayImg;
    private ImageView ticketPayImg;
    private WingPayParams payParams;
    /**
     * The value "-1" means nothing is chosen. The constructor replaces it with the first listed
     * channel, and the icon listener replaces it with the tapped icon's tag.
     */
    private String selectPayChannel = "-1";
    /**
     * This flag is set to true only on the WeChat path, once the URL launch has been scheduled.
     * Other code reads it through isCheckResult().
     */
    private boolean isCheckResult = false;

    public PayView(Context context, String payParams) {
        super(context);
        // The JSON must hold a non-empty payChannels list, because the next line reads entry 0 as
        // the default selection. An empty list throws IndexOutOfBoundsException there.
        this.payParams = new Gson().fromJson(payParams, WingPayParams.class);
        // The default channel matters because initChannelLayout draws the matching icon in its
        // enabled image. The user can press pay without tapping any icon.
        this.selectPayChannel = this.payParams.getPayChannels().get(0);
        setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_view_bg"));
        setPadding(DimensionUtils.dp2px(context, 10), DimensionUtils.dp2px(context, 10), DimensionUtils.dp2px(context, 10), DimensionUtils.dp2px(context, 10));
        // BaseView takes RelativeLayout-style params, as the addRule calls further down show. The
        // vertical column goes first, and the close icon is added later so it sits on top of the
        // column's top-end corner.
        LayoutParams layoutBox = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        addView(mainLayout, layoutBox);
        {
            LinearLayout.LayoutParams mainLayoutBox = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            LinearLayout titleLayout = initTitleLayout(context);
            mainLayout.addView(titleLayout, mainLayoutBox);
        }
        {
            LinearLayout.LayoutParams mainLayoutBox = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mainLayoutBox.topMargin = DimensionUtils.dp2px(context, 10);
            // This row needs a current user to exist when the view is built. If getCurrentUser()
            // returns null, the constructor fails here.
            LinearLayout userNameLayout = initInfoLayout(context, "账号:", WingSdkManager.getInstance().getCurrentUser().getUsername());
            mainLayout.addView(userNameLayout, mainLayoutBox);
        }
        {
            LinearLayout.LayoutParams mainLayoutBox = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            LinearLayout orderIdLayout = initInfoLayout(context, "商品信息:", this.payParams.getPayParams().getProductName());
            mainLayout.addView(orderIdLayout, mainLayoutBox);
        }
        {
            LinearLayout.LayoutParams mainLayoutBox = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The price is shown exactly as the params object returns it, with "元" appended. No
            // formatting or rounding is applied.
            LinearLayout priceLayout = initInfoLayout(context, "金额:", this.payParams.getPayParams().getPrice() + "元");
            mainLayout.addView(priceLayout, mainLayoutBox);
        }
        {
            LinearLayout.LayoutParams mainLayoutBox = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The value here is an empty string, so this row works as a label for the icon row
            // added below it.
            LinearLayout payTypeLayout = initInfoLayout(context, "支付方式:", "");
            mainLayout.addView(payTypeLayout, mainLayoutBox);
        }
        {
            LinearLayout.LayoutParams mainLayoutBox = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            LinearLayout payChannelLayout = initChannelLayout(context, this.payParams.getPayChannels());
            mainLayout.addView(payChannelLayout, mainLayoutBox);
        }
        {
            LinearLayout.LayoutParams mainLayoutBox = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimensionUtils.dp2px(context, 45));
            mainLayoutBox.topMargin = DimensionUtils.dp2px(context, 10);
            Button ZtPay = new Button(context);
            ZtPay.setText("支付");
            ZtPay.setBackgroundResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_button_bg_red"));
            ZtPay.setTextColor(Color.WHITE);
            ZtPay.setGravity(Gravity.CENTER);
            ZtPay.setTextSize(DimensionUtils.sp2px(context, 5));
            ZtPay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null selection also stops here. TextUtils.isEmpty treats null as empty,
                    // and the listener can store a null tag.
                    if (TextUtils.isEmpty(selectPayChannel) || selectPayChannel.equals("-1")) {
                        Toast(context, "请选择支付方式");
                        return;
                    }
                    // The loading event is posted before the request starts. The failure paths
                    // below later post Loading_Dismiss or CLOSE_ACTIVITY.
                    EventBus.getDefault().post(new EventModel(EventCode.Loading));
                    ApiManager.getInstance().getAppPayInfo(PayView.this.payParams.getPayParams(), selectPayChannel, new IJsonCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                // A response without "order_id" makes getString throw
                                // JSONException. The catch below turns that into PAY_FAILED and
                                // closes the host.
                                JSONObject jsonObject = new JSONObject(data);
                                String orderId = jsonObject.getString("order_id");
                                // The order id must be stored before any branch runs. checkResult
                                // sends payParams to the server, and payCallback reports
                                // getOrderId() from it.
                                PayView.this.payParams.setOrderId(orderId);
                                if (selectPayChannel.equals(weChatPayImg.getTag())) {
                                    if (WeChatOperationUtils.isWXAppInstalled(context)) {
                                        final String url = jsonObject.getString("payURL");
                                        // getString already throws when "payURL" is absent, so
                                        // this check catches a key that is present but empty. This
                                        // failure only dismisses loading and leaves the view open,
                                        // unlike the others.
                                        if (TextUtils.isEmpty(url)) {
                                            WingSdkManager.getInstance().getSdkCallback().onErrorCallback(Code.PAY_FAILED, "''微信'支付URL为Null");
                                            EventBus.getDefault().post(new EventModel(EventCode.Loading_Dismiss));
                                            return;
                                        }
                                        // optInt returns 0 when "id" is missing or not a number.
                                        // For example, {"id":0} or no id opens the URL directly,
                                        // while {"id":7} takes the delayed Web_Pay path.
                                        final int id = jsonObject.optInt("id");
                                        if (id == 0) {
                                            // The launch is posted to the game activity's UI
                                            // thread, so it does not depend on which thread
                                            // delivers this callback.
                                            WingSdkManager.getInstance().getInitParams().getGameActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    context.startActivity(intent);
                                                }
                                            });
                                        } else {
                                            WingSdkManager.getInstance().getInitParams().getGameActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A Handler built with no Looper argument binds to
                                                    // the current thread's looper. That is the UI
                                                    // thread, because this code runs inside
                                                    // runOnUiThread.
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The message is a small JSON object built by string
                                                            // joining, of the form {"type": "WeChat", "url":
                                                            // <payURL>}. It is posted as the payload of the
                                                            // Web_Pay event 3000 ms later.
                                                            String msg = "{\n" +
                                                                    "\"type\": \"WeChat\",\n" +
                                                                    "\"url\": \"" + url + "\"\n" +
                                                                    "}";
                                                            EventBus.getDefault().post(new EventModel(EventCode.Web_Pay, msg));
                                                        }
                                                    }, 3000);
                                                }
                                            });
                                        }
                                        // This path never calls checkResult itself. The flag
                                        // records that the user was sent off to pay outside this
                                        // view.
                                        isCheckResult = true;
                                    } else {
                                        // When WeChat is not installed, PAY_FAILED is reported and
                                        // the host is closed, without any server check.
                                        WingSdkManager.getInstance().getSdkCallback().onErrorCallback(Code.PAY_FAILED, "请先安装微信");
                                        EventBus.getDefault().post(new EventModel(EventCode.CLOSE_ACTIVITY));
                                    }
                                }
                                // This is a separate if, not an else, so the code runs the branch
                                // whose tag equals the selected channel. For a channel code with
                                // no branch, nothing happens after the order id is stored.
                                // 券和平台币：没有第三方支付这一步，下单后直接向服务器查询订单结果
                                if (selectPayChannel.equals(ticketPayImg.getTag()) || selectPayChannel.equals(plaFormPayImg.getTag())) {
                                    checkResult();
                                }
                                if (selectPayChannel.equals(aliPayPayImg.getTag())) {
                                    // "payData" is passed unchanged to PayTask.payV2 as the order
                                    // string. A missing key throws and ends in the catch below.
                                    final String orderInfo = jsonObject.getString("payData");
                                    // PayTask.payV2 blocks until the payment flow ends, so it runs
                                    // on a new thread. Handling of the result moves back to the
                                    // game activity's UI thread.
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PayTask alipay = new PayTask(WingSdkManager.getInstance().getInitParams().getGameActivity());
                                            final Map<String, String> map = alipay.payV2(orderInfo, true);
                                            log("AliPay", "map:" + map);
                                            WingSdkManager.getInstance().getInitParams().getGameActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String resultStatus = null, result = null, memo = null;
                                                    // Only three keys are read from the result map. Any
                                                    // key that is absent stays null, and a null
                                                    // resultStatus falls through to the last else branch
                                                    // below.
                                                    for (String key : map.keySet()) {
                                                        if (TextUtils.equals(key, "resultStatus")) {
                                                            /**
                                                             * 9000: 订单支付成功
                                                             * 6001: 用户中途取消
                                                             * 6002: 网络连接出错
                                                             */
                                                            resultStatus = map.get(key);
                                                        } else if (TextUtils.equals(key, "result")) {
                                                            result = map.get(key);
                                                        } else if (TextUtils.equals(key, "memo")) {
                                                            memo = map.get(key);
                                                        }
                                                    }
                                                    log("AliPay", "resultStatus:" + resultStatus + "\nresult:" + result + "\nmemo:" + memo);
                                                    // Only "9000" leads on to checkResult. That method
                                                    // reports success only after the server confirms the
                                                    // order.
                                                    if (TextUtils.equals(resultStatus, "9000")) {
                                                        checkResult();
                                                        return;
                                                    }
                                                    //resultStatus 非"9000"均按支付失败处理
                                                    if (TextUtils.equals(resultStatus, "6001")) {
                                                        // TtManager.pay receives 1 for every failure outcome
                                                        // here. checkResult passes 0 when the server
                                                        // confirms the payment.
                                                        TtManager.getInstance().pay(PayView.this.payParams, selectPayChannel, 1);
                                                        WingSdkManager.getInstance().getSdkCallback().onErrorCallback(Code.PAY_FAILED, "用户取消");
                                                        EventBus.getDefault().post(new EventModel(EventCode.CLOSE_ACTIVITY));
                                                    } else if (TextUtils.equals(resultStatus, "6002")) {
                                                        TtManager.getInstance().pay(PayView.this.payParams, selectPayChannel, 1);
                                                        WingSdkManager.getInstance().getSdkCallback().onErrorCallback(Code.PAY_FAILED, "网络连接出错");
                                                        EventBus.getDefault().post(new EventModel(EventCode.CLOSE_ACTIVITY));
                                                    } else {
                                                        TtManager.getInstance().pay(PayView.this.payParams, selectPayChannel, 1);
                                                        WingSdkManager.getInstance().getSdkCallback().onErrorCallback(Code.PAY_FAILED, "支付不成功");
                                                        EventBus.getDefault().post(new EventModel(EventCode.CLOSE_ACTIVITY));
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    thread.start();
                                }
                            } catch (Exception e) {
                                // Any exception in parsing or branching ends here, such as a
                                // missing JSON key. It is logged, reported as PAY_FAILED with the
                                // exception message, and the host is closed.
                                error(e, "getAppPayInfo");
                                WingSdkManager.getInstance().getSdkCallback().onErrorCallback(Code.PAY_FAILED, e.getMessage());
                                EventBus.getDefault().post(new EventModel(EventCode.CLOSE_ACTIVITY));
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            // If the order request itself fails, the server message goes straight
                            // to the SDK callback and the host is closed.
                            WingSdkManager.getInstance().getSdkCallback().onErrorCallback(Code.PAY_FAILED, msg);
                            EventBus.getDefault().post(new EventModel(EventCode.CLOSE_ACTIVITY));
                        }
                    });
                }
            });
            mainLayout.addView(ZtPay, mainLayoutBox);
        }
        // The close icon is a 30 dp square pinned to the top-end corner of this view.
        LayoutParams closeLp = new LayoutParams(DimensionUtils.dp2px(context, 30), DimensionUtils.dp2px(context, 30));
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        ImageView closeImg = new ImageView(context);
        closeImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_close"));
        closeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing shows a toast and posts CLOSE_ACTIVITY. No SDK error callback is made
                // for it.
                Toast(context, "支付取消");
                EventBus.getDefault().post(new EventModel(EventCode.CLOSE_ACTIVITY));
            }
        });
        addView(closeImg, closeLp);
    }

    /**
     * Asks the server about the order described by payParams, including the order id stored by the
     * pay callback. On success it sends TtManager status 0, reports the order id through
     * payCallback and closes the host. On failure it sends status 1, reports PAY_FAILED and closes
     * the host, using "支付失败" when the message is empty. An exception thrown while starting the
     * request is only logged, and no callback or close event follows.
     */
    public void checkResult() {
        try {
            ApiManager.getInstance().CheckPayResult(payParams, new IJsonCallback() {
                @Override
                public void onSuccess(String data) {
                    TtManager.getInstance().pay(payParams, selectPayChannel, 0);
                    WingSdkManager.getInstance().getSdkCallback().payCallback(payParams.getOrderId());
                    EventBus.getDefault().post(new EventModel(EventCode.CLOSE_ACTIVITY));
                }

                @Override
                public void onFailed(String msg) {
                    TtManager.getInstance().pay(payParams, selectPayChannel, 1);
                    WingSdkManager.getInstance().getSdkCallback().onErrorCallback(Code.PAY_FAILED, msg.equals("") ? "支付失败" : msg);
                    EventBus.getDefault().post(new EventModel(EventCode.CLOSE_ACTIVITY));
                }
            });
        } catch (Exception e) {
            error(e, "checkResult");
        }
    }

    /**
     * Builds the horizontal row of channel icons, in the order the codes appear in the list. For
     * example, ["3","10"] with default "3" gives the Alipay icon first, drawn enabled, and then
     * the WeChat icon. Codes that match no branch are ignored.
     */
    private LinearLayout initChannelLayout(Context context, List<String> payChannelList) {
        LinearLayout payChannelLayout = new LinearLayout(context);
        payChannelLayout.setPadding(DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5));
        payChannelLayout.setGravity(Gravity.CENTER);
        payChannelLayout.setOrientation(LinearLayout.HORIZONTAL);
        payChannelLayout.setWeightSum(payChannelList.size());
        try {
            LinearLayout.LayoutParams payChannelBox = new LinearLayout.LayoutParams(DimensionUtils.dp2px(context, 40), DimensionUtils.dp2px(context, 40));
            payChannelBox.setMargins(DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5));
            // One listener instance serves all four icons. It tells them apart by comparing view
            // identity.
            PayChannelImgClickListener payChannelImgClickListener = new PayChannelImgClickListener(context);
            // All four icons are created whether or not they are shown, because the pay callback
            // and the listener use all four fields. Only icons whose code is in the list are added
            // to the row.
            weChatPayImg = new ImageView(context);
            weChatPayImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_wechat_pay"));
            weChatPayImg.setOnClickListener(payChannelImgClickListener);
            aliPayPayImg = new ImageView(context);
            aliPayPayImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_alipay"));
            aliPayPayImg.setOnClickListener(payChannelImgClickListener);
            plaFormPayImg = new ImageView(context);
            plaFormPayImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_platform_pay"));
            plaFormPayImg.setOnClickListener(payChannelImgClickListener);
            ticketPayImg = new ImageView(context);
            ticketPayImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_ticket_pay"));
            ticketPayImg.setOnClickListener(payChannelImgClickListener);
            for (String channel : payChannelList) {
                // The getParent() check means a second "10" or "18" does not add the same view
                // again. Android throws when a view that already has a parent is added.
                if ((channel.equals("10") || channel.equals("18")) && weChatPayImg.getParent() == null) {
                    // The icon for the default channel starts in its enabled image, which matches
                    // the value of selectPayChannel set in the constructor.
                    if (selectPayChannel.equals(channel)) {
                        weChatPayImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_wechat_pay_enable"));
                    }
                    // If the list holds both "10" and "18", the icon is added once, with the
                    // first of them as its tag; the later one is skipped.
                    weChatPayImg.setTag(channel);
                    payChannelLayout.addView(weChatPayImg, payChannelBox);
                }
                if (channel.equals("3")) {
                    if (selectPayChannel.equals(channel)) {
                        aliPayPayImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_alipay_enable"));
                    }
                    aliPayPayImg.setTag(channel);
                    payChannelLayout.addView(aliPayPayImg, payChannelBox);
                }
                if (channel.equals("4")) {
                    if (selectPayChannel.equals(channel)) {
                        ticketPayImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_ticket_pay_enable"));
                    }
                    ticketPayImg.setTag(channel);
                    payChannelLayout.addView(ticketPayImg, payChannelBox);
                }
                if (channel.equals("6")) {
                    if (selectPayChannel.equals(channel)) {
                        plaFormPayImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_platform_pay_enable"));
                    }
                    plaFormPayImg.setTag(channel);
                    payChannelLayout.addView(plaFormPayImg, payChannelBox);
                }
            }
        } catch (Exception e) {
            // Any exception while building is logged, for example adding an icon that already has
            // a parent when a code repeats. The partly filled row is still returned.
            error(e, "initChannelLayout");
        }
        return payChannelLayout;
    }

    /**
     * Builds one label and value line. The label has a fixed width of 100 dp and the value fills
     * the remaining width, so the values of all rows line up.
     */
    public LinearLayout initInfoLayout(Context context, String infoTitle, String infoContent) {
        LinearLayout infoLineLayout = new LinearLayout(context);
        infoLineLayout.setPadding(DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5));
        infoLineLayout.setGravity(Gravity.CENTER_VERTICAL);
        infoLineLayout.setOrientation(LinearLayout.HORIZONTAL);
        try {
            LinearLayout.LayoutParams infoTitleTvBox = new LinearLayout.LayoutParams(DimensionUtils.dp2px(context, 100), LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView infoTitleTv = new TextView(context);
            infoTitleTv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            infoTitleTv.setPadding(DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5));
            infoTitleTv.setText(infoTitle);
            infoTitleTv.setTextColor(Color.parseColor("#444444"));
            infoTitleTv.setTextSize(DimensionUtils.sp2px(context, 5));
            infoLineLayout.addView(infoTitleTv, infoTitleTvBox);
            LinearLayout.LayoutParams infoContentTvBox = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView infoContentTv = new TextView(context);
            infoContentTv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            infoContentTv.setPadding(DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5), DimensionUtils.dp2px(context, 5));
            infoContentTv.setText(infoContent);
            infoContentTv.setTextColor(Color.parseColor("#666666"));
            infoContentTv.setTextSize(DimensionUtils.sp2px(context, 5));
            infoLineLayout.addView(infoContentTv, infoContentTvBox);
        } catch (Exception e) {
            error(e, "initInfoLayout");
        }
        return infoLineLayout;
    }

    /**
     * Gives single-choice behaviour to the icon row. Each tap resets every icon to its normal
     * image, enables the tapped one and copies its tag into selectPayChannel.
     */
    private class PayChannelImgClickListener implements OnClickListener {

        private Context mContext;

        public PayChannelImgClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(View view) {
            // All four icons are reset first, so only one icon looks selected at a time, whichever
            // one was enabled before.
            weChatPayImg.setImageResource(ResourceHelper.getRes(mContext, ResourceHelper.ResourceType.DRAWABLE, "wing_wechat_pay"));
            aliPayPayImg.setImageResource(ResourceHelper.getRes(mContext, ResourceHelper.ResourceType.DRAWABLE, "wing_alipay"));
            plaFormPayImg.setImageResource(ResourceHelper.getRes(mContext, ResourceHelper.ResourceType.DRAWABLE, "wing_platform_pay"));
            ticketPayImg.setImageResource(ResourceHelper.getRes(mContext, ResourceHelper.ResourceType.DRAWABLE, "wing_ticket_pay"));
            // The channel stays "" if the clicked view is none of the four icons. The pay button's
            // guard then refuses to start a payment.
            String channel = "";
            if (view == weChatPayImg) {
                channel = (String) weChatPayImg.getTag();
                weChatPayImg.setImageResource(ResourceHelper.getRes(mContext, ResourceHelper.ResourceType.DRAWABLE, "wing_wechat_pay_enable"));
            }
            if (view == aliPayPayImg) {
                channel = (String) aliPayPayImg.getTag();
                aliPayPayImg.setImageResource(ResourceHelper.getRes(mContext, ResourceHelper.ResourceType.DRAWABLE, "wing_alipay_enable"));
            }
            if (view == plaFormPayImg) {
                channel = (String) plaFormPayImg.getTag();
                plaFormPayImg.setImageResource(ResourceHelper.getRes(mContext, ResourceHelper.ResourceType.DRAWABLE, "wing_platform_pay_enable"));
            }
            if (view == ticketPayImg) {
                channel = (String) ticketPayImg.getTag();
                ticketPayImg.setImageResource(ResourceHelper.getRes(mContext, ResourceHelper.ResourceType.DRAWABLE, "wing_ticket_pay_enable"));
            }
            // Only icons that were added to the row can be tapped, and each of those had its tag
            // set in initChannelLayout, so a real channel code is stored here.
            selectPayChannel = channel;
            log("onClick", "channel:" + channel + "\nselectPayChannel:" + selectPayChannel);
        }
    }

    /**
     * Returns true only after the WeChat branch of the pay callback has scheduled its URL launch.
     * Otherwise it keeps its initial false.
     */
    public boolean isCheckResult() {
        return isCheckResult;
    }

    @Override
    public void log(String func, Object logEntity) {
        // LoggerUtils is a single shared instance whose tag is global. The tag is set to this
        // class's simple name before each delegated call, so the entries are labelled PayView.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.log(func, logEntity);
    }

    @Override
    public void warn(String func, String msg) {
        // This sets the shared logger tag the same way as log() before delegating the warning.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.warn(func, msg);
    }

    @Override
    public void error(Throwable e, String msg) {
        // This sets the shared logger tag the same way as log() before delegating the error and
        // its throwable.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.error(e, msg);
    }
}
