// Stand-in for the AndPermission library (com.yanzhenjie.permission): explains a permission to the
// user before the request goes on. Only what com.zt.tool.permission.PermissionUtils calls.
package com.yanzhenjie.permission;

import android.content.Context;

public interface Rationale<T> {
    /**
     * 向用户说明权限用途；说明后调用 executor.execute() 继续申请，或 executor.cancel() 放弃
     */
    void showRationale(Context context, T data, RequestExecutor executor);
}
