/*
 * Parses an Alipay auth result map into three strings: resultStatus is copied directly, while
 * result_code and auth_code are taken from the '&'-separated pairs in the "result" entry. A null
 * map or a missing "result" leaves the fields that have not been set at null.
 */
package com.tordarex.muyi.alipay;

import java.util.Map;

/**
 * 支付宝授权结果；result 形如 success="true"&result_code="200"&auth_code="…"
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String value : result.split("&")) {
            // Pairs are matched by prefix, and when the same key appears twice the later pair
            // wins.
            if (value.startsWith("result_code")) {
                resultCode = valueOf(value, removeBrackets);
            } else if (value.startsWith("auth_code")) {
                authCode = valueOf(value, removeBrackets);
            }
        }
    }

    private static String valueOf(String pair, boolean removeBrackets) {
        // A pair with no '=' gives indexOf -1, so the substring starts at 0 and the whole pair is
        // returned.
        String value = pair.substring(pair.indexOf('=') + 1);
        // With removeBrackets set, auth_code="abc" yields abc, and without it "abc" keeps its
        // quotes. The length check stops a lone quote character from being cut down to an invalid
        // range.
        if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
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
