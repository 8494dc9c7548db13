/*
 * Sends the SDK's account, role and payment requests to the server through HttpManager, one public
 * method per server operation. Each method builds the request in the same way. It fills a
 * DataRequest with the call's fields and flattens it through Gson into a string map. It stores
 * that map's JSON as the data of an ApiRequest tagged with an ApiMethod service name, then
 * flattens the ApiRequest into the map that is posted. The server's JSONObject reply is forwarded
 * to the caller's callback, as-is, as a string or not at all. Each method clears the shared
 * request fields in its finally block, whether or not the post succeeded.
 */
package com.selrador.sdk.manager.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrador.sdk.impl.http.IBaseCallback;
import com.selrador.sdk.impl.http.IHttpCallback;
import com.selrador.sdk.impl.http.IJsonCallback;
import com.selrador.sdk.manager.http.HttpManager;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.model.WingPayParams;
import com.selrador.sdk.model.api.ApiMethod;
import com.selrador.sdk.model.api.ApiRequest;
import com.selrador.sdk.model.api.DataRequest;
import com.selrador.sdk.model.sdk.GameRoleParams;
import com.selrador.sdk.model.sdk.PayParams;
import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton that also serves as its own ILoggerListener, so every log line carries
 * this class's simple name as the tag.
 */
public class ApiManager implements ILoggerListener
{
    /**
     * Created lazily by getInstance and never reset, so all callers share one instance and its two
     * request fields.
     */
    private static ApiManager instance;

    /**
     * Returns the single instance, creating it on the first call.
     */
    public static ApiManager getInstance()
    {
        // The lock is taken on every call, not only the first, so creation can happen at most once
        // even under concurrent first calls.
        synchronized (ApiManager.class)
        {
            if (instance == null)
            {
                instance = new ApiManager();
            }
        }
        return instance;
    }

    /**
     * Request envelope being built by the current call; every public method overwrites it, and
     * recycle sets it back to null.
     */
    private ApiRequest mRequest;
    /**
     * Flattened form of mRequest that is handed to HttpManager.post; each method's local variable
     * of the same name shadows this field until the second conversion assigns it.
     */
    private Map<String, String> dataMap;

    /**
     * 初始化sdk
     */
    public void installApk(final IBaseCallback callback)
    {
        try
        {
            // A fresh envelope per call, so no service name or data from an earlier request can
            // leak into this one.
            mRequest = new ApiRequest();
            mRequest.setService(ApiMethod.METHOD_INSTALL_APK);

            // No fields are set, so the data carries only whatever DataRequest serializes by
            // default.
            DataRequest request = new DataRequest();
            // Serializing to JSON and reading it back as Map<String, String> turns the bean into
            // flat key/value pairs. Gson skips null fields by default, so only fields that were
            // set reach the map. A field that serializes to a JSON object or array would make this
            // conversion throw, which ends in the catch block.
            Map<String, String> dataMap = new Gson().fromJson(
                    new Gson().toJson(request),
                    new TypeToken<Map<String, String>>(){}.getType());
            // The data travels as a JSON string inside the envelope rather than as a nested
            // object, which keeps the outer envelope convertible to Map<String, String> below.
            String json = new Gson().toJson(dataMap);
            mRequest.setData(json);

            // Second flattening: the envelope, including its data string, becomes the form map
            // that HttpManager.post sends.
            this.dataMap = new Gson().fromJson(
                    new Gson().toJson(mRequest),
                    new TypeToken<Map<String, String>>(){}.getType());

            // The anonymous callback adapts HttpManager's JSONObject result to the simpler
            // IBaseCallback. The reply body is dropped here, so success carries no data.
            HttpManager.getInstance().post(this.dataMap, new IHttpCallback()
            {
                @Override
                public void onSuccess(JSONObject object)
                {
                    callback.onSuccess();
                }

                @Override
                public void onFailed(String msg)
                {
                    callback.onFailed(msg);
                }
            });
        } catch (Exception e)
        {
            // Any exception while building or posting is only logged; the caller's callback is not
            // invoked on this path.
            error(e, "installApk");
        } finally
        {
            // Runs as soon as post returns, which may be before the server answers, so neither
            // callback may rely on mRequest or dataMap.
            recycle();
        }
    }

