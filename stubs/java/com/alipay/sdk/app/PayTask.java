/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk), not the real library: no payment service is reached.
 * Every payment answers that the user cancelled it (resultStatus 6001), as a result string of
 * {@code key={value}} pairs joined by ';'.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Test-only: code among the tests may set this (by reflection) to answer paid (9000). Unpaid by default. */
    static boolean paid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return paid ? "resultStatus={9000};memo={};result={}"
                : "resultStatus={6001};memo={用户取消};result={}";
    }
}
