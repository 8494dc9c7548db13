/*
 * Sends form-encoded POST requests on background threads and hands each outcome to an
 * IHttpCallback on the Android main thread. post queues request on a shared cached pool. request
 * checks connectivity, writes the encoded fields, reads the body only on HTTP 200, and parses the
 * state/data envelope. Transport, status and JSON problems become failed calls with an ApiMethod
 * message, and server refusals become failed calls with the server's msg. Requests posted together
 * run in parallel, with no ordering between their callbacks.
 */
package com.selrador.sdk.manager.http;

import android.os.Handler;
import android.os.Looper;

import com.selrador.sdk.impl.http.IHttpCallback;
import com.selrador.sdk.model.api.ApiMethod;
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
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 接口请求：表单 POST 到 getRequestUrl()，后台线程执行，主线程回调。
 * 返回格式 {"state":{"code":1,"msg":""},"data":{...}}，code 为 1 时成功。
 */
public class HttpManager implements ILoggerListener {
    private static HttpManager instance;

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * Milliseconds, used separately for connecting and for each read, so one slow request can take
     * longer than 15 s overall.
     */
    private static final int TIMEOUT = 15 * 1000;
    private static final int SUCCESS_CODE = 1;

    //共享的请求线程池（守护线程）
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Daemon threads never keep the JVM from exiting, and the cached pool starts a new
            // thread whenever none is idle.
            Thread thread = new Thread(r, "WingHttp");
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpManager() {
    }

    /**
     * 接口地址，可用系统属性 wing.api.url 覆盖
     */
    public static String getRequestUrl() {
        // The property is read on every call, so setting it later redirects later requests.
        return System.getProperty("wing.api.url", ApiMethod.REQUEST_URL);
    }

    /**
     * 以 application/x-www-form-urlencoded 提交 fields，结果在主线程回调
     */
    public void post(Map<String, String> fields, IHttpCallback callback) {
        // The URL is resolved here on the caller's thread, at posting time, not when the pool runs
        // the request.
        post(getRequestUrl(), fields, callback);
    }

    /**
     * 同一协议提交到另一地址（联运接口）
     */
    public void post(final String url, final Map<String, String> fields, final IHttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request(url, fields, callback);
            }
        });
    }

    private void request(String url, Map<String, String> fields, IHttpCallback callback) {
        if (!NetWorkUtils.getInstance().isNetworkConnected()) {
            failed(callback, ApiMethod.API_NOT_NET_CONNECTION_MESSAGE);
            return;
        }

        String body;
        HttpURLConnection connection = null;
        try {
            // The form is encoded before connecting so its byte length is known for fixed-length
            // streaming. For example, {service="a b", data="{}"} becomes service=a+b&data=%7B%7D,
            // with pairs in the map's iteration order.
            byte[] form = encodeForm(fields).getBytes(StandardCharsets.UTF_8);
            log("request", "url:" + url + " service:" + (fields != null ? fields.get("service") : null));

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // This sends a Content-Length header and streams without buffering. It must come
            // before getOutputStream, and a null or empty map posts a zero-length body.
            connection.setFixedLengthStreamingMode(form.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(form);
                out.flush();
            } finally {
                out.close();
            }

            // Any status but 200, including other 2xx codes, fails without reading the body.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                warn("request", "http status:" + status);
                failed(callback, ApiMethod.API_DATA_REQUEST_EXCEPTION_MESSAGE);
                return;
            }
            body = readBody(connection.getInputStream());
        } catch (IOException e) {
            error(e, "request");
            failed(callback, ApiMethod.API_NET_ERROR_MESSAGE);
            return;
        } catch (Exception e) {
            error(e, "request");
            failed(callback, ApiMethod.API_DATA_REQUEST_EXCEPTION_MESSAGE);
            return;
        } finally {
            // This runs on every path, including the non-200 return, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }

        log("request", "response length:" + body.length());
        try {
            JSONObject json = new JSONObject(body);
            JSONObject state = json.getJSONObject("state");
            // Example: {"state":{"code":0,"msg":"x"}} calls onFailed("x"). A missing msg gives an
            // empty string, and a missing state object throws, which yields the JSON error
            // message.
            if (state.optInt("code", -1) == SUCCESS_CODE) {
                JSONObject data = json.optJSONObject("data");
                // optJSONObject returns null when data is absent or not an object, as with
                // "data":[]. In that case onSuccess gets an empty JSONObject, never null.
                success(callback, data != null ? data : new JSONObject());
            } else {
                failed(callback, state.optString("msg", ""));
            }
        } catch (JSONException e) {
            error(e, "request==>json");
            failed(callback, ApiMethod.API_JSON_EXCEPTION_MESSAGE);
        }
    }

    //拼接表单
    private static String encodeForm(Map<String, String> fields) throws IOException {
        // A null map yields an empty string. Pairs are joined with & only between entries, and
        // each key and value is percent-encoded as UTF-8.
        StringBuilder builder = new StringBuilder();
        if (fields != null) {
            for (Map.Entry<String, String> entry : fields.entrySet()) {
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

    private static String readBody(InputStream in) throws IOException {
        // Bytes are decoded only after all 4 KB reads finish, so a UTF-8 character split across
        // two reads stays whole. The stream is closed even if a read fails.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    //主线程回调成功
    private void success(final IHttpCallback callback, final JSONObject data) {
        // The callback is posted to the main looper, and anything it throws is logged instead of
        // reaching the main loop.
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

    //主线程回调失败
    private void failed(final IHttpCallback callback, final String msg) {
        final String message = msg != null ? msg : "";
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
        // The tag is reset on each call because the LoggerUtils instance is shared, and
        // WingActivity sets its own tag on it too.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).log(method, msg);
    }

    @Override
    public void warn(String method, String msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).warn(method, msg);
    }

    @Override
    public void error(Throwable e, String method) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).error(e, method);
    }
}
