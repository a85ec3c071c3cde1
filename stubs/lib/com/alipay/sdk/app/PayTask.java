// Stand-in for the Alipay payment SDK: no payment is made; every request answers "cancelled".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Payment request for one order. payV2 always reports the order as not paid
 * (resultStatus "6001", user cancelled), so the callers take their cancel branch.
 */
public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the result map the callers hand to util.PayResult: keys "resultStatus",
     * "result" and "memo".
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
