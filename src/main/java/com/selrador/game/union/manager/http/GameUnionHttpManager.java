/*
 * Lazily created singleton that hands every union API form post to the shared HttpManager, picking
 * the target URL on each call.
 */
package com.selrador.game.union.manager.http;

import com.selrador.game.union.model.api.GameIUnionApiMethod;
import com.selrador.sdk.impl.http.IHttpCallback;
import com.selrador.sdk.manager.http.HttpManager;

import java.util.Map;

/**
 * 联运接口网络请求：表单 POST 到 union.api.url（默认 GameIUnionApiMethod.REQUEST_URL）。
 * 与 Wing SDK 同一协议（错误文案相同），由 HttpManager 执行：后台线程请求，回调在主线程。
 */
public class GameUnionHttpManager {

    private static GameUnionHttpManager instance;

    /**
     * Creation is locked on the class object, so threads racing on the first call still share one
     * instance.
     */
    public static GameUnionHttpManager getInstance() {
        synchronized (GameUnionHttpManager.class) {
            if (instance == null) {
                instance = new GameUnionHttpManager();
            }
        }
        return instance;
    }

    public void post(Map<String, String> params, IHttpCallback callback) {
        // The union.api.url system property is read on every call, so changing it at runtime
        // redirects later posts; when it is unset, REQUEST_URL is used.
        HttpManager.getInstance().post(System.getProperty("union.api.url", GameIUnionApiMethod.REQUEST_URL), params, callback);
    }
}
