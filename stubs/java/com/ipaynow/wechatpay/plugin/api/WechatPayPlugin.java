/*
 * Stand-in for the iPayNow WeChat pay plug-in (com.ipaynow), not the real library: no payment service is
 * reached. Every payment comes back to the receiver, on the main thread, with respCode "02" (the user
 * cancelled).
 */
package com.ipaynow.wechatpay.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;

public class WechatPayPlugin {

    private static final WechatPayPlugin INSTANCE = new WechatPayPlugin();

    private ReceivePayResult mReceiver;

    public static WechatPayPlugin getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
        mReceiver = receiver;
        return this;
    }

    public void pay(String payParams) {
        final ReceivePayResult receiver = mReceiver;
        final ResponseParams result = new ResponseParams();
        result.respCode = "02";
        result.respMsg = "用户取消";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.onIpaynowTransResult(result);
            }
        });
    }
}
