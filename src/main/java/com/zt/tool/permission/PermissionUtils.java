/*
 * Wraps AndPermission runtime permission requests in a process-wide singleton and reports each
 * outcome through IPermissionCallback. Every request first stores its context, callback and
 * permissions in instance fields. It then starts an AndPermission runtime request that has a
 * rationale dialog and granted/denied actions. When a permission is permanently denied, a dialog
 * offers to open the system settings screen under REQUEST_CODE_SETTING. The host activity must
 * forward its onActivityResult here, so the stored permissions are rechecked and the stored
 * callback is told the result. The fields are shared, so a newer request replaces the state that
 * an earlier pending settings return would use.
 */
package com.zt.tool.permission;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.Arrays;
import java.util.List;

public class PermissionUtils {

    /**
     * Used when the settings screen is started and checked again in onActivityResult, so both
     * places must keep the same value.
     */
    private static final int REQUEST_CODE_SETTING = 1;
    private IPermissionCallback mCallback;
    private String TAG = "Permission Request";
    private String[] mPermission;
    private Context mContext;
    /**
     * The singleton keeps the last request's Context in mContext, so the annotation silences
     * lint's warning about a static field that holds a Context.
     */
    @SuppressLint("StaticFieldLeak")
    private static PermissionUtils instance;

    /**
     * 动态申请创建单例
     */
    public static synchronized PermissionUtils getInstance() {
        // Created lazily on first use; the synchronized method keeps concurrent first calls from
        // building two instances.
        if (instance == null)
            instance = new PermissionUtils();
        return instance;

    }

    /**
     * 申请权限
     *
     * @param permission 权限，单个权限使用"Manifest.permission.*"
     */
    public void requestPermission(final Context context, String permission, final IPermissionCallback callback) {
        // The single-permission form is passed on as a one-element varargs array, so both
        // overloads follow the same path.
        permissionRequest(context, callback, permission);
    }

    /**
     * 申请权限
     *
     * @param permissions 权限组，需要添加多个请使用","分隔开
     */
    public void requestPermission(final Context context, final IPermissionCallback callback, String... permissions) {
        permissionRequest(context, callback, permissions);
    }


    /**
     *  判断是否拥有某一权限或者多个权限
     *
     * @param permissions 动态申请的权限，单个以"Manifest.permission.*"方式使用，多个使用","方式分隔
     */
    public boolean hasPermissions(Context context, String... permissions){
        // Only reads the current grant state through AndPermission; it never prompts and does not
        // change the stored request fields.
        return AndPermission.hasPermissions(context, permissions);
    }

    /**
     * 处理从设置界面返回的结果
     */

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent args) {
        // Any other request code is ignored, so the host can forward every activity result here
        // without filtering.
        switch (requestCode) {
            case REQUEST_CODE_SETTING: {
                // Depends on an earlier permissionRequest having set mContext, mPermission and
                // mCallback.
                if (AndPermission.hasPermissions(mContext, mPermission))
                    mCallback.onGranted();
                else
                    mCallback.onDenied();
                break;
            }
        }
    }

    /**
     *
     * 判断是否为Android 6.0以上系统
     */

    private boolean isOverMarshmallow() {
        // Runtime permissions exist only from API level 23 (M); on older systems they are granted
        // at install time.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    /**
     * 判断是否为Android 8.0以上系统
     */

    private boolean isOverOreo(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }


    /**
     * 获取AndroidManifest.xml中注册的权限
     *
     * @return 以<String>List<permission>返回注册的权限
     */

    private List<String> getManifestPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        List<String> permissions;
        try {
            // A failed package lookup is caught and turned into null, which permissionCheck treats
            // the same as an empty list.
            permissions = Arrays.asList(pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (Exception e) {
            permissions = null;
        }
        return permissions;
    }

    /**
     * 确认权限是否在AndroidManifest.xml中注册
     *
     * @param permission 权限组
     */

    private void permissionCheck(Context context, final IPermissionCallback callback, String... permission) {
        // Below M nothing is requested and the call only logs, so the callback is never invoked on
        // that path.
        if (isOverMarshmallow()) {
            List<String> list = getManifestPermissions(context);
            if (list != null && list.size() > 0) {
                // Permissions missing from the manifest are only warned about; the request still
                // goes ahead with the full set.
                for (String aPermission : permission) {
                    if (!list.contains(aPermission)) {
                        Log.w(TAG, aPermission + " has no register in AndroidManifest.xml");
                    }
                }
                requestPermission(context, callback, permission);
            } else {
                // With no declared permissions the request is skipped and the callback is not
                // called.
                Log.i(TAG, "There are no permission register in AndroidManifest.xml");
            }
        } else {
            Log.i(TAG, "Android Version Lower Than 6.0");
        }
    }

    /**
     * 执行权限申请并判断是否执行监听
     *
     * @param permission 权限组
     */
    private void permissionRequest(final Context context, final IPermissionCallback callback, final String... permission) {
        // Saved for onActivityResult, which rechecks these permissions after the user returns from
        // settings; each call overwrites the previous request's values.
        mContext = context;
        mCallback = callback;
        mPermission = permission;
        AndPermission.with(context)
                .runtime()
                .permission(permission)
                .rationale(new RuntimeRationale(callback,permission))
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        callback.onGranted();
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                // True when the user has chosen not to be asked again, so only the settings screen
                // can still grant the permission; otherwise denial is reported at once.
                if (AndPermission.hasAlwaysDeniedPermission(context, permission)) {
                    // The dialog cannot be cancelled, so the user has to press one of the buttons
                    // and the callback is always reported.
                    new AlertDialog.Builder(context)
                            .setCancelable(false)
                            .setTitle("温馨提示")
                            .setMessage("您并未允许'" + Arrays.toString(permission) + "'该项权限的授予，可能会影响部分程序功能，或造成程序出现异常，请前往'设置'界面授予该项权限：" + Arrays.toString(permission))
                            .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // onDenied fires before settings opens, so the same callback
                                    // may get a second call from onActivityResult once the user
                                    // comes back.
                                    callback.onDenied();
                                    permissionSetting(context);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onDenied();
                                }
                            })
                            .show();
                } else {
                    callback.onDenied();
                }
            }
        }).start();
    }

    /**
     * Opens the app's permission settings; the result comes back through the host's
     * onActivityResult with REQUEST_CODE_SETTING.
     */
    private void permissionSetting(Context context) {
        AndPermission.with(context)
                .runtime()
                .setting()
                .start(REQUEST_CODE_SETTING);
    }

    /**
     * AndPermission shows this rationale before asking again; the executor either resumes the
     * system request or abandons it.
     */
    private class RuntimeRationale implements Rationale<List<String>> {

        private String[] permission;
        private IPermissionCallback callback;

        public RuntimeRationale(IPermissionCallback callback,String... permission){
            this.permission = permission;
            this.callback = callback;
        }

        @Override
        public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
            new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle("温馨提示")
                    .setMessage("您并未允许'" + Arrays.toString(permission) + "'该项权限的授予，可能会影响部分程序功能，或造成程序出现异常")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resumes the system permission prompt; its outcome then arrives
                            // through the onGranted or onDenied actions registered in
                            // permissionRequest.
                            executor.execute();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After the request is abandoned, denial is reported to the caller
                            // directly here.
                            executor.cancel();
                            callback.onDenied();
                        }
                    })
                    .show();
        }
    }

    /**
     * Result hooks for a request; on the settings path a single request can reach these more than
     * once.
     */
    public interface IPermissionCallback{
        void onGranted();
        void onDenied();
    }
}
