/*
 * Checks the current withdrawal password as the first of two steps of changing it. A tap on submit
 * hides the keyboard and rejects an empty trimmed entry. It then shows a progress dialog and posts
 * step 1 with the password to the server. The JSON reply's Status picks a toast, and statuses 551
 * and 552 also clear the global login flag. On 200 the string in Result.Message is passed as the
 * "token" extra to ModifyWithdrawPwdTwoStepActivity, and this screen closes.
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
 * 修改提现密码(第一步)
 * 
 */
public class ModifyWithdrawPwdOneStepActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBack; // 返回
	private TextView mSubmitTV; // 提交
	private EditText mPwdET;
	private LayoutInflater mInflater;
	/**
	 * Set on each submit just before the request and read by both response callbacks; it is null
	 * until the first submit, hence their null checks.
	 */
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}
	
	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_modify_withaw_pwd_one_setp);
	}

	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}

	@Override
	protected void initBeforeData() {

	}

	@Override
	protected void initEvents() {
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mSubmitTV = (TextView) findViewById(R.id.submit);
		mSubmitTV.setOnClickListener(this);
		mPwdET = (EditText) findViewById(R.id.pwd_et);
	}

	@Override
	protected void initAfterData() {
		
	}

	@Override
	public void onClick(View v) {
		// Fetched on every click, but only the two handled ids use it; any other id falls through
		// the switch with no effect.
		InputMethodManager imm = (InputMethodManager) ModifyWithdrawPwdOneStepActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.back:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			this.finish();
			break;
		case R.id.submit:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			// Trimmed, so an entry of only spaces counts as empty and is never sent, and outer
			// spaces are stripped from what the server checks.
			String pwd = mPwdET.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				showShortToast("提现密码不能为空！");
				return;
			}
			
			// Indeterminate and cancelable by the back key but not by a touch outside; cancelling
			// only closes the dialog, and the request still completes and runs its callbacks.
			mProgressDialog = ProgressDialog.show(ModifyWithdrawPwdOneStepActivity.this, "", "正在请求中", true, true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			
			updateTakeMoneyPwd(pwd);
			
			break;
		}
	}
	
	private void updateTakeMoneyPwd(String pwd) {
		// The same endpoint serves step 2; the "step" parameter tells the server which stage this
		// request is.
		String url = ApiUrlConfig.updateTakeMoneyPwd(ModifyWithdrawPwdOneStepActivity.this);
		RequestParams params = new RequestParams();
		params.put("step", "1");
		params.put("pwd", pwd);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if (null != mProgressDialog) {
						mProgressDialog.dismiss();
					}
					if (null != responseBody && responseBody.length > 0) {
						
						// A body that is not JSON, or that lacks "Status", throws into the catch
						// below, which logs it and shows the generic failure toast.
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						
						// Only 200 moves on; every other status, including 551 and 552, leaves
						// this screen open so the user can try again.
						if (status == 200) {
							JSONObject resultObj = jsonObject.getJSONObject("Result");
							// The Message string is carried forward as the token that step 2 sends
							// back; a missing Result or Message throws into the catch, so nothing
							// is launched.
							String token = resultObj.getString("Message");
							showShortToast("提现密码正确！");
							
							Intent intent = new Intent(ModifyWithdrawPwdOneStepActivity.this, ModifyWithdrawPwdTwoStepActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("token", token);
							intent.putExtras(bundle);
							startActivity(intent);
							// Finishing here means the back key on step 2 skips this screen
							// instead of returning to it.
							finish();
							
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
							showShortToast("操作失败！");
						} else if (status == 551) {	// 未登录
							// Besides the toast, clearing the shared flag is the only effect; no
							// login screen is opened here.
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
							
						} else if (status == 552) {	// 登录已失效
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
							
						} else {
							showShortToast("操作失败！");
						}
					} else {
						showShortToast("操作失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
					showShortToast("操作失败！");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network errors and non-2xx replies land here and get the generic toast; status
				// and body are not inspected.
				if (null != mProgressDialog) {
					mProgressDialog.dismiss();
				}
				showShortToast("操作失败！");
				
			}
		});
	}
	
}
