// Stand-in for the AndPermission library (com.yanzhenjie.permission): the entry point and the
// types its call chains pass through. Only what com.zt.tool.permission.PermissionUtils calls:
//   AndPermission.hasPermissions(Context, String...)
//   AndPermission.hasAlwaysDeniedPermission(Context, String...)
//   AndPermission.with(ctx).runtime().permission(..).rationale(..).onGranted(..).onDenied(..).start()
//   AndPermission.with(ctx).runtime().setting().start(int requestCode)
// No system permission dialog is shown: a request reports the grant state that the context has
// now (onGranted when every permission is granted, onDenied with the denied ones otherwise).
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AndPermission {

    private static final String TAG = "AndPermission";

    private AndPermission() {
    }

    /**
     * 每个权限都已授予时返回 true（逐个询问 context.checkSelfPermission）
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        return deniedPermissions(context, permissions).isEmpty();
    }

    /**
     * Activity 中有被拒绝且不再显示说明（shouldShowRequestPermissionRationale 为 false）的权限时返回 true
     */
    public static boolean hasAlwaysDeniedPermission(Context context, String... permissions) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        for (String permission : deniedPermissions(context, permissions)) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static Options with(Context context) {
        return new Options(context);
    }

    private static List<String> deniedPermissions(Context context, String... permissions) {
        List<String> denied = new ArrayList<>();
        if (permissions == null) {
            return denied;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * with(context) 的结果
     */
    public static final class Options {
        private final Context context;

        Options(Context context) {
            this.context = context;
        }

        public Runtime runtime() {
            return new Runtime(context);
        }
    }

    /**
     * 运行时权限：申请权限或打开设置页
     */
    public static final class Runtime {
        private final Context context;

        Runtime(Context context) {
            this.context = context;
        }

        public PermissionRequest permission(String... permissions) {
            return new PermissionRequest(context, permissions);
        }

        public SettingRequest setting() {
            return new SettingRequest(context);
        }
    }

    /**
     * 一次权限申请
     */
    public static final class PermissionRequest {
        private final Context context;
        private final String[] permissions;
        private Rationale<List<String>> rationale;
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        PermissionRequest(Context context, String[] permissions) {
            this.context = context;
            this.permissions = permissions == null ? new String[0] : permissions;
        }

        public PermissionRequest rationale(Rationale<List<String>> rationale) {
            this.rationale = rationale;
            return this;
        }

        public PermissionRequest onGranted(Action<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public PermissionRequest onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        /**
         * Unlike AndPermission, which asks the system to show its permission dialog for the denied
         * permissions, this stub never requests anything: start() only reports the grant state the
         * context already has, so a denied permission stays denied.
         */
        public void start() {
            List<String> deniedList = deniedPermissions(context, permissions);
            if (deniedList.isEmpty()) {
                report();
                return;
            }
            // 用户曾拒绝过（系统建议说明用途）时先交给 Rationale，由它决定继续或放弃
            if (rationale != null && context instanceof Activity) {
                Activity activity = (Activity) context;
                for (String permission : deniedList) {
                    if (activity.shouldShowRequestPermissionRationale(permission)) {
                        rationale.showRationale(context, deniedList, new Executor());
                        return;
                    }
                }
            }
            report();
        }

        private void report() {
            List<String> deniedList = deniedPermissions(context, permissions);
            Log.i(TAG, "request " + Arrays.toString(permissions) + " denied:" + deniedList);
            if (deniedList.isEmpty()) {
                if (granted != null) {
                    granted.onAction(new ArrayList<>(Arrays.asList(permissions)));
                }
            } else if (denied != null) {
                denied.onAction(deniedList);
            }
        }

        private final class Executor implements RequestExecutor {
            private boolean done;

            @Override
            public void execute() {
                if (!done) {
                    done = true;
                    // In AndPermission, execute() goes on to show the system permission dialog; in
                    // this stub it only checks and reports the current grant state again.
                    report();
                }
            }

            @Override
            public void cancel() {
                done = true;
            }
        }
    }

    /**
     * 打开本应用的系统设置页
     */
    public static final class SettingRequest {
        private final Context context;

        SettingRequest(Context context) {
            this.context = context;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            try {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    // 非 Activity 无法取得返回结果
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no settings screen: " + e.getMessage());
            }
        }
    }
}
