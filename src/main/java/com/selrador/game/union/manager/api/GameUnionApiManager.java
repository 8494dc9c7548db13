/*
 * Builds, signs and posts requests for five backend services: channel info, login check, role
 * data, order creation and payment check. Each method fills a fresh GameUnionApiRequest with the
 * service name, channel IDs and a JSON extension that always carries subChannel and, except in
 * CheckPay, udid. The MD5 signature covers service, appID, channelID when one is sent, the
 * extension and the login key from WingGameUnionManager's init params. Gson flattens the request
 * into a string map for GameUnionHttpManager, and the HTTP result reaches the caller's
 * IJsonCallback as text. mRequest and dataMap are shared fields that each call overwrites and
 * recycle clears.
 */
package com.selrador.game.union.manager.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrador.game.union.manager.http.GameUnionHttpManager;
import com.selrador.game.union.manager.sdk.WingGameUnionManager;
import com.selrador.game.union.model.GameUnionOrderParams;
import com.selrador.game.union.model.GameUnionUserExtraData;
import com.selrador.game.union.model.api.GameIUnionApiMethod;
import com.selrador.game.union.model.api.GameUnionApiRequest;
import com.selrador.game.union.utils.EncryptUtils;
import com.selrador.game.union.utils.SdkTools;
import com.selrador.sdk.impl.http.IHttpCallback;
import com.selrador.sdk.impl.http.IJsonCallback;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * API接口数据封装,统一管理
 */
public class GameUnionApiManager implements ILoggerListener {

    private static GameUnionApiManager instance;

    /**
     * Creates the instance on the first call inside a lock on the class, so concurrent first calls
     * share one object.
     */
    public static GameUnionApiManager getInstance() {
        synchronized (GameUnionApiManager.class) {
            if (instance == null) {
                instance = new GameUnionApiManager();
            }
        }
        return instance;
    }

    /**
     * Request being built; each public method replaces it at the start and recycle nulls it in the
     * finally block.
     */
    private GameUnionApiRequest mRequest;

    //子渠道号
    private static String subChannel = "100";

    /**
     * 接口参数集合用于调用HttpManager
     */
    private Map<String, String> dataMap;

