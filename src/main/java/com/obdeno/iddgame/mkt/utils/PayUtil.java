/*
 * Starts an Alipay payment on a background thread and reports the outcome through an optional
 * listener. aliPay runs PayTask.pay, then parserAlipayResult reads the status code and calls
 * payResult, followed by either paySuccess or payFailed. The listener is read only when the result
 * arrives, and its callbacks run on the payment thread, not the UI thread.
 */
package com.obdeno.iddgame.mkt.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

/**
 * 调用支付宝支付
 *
 */
public class PayUtil {
	private static final String WEIXINCODEKEY = "errcode";

	public static final String WEIXIN_ACTION = "weixinPayAction";

	private Context mContext;
	private PayResultInterface mListener;
	private BroadcastReceiver mWeixinPayReceiver;

	public PayUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * Every result first reaches payResult with its raw status; "9000" then triggers paySuccess,
	 * and any other code goes to payFailed with the same status and the parsed result's text.
	 */
	private void parserAlipayResult(String result) {
		PayResult payResult = new PayResult(result);
		// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
		String resultStatus = payResult.getResultStatus();

		if(null != mListener){
			mListener.payResult(resultStatus);
		}
		// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
		if (TextUtils.equals(resultStatus, "9000")) {
			if(null != mListener){
				mListener.paySuccess();
			}
		} else {
			// 判断resultStatus 为非"9000"则代表可能支付失败
			// "8000"代表"支付结果确认中"， "4000"代表"支付失败"，其他非"9000*"都是支付结果状态未知
			if(null != mListener){
				mListener.payFailed(payResult.getResultStatus(),payResult.toString());
			}
		}
	}

	public void aliPay(final String payInfo) {

		// mContext must be an Activity, or the cast inside this runnable throws ClassCastException
		// on the payment thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) mContext);

				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo,true);
				parserAlipayResult(result);
			}
		};

		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		// pay returns only after the payment flow ends, so it runs off the caller's thread; each
		// aliPay call starts its own new thread.
		payThread.start();
	}

	/**
	 * 设置支付返回结果的监听
	 */
	public void setPayResultListener(PayResultInterface listener){
		this.mListener = listener;
	}

	public static interface PayResultInterface{
		void payResult(String result);
		void paySuccess();
		void payFailed(String resultStatus,String result);
	}
}
