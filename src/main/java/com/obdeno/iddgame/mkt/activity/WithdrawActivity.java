/*
 * Withdrawal screen. On load it fetches an explanation text under the key "takemoney_explain" and
 * shows it. On submit it checks that the account, amount and password fields are not empty, shows
 * a progress dialog and posts them with type "0". The response Status is mapped to a toast
 * message. Status 200 clears the fields and shows a prompt dialog, and statuses 551 and 552 clear
 * Global.mIsLoginSuccess.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBack;
	private TextView mSubmitTV;
	private EditText mAplayET;
	private EditText mMoneyET;
	private EditText mPwdET;
	private TextView mDescriptionTV;
	private LayoutInflater mInflater;
	/**
	 * Built anew on each successful withdrawal by initDialogPrompt.
	 */
	private Dialog mDialogPrompt;
	/**
	 * Created in onClick just before withdraw and dismissed in both withdraw callbacks.
	 */
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}
	
	@Override
	protected void setMainLayout() {		
		this.setContentView(R.layout.activity_withdraw);
	}

	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}

	@Override
	protected void initBeforeData() {
		mInflater = this.getLayoutInflater();
	}
	
	@Override
	protected void initEvents() {
		mBack = (ImageView)this.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mSubmitTV = (TextView)this.findViewById(R.id.submit);
		mSubmitTV.setOnClickListener(this);
		mAplayET = (EditText)this.findViewById(R.id.aplay_et);
		mMoneyET = (EditText)this.findViewById(R.id.money_et);
		mPwdET = (EditText)this.findViewById(R.id.pwd_et);
		mDescriptionTV = (TextView)this.findViewById(R.id.description_tv);
	}

	@Override
	protected void initAfterData() {
		get();
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.back:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			this.finish();
			break;
		case R.id.submit:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// The fields are checked in screen order. The first empty one shows its toast and
			// stops without a request. Values are trimmed, so input made only of whitespace counts
			// as empty.
			if(TextUtils.isEmpty(mAplayET.getText().toString().trim())){
				showShortToast("支付宝账号不能为空！");
				break;
			}
			if(TextUtils.isEmpty(mMoneyET.getText().toString().trim())){
				showShortToast("提现金额不能为空！");
				break;
			}
			if(TextUtils.isEmpty(mPwdET.getText().toString().trim())){
				showShortToast("提现密码不能为空！");
				break;
			}
			// The dialog can be cancelled with the back key (cancelable is true), but not by
			// tapping outside it.
			mProgressDialog = ProgressDialog.show(this, "", "正在请求中",true, true); 
			mProgressDialog.setCanceledOnTouchOutside(false); 
			// Arguments are passed as account, password, money to match withdraw's parameter
			// order, not the order of the fields on screen.
			withdraw(mAplayET.getText().toString().trim(), mPwdET.getText().toString().trim(), mMoneyET.getText().toString().trim());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Loads the explanation text. On failure nothing is shown and the description keeps its layout
	 * default.
	 */
	private void get(){
		String url = ApiUrlConfig.get(this);
		RequestParams params = new RequestParams();
		params.put("keys", "takemoney_explain");
		AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() { 
			@Override 
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try { 
					if(null != responseBody && responseBody.length > 0){
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						if(status == 200){
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							// The result field has the same name as the requested key.
							String description = jsonObjectSon.getString("takemoney_explain");
							mDescriptionTV.setText(description);
						}else if(status == 551){
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						}else if(status == 552){
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						}else{
							showShortToast("获取数据失败！");
						}
					}else{
						showShortToast("获取数据失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}
		});
	}
	
	private void withdraw(String account, String pwd, String money){
		String url = ApiUrlConfig.apply(this);
		RequestParams params = new RequestParams();
		// The account type is always sent as "0".
		params.put("type", "0");
		params.put("account", account);
		params.put("pwd", pwd);
		params.put("money", money);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() { 
			@Override 
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(null != mProgressDialog){
					mProgressDialog.dismiss();
				}
				showShortToast("操作失败！");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try { 
					// The progress dialog is dismissed once a response has arrived.
					if(null != mProgressDialog){
						mProgressDialog.dismiss();
					}
					// An empty body is treated as a failure, the same as an unknown status.
					if(null != responseBody && responseBody.length > 0){
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						// On success the fields are cleared, so another request needs fresh input.
						if(status == 200){
							mAplayET.setText("");
							mMoneyET.setText("");
							mPwdET.setText("");
							initDialogPrompt(WithdrawActivity.this, mInflater);
							showDialogPrompt();
						}else if(status == 201){
							showShortToast("参数错误！");
						}else if(status == 202){
							showShortToast("无效的账号类型！");
						}else if(status == 203){
							showShortToast("金额输入错误！");
						}else if(status == 204){
							showShortToast("提现金额最低不能少于 100 元！");
						}else if(status == 205){
							showShortToast("账号不存在！");
						}else if(status == 206){
							showShortToast("提现密码错误！");
						}else if(status == 207){
							showShortToast("提现金额不足！");
						}else if(status == 208){
							showShortToast("申请失败！");
						}else if(status == 551){
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						}else if(status == 552){
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						}else{
							showShortToast("操作失败！");
						}
					}else{
						showShortToast("操作失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
					showShortToast("操作失败！");
				}
			}
		});
	}
	
	private void initDialogPrompt(Context context, LayoutInflater inflater){
		// Each call inflates a new view and a new Dialog. The earlier instance is replaced, not
		// reused.
		View dialogView = inflater.inflate(R.layout.dialog_prompt, null, false);
		mDialogPrompt = new Dialog(context, R.style.custom_dialog_style);
		mDialogPrompt.setContentView(dialogView);
		mDialogPrompt.setCanceledOnTouchOutside(true);
	}
	
	private void showDialogPrompt(){
		// The isShowing check stops a second show call on a dialog that is already visible.
		if(null != mDialogPrompt && !mDialogPrompt.isShowing()){
			mDialogPrompt.show();
		}
	}
	
	private void closeDialogPrompt(){
		// mDialogPrompt stays null until a withdrawal has succeeded, hence the check.
		if(null != mDialogPrompt){
			mDialogPrompt.dismiss();
		}
	}
}
