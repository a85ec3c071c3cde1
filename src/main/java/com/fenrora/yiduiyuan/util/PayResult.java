package com.fenrora.yiduiyuan.util;

import java.util.Map;

/**
 * The Alipay SDK's payment result (PayTask.payV2 returns it as a Map). resultStatus "9000" means
 * paid; other codes are failures or cancels ("6001" cancelled by the user, "8000" processing).
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    /**
     * Reads the "resultStatus", "result" and "memo" entries; a null map or a missing key leaves
     * that value null.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if ("resultStatus".equals(key)) {
                resultStatus = rawResult.get(key);
            } else if ("result".equals(key)) {
                result = rawResult.get(key);
            } else if ("memo".equals(key)) {
                memo = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
