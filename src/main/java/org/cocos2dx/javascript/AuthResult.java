/*
 * Reads an Alipay authorization answer map, pulling result_code and auth_code out of its &-joined
 * key=value result string.
 */
package org.cocos2dx.javascript;

import java.util.Map;

/** Alipay's authV2 answer; removeBrackets strips the quotes in its result's key="value" pairs. */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        // String.valueOf turns a missing result into the text null, which matches no key, so both
        // codes stay null.
        String result = String.valueOf(rawResult.get("result"));
        resultCode = value(result, "result_code", removeBrackets);
        authCode = value(result, "auth_code", removeBrackets);
    }

    private static String value(String result, String key, boolean removeBrackets) {
        for (String pair : result.split("&")) {
            if (pair.startsWith(key + "=")) {
                String value = pair.substring(key.length() + 1);
                // Strips only a value that is longer than one character and wrapped in quotes at
                // both ends, so "A1" in quotes gives A1 while a lone quote stays as it is.
                boolean quoted = value.length() > 1 && value.startsWith("\"") && value.endsWith("\"");
                return removeBrackets && quoted ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
