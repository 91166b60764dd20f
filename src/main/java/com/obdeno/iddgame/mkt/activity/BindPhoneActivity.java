/*
 * Lets a user link a phone number to the account by first requesting a verification code for the
 * number, then submitting password, number and code. onClick checks the input, shows a progress
 * dialog stored in mProgressDialog and starts one of two POST requests. Each response handler
 * dismisses that dialog and turns the JSON Status field into a toast. A successful code request
 * disables the code button and starts a countdown that re-enables it, and onDestroy cancels that
 * timer. A successful bind closes the activity, and the session codes 551 and 552 clear
 * Global.mIsLoginSuccess.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

	private LayoutInflater mInflater;
	private ImageView mBack;
	private TextView mSubmitTV;
	private EditText mPwdET;
	private EditText mPhoneET;
	private EditText mCodeET;
	private TextView mGetCodeTV;
	/**
	 * Shared by both requests: whichever click last showed a dialog stores it here, and the
	 * handlers of either request dismiss this reference.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Set only after a successful code request and null until then, which is why onDestroy checks
	 * it before cancelling.
	 */
	private CountDownTimer mCountDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}

	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_bind_phone);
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
		mBack = (ImageView) this.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mSubmitTV = (TextView) this.findViewById(R.id.submit);
		mSubmitTV.setOnClickListener(this);
		mPwdET = (EditText) this.findViewById(R.id.password_et);
		mPhoneET = (EditText) this.findViewById(R.id.phone_et);
		mCodeET = (EditText) this.findViewById(R.id.code_et);
		mGetCodeTV = (TextView) this.findViewById(R.id.get_code_tv);
		mGetCodeTV.setOnClickListener(this);
	}

	@Override
	protected void initAfterData() {

	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick and onFinish calls, which would otherwise keep writing
		// to the code button after the activity is destroyed.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Fetched on every click but used only to hide the keyboard for the back and submit
		// buttons.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		switch (v.getId()) {
		case R.id.back:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;

		case R.id.submit:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Fields are checked in the order password, phone, code. The first one that is empty
			// after trimming shows a toast and returns before any dialog or request, so an entry
			// of only spaces is never sent.
			String pwd = mPwdET.getText().toString().trim();

			if (TextUtils.isEmpty(pwd)) {
				showShortToast("请输入密码！");
				return;
			}

			String phone = mPhoneET.getText().toString().trim();

			if (TextUtils.isEmpty(phone)) {
				showShortToast("请输入手机号！");
				return;
			}

			String code = mCodeET.getText().toString().trim();

			if (TextUtils.isEmpty(code)) {
				showShortToast("请输入验证码！");
				return;
			}

			// The dialog cannot be closed by touching outside it, but Back still cancels it. Only
			// the response handlers close it.
			mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			bindMobile(phone, pwd, code);
			break;

		case R.id.get_code_tv:
			// Only the phone number is needed to request a code; the code and password fields are
			// ignored here.
			String mobile = mPhoneET.getText().toString().trim();

			if (TextUtils.isEmpty(mobile)) {
				showShortToast("手机号码不能为空！");
				return;
			}

			mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			// Passes the button itself so the success handler can disable it and write the
			// countdown text onto it.
			sendCode("4", mobile, mGetCodeTV);
			break;

		default:
			break;
		}
	}

	private void sendCode(String type, String mobile, final TextView tvGetCode) {
		String url = ApiUrlConfig.sendCode(this);
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("mobile", mobile);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				try {
					// Dismissed before parsing, so the dialog closes even when the body is empty
					// or the JSON parse throws.
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					if (responseBody != null && responseBody.length > 0) {
						String result = new String(responseBody);
						JSONObject jsonObject = new JSONObject(result);
						// getInt throws if Status is missing or not numeric. The catch below only
						// logs this, so no toast is shown in that case.
						int status = jsonObject.getInt("Status");

						if (status == 200) {
							// Disabling clicks prevents a second request, and a second timer,
							// until onFinish makes the button clickable again.
							tvGetCode.setClickable(false);
							showShortToast("验证码发送成功，请注意查收！");
							tvGetCode.setBackgroundResource(R.drawable.bg_code_gray_style);

							mCountDownTimer = new CountDownTimer(Config.CODE_ALL_TIME, Config.SECONDS) {

								@Override
								public void onTick(long millisUntilFinished) {
									if (tvGetCode != null) {
										// Integer division truncates, so 59,400 ms remaining shows
										// as 59.
										tvGetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
									}
								}

								@Override
								public void onFinish() {
									if (tvGetCode != null) {
										tvGetCode.setClickable(true);
										tvGetCode.setBackgroundResource(R.drawable.bg_code_blue_style);
										tvGetCode.setText("获取验证码");
									}
								}
							}.start();
						} else if (status == 201) {
							showShortToast("手机号码格式不正确！");
						} else if (status == 202) {
							showShortToast("参数错误！");
						} else if (status == 203) {
							showShortToast("帐号不存在！");
						} else if (status == 204) {
							showShortToast("手机号码已存在！");
						} else if (status == 205) {
							showShortToast("你的操作太频繁，请稍后再试！");
						} else if (status == 206) {
							showShortToast("该手机已绑定其它帐号！");
						} else if (status == 207) {
							showShortToast("用户名不存在！");
						} else if (status == 208) {
							showShortToast("未绑定手机号码！");
						} else if (status == 209) {
							showShortToast("操作失败！");
						} else if (status == 551) {
							// Both session codes clear the global login flag before telling the
							// user to log in again.
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							// Any other status, like an empty body below, gets the same generic
							// failure toast.
							showShortToast("验证码发送失败！");
						}
					} else {
						showShortToast("验证码发送失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// The dialog is dismissed on this path too, so it does not stay on screen after a
				// failed request.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				showShortToast("验证码发送失败！");
			}
		});
	}

	/**
	 * Sends all three fields in one POST. On Status 200 the handler shows a toast and finishes the
	 * activity; every other outcome leaves the user on this screen.
	 */
	private void bindMobile(String mobile, String pwd, String code) {
		String url = ApiUrlConfig.bindMobile(this);
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("pwd", pwd);
		params.put("code", code);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				try {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					if (responseBody != null && responseBody.length > 0) {
						String result = new String(responseBody);
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("Status");

						if (status == 200) {
							showShortToast("绑定手机成功！");
							finish();
						} else if (status == 201) {
							showShortToast("参数错误！");
						} else if (status == 202) {
							showShortToast("无效手机号码！");
						} else if (status == 203) {
							showShortToast("验证码错误！");
						} else if (status == 204) {
							showShortToast("密码错误！");
						} else if (status == 205) {
							showShortToast("账号已绑定过手机号码！");
						} else if (status == 206) {
							showShortToast("手机号码已被其它账号占用！");
						} else if (status == 207) {
							showShortToast("操作失败！");
						} else if (status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							showShortToast("绑定手机失败！");
						}
					} else {
						showShortToast("绑定手机失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				showShortToast("绑定手机失败！");
			}
		});
	}
}
