/*
 * Wraps one raw Alipay result string and turns its resultStatus into the page's "code text"
 * answer; getValue reads a key's value from just after its "={" up to the next "}".
 */
package com.zenvivel.hgame.sdk.plugin.ext.pay;

/**
 * An Alipay result string, resultStatus={9000};memo={..};result={..}.
 */
public class AliPayResult {

    private final String mRawResult;

    public AliPayResult(String rawResult) {
        this.mRawResult = rawResult;
    }

    /**
     * "code text" with one space: code "1" paid, "2" cancelled, "3" failed; null when there is no resultStatus.
     */
    public String parseResult() {
        String status = getValue("resultStatus");
        if (status == null) {
            return null;
        }
        // Any status other than 9000 or 6001, an empty one included, counts as failed.
        if (status.equals("9000")) {
            return "1 支付成功";
        } else if (status.equals("6001")) {
            return "2 支付取消";
        }
        return "3 支付失败";
    }

    private String getValue(String key) {
        if (mRawResult == null) {
            return null;
        }
        int start = mRawResult.indexOf(key + "={");
        if (start < 0) {
            return null;
        }
        // Skips the key and its "={": for "resultStatus={9000};..." start moves from 0 to 14, and
        // the value ends at the next "}", giving "9000".
        start += key.length() + 2;
        int end = mRawResult.indexOf('}', start);
        return end < 0 ? null : mRawResult.substring(start, end);
    }
}
