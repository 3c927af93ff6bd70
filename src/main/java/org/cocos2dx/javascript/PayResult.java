/*
 * Copies resultStatus, result and memo from an Alipay pay answer; only the status has a getter,
 * and the rest shows only in toString.
 */
package org.cocos2dx.javascript;

import java.util.Map;

/** Alipay's payV2 answer. */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        // A missing key prints as null inside its braces.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
