/*
 * Callback for requests whose only outcome is success or a failure message.
 */
package com.selrador.sdk.impl.http;

/**
 * 只关心成功与否的请求回调
 */
public interface IBaseCallback {
    void onSuccess();

    void onFailed(String msg);
}
