/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). pay() blocks like the real one (callers run it off the
 * main thread) and answers in Alipay's result form resultStatus={..};memo={..};result={..}. It answers UNPAID
 * (6001, the user cancelled); only a test's own call to setNextResultStatus gives the next payment another status
 * (9000 paid, 4000 failed, ...).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String sNextResultStatus;

    /**
     * The activity is ignored and no Alipay screen opens, unlike the real PayTask.
     */
    public PayTask(Activity activity) {
    }

    /** For tests: the next pay() answers with this resultStatus. Used once. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        sNextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String status = sNextResultStatus == null ? "6001" : sNextResultStatus;
        sNextResultStatus = null;
        return status;
    }

    public String pay(String orderInfo, boolean showLoading) {
        String status = orderInfo == null || orderInfo.length() == 0 ? "4001" : takeResultStatus();
        String memo;
        if (status.equals("9000")) {
            memo = "支付成功";
        } else if (status.equals("6001")) {
            memo = "用户中途取消";
        } else if (status.equals("4001")) {
            memo = "订单参数错误";
        } else {
            memo = "支付失败";
        }
        String result = status.equals("9000") ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
