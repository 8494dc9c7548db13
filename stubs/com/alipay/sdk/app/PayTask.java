// Stand-in for the Alipay billing SDK (com.alipay.sdk.app.PayTask). Only the members PayView calls.
// No payment is made: payV2 answers "cancelled by the user" (resultStatus 6001), unless a test has
// called setNextResultPaid(true) first; then that one next call answers paid (resultStatus 9000).
// It never tells the server anything: the order stays unpaid there until the test marks it paid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean nextResultPaid = false;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * 仅供测试：下一次 payV2 回答已支付（9000），之后恢复为未支付
     */
    public static synchronized void setNextResultPaid(boolean paid) {
        nextResultPaid = paid;
    }

    private static synchronized boolean takeNextResultPaid() {
        boolean paid = nextResultPaid;
        nextResultPaid = false;
        return paid;
    }

    /**
     * 同步返回支付结果：resultStatus / result / memo
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // showPayLoading is ignored here, whereas Alipay's PayTask shows a loading view when it is
        // true.
        Map<String, String> result = new HashMap<>();
        if (takeNextResultPaid()) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo == null ? "" : orderInfo);
            result.put("memo", "支付成功");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        }
        Log.i("PayTask", "payV2 orderInfo:" + orderInfo + " -> " + result);
        return result;
    }
}
