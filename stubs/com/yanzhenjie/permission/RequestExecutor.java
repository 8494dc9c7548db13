// Stand-in for the AndPermission library (com.yanzhenjie.permission): handed to a Rationale to go
// on with, or give up, the pending request. Only what com.zt.tool.permission.PermissionUtils calls.
package com.yanzhenjie.permission;

public interface RequestExecutor {
    /** 继续申请：结果经 onGranted / onDenied 回调 */
    void execute();

    /** 放弃申请：不再回调，由调用方自行处理 */
    void cancel();
}
