/*
 * Checks whether a QQ-family client is installed and opens a chat with a given QQ number through
 * the mqqwpa scheme.
 */
package com.selrador.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zt.tool.logger.LoggerUtils;

/**
 * QQ相关
 */
public class QQUtils {
    private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.tim"};

    /**
     * 是否安装了QQ或TIM
     */
    public static boolean isQQClientAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        // Packages are tried in order, and the first one found returns true; a missing package
        // throws NameNotFoundException, which just moves on to the next.
        for (String pkg : QQ_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /**
     * 打开与该QQ号的聊天
     */
    public static void jumoToQQ(Context context, String qq) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
            // If no installed app handles the scheme, startActivity throws and the error is only
            // logged.
            context.startActivity(intent);
        } catch (Exception e) {
            LoggerUtils.getInstance().setTag(QQUtils.class.getSimpleName()).error(e, "jumoToQQ");
        }
    }
}
