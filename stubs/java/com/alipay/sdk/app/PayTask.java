/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk), not the real library: no payment service is reached.
 * Every payment answers that the user cancelled it (resultStatus 6001), as a result string of
 * {@code key={value}} pairs joined by ';'.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
