// Stand-in for the AndPermission library (com.yanzhenjie.permission): the result callback of a
// runtime permission request. Only what com.zt.tool.permission.PermissionUtils calls.
package com.yanzhenjie.permission;

public interface Action<T> {
    /**
     * 收到申请结果：onGranted 时是申请的全部权限，onDenied 时是被拒绝的权限
     */
    void onAction(T data);
}
