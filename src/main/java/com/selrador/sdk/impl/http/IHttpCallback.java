package com.selrador.sdk.impl.http;

import org.json.JSONObject;

/**
 * HttpManager 请求回调，在主线程回调
 */
public interface IHttpCallback {
    /**
     * @param data 返回的 data 对象（没有时为空对象）
     */
    void onSuccess(JSONObject data);

    /**
     * @param msg 失败信息，不为null
     */
    void onFailed(String msg);
}
