package com.selrador.sdk.impl.http;

/**
 * 请求回调，成功时返回 data 的 JSON 字符串
 */
public interface IJsonCallback {
    /**
     * sdkPay parses json as WingPayParams, and a parse failure becomes a pay error.
     */
    void onSuccess(String json);

    void onFailed(String msg);
}