    /**
     * Same pipeline as installApk, but the caller's IHttpCallback is passed straight to post, so
     * it receives the raw JSONObject reply.
     */
    public void getCustomerInfo(final IHttpCallback callback)
    {
        try
        {
            mRequest = new ApiRequest();
            mRequest.setService(ApiMethod.METHOD_FORGET_PAS_CUSTOM_SERVER_INFO);

            DataRequest request = new DataRequest();
            Map<String, String> dataMap = new Gson().fromJson(
                    new Gson().toJson(request),
                    new TypeToken<Map<String, String>>(){}.getType());
            String json = new Gson().toJson(dataMap);
            mRequest.setData(json);

            this.dataMap = new Gson().fromJson(
                    new Gson().toJson(mRequest),
                    new TypeToken<Map<String, String>>(){}.getType());

            HttpManager.getInstance().post(this.dataMap, callback);
        } catch (Exception e)
        {
            error(e, "getCustomerInfo");
        } finally
        {
            recycle();
        }
    }

    /**
     * Sends the login credentials and hands the reply to the caller as the JSONObject's string
     * form.
     */
    public void login(String username, String password, final IJsonCallback callback)
    {
        try
        {
            mRequest = new ApiRequest();
            mRequest.setService(ApiMethod.METHOD_LOGIN);

            DataRequest request = new DataRequest();
            // The password goes under the passwd field only, unlike the register methods, which
            // also fill pwd.
            request.setUsername(username);
            request.setPasswd(password);
            Map<String, String> dataMap = new Gson().fromJson(
                    new Gson().toJson(request),
                    new TypeToken<Map<String, String>>(){}.getType());
            String json = new Gson().toJson(dataMap);
            mRequest.setData(json);

            this.dataMap = new Gson().fromJson(
                    new Gson().toJson(mRequest),
                    new TypeToken<Map<String, String>>(){}.getType());

            HttpManager.getInstance().post(this.dataMap, new IHttpCallback()
            {
                @Override
                public void onSuccess(JSONObject object)
                {
                    // object.toString() produces compact JSON text, which the caller must parse
                    // again if it needs fields.
                    callback.onSuccess(object.toString());
                }

                @Override
                public void onFailed(String msg)
                {
                    callback.onFailed(msg);
                }
            });
        } catch (Exception e)
        {
            error(e, "login");
        } finally
        {
            recycle();
        }
    }

    /**
     * Requests an SMS code for the given phone number. The caller's IHttpCallback receives the
     * JSONObject itself rather than its string.
     */
    public void getSmsCode(String phone, final IHttpCallback callback)
    {
        try
        {
            mRequest = new ApiRequest();
            mRequest.setService(ApiMethod.METHOD_GET_SMS_CODE);

            DataRequest request = new DataRequest();
            // Only the mobile field is set, so the data map holds just that key plus any defaults
            // DataRequest serializes.
            request.setMobile(phone);

            Map<String, String> dataMap = new Gson().fromJson(
                    new Gson().toJson(request),
                    new TypeToken<Map<String, String>>(){}.getType());

            String json = new Gson().toJson(dataMap);
            mRequest.setData(json);

            this.dataMap = new Gson().fromJson(
                    new Gson().toJson(mRequest),
                    new TypeToken<Map<String, String>>(){}.getType());

            HttpManager.getInstance().post(this.dataMap, new IHttpCallback()
            {
                @Override
                public void onSuccess(JSONObject object)
                {
                    // The wrapper passes both outcomes through unchanged.
                    callback.onSuccess(object);
                }

                @Override
                public void onFailed(String msg)
                {
                    callback.onFailed(msg);
                }
            });
        } catch (Exception e)
        {
            error(e, "login");
        } finally
        {
            recycle();
        }
    }