    /**
     * 获取渠道信息
     *
     * @param callback
     */
    public void getChannelInfo(IJsonCallback callback) {
        // Any exception while building or posting lands in the catch below, which only logs it, so
        // the callback is then never invoked; recycle runs in every case.
        try {
            mRequest = new GameUnionApiRequest();
            String service = GameIUnionApiMethod.METHOD_CHANNEL_INFO;
            mRequest.setService(service);
            // Sends the merged channel as-is, with no default-channel swap and no sdkChannelID;
            // Gson skips null fields by default, so an unset field is absent from the posted map.
            mRequest.setChannelID(WingGameUnionManager.getInstance().getMergeChannel());

            JSONObject object = new JSONObject();
            object.put("udid", WingGameUnionManager.getInstance().getUuid());
            object.put("subChannel", subChannel);
            // The same unchanged object is appended to the signature below, so the signed
            // extension text matches the text sent here.
            mRequest.setExtension(object.toString());

            StringBuilder builder = new StringBuilder();
            // Fields are joined without separators, and the login key comes last. For example,
            // service s, appID 7, channel 3, extension {"a":1} and key k give
            // service=sappID=7channelID=3extension={"a":1}k, which is then hashed with MD5 and
            // lowercased.
            builder.append("service=").
                    append(service).
                    append("appID=").
                    append(WingGameUnionManager.getInstance().getInitParams().getAppId()).
                    append("channelID=").
                    append(WingGameUnionManager.getInstance().getMergeChannel()).
                    append("extension=").
                    append(object).
                    append(WingGameUnionManager.getInstance().getInitParams().getLoginKey());
            String sign = EncryptUtils.md5(builder.toString()).toLowerCase();
            mRequest.setSign(sign);
            // Round-trips the request through Gson to turn its fields into a flat String-to-String
            // map; the anonymous TypeToken subclass keeps the generic Map type at runtime.
            dataMap = new Gson().fromJson(new Gson().toJson(mRequest), new TypeToken<Map<String, String>>() {
            }.getType());
            // Success responses are passed on as JSON text and failures as the error string; the
            // callback parameter is captured here, so clearing the fields in recycle does not
            // affect it.
            GameUnionHttpManager.getInstance().post(dataMap, new IHttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    callback.onSuccess(response.toString());
                }

                @Override
                public void onFailed(String error) {
                    callback.onFailed(error);
                }
            });
        } catch (Exception e) {
            error(e, "getChannelInfo");
        } finally {
            // Runs as soon as post returns; it only nulls the fields, and the map object already
            // handed to post is not cleared.
            recycle();
        }
    }

    /**
     * 用于登陆认证
     *
     * @param userId
     * @param callback
     */
    public void authLogin(JSONObject userId, IJsonCallback callback) {
        // The caller's userId object is changed in place: udid, subChannel and device identifier
        // keys are added before it becomes the extension.
        try {
            mRequest = new GameUnionApiRequest();
            String service = GameIUnionApiMethod.METHOD_LOGIN_CHECK;
            mRequest.setService(service);

            String channel = WingGameUnionManager.getInstance().getMergeChannel();
            // For the default channel the two IDs trade places. For example, a merged channel
            // equal to default D with SDK channel ID 5 sends channelID "5" and sdkChannelID D; any
            // other merged channel goes out as channelID. A null merged channel throws here and
            // ends the call through the catch.
            if (channel.equals(WingGameUnionManager.getInstance().getDefaultChannel())) {
                mRequest.setChannelID(String.valueOf(WingGameUnionManager.getInstance().getSdkChannelID()));
                mRequest.setSdkChannelID(WingGameUnionManager.getInstance().getMergeChannel());
            } else {
                mRequest.setChannelID(WingGameUnionManager.getInstance().getMergeChannel());
                mRequest.setSdkChannelID(String.valueOf(WingGameUnionManager.getInstance().getSdkChannelID()));
            }
            mRequest.setUuid(WingGameUnionManager.getInstance().getUuid());
            userId.put("udid", WingGameUnionManager.getInstance().getUuid());
            userId.put("subChannel", subChannel);


            //获取imei及meid
            Map<String, String> imeiMap = SdkTools.getInstance().createIMEI(WingGameUnionManager.getInstance().getInitParams().getGameActivity());
            // A missing map entry yields null, and JSONObject.put with a null value removes the
            // key rather than storing it, so absent identifiers are left out of the extension.
            userId.put("imei1", imeiMap.get("imei1"));
            userId.put("imei2", imeiMap.get("imei2"));
            userId.put("imei3", imeiMap.get("imei3"));
            userId.put("meid", imeiMap.get("meid"));
            mRequest.setExtension(userId.toString());

            StringBuilder builder = new StringBuilder();
            // The signed channelID follows the same branch as the request fields above, so the
            // signature covers the value actually sent as channelID.
            if (channel.equals(WingGameUnionManager.getInstance().getDefaultChannel())) {
                builder.append("service=").
                        append(service).
                        append("appID=").
                        append(WingGameUnionManager.getInstance().getInitParams().getAppId()).
                        append("channelID=").
                        append(WingGameUnionManager.getInstance().getSdkChannelID()).
                        append("extension=").
                        append(userId).
                        append(WingGameUnionManager.getInstance().getInitParams().getLoginKey());
            } else {
                builder.append("service=").
                        append(service).
                        append("appID=").
                        append(WingGameUnionManager.getInstance().getInitParams().getAppId()).
                        append("channelID=").
                        append(WingGameUnionManager.getInstance().getMergeChannel()).
                        append("extension=").
                        append(userId).
                        append(WingGameUnionManager.getInstance().getInitParams().getLoginKey());
            }
            String sign = EncryptUtils.md5(builder.toString()).toLowerCase();
            mRequest.setSign(sign);
            dataMap = new Gson().fromJson(new Gson().toJson(mRequest), new TypeToken<Map<String, String>>() {
            }.getType());
            GameUnionHttpManager.getInstance().post(dataMap, new IHttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    callback.onSuccess(response.toString());
                }

                @Override
                public void onFailed(String error) {
                    callback.onFailed(error);
                }
            });
        } catch (Exception e) {
            error(e, "authLogin");
        } finally {
            recycle();
        }

    }

    /**
     * 上报角色信息
     *
     * @param info
     */
    public void submitExtraData(GameUnionUserExtraData info, IJsonCallback callback) {
        try {
            mRequest = new GameUnionApiRequest();
            String service = GameIUnionApiMethod.METHOD_EXTRA_DATA_SERVICE;
            mRequest.setService(service);
            String channel = WingGameUnionManager.getInstance().getMergeChannel();
            // The request swaps IDs for the default channel; the signature below signs the
            // channelID that is sent.
            if (channel.equals(WingGameUnionManager.getInstance().getDefaultChannel())) {
                mRequest.setChannelID(String.valueOf(WingGameUnionManager.getInstance().getSdkChannelID()));
                mRequest.setSdkChannelID(WingGameUnionManager.getInstance().getMergeChannel());
            } else {
                mRequest.setChannelID(WingGameUnionManager.getInstance().getMergeChannel());
                mRequest.setSdkChannelID(String.valueOf(WingGameUnionManager.getInstance().getSdkChannelID()));
            }

            // Gson serializes the role data, omitting null fields, and the text is reparsed into a
            // JSONObject so keys can be added. A null info becomes the text null, which JSONObject
            // rejects with an exception that the catch logs.
            String json = new Gson().toJson(info);
            JSONObject object = new JSONObject(json);

            object.put("udid", WingGameUnionManager.getInstance().getUuid());
            object.put("subChannel", subChannel);
            mRequest.setExtension(object.toString());
            StringBuilder builder = new StringBuilder();
            builder.append("service=").
                    append(service).
                    append("appID=").
                    append(WingGameUnionManager.getInstance().getInitParams().getAppId()).
                    append("channelID=").
                    append(mRequest.getChannelID()).
                    append("extension=").
                    append(object).
                    append(WingGameUnionManager.getInstance().getInitParams().getLoginKey());
            String sign = EncryptUtils.md5(builder.toString()).toLowerCase();
            mRequest.setSign(sign);
            dataMap = new Gson().fromJson(new Gson().toJson(mRequest), new TypeToken<Map<String, String>>() {
            }.getType());
            GameUnionHttpManager.getInstance().post(dataMap, new IHttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    callback.onSuccess(response.toString());
                }

                @Override
                public void onFailed(String error) {
                    callback.onFailed(error);
                }
            });
        } catch (Exception e) {
            error(e, "submitExtraData");
        } finally {
            recycle();
        }
    }

    /**
     * 获取订单号
     */
    public void getOrderId(GameUnionOrderParams orderInfo, IJsonCallback callback) {
        try {
            // Unlike the other services, no channelID is set or signed here; the SDK channel ID
            // travels inside the extension under channel instead.
            mRequest = new GameUnionApiRequest();
            String service = GameIUnionApiMethod.METHOD_CREATE_ORDER;
            mRequest.setService(service);
            String json = new Gson().toJson(orderInfo);
            JSONObject object = new JSONObject(json);

            object.put("udid", WingGameUnionManager.getInstance().getUuid());
            object.put("subChannel", subChannel);
            object.put("channel", WingGameUnionManager.getInstance().getSdkChannelID());

            //获取imei及meid
            Map<String, String> imeiMap = SdkTools.getInstance().createIMEI(WingGameUnionManager.getInstance().getInitParams().getGameActivity());
            object.put("imei1", imeiMap.get("imei1"));
            object.put("imei2", imeiMap.get("imei2"));
            object.put("imei3", imeiMap.get("imei3"));
            object.put("meid", imeiMap.get("meid"));

            mRequest.setExtension(object.toString());
            StringBuilder builder = new StringBuilder();
            // The signature omits channelID entirely: service s, appID 7, extension {"a":1} and
            // key k give service=sappID=7extension={"a":1}k.
            builder.append("service=").
                    append(service).
                    append("appID=").
                    append(WingGameUnionManager.getInstance().getInitParams().getAppId()).
                    append("extension=").
                    append(object.toString()).
                    append(WingGameUnionManager.getInstance().getInitParams().getLoginKey());
            String sign = EncryptUtils.md5(builder.toString()).toLowerCase();
            mRequest.setSign(sign);
            dataMap = new Gson().fromJson(new Gson().toJson(mRequest), new TypeToken<Map<String, String>>() {
            }.getType());
            GameUnionHttpManager.getInstance().post(dataMap, new IHttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    callback.onSuccess(response.toString());
                }

                @Override
                public void onFailed(String error) {
                    callback.onFailed(error);
                }
            });
        } catch (Exception e) {
            error(e, "getOrderId");
        } finally {
            recycle();
        }

    }


    /**
     * 查询支付结果
     *
     * @param orderId
     */
    public void CheckPay(String orderId, IJsonCallback callback) {
        try {
            // The merged channel is sent without the default-channel swap, and this extension
            // carries no udid.
            mRequest = new GameUnionApiRequest();
            String service = GameIUnionApiMethod.CHECK_PAY_SERVICE;
            mRequest.setService(service);
            mRequest.setChannelID(WingGameUnionManager.getInstance().getMergeChannel());
            JSONObject object = new JSONObject();
            object.put("channel", WingGameUnionManager.getInstance().getSdkChannelID());
            // For example, "A1&B2" sends orderID A1 and cpOrderID B2, and any segments after the
            // second are ignored. A value with no & makes index 1 throw, which the catch logs
            // without calling the callback.
            if (WingGameUnionManager.getInstance().getMergeChannel().equals("38")) {
                // 该渠道的订单信息格式为 orderID&cpOrderID
                String[] wegameid = orderId.split("&");
                object.put("orderID", wegameid[0]);
                object.put("cpOrderID", wegameid[1]);
            } else {
                object.put("orderID", orderId);
            }
            object.put("subChannel", subChannel);
            mRequest.setExtension(object.toString());
            StringBuilder builder = new StringBuilder();
            builder.append("service=").
                    append(service).
                    append("appID=").
                    append(WingGameUnionManager.getInstance().getInitParams().getAppId()).
                    append("channelID=").
                    append(WingGameUnionManager.getInstance().getMergeChannel()).
                    append("extension=").
                    append(object.toString()).
                    append(WingGameUnionManager.getInstance().getInitParams().getLoginKey());
            String sign = EncryptUtils.md5(builder.toString()).toLowerCase();
            mRequest.setSign(sign);
            dataMap = new Gson().fromJson(new Gson().toJson(mRequest), new TypeToken<Map<String, String>>() {
            }.getType());
            GameUnionHttpManager.getInstance().post(dataMap, new IHttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    callback.onSuccess(response.toString());
                }

                @Override
                public void onFailed(String error) {
                    callback.onFailed(error);
                }
            });
        } catch (Exception e) {
            error(e, "CheckPay");
        } finally {
            recycle();
        }
    }


    /**
     * 回收
     */
    private void recycle() {
        // Logs the call, then drops only this object's references to the request and map.
        log("recycle", "");
        if (mRequest != null) {
            mRequest = null;
        }
        if (dataMap != null) {
            dataMap = null;
        }
    }

    @Override
    public void log(String method, Object message) {
        // Each call resets the LoggerUtils tag to this class's simple name before logging, so
        // entries are labelled GameUnionApiManager.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).log(method, message);
    }

    @Override
    public void warn(String method, String message) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).warn(method, message);
    }

    @Override
    public void error(Throwable throwable, String method) {
        // Uses the same tagging as log; the catch blocks pass the exception together with the name
        // of the failing public method.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).error(throwable, method);
    }
}
