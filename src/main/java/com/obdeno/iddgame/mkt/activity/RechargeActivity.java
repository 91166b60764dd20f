/*
 * Runs a recharge screen where the user picks one of five preset amounts or types an amount, picks
 * a payment channel, and sees how many platform coins the amount would credit. initAfterData loads
 * the preset amounts, discount tiers and enabled channels from the server into fields that the
 * preview, validation and pay code all read. The pay button checks the input, then recharge posts
 * an encrypted amount with a signature, and payChannel hands the server's order parameters to the
 * channel the response names. Channel results come back through mListener, onIpaynowTransResult or
 * onActivityResult, which report the outcome for mOrderId through requestPaySuccess or
 * requestPayFailed.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.obdeno.iddgame.mkt.config.Const.PAY_ERROR_CODE;
import com.obdeno.iddgame.mkt.config.Const.PAY_WAY;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.Md5Util;
import com.obdeno.iddgame.mkt.utils.PayUtil;
import com.obdeno.iddgame.mkt.utils.RsaUtil;
import com.obdeno.iddgame.mkt.utils.StrUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives the WeChat pay plugin's transaction result through ReceivePayResult; onClick
 * serves every clickable view on the screen.
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener, ReceivePayResult{
	private ImageView mBack, mActivityIV;
	/**
	 * mOrderId is set only by a status 200 response in recharge and is sent by both status
	 * reports; mImg is the banner image URL shown in the activity dialog.
	 */
	private String mOrderId, mImg;
	private RelativeLayout mContentRL;
	private DisplayImageOptions mOptions;
	/**
	 * mPayTV holds the coin preview line, mBalanceTV the balance channel label.
	 */
	private TextView mMoney1TV, mMoney2TV, mMoney3TV, mMoney4TV, mMoney5TV, mBalanceTV, mPayTV;	
	private EditText mMoneyET;
	private RelativeLayout mAplayRL, mWeiXinRL, mOnlineRL, mBalanceRL;
	private ImageView mAplayIV, mWeiXinIV, mOnlineIV, mBalanceIV;
	private ProgressDialog mProgressDialog;
	/**
	 * mRechargeMoney is the amount sent to the server in yuan; mMinMoney and mMaxMoney bound a
	 * typed amount; mBalance is the integer part of the balance; mBase is the coins credited per
	 * yuan before any bonus.
	 */
	private int mRechargeMoney, mMinMoney, mMaxMoney, mBalance, mBase;
	/**
	 * Preset amounts for the five tiles, indexed by mPayMoney 0 to 4.
	 */
	private Integer[] mMoney;
	/**
	 * Discount thresholds, paired index by index with mRate; an amount must be strictly greater
	 * than a threshold to get its rate.
	 */
	private int[] mMoneyInterval;
	/**
	 * Bonus rates added to 1 before multiplying, so a rate of 0.05 gives five percent more coins.
	 */
	private Double[] mRate;	
	/**
	 * mPayType 0 means no channel chosen; mPayMoney -1 means no amount chosen, 0 to 4 a preset
	 * tile, 5 the typed field.
	 */
	private int mPayType = 0, mPayMoney = -1;
	private ImageLoader mImageLoader;
	private Button mPayBtn;
	private LayoutInflater mInflater;
	private Dialog mDialogActivity;
	/**
	 * Passed unchanged to UPPayAssistEx.startPay and to verify.
	 */
	private final String mMode = "00";
	/**
	 * Caps for the typed amount in the text watcher; a value of -1 in either one turns those
	 * checks off.
	 */
	private int MIN_MARK = 0, MAX_MARK = 50000;
	/**
	 * Carry a failed payment's status and message from mListener.payFailed to mHandler1, which
	 * reports them.
	 */
	private String mResultStatus, mErrormsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen uses its own back button and header instead of the support action bar.
		getSupportActionBar().hide();
	}
	
	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_recharge);
	}

	@Override
	protected void initLinearBar() {
		// Tells BaseActivity which view in this layout serves as the top bar.
		mLinearBarId = R.id.linearbar;
	}

	@Override
	protected void initBeforeData() {
		mInflater = getLayoutInflater();
		// The WeChat pay plugin is set up with this activity here, before payChannel can call its
		// pay method.
		WechatPayPlugin.getInstance().init(this);
		mImageLoader = ImageLoader.getInstance();
		// Memory and disk caching let the banner image load once and reopen fast; a corner radius
		// of 0 leaves it square.
		mOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new RoundedBitmapDisplayer(0))
        .build();
	}

	@Override
	protected void initEvents() {
		mBack = (ImageView)findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		mActivityIV = (ImageView)findViewById(R.id.activity_iv);
		// Stays hidden until getRechargeMoneyList finds at least one discount tier.
		mActivityIV.setVisibility(View.GONE);
		mActivityIV.setOnClickListener(this);
		
		mContentRL = (RelativeLayout)findViewById(R.id.content_layout);		
		mMoney1TV = (TextView)findViewById(R.id.money1_tv);
		mMoney1TV.setOnClickListener(this);
		mMoney2TV = (TextView)findViewById(R.id.money2_tv);
		mMoney2TV.setOnClickListener(this);
		mMoney3TV = (TextView)findViewById(R.id.money3_tv);
		mMoney3TV.setOnClickListener(this);
		mMoney4TV = (TextView)findViewById(R.id.money4_tv);
		mMoney4TV.setOnClickListener(this);
		mMoney5TV = (TextView)findViewById(R.id.money5_tv);
		mMoney5TV.setOnClickListener(this);
		mMoneyET = (EditText)findViewById(R.id.money_et);
		mMoneyET.setOnClickListener(this);
		// Enter hides the soft keyboard and consumes the key, so no newline reaches the
		// single-amount field.
		mMoneyET.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				 if (keyCode == KeyEvent.KEYCODE_ENTER) {  
					 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					 ret = true;
				 }
				return ret;
			}
		});
		mMoneyET.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Text that fails to parse leaves money at 0, so only amounts above MAX_MARK are
				// clamped; typing 60000 resets the field to 50000 and puts the cursor at the end.
				// The setText call runs this watcher again with 50000, which passes the check.
				if (s != null && !s.equals("") && MIN_MARK != -1 && MAX_MARK != -1) {
                    int money = 0;
                    try
                    {
                        money = Integer.parseInt(s.toString());
                    }
                    catch (NumberFormatException e)
                    {

                    }
                    if(money > MAX_MARK) {
                    	showShortToast("充值金额不能超过" + MAX_MARK + "元");
                        mMoneyET.setText(String.valueOf(MAX_MARK));
                        mMoneyET.setSelection(String.valueOf(MAX_MARK).length());
                    }
                }
				
				// Recomputes the preview on every edit. Tiers are tried from index 4 down, so the
				// highest-indexed threshold the amount exceeds picks the rate. With mBase 10,
				// thresholds {0,100,500,1000,5000} and rates {0.01,0.02,0.05,0.08,0.1}, typing 600
				// skips 5000 and 1000, exceeds 500, and shows floor(10*600*1.05) = 6300.0 coins;
				// Math.floor returns a double, so ".0" appears in the text.
				String money = mMoneyET.getText().toString().trim();
				if(StrUtil.isNumeric(money)) {
					int tmpMoney = StrUtil.str2Int(money);
					mRechargeMoney = tmpMoney;
					try {
						mPayTV.setVisibility(View.VISIBLE);
						// Before the list loads, or when the server sent fewer than five tiers,
						// this index throws; the catch only logs it and the preview keeps its old
						// text.
						if(tmpMoney > mMoneyInterval[4]) {
							mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[4] + 1)) + "平台币");
						} else if(tmpMoney > mMoneyInterval[3]) {
							mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[3] + 1)) + "平台币");
						} else if(tmpMoney > mMoneyInterval[2]) {
							mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[2] + 1)) + "平台币");
						} else if(tmpMoney > mMoneyInterval[1]) {
							mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[1] + 1)) + "平台币");
						} else if(tmpMoney > mMoneyInterval[0]) {
							mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[0] + 1)) + "平台币");
						} else {
							mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney) + "平台币");
						}
					} catch(Exception e) {
						DDLog.Log(e.toString());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Acts only when the edit begins after the second character; an old value above
				// MAX_MARK is put back to MAX_MARK before the new edit is applied.
				if (start > 1 && MIN_MARK != -1 && MAX_MARK != -1) {
					String str;
					int money = Integer.parseInt(s.toString());
					if (money > MAX_MARK) {
					    str = String.valueOf(MAX_MARK);
					    mMoneyET.setText(str);
					    mMoneyET.setSelection(str.length());
					}
					else if (money < MIN_MARK){
					    str = String.valueOf(MIN_MARK);
					}
			    }
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}	
		});
		// Channel rows; getPayTypeList shows those the server lists.
		mAplayRL = (RelativeLayout)findViewById(R.id.aplay_rl);
		mAplayRL.setOnClickListener(this);
		mWeiXinRL = (RelativeLayout)findViewById(R.id.weixin_rl);
		mWeiXinRL.setOnClickListener(this);
		mOnlineRL = (RelativeLayout)findViewById(R.id.online_rl);
		mOnlineRL.setOnClickListener(this);
		mBalanceRL = (RelativeLayout)findViewById(R.id.balance_rl);
		mBalanceRL.setOnClickListener(this);
		mAplayIV = (ImageView)findViewById(R.id.aplay_select_iv);
		mWeiXinIV = (ImageView)findViewById(R.id.weixin_select_iv);
		mOnlineIV = (ImageView)findViewById(R.id.online_select_iv);
		mBalanceIV = (ImageView)findViewById(R.id.balance_select_iv);
		mBalanceTV = (TextView)findViewById(R.id.balance_tv);
		mPayTV = (TextView)findViewById(R.id.pay_tv);
		// INVISIBLE rather than GONE keeps the layout space until an amount is picked.
		mPayTV.setVisibility(View.INVISIBLE);
		mPayBtn = (Button)findViewById(R.id.pay_btn);
		mPayBtn.setOnClickListener(this);
	}

	@Override
	protected void initAfterData() {
        // The two requests run concurrently, and their callbacks can arrive in either order.
        getRechargeMoneyList();
        getPayTypeList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Receives the UnionPay result started in mHandler. With no data Intent it returns before
	 * reporting anything and leaves the activity open; every other outcome shows a toast and
	 * finishes.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DDLog.Log("requestCode=" + requestCode);
		DDLog.Log("resultCode=" + resultCode);
        if (data == null) {
            return;
        }
        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // A "success" result that has result_data goes through verify; one without result_data is
        // treated as success directly.
        if (str.equalsIgnoreCase("success")) {
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    // If result_data cannot be parsed, the JSONException is swallowed, msg stays
                    // empty, nothing is reported, and the activity still finishes.
                    boolean ret = verify(dataOrg, sign, mMode);
                    if (ret) {
                        // 验证通过后，显示支付结果
                        msg = "支付成功！";
                        requestPaySuccess(1);
                    } else {
                        // 验证不通过后的处理
                        requestPayFailed("" + resultCode, msg);
                        msg = "支付失败！";
                    }
                } catch (JSONException e) {
                }
            } else {
                // 未收到签名信息
            	 msg = "支付成功！";
                 requestPaySuccess(1);
            }
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
            requestPayFailed("" + resultCode, msg);
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
            requestPayFailed("" + resultCode, msg);
        }
        showShortToast(msg);
        // finish runs right after the status request is posted, so that request's callbacks arrive
        // after the activity has started closing.
        finish();
    }
	
    private boolean verify(String msg, String sign64, String mode) {
        // 不在客户端验签，始终返回通过
    	return true;
    }
	
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		switch(v.getId()) {
		case R.id.back:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		// Each channel row highlights only its own indicator, sets mPayType and stores the choice
		// so changePayWayStatus can preselect it next time.
		case R.id.aplay_rl:
			mAplayIV.setBackgroundResource(R.drawable.payment_method_selected);
			mWeiXinIV.setBackgroundResource(R.drawable.payment_method_normal);
			mOnlineIV.setBackgroundResource(R.drawable.payment_method_normal);
			mBalanceIV.setBackgroundResource(R.drawable.payment_method_normal);
			mPayType = PAY_WAY.ALI_PAY.value;
			Config.PF.setLastSelectPayWay(mPayType);
			break;
		case R.id.weixin_rl:
			mAplayIV.setBackgroundResource(R.drawable.payment_method_normal);
			mWeiXinIV.setBackgroundResource(R.drawable.payment_method_selected);
			mOnlineIV.setBackgroundResource(R.drawable.payment_method_normal);
			mBalanceIV.setBackgroundResource(R.drawable.payment_method_normal);
			mPayType = PAY_WAY.WEIXIN_PAY.value;
			Config.PF.setLastSelectPayWay(mPayType);
			break;
		case R.id.online_rl:
			mAplayIV.setBackgroundResource(R.drawable.payment_method_normal);
			mWeiXinIV.setBackgroundResource(R.drawable.payment_method_normal);
			mOnlineIV.setBackgroundResource(R.drawable.payment_method_selected);
			mBalanceIV.setBackgroundResource(R.drawable.payment_method_normal);
			mPayType = PAY_WAY.YINLIAN_PAY.value;
			Config.PF.setLastSelectPayWay(mPayType);
			break;
		case R.id.balance_rl:
			mAplayIV.setBackgroundResource(R.drawable.payment_method_normal);
			mWeiXinIV.setBackgroundResource(R.drawable.payment_method_normal);
			mOnlineIV.setBackgroundResource(R.drawable.payment_method_normal);
			mBalanceIV.setBackgroundResource(R.drawable.payment_method_selected);
			mPayType = PAY_WAY.BALANCE_PAY.value;
			Config.PF.setLastSelectPayWay(mPayType);
			// The balance row stays disabled until getBalanceMoney's callback re-enables it, so
			// repeated taps don't stack balance requests.
			mBalanceRL.setEnabled(false);
			getBalanceMoney();
			break;
		case R.id.pay_btn:
			// Checks run in order: amount chosen, typed amount within bounds, channel chosen,
			// balance sufficient. The first one that fails shows a toast and leaves the button
			// enabled.
			if(mPayMoney == -1) {
				showShortToast("请选择充值数额！");
				break;
			}
			
			if(mPayMoney == 5) {
				String moneyStr = mMoneyET.getText().toString().trim();
				// str2Int runs before the emptiness and numeric checks, but its result is used
				// only after both pass.
				int moneyInt = StrUtil.str2Int(moneyStr);
				if(TextUtils.isEmpty(moneyStr)) {
					showShortToast("请选择充值数额！");
					break;
				} else if(!StrUtil.isNumeric(moneyStr)) {
					showShortToast("请选择充值数额！");
					break;
				} else if(moneyInt < mMinMoney) {
					showShortToast("充值数额最小为" + mMinMoney + "！");
					break;
				}
				if(moneyInt > mMaxMoney) {
					showShortToast("充值数额最大为" + mMaxMoney + "！");
					break;
				}
			}
			
			if(mPayType == 0) {
				showShortToast("请选择支付方式！");
				break;
			} else if(mPayType == PAY_WAY.BALANCE_PAY.value) {
				// Only the integer part of the balance counts: a balance of "99.50" becomes 99, so
				// a 100 recharge is refused.
				if(mRechargeMoney > mBalance) {
					showShortToast("余额不足！");
					break;
				}
			}
			
			// The button stays disabled and the dialog stays up until one of recharge's callbacks
			// restores them.
			mPayBtn.setEnabled(false);
			mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			recharge();			
			break;
		case R.id.activity_iv:
			// The dialog is rebuilt on every tap, so it picks up the current mImg.
			initDialogActivity(this, mInflater);
			showDialogActivity();
			break;
		// Each preset tile highlights itself, resets the other four and the field's implied
		// choice, then sets mPayMoney to its index in mMoney and redraws the preview.
		case R.id.money1_tv:
			mMoney1TV.setBackgroundResource(R.drawable.money_selected);
			mMoney2TV.setBackgroundResource(R.drawable.money_normal);
			mMoney3TV.setBackgroundResource(R.drawable.money_normal);
			mMoney4TV.setBackgroundResource(R.drawable.money_normal);
			mMoney5TV.setBackgroundResource(R.drawable.money_normal);
			mMoney1TV.setTextColor(getResources().getColor(R.color.color_white));
			mMoney2TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney3TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney4TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney5TV.setTextColor(getResources().getColor(R.color.color_black));
			mPayMoney = 0;
			payMoneyChange(mPayMoney);
			mPayTV.setVisibility(View.VISIBLE);
			break;
		case R.id.money2_tv:
			mMoney1TV.setBackgroundResource(R.drawable.money_normal);
			mMoney2TV.setBackgroundResource(R.drawable.money_selected);
			mMoney3TV.setBackgroundResource(R.drawable.money_normal);
			mMoney4TV.setBackgroundResource(R.drawable.money_normal);
			mMoney5TV.setBackgroundResource(R.drawable.money_normal);
			mMoney1TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney2TV.setTextColor(getResources().getColor(R.color.color_white));
			mMoney3TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney4TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney5TV.setTextColor(getResources().getColor(R.color.color_black));
			mPayMoney = 1;
			payMoneyChange(mPayMoney);
			mPayTV.setVisibility(View.VISIBLE);
			break;
		case R.id.money3_tv:
			mMoney1TV.setBackgroundResource(R.drawable.money_normal);
			mMoney2TV.setBackgroundResource(R.drawable.money_normal);
			mMoney3TV.setBackgroundResource(R.drawable.money_selected);
			mMoney4TV.setBackgroundResource(R.drawable.money_normal);
			mMoney5TV.setBackgroundResource(R.drawable.money_normal);
			mMoney1TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney2TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney3TV.setTextColor(getResources().getColor(R.color.color_white));
			mMoney4TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney5TV.setTextColor(getResources().getColor(R.color.color_black));
			mPayMoney = 2;
			payMoneyChange(mPayMoney);
			mPayTV.setVisibility(View.VISIBLE);
			break;
		case R.id.money4_tv:
			mMoney1TV.setBackgroundResource(R.drawable.money_normal);
			mMoney2TV.setBackgroundResource(R.drawable.money_normal);
			mMoney3TV.setBackgroundResource(R.drawable.money_normal);
			mMoney4TV.setBackgroundResource(R.drawable.money_selected);
			mMoney5TV.setBackgroundResource(R.drawable.money_normal);
			mMoney1TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney2TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney3TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney4TV.setTextColor(getResources().getColor(R.color.color_white));
			mMoney5TV.setTextColor(getResources().getColor(R.color.color_black));
			mPayMoney = 3;
			payMoneyChange(mPayMoney);
			mPayTV.setVisibility(View.VISIBLE);
			break;
		case R.id.money5_tv:
			mMoney1TV.setBackgroundResource(R.drawable.money_normal);
			mMoney2TV.setBackgroundResource(R.drawable.money_normal);
			mMoney3TV.setBackgroundResource(R.drawable.money_normal);
			mMoney4TV.setBackgroundResource(R.drawable.money_normal);
			mMoney5TV.setBackgroundResource(R.drawable.money_selected);
			mMoney1TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney2TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney3TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney4TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney5TV.setTextColor(getResources().getColor(R.color.color_white));
			mPayMoney = 4;
			payMoneyChange(mPayMoney);
			mPayTV.setVisibility(View.VISIBLE);
			break;
		case R.id.money_et:
			// Tapping the field clears all five tile highlights and marks the typed amount as the
			// choice.
			mMoney1TV.setBackgroundResource(R.drawable.money_normal);
			mMoney2TV.setBackgroundResource(R.drawable.money_normal);
			mMoney3TV.setBackgroundResource(R.drawable.money_normal);
			mMoney4TV.setBackgroundResource(R.drawable.money_normal);
			mMoney5TV.setBackgroundResource(R.drawable.money_normal);
			mMoney1TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney2TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney3TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney4TV.setTextColor(getResources().getColor(R.color.color_black));
			mMoney5TV.setTextColor(getResources().getColor(R.color.color_black));
			mPayMoney = 5;
			// payMoneyChange(5) matches neither of its branches, so the preview for the typed
			// amount is computed just below.
			payMoneyChange(mPayMoney);
			mPayTV.setVisibility(View.VISIBLE);
			
			String money = mMoneyET.getText().toString().trim();
			// An empty or non-numeric field hides the preview and leaves mRechargeMoney at its
			// earlier value.
			if(StrUtil.isNumeric(money)&&money.length()>0) {
				int tmpMoney = StrUtil.str2Int(money);
				mRechargeMoney = tmpMoney;
				try {
					if(tmpMoney > mMoneyInterval[4]) {
						mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[4] + 1)) + "平台币");
					} else if(tmpMoney > mMoneyInterval[3]) {
						mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[3] + 1)) + "平台币");
					} else if(tmpMoney > mMoneyInterval[2]) {
						mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[2] + 1)) + "平台币");
					} else if(tmpMoney > mMoneyInterval[1]) {
						mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[1] + 1)) + "平台币");
					} else if(tmpMoney > mMoneyInterval[0]) {
						mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[0] + 1)) + "平台币");
					} else {
						mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney) + "平台币");
					}
				} catch(Exception e) {
					DDLog.Log(e.toString());
				}
			} else {
				mPayTV.setVisibility(View.INVISIBLE);
			}			
			break;
		}
	}
	
	/**
	 * Sets mRechargeMoney from a preset tile and redraws the preview using the same tier rules as
	 * the text watcher. Before the amount list loads, mMoney is null and the outer catch logs the
	 * exception.
	 */
	private void payMoneyChange(final int payMoney) {
		try {
			if(payMoney >= 0 && payMoney < 5) {
				// A server list with fewer entries than the tile index also throws here and ends
				// up in the outer catch.
				int tmpMoney = mMoney[payMoney];
				mRechargeMoney = tmpMoney;
				try {
					if(tmpMoney > mMoneyInterval[4]) {
						mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[4] + 1)) + "平台币");
					} else if(tmpMoney > mMoneyInterval[3]) {
						mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[3] + 1)) + "平台币");
					} else if(tmpMoney > mMoneyInterval[2]) {
						mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[2] + 1)) + "平台币");
					} else if(tmpMoney > mMoneyInterval[1]) {
						mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[1] + 1)) + "平台币");
					} else if(tmpMoney > mMoneyInterval[0]) {
						mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[0] + 1)) + "平台币");
					} else {
						mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney) + "平台币");
					}
				} catch(Exception e) {
					DDLog.Log(e.toString());
				}
			} else if(payMoney == 6) {
				String money = mMoneyET.getText().toString().trim();
				if(StrUtil.isNumeric(money)&&money.length()>0) {
					int tmpMoney = StrUtil.str2Int(money);
					mRechargeMoney = tmpMoney;		
					try {
						new DecimalFormat("##0.00");
						if(tmpMoney > mMoneyInterval[4]) {
							mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[4] + 1)) + "平台币");
						} else if(tmpMoney > mMoneyInterval[3]) {
							mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[3] + 1)) + "平台币");
						} else if(tmpMoney > mMoneyInterval[2]) {
							mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[2] + 1)) + "平台币");
						} else if(tmpMoney > mMoneyInterval[1]) {
							mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[1] + 1)) + "平台币");
						} else if(tmpMoney > mMoneyInterval[0]) {
							mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney * (mRate[0] + 1)) + "平台币");
						} else {
							mPayTV.setText("当前选择的充值金额：" + tmpMoney + "元，到账平台币" + Math.floor(mBase * tmpMoney) + "平台币");
						}
					} catch(Exception e) {
						DDLog.Log(e.toString());
					}
				}
			}
		} catch(Exception e) {
			DDLog.Log(e.toString());
		}
	}
	
	/**
	 * Creates an order on the server. The amount goes in hundredths of a yuan, so 50 becomes
	 * "5000"; that string is RSA-encrypted with the public key and URL-encoded.
	 */
	private void recharge() {
		String paymoney = "";
		try {
			paymoney = URLEncoder.encode("" + RsaUtil.encryptByPublic("" + mRechargeMoney * 100), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			DDLog.Log(e.toString());
		}
		// The signature covers the encoded amount, the channel number and the device id joined in
		// this order; its MD5 is RSA-encrypted and URL-encoded into the sign field. The same three
		// values are sent as separate params.
		String typeStr = paymoney + mPayType + Config.PF.getDeviceId();
		String md5Str = Md5Util.MD5Encode(typeStr);
		String rsaStr = RsaUtil.encryptByPublic(md5Str);
		String baseStr = rsaStr;
		String sign = "";
		try {
			sign = URLEncoder.encode(baseStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url = ApiUrlConfig.recharge(this);
		RequestParams params = new RequestParams();
		params.put("paymoney", paymoney);
		params.put("paytype", mPayType);
		params.put("deviceimei", Config.PF.getDeviceId());
		params.put("sign", sign);
		params.put("qrcode", "0");
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] head, byte[] body) {
				
				try {
					// The button and dialog are restored before parsing so that every response,
					// even one that fails to parse, unlocks the screen.
					mPayBtn.setEnabled(true);
					if(mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					if(body != null && body.length > 0) {
						String result = new String(body);
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("Status");
						// On 200 the order id is stored before payChannel runs, so later status
						// reports can reference it. The channel comes from the response's PayType,
						// not from mPayType.
						if(status == 200) {
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            mOrderId = jsonObjectSon.getString("OrderId");
                            int PayType = jsonObjectSon.getInt("PayType");
                            String PayParam = jsonObjectSon.getString("PayParam");

                            payChannel(mOrderId, PayType, PayParam);
						} else if(status == 551) {
							// 551 and 552 clear the global login flag and keep the screen open.
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if(status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
                            // Any other status shows the server's Result.Message text.
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            String Message = jsonObjectSon.getString("Message");
							showShortToast(Message);
						}
					} else {
						showShortToast("充值失败！");
					}
				} catch (Exception e) {
					// A response that fails to parse closes the screen.
					mPayBtn.setEnabled(true);
					e.printStackTrace();
					DDLog.Log(e.toString());
					finish();
				}
			}

			@Override
			public void onFailure(int code, Header[] head, byte[] body, Throwable error) {
				mPayBtn.setEnabled(true);				
				if(mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				showShortToast("网络连接失败,请重试!");
			}	
			
		});
	}

	/**
	 * Hands the server's pay parameters to the matching channel. The UnionPay route goes through
	 * mHandler, which dismisses the dialog and starts the payment. The balance route creates no
	 * external payment and reports success at once with attempt number 1.
	 */
	private void payChannel(String orderID, int payType, String payParms) {
        if(payType == PAY_WAY.ALI_PAY.value) {
            aliPay(payParms);
        } else if(payType == PAY_WAY.WEIXIN_PAY.value) {
            DDLog.Log("payParms="+payParms);
            WechatPayPlugin.getInstance().setCallResultReceiver(this).pay(payParms);
        } else if(payType == PAY_WAY.YINLIAN_PAY.value) {
            Message msg = mHandler.obtainMessage();
            msg.obj = payParms;
            mHandler.sendMessage(msg);
        } else if(payType == PAY_WAY.BALANCE_PAY.value) {
            requestPaySuccess(1);
        }
    }

    private void aliPay(String params) {
        // A new PayUtil is built per payment; its outcome comes back through mListener.
        PayUtil payUtil = new PayUtil(this);
        payUtil.setPayResultListener(mListener);
        payUtil.aliPay(params);
    }

    /**
     * Shows a fresh progress dialog, which requestPaySuccess's callbacks dismiss, then reports
     * success.
     */
    private void payCenterSuccess() {
        mProgressDialog= ProgressDialog.show(this, "", "正在请求中", true, true);
        mProgressDialog.setCanceledOnTouchOutside(false);

        requestPaySuccess(1);
    }

	/**
	 * Created without a Looper argument, so it runs messages on the thread that built the
	 * activity, the UI thread. It receives the UnionPay transaction number from payChannel.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DDLog.Log("mProgressDialog.isShowing()=" + mProgressDialog.isShowing());
			if(mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

            // An empty or missing number opens a plain error alert instead of starting the
            // payment.
            if(msg.obj != null && ((String)msg.obj).length() != 0) {
                String tn = (String)msg.obj;
                DDLog.Log("tn="+tn);
                // The payment result comes back through onActivityResult.
                UPPayAssistEx.startPay(RechargeActivity.this, null, null, tn, mMode);
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
                builder.setTitle("错误提示");
                builder.setMessage("网络连接失败,请重试!");
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
                builder.create().show();
            }
		}

	};	

    /**
     * Reports status "1" for mOrderId; num is the attempt number, starting at 1.
     */
    private void requestPaySuccess(final int num) {
        String url = ApiUrlConfig.pushOperStatusRecharge(this);
        RequestParams params = new RequestParams();
        params.put("OrderId", mOrderId);
        params.put("Status", "1");
        params.put("Message", "");
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int code, Header[] head, byte[] body) {

                try {
                    // Re-enabled in every callback, since a balance payment reaches this method
                    // while the balance row may still be disabled.
                    mBalanceRL.setEnabled(true);
                    if(body != null && body.length > 0) {
                        String result = new String(body);
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("Status");
                        if(mProgressDialog.isShowing())
                            mProgressDialog.dismiss();

                        // 200 toasts success and, for a balance payment, also refreshes the
                        // balance before finishing; 201, 551 and 552 close quietly, and 551 and
                        // 552 also clear the login flag.
                        if(status == 200) {
                            showShortToast("充值成功！");
                            if(mPayType == PAY_WAY.BALANCE_PAY.value) {
                                showShortToast("充值成功！");
                                getBalanceMoney();
                            }
                            finish();
                        } else if(status == 201) {
                            finish();
                        } else if(status == 551) {
                            Global.mIsLoginSuccess = false;
                            finish();
                        } else if(status == 552) {
                            Global.mIsLoginSuccess = false;
                            finish();
                        } else if(PAY_ERROR_CODE.REQUEST_FAILED.value.equals("" + status)) {
                            if (num >= 3) {
                                showShortToast("充值失败！");
                            } else {
                                mContentRL.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestPaySuccess(num + 1);
                                    }
                                }, 8000);
                                finish();
                            }
                        } else {
                            showShortToast("充值失败！");
                            finish();
                        }
                    } else {
                        showShortToast("充值失败！");
                        finish();
                    }
                } catch (Exception e) {
                    mBalanceRL.setEnabled(true);
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                    finish();
                }
            }

            @Override
            public void onFailure(int code, Header[] head, byte[] body, Throwable error) {
                mBalanceRL.setEnabled(true);
                // Unlike the other callbacks here, this one checks the dialog for null before
                // using it.
                if(mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                showShortToast("充值失败！");
            }

        });
    }

    /**
     * Reports status "2" for mOrderId with a text such as "code = 01--errormsg = 交易状态:取消". The
     * success response is ignored, and a network failure only re-enables the balance row.
     */
    private void requestPayFailed(String errorCode, String errorMsg) {
        String url = ApiUrlConfig.pushOperStatusRecharge(this);
        RequestParams params = new RequestParams();
        params.put("OrderId", mOrderId);
        params.put("Status", "2");
        params.put("Message", "code = " + errorCode + "--errormsg = " + errorMsg);
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int code, Header[] head, byte[] body) {

            }

            @Override
            public void onFailure(int code, Header[] head, byte[] body, Throwable error) {
                mBalanceRL.setEnabled(true);
            }

        });
    }
	
	/**
	 * Acts only when payType equals the stored last choice; it highlights that channel's row and
	 * sets mPayType. getPayTypeList calls it for each listed channel, so the remembered channel is
	 * preselected only if the server still lists it.
	 */
	private void changePayWayStatus(int payType) {
		if(Config.PF.getLastSelectPayWay() == payType) {
			if(payType == PAY_WAY.ALI_PAY.value) {
				mAplayIV.setBackgroundResource(R.drawable.payment_method_selected);
				mWeiXinIV.setBackgroundResource(R.drawable.payment_method_normal);
				mOnlineIV.setBackgroundResource(R.drawable.payment_method_normal);
				mBalanceIV.setBackgroundResource(R.drawable.payment_method_normal);
				mPayType = PAY_WAY.ALI_PAY.value;
			} else if(payType == PAY_WAY.WEIXIN_PAY.value) {
				mAplayIV.setBackgroundResource(R.drawable.payment_method_normal);
				mWeiXinIV.setBackgroundResource(R.drawable.payment_method_selected);
				mOnlineIV.setBackgroundResource(R.drawable.payment_method_normal);
				mBalanceIV.setBackgroundResource(R.drawable.payment_method_normal);
				mPayType = PAY_WAY.WEIXIN_PAY.value;
				Config.PF.setLastSelectPayWay(mPayType);
			} else if(payType == PAY_WAY.YINLIAN_PAY.value) {
				mAplayIV.setBackgroundResource(R.drawable.payment_method_normal);
				mWeiXinIV.setBackgroundResource(R.drawable.payment_method_normal);
				mOnlineIV.setBackgroundResource(R.drawable.payment_method_selected);
				mBalanceIV.setBackgroundResource(R.drawable.payment_method_normal);
				mPayType = PAY_WAY.YINLIAN_PAY.value;
				Config.PF.setLastSelectPayWay(mPayType);
			} else if(payType == PAY_WAY.BALANCE_PAY.value) {
				mAplayIV.setBackgroundResource(R.drawable.payment_method_normal);
				mWeiXinIV.setBackgroundResource(R.drawable.payment_method_normal);
				mOnlineIV.setBackgroundResource(R.drawable.payment_method_normal);
				mBalanceIV.setBackgroundResource(R.drawable.payment_method_selected);
				mPayType = PAY_WAY.BALANCE_PAY.value;
				Config.PF.setLastSelectPayWay(mPayType);
			} else if(payType == PAY_WAY.ALI_PAY.value) {
				mAplayIV.setBackgroundResource(R.drawable.payment_method_normal);
			} else if(payType == PAY_WAY.WEIXIN_PAY.value) {
				mWeiXinIV.setBackgroundResource(R.drawable.payment_method_normal);
			} else if(payType == PAY_WAY.YINLIAN_PAY.value) {
				mOnlineIV.setBackgroundResource(R.drawable.payment_method_normal);
			} else if(payType == PAY_WAY.BALANCE_PAY.value) {
				mBalanceIV.setBackgroundResource(R.drawable.payment_method_normal);
			}
		}
	}

    /**
     * Loads the amount bounds, banner image, preset amounts and discount tiers. A failed request
     * is ignored, and those fields stay unset, so the preview and pay checks that read them fail
     * or log until a later load succeeds.
     */
    private void getRechargeMoneyList() {
        String url = ApiUrlConfig.getRechargeMoneyList(this);
        AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] head, byte[] body) {
                try {
                    if (body != null && body.length > 0) {
                        String result = new String(body);
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            mMinMoney = jsonObjectSon.getInt("MinMoney");
                            mMaxMoney = jsonObjectSon.getInt("MaxMoney");
                            mImg = jsonObjectSon.getString("Img");
                            JSONArray jsonArrayMoney = jsonObjectSon.getJSONArray("Money");
                            mMoney = new Integer[jsonArrayMoney.length()];
                            for (int i = 0; i < jsonArrayMoney.length(); i++) {
                                // The cast requires each preset to be a JSON integer; any other
                                // value throws, and the outer catch only logs it.
                                mMoney[i] = (Integer) jsonArrayMoney.opt(i);
                            }
                            // The Discount array sets the sizes of mMoneyInterval and mRate; an
                            // empty array gives empty arrays, so every preview index throws and is
                            // only logged.
                            JSONObject jsonObjectPayrate = jsonObjectSon.getJSONObject("Payrate");
                            mBase = jsonObjectPayrate.getInt("Base");
                            JSONArray jsonArrayDiscount = jsonObjectPayrate.getJSONArray("Discount");
                            if(jsonArrayDiscount.length() > 0) {
                                mActivityIV.setVisibility(View.VISIBLE);
                            } else {
                                mActivityIV.setVisibility(View.GONE);
                            }
                            mMoneyInterval = new int[jsonArrayDiscount.length()];
                            mRate = new Double[jsonArrayDiscount.length()];
                            for (int i = 0; i < jsonArrayDiscount.length(); i++) {
                                JSONObject jsonObjectSonSon = (JSONObject) jsonArrayDiscount.opt(i);
                                jsonObjectSonSon.getInt("Id");
                                mMoneyInterval[i] = jsonObjectSonSon.getInt("Money");
                                mRate[i] = jsonObjectSonSon.getDouble("Rate");
                            }

                            // At least five preset amounts are needed; with fewer, the index
                            // throws after the earlier fields are already set, and the remaining
                            // tiles keep their layout text.
                            mMoney1TV.setText("" + mMoney[0]);
                            mMoney2TV.setText("" + mMoney[1]);
                            mMoney3TV.setText("" + mMoney[2]);
                            mMoney4TV.setText("" + mMoney[3]);
                            mMoney5TV.setText("" + mMoney[4]);
                        } else if (status == 201) {
                            showShortToast("参数错误！");
                        } else if (status == 202) {
                            showShortToast("栏目已禁用,禁止列出数据！");
                        } else if (status == 203) {
                            showShortToast("栏目不存在！");
                        } else if (status == 551) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        } else {
                            showShortToast("获取数据失败！");
                        }
                    } else {
                        showShortToast("获取数据失败！");
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }
            @Override
            public void onFailure(int code, Header[] head, byte[] body, Throwable error) { }
        });
    }

	/**
	 * Receives the outcome from PayUtil after an aliPay call.
	 */
	private PayUtil.PayResultInterface mListener = new PayUtil.PayResultInterface() {
		@Override
		public void payResult(String resultStatus) {
				
		}

		@Override
		public void paySuccess() {
			// The success path is posted to the UI thread because payCenterSuccess creates a
			// dialog, whatever thread PayUtil calls from.
			RechargeActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					payCenterSuccess();
				}
			});
		}

		@Override
		public void payFailed(String resultStatus, String errormsg) {
			RechargeActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
				}
			});
			
			// The fields are written before the message is sent, so mHandler1 reads this failure's
			// values when it reports.
			mResultStatus = resultStatus;
			mErrormsg = errormsg;
			mHandler1.sendEmptyMessage(10000);
			finish();
		}
	};
	
	/**
	 * Runs on the UI thread; only message 10000, sent from mListener.payFailed, triggers a failure
	 * report.
	 */
	private Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 10000:
				requestPayFailed(mResultStatus, mErrormsg);
				break;
			}
		  }	
	};
	
	/**
	 * Shows each channel the server lists and labels the balance row with its balance text.
	 */
	private void getPayTypeList() {
		String url = ApiUrlConfig.getPayTypeList(this);
		AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] head, byte[] body) {
				try {
					if(body != null && body.length > 0) {
						String result = new String(body);
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("Status");
						if(status == 200) {
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            JSONArray jsonArray = jsonObjectSon.getJSONArray("List");
							for(int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
								String id = jsonObjectSonSon.getString("Id");
								jsonObjectSonSon.getString("Name");
								jsonObjectSonSon.getString("Ename");
								String money = jsonObjectSonSon.getString("Money");
								// The integer part is taken by splitting at the dot, so "123.45"
								// gives 123. This runs for every entry, so after the loop mBalance
								// holds the last entry's value.
								mBalance = StrUtil.str2Int(money.split("\\.")[0]);
								int payType = StrUtil.str2Int(id);
								if (payType == PAY_WAY.ALI_PAY.value) {
									mAplayRL.setVisibility(View.VISIBLE);
								} else if (payType == PAY_WAY.WEIXIN_PAY.value) {
									mWeiXinRL.setVisibility(View.VISIBLE);
								} else if (payType == PAY_WAY.YINLIAN_PAY.value) {
									mOnlineRL.setVisibility(View.VISIBLE);
								} else if (payType == PAY_WAY.BALANCE_PAY.value) {
									mBalanceRL.setVisibility(View.VISIBLE);
									mBalanceTV.setText("余额支付（" + money + "元）");
								}
								// Called for each listed channel, so the stored last choice is
								// preselected once its entry is reached.
								changePayWayStatus(payType);
							}
						} else if(status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if(status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							showShortToast("获取数据失败！");
						}
					} else {
						showShortToast("获取数据失败！");
					}
				} catch(Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			@Override
			public void onFailure(int code, Header[] head, byte[] body, Throwable error) {
								
			}
		});
	}
	
	/**
	 * Refreshes the balance and its label. The balance row is re-enabled in every callback, since
	 * onClick disabled it before calling here.
	 */
	private void getBalanceMoney() {
		String url = ApiUrlConfig.getBalanceMoney(this);
		AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] head, byte[] body) {
				try {
					mBalanceRL.setEnabled(true);
					if(body != null && body.length > 0) {
						String result = new String(body);
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("Status");
						if(status == 200) {
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            String money = jsonObjectSon.getString("Money");
                            // Same integer-part rule as getPayTypeList: "0.80" gives 0.
                            mBalance = StrUtil.str2Int(money.split("\\.")[0]);
							mBalanceTV.setText("余额支付（" + money + "元）");
						} else if(status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if(status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							showShortToast("获取数据失败！");
						}
					} else {
						showShortToast("获取数据失败！");
					}
				} catch(Exception e) {
					mBalanceRL.setEnabled(true);
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			@Override
			public void onFailure(int code, Header[] head, byte[] body, Throwable error) {
				mBalanceRL.setEnabled(true);
			}
		});
	}
	
	@Override
	public void onIpaynowTransResult(ResponseParams responseParams) {
		String respCode = responseParams.respCode; // 返回码
		String errorCode = responseParams.errorCode; // 错误码
		String errorMsg = responseParams.respMsg;
		StringBuilder temp = new StringBuilder();
		if (respCode.equals("00")) {
			temp.append("交易状态:成功");
			// payCenterSuccess only posts the report, and finish follows at once, so the report's
			// callbacks arrive after the activity has started closing.
			payCenterSuccess();
			finish();
		} else {
			if (respCode.equals("02")) {
				temp.append("交易状态:取消");
			} else if (respCode.equals("01")) {
				temp.append("交易状态:失败").append("\n").
					append("错误码:").append(errorCode).
					append("原因:" + errorMsg);
			} else if (respCode.equals("03")) {
				temp.append("交易状态:未知").append("\n").
					append("原因:" + errorMsg);
			} else {
				temp.append("respCode=").append(respCode).append("\n").
					append("respMsg=").append(errorMsg);
			}
			requestPayFailed(respCode, temp.toString());
			finish();
		}
	}
	
	private void initDialogActivity(Context context, LayoutInflater inflater) {
		// Built fresh on each call; tapping outside the dialog closes it.
		final View view = inflater.inflate(R.layout.dialog_activity, null, false);
		mDialogActivity = new Dialog(context, R.style.custom_dialog_style);
		mDialogActivity.setContentView(view);
        mDialogActivity.setCanceledOnTouchOutside(true);
        
		ImageView iv = (ImageView)mDialogActivity.findViewById(R.id.content);
	    // Uses the cached options from initBeforeData; before the amount list loads, mImg is still
	    // unset.
	    mImageLoader.displayImage(mImg, iv, mOptions);
	}
	
	private void showDialogActivity() {
	    // The dialog is shown only if it exists and is not already showing, so repeated taps don't
	    // stack it.
	    if (mDialogActivity != null && !mDialogActivity.isShowing()) {
	        mDialogActivity.show();
	    }
	}
	
	private void closeDialogActivity() {
	    // Works whether or not the dialog is showing; it only needs to have been built.
	    if (mDialogActivity != null){
	        mDialogActivity.dismiss();
	    }
	}
}