    /**
     * 手机号，验证码注册
     */
    public void phoneRegister(String phone, String code, String password, final IJsonCallback callback)
    {
        // Registers with a phone number and an SMS code, and returns the reply as a JSON string.
        try
        {
            mRequest = new ApiRequest();
            mRequest.setService(ApiMethod.METHOD_PHONE_REGISTER);

            DataRequest request = new DataRequest();
            // The phone number fills both username and mobile, so the account name equals the
            // number.
            request.setUsername(phone);
            request.setMobile(phone);
            request.setCode(code);
            // The password is written under both pwd and passwd, so the request carries the same
            // value in two fields.
            request.setPwd(password);
            request.setPasswd(password);

            Map<String, String> dataMap = new Gson().fromJson(
                    new Gson().toJson(request),
                    new TypeToken<Map<String, String>>(){}.getType());

            String json = new Gson().toJson(dataMap);
            mRequest.setData(json);

            this.dataMap = new Gson().fromJson(
                    new Gson().toJson(mRequest),
                    new TypeToken<Map<String, String>>(){}.getType());

            HttpManager.getInstance().post(this.dataMap, new IHttpCallback()
            {
                @Override
                public void onSuccess(JSONObject object)
                {
                    callback.onSuccess(object.toString());
                }

                @Override
                public void onFailed(String msg)
                {
                    callback.onFailed(msg);
                }
            });
        } catch (Exception e)
        {
            error(e, "phoneRegister");
        } finally
        {
            recycle();
        }
    }

    /**
     * 账号，密码注册
     */
    public void register(String username, String password, final IJsonCallback callback)
    {
        try
        {
            // Username/password registration uses the quick-register service, with no phone or
            // code fields.
            mRequest = new ApiRequest();
            mRequest.setService(ApiMethod.METHOD_QUICK_REGISTER);

            DataRequest request = new DataRequest();
            request.setUsername(username);
            request.setPwd(password);
            request.setPasswd(password);

            Map<String, String> dataMap = new Gson().fromJson(
                    new Gson().toJson(request),
                    new TypeToken<Map<String, String>>(){}.getType());

            String json = new Gson().toJson(dataMap);
            mRequest.setData(json);

            this.dataMap = new Gson().fromJson(
                    new Gson().toJson(mRequest),
                    new TypeToken<Map<String, String>>(){}.getType());

            HttpManager.getInstance().post(this.dataMap, new IHttpCallback()
            {
                @Override
                public void onSuccess(JSONObject object)
                {
                    callback.onSuccess(object.toString());
                }

                @Override
                public void onFailed(String msg)
                {
                    callback.onFailed(msg);
                }
            });
        } catch (Exception e)
        {
            error(e, "register");
        } finally
        {
            recycle();
        }
    }

    /**
     * 检查重置密码的用户信息
     */
    public void checkResetUser(String username, String phone, String code, final IJsonCallback callback)
    {
        try
        {
            // Checks that a username, phone and SMS code belong together before a password reset;
            // resetPassword then sends the new password for that username.
            mRequest = new ApiRequest();
            mRequest.setService(ApiMethod.METHOD_CHECK_ACCOUNT);

            DataRequest request = new DataRequest();
            request.setUsername(username);
            request.setMobile(phone);
            request.setCode(code);

            Map<String, String> dataMap = new Gson().fromJson(
                    new Gson().toJson(request),
                    new TypeToken<Map<String, String>>(){}.getType());

            String json = new Gson().toJson(dataMap);
            mRequest.setData(json);

            this.dataMap = new Gson().fromJson(
                    new Gson().toJson(mRequest),
                    new TypeToken<Map<String, String>>(){}.getType());

            HttpManager.getInstance().post(this.dataMap, new IHttpCallback()
            {
                @Override
                public void onSuccess(JSONObject object)
                {
                    callback.onSuccess(object.toString());
                }

                @Override
                public void onFailed(String msg)
                {
                    callback.onFailed(msg);
                }
            });
        } catch (Exception e)
        {
            error(e, "checkResetUser");
        } finally
        {
            recycle();
        }
    }

