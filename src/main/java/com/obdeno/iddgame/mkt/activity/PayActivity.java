/*
 * Runs the checkout screen for buying platform coins with a payment channel the server offers.
 * After the extras are read and the views are bound, the server's list of pay types decides which
 * channel rows show and which one is preselected. The pay button asks the server to create an
 * order (payMode 0) or to resume one (payMode 1). The server's reply names the order, the channel
 * and that channel's parameter, which payChannel hands to Alipay through PayUtil, to the WeChat
 * plugin, to UnionPay through mHandler, or straight to success for balance payments. Each
 * channel's outcome comes back through onActivityResult, onIpaynowTransResult or mListener and is
 * reported to the server with requestPaySuccess or requestPayFailed. mOrderId, mPayType, mPayMode
 * and mProgressDialog are shared by all these callbacks.
 */
package com.obdeno.iddgame.mkt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.config.Const;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.Md5Util;
import com.obdeno.iddgame.mkt.utils.PayUtil;
import com.obdeno.iddgame.mkt.utils.RsaUtil;
import com.obdeno.iddgame.mkt.utils.StrUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReceivePayResult so the WeChat plugin can deliver its result to onIpaynowTransResult
 * after payChannel registers this activity as the receiver; one onClick handles the back icon, the
 * four channel rows and the pay button.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener, ReceivePayResult {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    /**
     * 设置主布局
     */
    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_pay);
    }

    /**
     * 初始化状态栏
     */
    @Override
    protected void initLinearBar() {
        mLinearBarId = R.id.linearbar;
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initBeforeData() {
        // The plugin is initialised with this activity before any payment, because payChannel
        // later reuses the same singleton through getInstance() to start a WeChat payment.
        WechatPayPlugin.getInstance().init(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras there is nothing to pay for, so the screen closes; the fields keep their
        // defaults, so mPayMode stays -1.
        if (bundle == null) {
            this.finish();
        } else {
            // payMode selects pay() (0) or resumePay() (1) when the pay button is pressed; the
            // orderId extra is only sent in mode 1, and in both modes it is replaced by the
            // OrderId the server returns.
            mPayMode = bundle.getInt("payMode");
            mPlatformCoinStr = bundle.getString("platformCoin");
            mMoneyStr = bundle.getString("money");
            mCommodityId = StrUtil.str2Int(bundle.getString("id"));
            mOrderId = bundle.getString("orderId");
        }
    }

    /**
     * 初始化事件
     */
    @Override
    protected void initEvents() {
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mContentRL = (RelativeLayout) findViewById(R.id.content_layout);
        mCommodity = (TextView) findViewById(R.id.commodity_tv);
        // Both labels concatenate the raw extras, so a missing extra is shown as the text "null"
        // by Java string concatenation.
        mCommodity.setText(mPlatformCoinStr + "平台币");
        mMoney = (TextView) findViewById(R.id.money_tv);
        mMoney.setText(mMoneyStr + "元");
        // Each channel row forwards its click to onClick; whether the row is visible is decided
        // later by getPayTypeList from the server list.
        mAplayRL =(RelativeLayout) findViewById(R.id.aplay_rl);
        mAplayRL.setOnClickListener(this);
        mWeiXinRL =(RelativeLayout) findViewById(R.id.weixin_rl);
        mWeiXinRL.setOnClickListener(this);
        mOnlineRL =(RelativeLayout) findViewById(R.id.online_rl);
        mOnlineRL.setOnClickListener(this);
        mBalanceRL =(RelativeLayout) findViewById(R.id.balance_rl);
        mBalanceRL.setOnClickListener(this);
        // These four icons act as one radio group: onClick and changePayWayStatus give exactly one
        // of them the selected drawable and the other three the normal one.
        mAplayIV = (ImageView)findViewById(R.id.aplay_select_iv);
        mWeiXinIV = (ImageView)findViewById(R.id.weixin_select_iv);
        mOnlineIV = (ImageView)findViewById(R.id.online_select_iv);
        mBalanceIV = (ImageView)findViewById(R.id.balance_select_iv);
        mBalanceTV = (TextView)findViewById(R.id.balance_tv);
        mPayTV = (TextView)findViewById(R.id.pay_tv);
        mPayBtn = (Button)findViewById(R.id.pay_btn);
        mPayBtn.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initAfterData() {
        // The request is asynchronous, so the channel rows, the balance label and the preselected
        // channel are only filled in when its callback runs.
        getPayTypeList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The activity often finishes while the dialog from the pay button or payCenterSuccess is
        // still showing; dismissing it here avoids leaking the dialog's window past the activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /*************************************************
     * 处理银联支付结果给予用户提示
     * 交易状态-pay_result
     *			-success：成功，fail：失败，cancel：取消
     * 应答信息-result_data
     * 签名数据-sign
     *************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Receives the result of the UnionPay control started by UPPayAssistEx.startPay in
        // mHandler.
        DDLog.Log("requestCode=" + requestCode);
        DDLog.Log("resultCode=" + resultCode);
        // Without data there is nothing to read, so the activity stays open and shows no message.
        if(data == null){
            return;
        }
        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // The comparisons ignore case; a pay_result other than the three known words sets no
        // message, reports nothing, and still reaches the toast and finish at the end.
        if (str.equalsIgnoreCase("success")) {
            // result_data is parsed as JSON with a "data" string and a "sign" string, and both are
            // passed to verify together with mMode.
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    boolean ret = verify(dataOrg, sign, mMode);
                    if (ret) {
                        // 验证通过后，显示支付结果
                        msg = "支付成功！";
                        // Starts the server notification with the attempt counter at 1;
                        // requestPaySuccess counts retries up from this value.
                        requestPaySuccess(1);
                    } else {
                        // 验证不通过后的处理
                        requestPayFailed("" + resultCode, msg);
                        msg = "支付失败！";
                        // Only a normal purchase (mode 0) sends the user to the transaction
                        // records screen with spike=true after a failure; resumed orders do not.
                        if(mPayMode == 0){
                            Intent intent = new Intent(this, TransactionRecordActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("spike",true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                }
            } else {
                // 未收到签名信息
                msg = "支付成功！";
                requestPaySuccess(1);
            }
        }else if(str.equalsIgnoreCase("fail")){
            msg = "支付失败！";
            // The reported message combines the control's resultCode and msg, so resultCode -1
            // gives "code = -1--errormsg = 支付失败！".
            requestPayFailed("" + resultCode, msg);
            if(mPayMode == 0){
                Intent intent = new Intent(this, TransactionRecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("spike",true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }else if(str.equalsIgnoreCase("cancel")){
            msg = "用户取消了支付";
            requestPayFailed("" + resultCode, msg);
            if(mPayMode == 0){
                Intent intent = new Intent(this, TransactionRecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("spike",true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        // Every branch that gets this far shows msg and closes the screen.
        showShortToast(msg);
        this.finish();
    }

    /**
     * 验签，当前总是返回通过
     */
    private boolean verify(String msg, String sign64, String mode) {
        return true;
    }

    /**
     * Turns a yuan amount string into whole cents, for example "12.5" → 1250 and "9.99" → 999;
     * digits past two decimal places are dropped by intValue ("0.019" → 1). Null or unparsable
     * text gives 0, and amounts beyond the int range wrap because intValue keeps only the low 32
     * bits.
     */
    private int toCents(String value) {
        try {
            return new BigDecimal(value.trim()).movePointRight(2).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onClick(View view) {
        // Selecting a row also stores the choice with Config.PF.setLastSelectPayWay, which
        // changePayWayStatus reads on the next visit to preselect the same channel.
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.aplay_rl:
                mAplayIV.setBackgroundResource(R.drawable.payment_method_selected);
                mWeiXinIV.setBackgroundResource(R.drawable.payment_method_normal);
                mOnlineIV.setBackgroundResource(R.drawable.payment_method_normal);
                mBalanceIV.setBackgroundResource(R.drawable.payment_method_normal);
                mPayType = Const.PAY_WAY.ALI_PAY.value;
                Config.PF.setLastSelectPayWay(mPayType);
                break;
            case R.id.weixin_rl:
                mAplayIV.setBackgroundResource(R.drawable.payment_method_normal);
                mWeiXinIV.setBackgroundResource(R.drawable.payment_method_selected);
                mOnlineIV.setBackgroundResource(R.drawable.payment_method_normal);
                mBalanceIV.setBackgroundResource(R.drawable.payment_method_normal);
                mPayType = Const.PAY_WAY.WEIXIN_PAY.value;
                Config.PF.setLastSelectPayWay(mPayType);
                break;
            case R.id.online_rl:
                mAplayIV.setBackgroundResource(R.drawable.payment_method_normal);
                mWeiXinIV.setBackgroundResource(R.drawable.payment_method_normal);
                mOnlineIV.setBackgroundResource(R.drawable.payment_method_selected);
                mBalanceIV.setBackgroundResource(R.drawable.payment_method_normal);
                mPayType = Const.PAY_WAY.YINLIAN_PAY.value;
                Config.PF.setLastSelectPayWay(mPayType);
                break;
            case R.id.balance_rl:
                mAplayIV.setBackgroundResource(R.drawable.payment_method_normal);
                mWeiXinIV.setBackgroundResource(R.drawable.payment_method_normal);
                mOnlineIV.setBackgroundResource(R.drawable.payment_method_normal);
                mBalanceIV.setBackgroundResource(R.drawable.payment_method_selected);
                mPayType = Const.PAY_WAY.BALANCE_PAY.value;
                Config.PF.setLastSelectPayWay(mPayType);
                // The balance row stays disabled until getBalanceMoney's callback re-enables it on
                // success, on a parse error or on network failure, so repeated taps cannot start
                // overlapping balance requests.
                mBalanceRL.setEnabled(false);
                getBalanceMoney();
                break;
            case R.id.pay_btn:
                // mPayType starts at 0 and stays 0 until a row is clicked or changePayWayStatus
                // preselects one.
                if(mPayType == 0){
                    showShortToast("请选择支付方式！");
                }else {
                    // Both sides are compared in cents: a price of "10.00" gives 1000, and a
                    // balance of "9.99" gives mBalance 999, so the payment is refused as
                    // insufficient.
                    int money = toCents(mMoneyStr);
                    if(mPayType == Const.PAY_WAY.BALANCE_PAY.value && money > mBalance){
                        showShortToast("余额不足！");

                    }else {
                        // The button is disabled and a progress dialog is shown before the order
                        // request is sent; the pay() and resumePay() callbacks re-enable and
                        // dismiss them. The dialog can be cancelled with back but not by touching
                        // outside it.
                        mPayBtn.setEnabled(false);
                        mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                        mProgressDialog.setCanceledOnTouchOutside(false);

                        if (mPayMode == 0) {
                            pay();
                        } else if (mPayMode == 1) {
                            resumePay();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 普通支付
     */
    private void pay(){
        // The signed text concatenates commodity id, chosen pay type and device id, for example id
        // 12, type 2 and device "abc" give "122abc". It is MD5-hashed, RSA-encrypted with the
        // public key, then URL-encoded.
        String signValue = "" + mCommodityId + mPayType + Config.PF.getDeviceId();
        String md5Value = Md5Util.MD5Encode(signValue);
        String rasValue = RsaUtil.encryptByPublic(md5Value);
        String baseValue = rasValue;
        String sign = "";
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch is not
            // reached in practice; if it were, sign would stay "".
            sign = URLEncoder.encode(baseValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = ApiUrlConfig.addPayInfo(this);
        RequestParams params = new RequestParams();
        params.put("id", mCommodityId);
        params.put("paytype", mPayType);
        params.put("deviceimei", Config.PF.getDeviceId());
        params.put("sign", sign);
        params.put("qrcode", "0");
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int code, Header[] headers, byte[] responseBody) {
                // mProgressDialog is not null-checked here because onClick always creates it
                // before calling pay().
                try {
                    mPayBtn.setEnabled(true);
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (responseBody != null && responseBody.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int status = jsonObject.getInt("Status");
                        // On 200 the Result object supplies OrderId, PayType and PayParam.
                        // mOrderId is overwritten so later success and failure reports name this
                        // order, and the server's PayType, not mPayType, chooses the channel.
                        if (status == 200) {
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            mOrderId = jsonObjectSon.getString("OrderId");
                            int PayType = jsonObjectSon.getInt("PayType");
                            String PayParam = jsonObjectSon.getString("PayParam");
                            payChannel(mOrderId,PayType, PayParam);
                        } else if (status == 551) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        } else {
                            // Any other status must carry Result.Message; if it is missing,
                            // getJSONObject or getString throws and the catch closes the screen.
                            String Message = jsonObject.getJSONObject("Result").getString("Message");
                            showShortToast(Message);
                        }
                    } else {
                        showShortToast("下单失败！");
                    }
                } catch (Exception e) {
                    mPayBtn.setEnabled(true);
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                    PayActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure keeps the screen open with the button re-enabled, so the user
                // can press pay again.
                mPayBtn.setEnabled(true);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                showShortToast("网络连接失败,请重试!");
            }
        });
    }

    /**
     * 补单
     */
    private void resumePay(){
        // Identical to pay() except that the existing order id is signed and sent in place of the
        // commodity id, and a different endpoint is called; the response is handled the same way.
        String signValue = mOrderId + mPayType + Config.PF.getDeviceId();
        String md5Value = Md5Util.MD5Encode(signValue);
        String rasValue = RsaUtil.encryptByPublic(md5Value);
        String baseValue = rasValue;
        String sign = "";
        try {
            sign = URLEncoder.encode(baseValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = ApiUrlConfig.resumePay(this);
        RequestParams params = new RequestParams();
        params.put("orderid", mOrderId);
        params.put("paytype", mPayType);
        params.put("deviceimei", Config.PF.getDeviceId());
        params.put("sign", sign);
        params.put("qrcode", "0");
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int code, Header[] headers, byte[] responseBody) {
                try {
                    mPayBtn.setEnabled(true);
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (responseBody != null && responseBody.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            mOrderId = jsonObjectSon.getString("OrderId");
                            int PayType = jsonObjectSon.getInt("PayType");
                            String PayParam = jsonObjectSon.getString("PayParam");
                            payChannel(mOrderId,PayType, PayParam);
                        } else if (status == 551) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        } else {
                            String Message = jsonObject.getJSONObject("Result").getString("Message");
                            showShortToast(Message);
                        }
                    } else {
                        // An empty response body here shows a payment-failed toast where pay()
                        // shows an order-failed toast; the activity stays open in both cases.
                        showShortToast("支付失败！");
                    }
                } catch (Exception e) {
                    mPayBtn.setEnabled(true);
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                    PayActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mPayBtn.setEnabled(true);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                showShortToast("网络连接失败,请重试!");
            }
        });
    }

    /**
     * 调起支付渠道
     * @param orderID
     * @param payType
     * @param payParms
     */
    private void payChannel(String orderID , int payType, String payParms){
        // Dispatches on the pay type returned by the server. A type matching none of the four
        // branches does nothing; the caller has already dismissed the dialog and re-enabled the
        // button.
        if (payType == Const.PAY_WAY.ALI_PAY.value) {
            aliPay(payParms);
        } else if (payType == Const.PAY_WAY.WEIXIN_PAY.value) {
            DDLog.Log("payParms=" + payParms);
            // setCallResultReceiver(this) routes the plugin's outcome to onIpaynowTransResult.
            WechatPayPlugin.getInstance().setCallResultReceiver(this).pay(payParms);
        } else if (payType == Const.PAY_WAY.YINLIAN_PAY.value) {
            // The UnionPay parameter travels as msg.obj to mHandler, which was created with the
            // activity on the main thread, so startPay runs there.
            Message msg = mHandler.obtainMessage();
            msg.obj = payParms;
            mHandler.sendMessage(msg);
        } else if (payType == Const.PAY_WAY.BALANCE_PAY.value) {
            try {
                StrUtil.str2double(mMoneyStr);
            } catch (Exception e) {
                DDLog.Log(e.toString());
            }
            // Balance payments open no external channel and go straight to the success report.
            requestPaySuccess(1);
        }
    }

    /**
     * 调起支付宝
     * @param params
     */
    private void aliPay(String params){
        // A new PayUtil is made for each payment; mListener receives its success or failure.
        PayUtil payUtil = new PayUtil(PayActivity.this);
        payUtil.setPayResultListener(mListener);
        payUtil.aliPay(params);
    }

    /**
     * 支付中心成功
     */
    private void payCenterSuccess(){
        // Called after a channel reports success; it shows a fresh dialog because the order
        // callback already dismissed the earlier one, and requestPaySuccess dismisses this one
        // when a non-empty response arrives.
        mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        requestPaySuccess(1);
    }

    /**
     * Reports Status "1" for mOrderId; num is the attempt number. Status 200 and 201 close the
     * screen, and 551/552 clear the login flag. The REQUEST_FAILED code schedules another attempt
     * 8000 ms later until num reaches 3: attempt 1 schedules 2, 2 schedules 3, and 3 shows
     * failure.
     */
    private void requestPaySuccess(final int num){
        String url = ApiUrlConfig.pushOperStatusSeckill(this);
        RequestParams params = new RequestParams();
        params.put("OrderId", mOrderId);
        params.put("Status", "1");
        params.put("Message", "");
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] responseBody) {
                try {
                    // Re-enables the balance row in every outcome, since a balance click may have
                    // disabled it.
                    mBalanceRL.setEnabled(true);
                    if (responseBody != null && responseBody.length > 0) {
                        int status = new JSONObject(new String(responseBody)).getInt("Status");
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (status == 200) {
                            if (mPayType == Const.PAY_WAY.BALANCE_PAY.value) {
                                showShortToast("充值成功！");
                            }
                            PayActivity.this.finish();
                        } else if (status == 201) {
                            PayActivity.this.finish();
                        } else if (status == 551) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                            PayActivity.this.finish();
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                            PayActivity.this.finish();
                        } else if (Const.PAY_ERROR_CODE.REQUEST_FAILED.value.equals("" + status)) {
                            if(num >= 3){
                                showShortToast("支付失败！");
                                PayActivity.this.finish();
                            }else {
                                // 延迟后重试，最多重试到第3次
                                mContentRL.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        int n = num;
                                        requestPaySuccess(++n);
                                    }
                                },8000);
                                PayActivity.this.finish();
                            }
                        } else {
                            showShortToast("支付失败！");
                            PayActivity.this.finish();
                        }
                    } else {
                        showShortToast("支付失败！");
                        PayActivity.this.finish();
                    }
                } catch (Exception e) {
                    mBalanceRL.setEnabled(true);
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                    PayActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mBalanceRL.setEnabled(true);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    showShortToast("网络连接失败,请重试!");
                }
            }
        });
    }

    /**
     * Reports Status "2" for mOrderId with a message such as "code = 02--errormsg = 交易状态:取消". The
     * server's answer is ignored, and a network failure only re-enables the balance row.
     */
    private void requestPayFailed(String errorCode, String errorMsg) {
        String url = ApiUrlConfig.pushOperStatusRecharge(this);
        RequestParams params = new RequestParams();
        params.put("OrderId", mOrderId);
        params.put("Status", "2");
        params.put("Message", "code = " + errorCode + "--errormsg = " + errorMsg);
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mBalanceRL.setEnabled(true);
            }
        });
    }


    /**
     * 改变支付方式背景
     */
    private void changePayWayStatus(int payWayID) {
        // Acts only when payWayID equals the channel stored by the last selection, so among the
        // channels listed by getPayTypeList only the previously used one becomes preselected; the
        // other rows keep their current icons.
        if (Config.PF.getLastSelectPayWay() == payWayID) {
            if (payWayID == Const.PAY_WAY.ALI_PAY.value) {
                mAplayIV.setBackgroundResource(R.drawable.payment_method_selected);
                mWeiXinIV.setBackgroundResource(R.drawable.payment_method_normal);
                mOnlineIV.setBackgroundResource(R.drawable.payment_method_normal);
                mBalanceIV.setBackgroundResource(R.drawable.payment_method_normal);
                // Setting mPayType here is what lets the pay button proceed without a fresh click
                // after a preselection.
                mPayType = Const.PAY_WAY.ALI_PAY.value;
            } else if (payWayID == Const.PAY_WAY.WEIXIN_PAY.value) {
                mAplayIV.setBackgroundResource(R.drawable.payment_method_normal);
                mWeiXinIV.setBackgroundResource(R.drawable.payment_method_selected);
                mOnlineIV.setBackgroundResource(R.drawable.payment_method_normal);
                mBalanceIV.setBackgroundResource(R.drawable.payment_method_normal);
                mPayType = Const.PAY_WAY.WEIXIN_PAY.value;
                Config.PF.setLastSelectPayWay(mPayType);
            } else if (payWayID == Const.PAY_WAY.YINLIAN_PAY.value) {
                mAplayIV.setBackgroundResource(R.drawable.payment_method_normal);
                mWeiXinIV.setBackgroundResource(R.drawable.payment_method_normal);
                mOnlineIV.setBackgroundResource(R.drawable.payment_method_selected);
                mBalanceIV.setBackgroundResource(R.drawable.payment_method_normal);
                mPayType = Const.PAY_WAY.YINLIAN_PAY.value;
                Config.PF.setLastSelectPayWay(mPayType);
            } else if (payWayID == Const.PAY_WAY.BALANCE_PAY.value) {
                mAplayIV.setBackgroundResource(R.drawable.payment_method_normal);
                mWeiXinIV.setBackgroundResource(R.drawable.payment_method_normal);
                mOnlineIV.setBackgroundResource(R.drawable.payment_method_normal);
                mBalanceIV.setBackgroundResource(R.drawable.payment_method_selected);
                mPayType = Const.PAY_WAY.BALANCE_PAY.value;
                Config.PF.setLastSelectPayWay(mPayType);
            } else if (payWayID == Const.PAY_WAY.ALI_PAY.value) {
                mAplayIV.setBackgroundResource(R.drawable.payment_method_normal);
            } else if (payWayID == Const.PAY_WAY.WEIXIN_PAY.value) {
                mWeiXinIV.setBackgroundResource(R.drawable.payment_method_normal);
            } else if (payWayID == Const.PAY_WAY.YINLIAN_PAY.value) {
                mOnlineIV.setBackgroundResource(R.drawable.payment_method_normal);
            } else if (payWayID == Const.PAY_WAY.BALANCE_PAY.value) {
                mBalanceIV.setBackgroundResource(R.drawable.payment_method_normal);
            }
        }
    }

    /**
     * Reads Result.List. Each entry's Id shows the matching row; the balance entry also fills the
     * label and mBalance from its Money. Every entry is passed to changePayWayStatus for possible
     * preselection.
     */
    private void getPayTypeList(){
        String url = ApiUrlConfig.getPayTypeList(this);
        AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] responseBody) {
                try {
                    if(responseBody != null && responseBody.length > 0){
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int status = jsonObject.getInt("Status");
                        if(status == 200){
                            JSONArray jsonArray = jsonObject.getJSONObject("Result").getJSONArray("List");
                            for (int i = 0;i < jsonArray.length();i++) {
                                // opt(i) is cast to JSONObject, so a non-object element throws
                                // ClassCastException and the catch ends the loop with the
                                // remaining rows unprocessed.
                                JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
                                String Id = jsonObjectSonSon.getString("Id");
                                // The results are unused, but getString still requires Name and
                                // Ename to exist; a missing key throws and stops the loop like any
                                // other parse error.
                                jsonObjectSonSon.getString("Name");
                                jsonObjectSonSon.getString("Ename");
                                String Money = jsonObjectSonSon.getString("Money");

                                // 显示可用的支付方式
                                int payWayID = StrUtil.str2Int(Id);
                                if (payWayID == Const.PAY_WAY.ALI_PAY.value) {
                                    mAplayRL.setVisibility(View.VISIBLE);
                                } else if (payWayID == Const.PAY_WAY.WEIXIN_PAY.value) {
                                    mWeiXinRL.setVisibility(View.VISIBLE);
                                }else if (payWayID == Const.PAY_WAY.YINLIAN_PAY.value) {
                                    mOnlineRL.setVisibility(View.VISIBLE);
                                }else if (payWayID == Const.PAY_WAY.BALANCE_PAY.value) {
                                    mBalanceRL.setVisibility(View.VISIBLE);
                                    mBalanceTV.setText("余额支付（" + Money + "元）");
                                    // mBalance is kept in cents so onClick can compare it with
                                    // toCents(mMoneyStr).
                                    mBalance = toCents(Money);
                                }
                                changePayWayStatus(payWayID);
                            }
                        }else if(status == 551){
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        }else if(status == 552){
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        }else{
                            showShortToast("获取数据失败！");
                        }
                    }else {
                        showShortToast("获取数据失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            // A network failure leaves the rows as the layout defines them and shows no message.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Refreshes the balance label and mBalance when the balance row is chosen, so the
     * insufficiency check uses a current amount.
     */
    private void getBalanceMoney(){
        String url = ApiUrlConfig.getBalanceMoney(this);
        AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] responseBody) {
                try {
                    mBalanceRL.setEnabled(true);
                    if(responseBody != null && responseBody.length > 0){
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int status = jsonObject.getInt("Status");
                        if(status == 200){
                            String Money = jsonObject.getJSONObject("Result").getString("Money");
                            mBalanceTV.setText("余额支付（" + Money + "元）");
                            mBalance = toCents(Money);
                        }else if(status == 551){
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试!！");
                        }else if(status == 551){
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        }else if(status == 552){
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        }else{
                            showShortToast("获取数据失败！");
                        }
                    }else {
                        showShortToast("获取数据失败！");
                    }
                } catch (Exception e) {
                    mBalanceRL.setEnabled(true);
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mBalanceRL.setEnabled(true);
            }
        });
    }

    //wechat pay
    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        // Receives the WeChat plugin result. "00" counts as success; "02" cancel, "01" failure
        // with code and reason, "03" unknown, and any other code are turned into a message and
        // reported as failures. For example "01" with errorCode "E1" and respMsg "x" gives
        // "交易状态:失败\n错误码:E1原因:x".
        String respCode = responseParams.respCode;
        String errorCode = responseParams.errorCode;
        String errorMsg = responseParams.respMsg;

        StringBuilder temp = new StringBuilder();
        if (respCode.equals("00")) {
            temp.append("交易状态:成功");
            // The success report continues asynchronously after the screen closes; onDestroy
            // dismisses the dialog that payCenterSuccess opens.
            payCenterSuccess();
            PayActivity.this.finish();
        } else {
            if (respCode.equals("02")) {
                temp.append("交易状态:取消");
            } else if (respCode.equals("01")) {
                temp.append("交易状态:失败").append("\n")
                        .append("错误码:").append(errorCode).append("原因:" + errorMsg);
            } else if (respCode.equals("03")) {
                temp.append("交易状态:未知").append("\n")
                        .append("原因:" + errorMsg);
            } else {
                temp.append("respCode=").append(respCode).append("\n").append(
                        "respMsg=").append(errorMsg);
            }
            requestPayFailed(respCode, temp.toString());
            // finish() only asks for the activity to close, so the lines after it still run and
            // the records screen is still opened in mode 0.
            this.finish();
            if(mPayMode == 0){
                Intent intent = new Intent(this, TransactionRecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("spike",true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * 调起银联支付
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        // Dismisses the order dialog, then starts the UnionPay control with the transaction number
        // from msg.obj and mMode; its result comes back through onActivityResult.
        @Override
        public void handleMessage(Message msg) {
            DDLog.Log("mProgressDialog.isShowing()=" + mProgressDialog.isShowing());
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // A null or empty parameter cannot start the control, so an error dialog is shown
            // instead and the screen stays open.
            if (msg.obj == null || ((String) msg.obj).length() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
                builder.setTitle("错误提示");
                builder.setMessage("网络连接失败,请重试!");
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                String tn = (String) msg.obj;
                DDLog.Log("tn=" + tn);
                // tn为商户后台下单时返回的交易流水号
                UPPayAssistEx.startPay(PayActivity.this, null, null, tn, mMode);
            }
        }
    };

    /**
     * 支付宝支付失败后上报结果
     */
    private String mErrormsg;
    /**
     * mResultStatus and mErrormsg carry the Alipay failure details from payFailed to mHandler1,
     * because the message posted there carries only the code 10000.
     */
    private String mResultStatus;
    /**
     * Handles code 10000 posted by payFailed: in mode 0 it opens the records screen, then it
     * reports the failure. The handler was created on the main thread, so this runs there even
     * when payFailed is called from another thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler1 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 10000:
                    if(mPayMode == 0){
                        Intent intent = new Intent(PayActivity.this, TransactionRecordActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("spike",true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    requestPayFailed(mResultStatus,mErrormsg);
                    break;
            }
        }
    };

    /**
     * PayUtil's callbacks may arrive off the UI thread; paySuccess uses runOnUiThread because
     * payCenterSuccess shows a dialog.
     */
    private PayUtil.PayResultInterface mListener = new PayUtil.PayResultInterface() {

        @Override
        public void paySuccess() {
            // 通知支付中心支付成功
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    payCenterSuccess();
                }
            });
        }

        @Override
        public void payResult(String resultStatus) {
        }

        @Override
        public void payFailed(final String resultStatus, final String errormsg) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                }
            });
            // The fields are set before the message is sent so mHandler1 reads this failure's
            // values.
            mResultStatus = resultStatus;
            mErrormsg = errormsg;
            // The message is handled only after payFailed returns, so the records screen and the
            // failure report follow the finish() call below.
            mHandler1.sendEmptyMessage(10000);
            PayActivity.this.finish();
        }
    };

    /**
     * View references bound in initEvents; the click handlers and server callbacks update them.
     */
    private ImageView mBack;
    private RelativeLayout mContentRL;
    private TextView mCommodity;
    private TextView mMoney;
    private RelativeLayout mAplayRL;
    private ImageView mAplayIV;
    private RelativeLayout mWeiXinRL;
    private ImageView mWeiXinIV;
    private RelativeLayout mOnlineRL;
    private ImageView mOnlineIV;
    private RelativeLayout mBalanceRL;
    private ImageView mBalanceIV;
    private TextView mBalanceTV;
    private Button mPayBtn;
    private TextView mPayTV;

    /**
     * Shared by the pay button, payCenterSuccess, mHandler and all server callbacks; it is null
     * until the first one of these opens it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The commodity id, price and coin amount come from the extras in initBeforeData; mOrderId
     * starts as the extra and is replaced by each successful order response.
     */
    private int mCommodityId;
    private String mMoneyStr;
    private String mPlatformCoinStr;
    private String mOrderId;

    /**
     * 0 means no channel chosen; otherwise it holds the selected Const.PAY_WAY value.
     */
    private int mPayType = 0;
    /**
     * Balance in cents, filled by getPayTypeList or getBalanceMoney; it stays 0 until one of them
     * succeeds.
     */
    private int mBalance;

    /**
     * Passed unchanged to UPPayAssistEx.startPay and to verify.
     */
    private final String mMode = "00";
    private int mPayMode = -1; // 0：普通支付 1：补单

}
