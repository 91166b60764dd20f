/*
 * Sets the new withdrawal password as the second step, using the token that the first step passed
 * in. Setup reads the "token" extra and closes the screen when the intent carries no extras. A tap
 * on submit needs both trimmed fields filled and equal. It then shows a progress dialog and posts
 * step 2, the password and the token to the same endpoint as step 1. The reply's Status picks a
 * toast: 200 closes the screen, and 551 or 552 clear the global login flag.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

/**
 * 修改提现密码(第二步)
 * 
 */
public class ModifyWithdrawPwdTwoStepActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mBack; // 返回
	private TextView mSubmitTV; // 提交
	private LayoutInflater mInflater;
	private EditText mPwdET;
	private EditText mConfirmPwdET;
	private ProgressDialog mProgressDialog;
	/**
	 * Read once during setup from the launching intent; it stays null when the extras lack a
	 * "token" key.
	 */
	private String mToken; // 令牌	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}
	
	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_modify_withaw_pwd_two_setp);
	}

	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}

	@Override
	protected void initBeforeData() {
		mInflater = this.getLayoutInflater();
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		
		// finish() only schedules the close, so the remaining setup still runs with mToken left
		// null.
		if (null == bundle) {
			this.finish();
		} else {
			mToken = bundle.getString("token");
		}
	}

	@Override
	protected void initEvents() {
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mSubmitTV = (TextView) findViewById(R.id.submit);
		mSubmitTV.setOnClickListener(this);
		mPwdET = (EditText) findViewById(R.id.password_et);
		mConfirmPwdET = (EditText) findViewById(R.id.confirm_password_et);
	}

	@Override
	protected void initAfterData() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) ModifyWithdrawPwdTwoStepActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.back:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			this.finish();
			break;
		case R.id.submit:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			// Checks run in order: new password, confirmation, then equality; the first failure
			// shows its toast and nothing is sent. For example, "abc123" and "abc124" are both
			// non-empty, so only the equality check stops them.
			String pwd = mPwdET.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				showShortToast("请输入提现密码！");
				return;
			}
			
			String confirmPwd = mConfirmPwdET.getText().toString().trim();
			if (TextUtils.isEmpty(confirmPwd)) {
				showShortToast("请确认提现密码！");
				return;
			}
			
			if (!pwd.equals(confirmPwd)) {
				showShortToast("两次密码不一致！");
				return;
			}
			
			// The back key can cancel the dialog without stopping the request; both callbacks
			// dismiss it whichever way the request ends.
			mProgressDialog = ProgressDialog.show(ModifyWithdrawPwdTwoStepActivity.this, "", "正在请求中", true, true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			
			updateTakeMoneyPwd(pwd);
			break;
		}
	}
	
	private void updateTakeMoneyPwd(String pwd) {
		String url = ApiUrlConfig.updateTakeMoneyPwd(ModifyWithdrawPwdTwoStepActivity.this);
		RequestParams params = new RequestParams();
		// The token from step 1 goes with step 2; status 206 is the reply shown when the server
		// calls the token invalid.
		params.put("step", "2");
		params.put("pwd", pwd);
		params.put("token", mToken);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Dismissed before parsing, so the dialog closes even when the parsing below
				// throws.
				if (null != mProgressDialog) {
					mProgressDialog.dismiss();
				}
				try {
					if (null != responseBody && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						
						// Step 1 has already finished, so closing here returns the user to
						// whatever screen opened step 1.
						if (status == 200) {
							showShortToast("修改提现密码成功！");
							ModifyWithdrawPwdTwoStepActivity.this.finish();
						} else if (status == 201) {
							showShortToast("参数错误！");
						} else if (status == 202) {
							showShortToast("账号尚未设置提现密码！");
						} else if (status == 203) {
							showShortToast("密码错误！");
						} else if (status == 204) {
							showShortToast("密码长度范围6-20位！");
						} else if (status == 205) {
							showShortToast("新密码与旧密码不能一致！");
						} else if (status == 206) {
							showShortToast("令牌无效！");
						} else if (status == 207) {
							// Status 207 and any unlisted status share the same failure toast.
							showShortToast("修改提现密码失败！");
						} else if (status == 551) {	// 未登录
							// Only the shared flag changes; no login screen is opened from here.
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
							
						} else if (status == 552) {	// 登录已失效
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
							
						} else {
							showShortToast("修改提现密码失败！");
						}
					} else {
						showShortToast("修改提现密码失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network errors and non-2xx replies get the generic failure toast; status and
				// body are ignored.
				if (null != mProgressDialog) {
					mProgressDialog.dismiss();
				}
				showShortToast("修改提现密码失败！");
				
			}
		});
	}
	
}