    /**
     * Sends the new password for the username, in both pwd and passwd, and returns the reply as a
     * JSON string.
     */
    public void resetPassword(String username, String password, final IJsonCallback callback)
    {
        try
        {
            mRequest = new ApiRequest();
            mRequest.setService(ApiMethod.METHOD_RESET_PASSWORD);

            DataRequest request = new DataRequest();
            request.setUsername(username);
            request.setPwd(password);
            request.setPasswd(password);

            Map<String, String> dataMap = new Gson().fromJson(
                    new Gson().toJson(request),
                    new TypeToken<Map<String, String>>(){}.getType());

            String json = new Gson().toJson(dataMap);
            mRequest.setData(json);

            this.dataMap = new Gson().fromJson(
                    new Gson().toJson(mRequest),
                    new TypeToken<Map<String, String>>(){}.getType());

            HttpManager.getInstance().post(this.dataMap, new IHttpCallback()
            {
                @Override
                public void onSuccess(JSONObject object)
                {
                    callback.onSuccess(object.toString());
                }

                @Override
                public void onFailed(String msg)
                {
                    callback.onFailed(msg);
                }
            });
        } catch (Exception e)
        {
            error(e, "checkResetUser");
        } finally
        {
            recycle();
        }
    }

    /**
     * Reports the player's role and server details. The reply is passed through as a string, and
     * no values from it are kept here.
     */
    public void submitGameRoleInfo(GameRoleParams params, final IJsonCallback callback)
    {
        try
        {
            mRequest = new ApiRequest();
            mRequest.setService(ApiMethod.METHOD_SUBMIT_EXTRA);

            DataRequest request = new DataRequest();
            request.setRoleID(params.getRoleID());
            // GameRoleParams exposes the level as roleLV, and it is sent as roleLevel.
            request.setRoleLevel(params.getRoleLV());
            request.setRoleName(params.getRoleName());
            request.setServerID(params.getServerID());
            request.setServerName(params.getServerName());
            request.setPayLevel(params.getPayLevel());

            Map<String, String> dataMap = new Gson().fromJson(
                    new Gson().toJson(request),
                    new TypeToken<Map<String, String>>(){}.getType());

            String json = new Gson().toJson(dataMap);
            mRequest.setData(json);

            this.dataMap = new Gson().fromJson(
                    new Gson().toJson(mRequest),
                    new TypeToken<Map<String, String>>(){}.getType());

            HttpManager.getInstance().post(this.dataMap, new IHttpCallback()
            {
                @Override
                public void onSuccess(JSONObject object)
                {
                    callback.onSuccess(object.toString());
                }

                @Override
                public void onFailed(String msg)
                {
                    callback.onFailed(msg);
                }
            });
        } catch (Exception e)
        {
            error(e, "submitGameRoleInfo");
        } finally
        {
            recycle();
        }
    }

    /**
     * Only the price is sent, so the reply depends on price alone.
     */
    public void getPayInfo(PayParams payParams, final IJsonCallback callback)
    {
        try
        {
            mRequest = new ApiRequest();
            mRequest.setService(ApiMethod.METHOD_GET_PAY_STATE);

            DataRequest request = new DataRequest();
            // A price from PayParams that Gson serializes as a number still converts into the
            // Map<String, String>, because Gson reads a JSON number as a string.
            request.setPrice(payParams.getPrice());

            Map<String, String> dataMap = new Gson().fromJson(
                    new Gson().toJson(request),
                    new TypeToken<Map<String, String>>(){}.getType());

            String json = new Gson().toJson(dataMap);
            mRequest.setData(json);

            this.dataMap = new Gson().fromJson(
                    new Gson().toJson(mRequest),
                    new TypeToken<Map<String, String>>(){}.getType());

            HttpManager.getInstance().post(this.dataMap, new IHttpCallback()
            {
                @Override
                public void onSuccess(JSONObject object)
                {
                    callback.onSuccess(object.toString());
                }

                @Override
                public void onFailed(String msg)
                {
                    callback.onFailed(msg);
                }
            });
        } catch (Exception e)
        {
            error(e, "getPayInfo");
        } finally
        {
            recycle();
        }
    }

