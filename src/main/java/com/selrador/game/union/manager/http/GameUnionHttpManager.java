package com.selrador.game.union.manager.http;

import android.os.Handler;
import android.os.Looper;

import com.selrador.game.union.model.api.GameIUnionApiMethod;
import com.selrador.sdk.impl.http.IHttpCallback;
import com.selrador.sdk.utils.NetWorkUtils;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 联运接口网络请求：表单 POST 到 union.api.url（默认 GameIUnionApiMethod.REQUEST_URL），
 * 后台线程请求，回调在主线程。
 * 响应格式 {"state":{"code":1,"msg":""},"data":{...}}，code 为 1 时回调 data
 */
public class GameUnionHttpManager implements ILoggerListener {

    private static GameUnionHttpManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static GameUnionHttpManager getInstance() {
        synchronized (GameUnionHttpManager.class) {
            if (instance == null) {
                instance = new GameUnionHttpManager();
            }
        }
        return instance;
    }

    public void post(final Map<String, String> params, final IHttpCallback callback) {
        try {
            if (!NetWorkUtils.getInstance().isNetworkConnected()) {
                onFailed(callback, GameIUnionApiMethod.API_NOT_NET_CONNECTION_MESSAGE);
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    request(params, callback);
                }
            });
        } catch (Exception e) {
            error(e, "post");
            onFailed(callback, GameIUnionApiMethod.API_DATA_REQUEST_EXCEPTION_MESSAGE);
        }
    }

    private void request(Map<String, String> params, IHttpCallback callback) {
        HttpURLConnection connection = null;
        try {
            String url = System.getProperty("union.api.url", GameIUnionApiMethod.REQUEST_URL);
            log("request", "url:" + url + "\nparams:" + params);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(encode(params).getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log("request", "responseCode:" + connection.getResponseCode());
                onFailed(callback, GameIUnionApiMethod.API_DATA_REQUEST_EXCEPTION_MESSAGE);
                return;
            }
            String body = read(connection.getInputStream());
            log("request", "response:" + body);
            JSONObject json = new JSONObject(body);
            JSONObject state = json.getJSONObject("state");
            if (state.optInt("code", -1) == 1) {
                JSONObject data = json.optJSONObject("data");
                onSuccess(callback, data != null ? data : new JSONObject());
            } else {
                String msg = state.isNull("msg") ? "" : state.optString("msg");
                onFailed(callback, msg.length() > 0 ? msg : GameIUnionApiMethod.API_DATA_REQUEST_EXCEPTION_MESSAGE);
            }
        } catch (IOException e) {
            error(e, "request");
            onFailed(callback, GameIUnionApiMethod.API_NET_ERROR_MESSAGE);
        } catch (JSONException e) {
            error(e, "request");
            onFailed(callback, GameIUnionApiMethod.API_JSON_EXCEPTION_MESSAGE);
        } catch (Exception e) {
            error(e, "request");
            onFailed(callback, GameIUnionApiMethod.API_DATA_REQUEST_EXCEPTION_MESSAGE);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String encode(Map<String, String> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return builder.toString();
    }

    private String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }

    // 回调切换到主线程
    private void onSuccess(final IHttpCallback callback, final JSONObject data) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onSuccess(data);
                } catch (Exception e) {
                    error(e, "onSuccess");
                }
            }
        });
    }

    private void onFailed(final IHttpCallback callback, final String message) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onFailed(message);
                } catch (Exception e) {
                    error(e, "onFailed");
                }
            }
        });
    }

    @Override
    public void log(String method, Object msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).log(method, msg);
    }

    @Override
    public void warn(String method, String msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).warn(method, msg);
    }

    @Override
    public void error(Throwable throwable, String method) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).error(throwable, method);
    }
}
