/*
 * Bundles what the pay screen needs: the channel names, the game's PayParams and the platform
 * order id. The full constructor stores the three references as given, without copying the list,
 * so later changes by the caller show through getPayChannels. The empty constructor leaves all
 * three null for the setters to fill, and toString relies on the list's and PayParams's own
 * toString.
 */
package com.selrador.sdk.model;

import com.selrador.sdk.model.sdk.PayParams;

import java.util.List;

/**
 * 支付界面参数：可用支付渠道 + 游戏支付参数 + 平台订单号
 */
public class WingPayParams {
    private List<String> payChannels;//支付渠道，第一个为默认选中
    private PayParams payParams;//游戏支付参数
    private String orderId;//平台订单号

    public WingPayParams() {
    }

    public WingPayParams(List<String> payChannels, PayParams payParams, String orderId) {
        this.payChannels = payChannels;
        this.payParams = payParams;
        this.orderId = orderId;
    }

    public List<String> getPayChannels() {
        return payChannels;
    }

    public void setPayChannels(List<String> payChannels) {
        this.payChannels = payChannels;
    }

    public PayParams getPayParams() {
        return payParams;
    }

    public void setPayParams(PayParams payParams) {
        this.payParams = payParams;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "WingPayParams{payChannels=" + payChannels + ", payParams=" + payParams
                + ", orderId='" + orderId + "'}";
    }
}
