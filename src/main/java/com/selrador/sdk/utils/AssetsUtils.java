package com.selrador.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.zt.tool.logger.LoggerUtils;

import java.io.InputStream;

/**
 * Shared helper for reading bundled asset files.
 */
public class AssetsUtils {
    private static AssetsUtils instance;

    /**
     * Creates the one shared instance on first use; synchronized so that concurrent first calls
     * get the same object.
     */
    public static synchronized AssetsUtils getInstance(){
        if(instance == null){
            instance = new AssetsUtils();
        }

        return instance;
    }

    /**
     * 获取pem文件的流
     * @param ctx 上下文
     * @return InputStream
     */
    public InputStream getApiSecretKey(Context ctx){
        // Returns a stream for assets/key/public.pem, or null when that file is absent or listing
        // or opening throws. The caller must close the stream.
        InputStream ins = null;
        try {
            AssetManager am = ctx.getAssets();
            String [] list = am.list("key");
            boolean isHasSecretFile = false;

            for(String fileName : list){
                String secretFile = "public.pem";
                if(fileName.equals(secretFile)){
                    isHasSecretFile = true;
                    ins = am.open("key/" + fileName);
                }
            }

            // Only a missing file is logged here; exceptions are logged by the catch.
            if(!isHasSecretFile){
                log("getApiSecretKey", "没有找到加密文件");
            }
        } catch (Exception e) {
            error(e, "getApiSecretKey");
        }

        return ins;
    }

    public static void log(String method, Object msg){
        LoggerUtils.getInstance().setTag(LocalCacheUtils.class.getSimpleName()).log(method, msg);
    }

    public static void warn(String method, String msg){
        LoggerUtils.getInstance().setTag(LocalCacheUtils.class.getSimpleName()).warn(method, msg);
    }

    public static void error(Throwable error, String method){
        LoggerUtils.getInstance().setTag(LocalCacheUtils.class.getSimpleName()).error(error, method);
    }
}