    /**
     * Requests an app order for the current user with the full product, role and server details
     * plus the chosen payment channel.
     */
    public void getAppPayInfo(PayParams payParams, String payChannel, final IJsonCallback callback)
    {
        try
        {
            mRequest = new ApiRequest();
            mRequest.setService(ApiMethod.METHOD_GET_APP_ORDER);

            DataRequest request = new DataRequest();
            // Requires a logged-in user. If getCurrentUser() returns null, the
            // NullPointerException is caught and logged, and the callback never fires.
            request.setUsername(WingSdkManager.getInstance().getCurrentUser().getUsername());
            request.setPrice(payParams.getPrice());
            request.setServerID(payParams.getServerId());
            request.setServerName(payParams.getServerName());
            request.setRoleID(payParams.getRoleID());
            request.setRoleName(payParams.getRoleName());
            request.setRoleLevel(payParams.getRoleLevel());
            // PayParams' productId and productName become goodsID and goodsName in the request.
            request.setGoodsID(payParams.getProductId());
            request.setGoodsName(payParams.getProductName());
            // The game's own order reference and its free-form extension string are passed through
            // unchanged.
            request.setCpOrder(payParams.getCpOrder());
            request.setExtendsData(payParams.getExtendStr());
            // The payment channel comes from the caller, not from PayParams, so one PayParams can
            // be reused across channels.
            request.setPayChannel(payChannel);

            Map<String, String> dataMap = new Gson().fromJson(
                    new Gson().toJson(request),
                    new TypeToken<Map<String, String>>(){}.getType());

            String json = new Gson().toJson(dataMap);
            mRequest.setData(json);

            this.dataMap = new Gson().fromJson(
                    new Gson().toJson(mRequest),
                    new TypeToken<Map<String, String>>(){}.getType());

            HttpManager.getInstance().post(this.dataMap, new IHttpCallback()
            {
                @Override
                public void onSuccess(JSONObject object)
                {
                    callback.onSuccess(object.toString());
                }

                @Override
                public void onFailed(String msg)
                {
                    callback.onFailed(msg);
                }
            });
        } catch (Exception e)
        {
            error(e, "getAppPayInfo");
        } finally
        {
            recycle();
        }
    }

    /**
     * Asks the server for the state of an existing order, identified only by the order id from
     * WingPayParams.
     */
    public void CheckPayResult(WingPayParams payParams, final IJsonCallback callback)
    {
        try
        {
            mRequest = new ApiRequest();
            mRequest.setService(ApiMethod.METHOD_CHECK_PAY_RESULT);

            DataRequest request = new DataRequest();
            // The order id is the only field set, so the server lookup rests entirely on it.
            request.setOrder_id(payParams.getOrderId());

            Map<String, String> dataMap = new Gson().fromJson(
                    new Gson().toJson(request),
                    new TypeToken<Map<String, String>>(){}.getType());

            String json = new Gson().toJson(dataMap);
            mRequest.setData(json);

            this.dataMap = new Gson().fromJson(
                    new Gson().toJson(mRequest),
                    new TypeToken<Map<String, String>>(){}.getType());

            HttpManager.getInstance().post(this.dataMap, new IHttpCallback()
            {
                @Override
                public void onSuccess(JSONObject object)
                {
                    callback.onSuccess(object.toString());
                }

                @Override
                public void onFailed(String msg)
                {
                    callback.onFailed(msg);
                }
            });
        } catch (Exception e)
        {
            error(e, "CheckPayResult");
        } finally
        {
            recycle();
        }
    }

    /**
     * Releases the per-call request state. Because every public method ends here, the fields hold
     * data only while a method is running.
     */
    private void recycle()
    {
        // Logged with an empty argument, so each request leaves one "recycle" entry in the log.
        log("recycle", "");

        // The null checks only skip an assignment; setting the fields to null unconditionally
        // would give the same result.
        if (mRequest != null)
        {
            mRequest = null;
        }
        if (dataMap != null)
        {
            dataMap = null;
        }
    }

    @Override
    public void log(String msg, Object arg)
    {
        // The tag is set before every message, so the output is tagged "ApiManager" even if other
        // classes set the shared logger's tag in between.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).log(msg, arg);
    }

    @Override
    public void warn(String msg, String arg)
    {
        // Same tagging as log, at warning level.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).warn(msg, arg);
    }

    @Override
    public void error(Throwable e, String msg)
    {
        // Every catch block in this class ends here, with the method name as the message.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).error(e, msg);
    }
}
