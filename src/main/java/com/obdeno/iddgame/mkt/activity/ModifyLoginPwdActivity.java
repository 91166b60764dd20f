/*
 * Lets a logged-in user set a new login password after proving identity by one of up to three
 * methods: a code sent to the bound phone, a code sent to the bound email, or answers to two
 * security questions. After the views are bound, getUserInfo loads the account's phone, email and
 * question numbers and fills a dropdown with only the methods the account has set up. The chosen
 * method lives in mVerifyTypeInt, which onClick reads to pick the checks and the request to send.
 * Code requests start countdown timers that lock their button until they end and are cancelled in
 * onDestroy. A successful change stores the returned auth value and the RSA-encrypted password in
 * preferences, a file and the login history table, then closes the screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.VerifyAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.config.Const;
import com.obdeno.iddgame.mkt.db.LoginHistoryHelper;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.RsaUtil;
import com.obdeno.iddgame.mkt.view.ExpandListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Screen for changing the login password; it is its own click listener for the back, submit,
 * method-dropdown and get-code views.
 */
public class ModifyLoginPwdActivity extends BaseActivity implements
		View.OnClickListener {
	
	private ImageView mBack;
	private TextView mSubmitTV;
	private LinearLayout mVerificationLL;
	private TextView mVerificationTV;
	private ImageView mPullIV;
	private ExpandListView mVerificationListSpinner;
	/**
	 * Labels of the verification methods the account supports, added in the order phone, email,
	 * questions; indices here match the dropdown rows and the positions onItemClick receives.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	private VerifyAdapter mAdapter;
	
	private LinearLayout mPhoneVerificationLL;
	private TextView mPhoneTV;
	private EditText mPhoneCodeET;
	private TextView mGetPhoneCodeTV;
	
	private LinearLayout mEmailVerificationLL;
	private TextView mEmailTV;
	private EditText mEmailCodeET;
	private TextView mGetEmailCodeTV;
	
	private LinearLayout mQuestionVerificationLL;
	private TextView mQuestion1TV;
	private EditText mAnswer1ET;
	private TextView mQuestion2TV;
	private EditText mAnswer2ET;
	
	private EditText mPwdET;
	private EditText mConfirmPwdET;
	
	/**
	 * Array copy of mList, filled only when the list is non-empty; otherwise it keeps its previous
	 * value, null at first.
	 */
	private String[] mVerifyType;
	private LayoutInflater mInflater;
	
	private String mMobile; // 手机号
	private String mEmail; // 邮箱
	/**
	 * Question numbers are 1-based as the server sends them; -1 means not yet loaded, and
	 * getUserInfo only treats values above zero as set.
	 */
	private int mQuestion1Int = -1; // 密保问题1编号
	private int mQuestion2Int = -1; // 密保问题2编号
	
	// 1手机验证 | 2邮箱验证 | 3密保问题
	private int mVerifyTypeInt; // 验证方式
	
	/**
	 * Shared by all requests: onClick shows it and each response handler dismisses whichever
	 * dialog the field holds, so a newer dialog replaces the reference to an older one.
	 */
	private ProgressDialog mProgressDialog; // 进度条
	
	/**
	 * Kept in fields so onDestroy can cancel them; each is replaced on every successful code
	 * request.
	 */
	private CountDownTimer mPhoneTimer; // 手机验证码倒计时
	private CountDownTimer mEmailTimer; // 邮箱验证码倒计时
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the button text after the screen is
		// gone.
		if(mPhoneTimer != null) {
			mPhoneTimer.cancel();
		}
		if(mEmailTimer != null) {
			mEmailTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_modify_login_pwd);
	}

	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}

	@Override
	protected void initBeforeData() {
		mInflater = getLayoutInflater();
	}

	@Override
	protected void initEvents() {
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mSubmitTV = (TextView) findViewById(R.id.submit);
		mSubmitTV.setOnClickListener(this);
		
		mVerificationTV = (TextView) findViewById(R.id.verification_tv);
		mVerificationTV.setOnClickListener(this);
		mPullIV = (ImageView) findViewById(R.id.pull_iv);
		mPullIV.setOnClickListener(this);
		mVerificationLL = (LinearLayout) findViewById(R.id.verification_ll);
		mVerificationListSpinner = (ExpandListView) findViewById(R.id.verification_list_spinner);
		// 隐藏ListView之间的分隔线
		mVerificationListSpinner.setDividerHeight(0);
		// The method dropdown starts hidden and is toggled by the label or the arrow.
		mVerificationListSpinner.setVisibility(View.GONE);
		
		mPhoneVerificationLL = (LinearLayout) findViewById(R.id.phone_verification_ll);
		mPhoneTV = (TextView) findViewById(R.id.phone_tv);
		mPhoneCodeET = (EditText) findViewById(R.id.phone_code_et);
		mGetPhoneCodeTV = (TextView) findViewById(R.id.get_phone_code_tv);
		mGetPhoneCodeTV.setOnClickListener(this);
		
		mEmailVerificationLL = (LinearLayout) findViewById(R.id.email_verification_ll);
		mEmailTV = (TextView) findViewById(R.id.email_tv);
		mEmailCodeET = (EditText) findViewById(R.id.email_code_et);
		mGetEmailCodeTV = (TextView) findViewById(R.id.get_email_code_tv);
		mGetEmailCodeTV.setOnClickListener(this);
		
		mQuestionVerificationLL = (LinearLayout) findViewById(R.id.question_verification_ll);
		mQuestion1TV = (TextView) findViewById(R.id.question1_tv);
		mAnswer1ET = (EditText) findViewById(R.id.answer1_code_et);
		mQuestion2TV = (TextView) findViewById(R.id.question2_tv);
		mAnswer2ET = (EditText) findViewById(R.id.answer2_code_et);
		
		mPwdET = (EditText) findViewById(R.id.password_et);
		mConfirmPwdET = (EditText) findViewById(R.id.confirm_password_et);
	}

	@Override
	protected void initAfterData() {
		// getUserInfo writes into the views bound in initEvents, so this must run after them.
		getUserInfo();
	}
	
	@Override
	public void onClick(View v) {
		// Fetched on each click; only the back and submit branches use it, to hide the keyboard
		// before leaving or sending.
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		switch(v.getId()) {
		case R.id.back:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.submit:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// The branch follows the method chosen in the dropdown; each checks its own fields
			// first, then the two password fields, which must be non-empty after trimming and
			// equal, e.g. "abc123" and "abc123 " pass because trim removes the space.
			if(mVerifyTypeInt == 1) {
				// 手机号验证
				String phoneCode = mPhoneCodeET.getText().toString().trim();
				if(TextUtils.isEmpty(phoneCode)) {
					showShortToast("验证码不能为空！");
					break;
				}
				String pwd = mPwdET.getText().toString().trim();
				if(TextUtils.isEmpty(pwd)) {
					showShortToast("请输入密码！");
					break;
				}
				String confirmPwd = mConfirmPwdET.getText().toString().trim();
				if(TextUtils.isEmpty(confirmPwd)) {
					showShortToast("请确认密码！");
					break;
				}
				if(!pwd.equals(confirmPwd)) {
					showShortToast("两次密码不一致！");
					break;
				}
				byMobileFindPwd(phoneCode, pwd);
			} else if(mVerifyTypeInt == 2) {
				// 邮箱验证
				String emailCode = mEmailCodeET.getText().toString().trim();
				if(TextUtils.isEmpty(emailCode)) {
					showShortToast("验证码不能为空！");
					break;
				}
				String pwd = mPwdET.getText().toString().trim();
				if(TextUtils.isEmpty(pwd)) {
					showShortToast("请输入密码！");
					break;
				}
				String confirmPwd = mConfirmPwdET.getText().toString().trim();
				if(TextUtils.isEmpty(confirmPwd)) {
					showShortToast("请确认密码！");
					break;
				}
				if(!pwd.equals(confirmPwd)) {
					showShortToast("两次密码不一致！");
					break;
				}
				byEmailFindPwd(emailCode, pwd);
			} else if(mVerifyTypeInt == 3) {
				// 密保问题
				String answer1 = mAnswer1ET.getText().toString().trim();
				if(TextUtils.isEmpty(answer1)) {
					showShortToast("请输入问题1答案！");
					break;
				}
				String answer2 = mAnswer2ET.getText().toString().trim();
				if(TextUtils.isEmpty(answer2)) {
					showShortToast("请输入问题2答案！");
					break;
				}
				String pwd = mPwdET.getText().toString().trim();
				if(TextUtils.isEmpty(pwd)) {
					showShortToast("请输入密码！");
					break;
				}
				String confirmPwd = mConfirmPwdET.getText().toString().trim();
				if(TextUtils.isEmpty(confirmPwd)) {
					showShortToast("请确认密码！");
					break;
				}
				if(!pwd.equals(confirmPwd)) {
					showShortToast("两次密码不一致！");
					break;
				}
				// Answers go with the question numbers loaded by getUserInfo, not with anything
				// read from the screen.
				byProblemFindPwd(answer1, answer2, pwd);
			} else {
				// No method loaded yet (mVerifyTypeInt 0): nothing is sent and no dialog is shown.
				break;
			}
			
			// The handler was created here on the main thread, so its callbacks are posted back to
			// that thread and run only after onClick returns, by which time this dialog exists for
			// them to dismiss.
			mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
			// Back still cancels the dialog, as the last show argument is true, but touching
			// outside does not.
			mProgressDialog.setCanceledOnTouchOutside(false);
			
			break;
		case R.id.verification_tv:
		case R.id.pull_iv:
			if (mVerificationListSpinner.getVisibility() == View.VISIBLE) {
				mVerificationListSpinner.setVisibility(View.GONE);
			} else {
				mVerificationListSpinner.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.get_phone_code_tv:
			// 获取手机号验证码
			String phone = mPhoneTV.getText().toString().trim();
			if(TextUtils.isEmpty(phone)) {
				showShortToast("手机号码不能为空！");
				break;
			}
			// The dialog is shown before sendCode so the handler's dismiss finds it.
			mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			// The type is sent as the string "2"; sendCode passes it through unchanged.
			sendCode("2", phone, mGetPhoneCodeTV);
			break;
		case R.id.get_email_code_tv:
			// 获取邮箱验证码
			String email = mEmailTV.getText().toString().trim();
			if(TextUtils.isEmpty(email)) {
				showShortToast("请输入邮箱！");
				break;
			}
			mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			sendEmail(email, mGetEmailCodeTV);
			break;
		}
	}
	
	/**
	 *  获取用户信息
	 */
	private void getUserInfo() {
		
		// Cleared first so a repeated call does not duplicate labels.
		if(mList != null) {
			mList.clear();
		}
		
		String url = ApiUrlConfig.getUserInfo(this);
		// The response is handled only on success; onFailure is empty, so a network failure shows
		// nothing and leaves no method selected.
		AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// An empty body, and any status other than 200, 551 or 552, show the same
					// fetch-failed toast; JSON errors such as an absent key are only logged.
					if(responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						if(status == 200) {
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							mMobile = jsonObjectSon.getString("Mobile");
							mEmail = jsonObjectSon.getString("Email");
							mQuestion1Int = jsonObjectSon.getInt("IssueOne");
							mQuestion2Int = jsonObjectSon.getInt("IssueTwo");
							// A method is offered only when its data exists: non-empty mobile,
							// non-empty email, and both question numbers above zero.
							if(!TextUtils.isEmpty(mMobile)) {
								mList.add(Const.verify[0]);
								mPhoneTV.setText(mMobile);
							}
							
							if(!TextUtils.isEmpty(mEmail)) {
								mList.add(Const.verify[1]);
								mEmailTV.setText(mEmail);
							}
							
							if(mQuestion1Int > 0 && mQuestion2Int > 0) {
								mList.add(Const.verify[2]);
								// Numbers are 1-based, so IssueOne 3 shows Const.question[2]; the
								// check above keeps the index from going negative.
								mQuestion1TV.setText(Const.question[mQuestion1Int - 1]);
								mQuestion2TV.setText(Const.question[mQuestion2Int - 1]);
							}
							
							if(mList.size() > 0) {
								mVerifyType = new String[mList.size()];
								for(int i = 0; i < mVerifyType.length; i++) {
									mVerifyType[i] = mList.get(i);
								}
							}
							
							if(mList != null) {
								mAdapter = new VerifyAdapter(ModifyLoginPwdActivity.this, mList);
							}
							
							// With no methods the dropdown stays hidden and mVerifyTypeInt stays
							// 0; otherwise the first label, phone whenever a mobile exists,
							// becomes the current method.
							if (mAdapter.getCount() == 0) {
								mVerificationListSpinner.setVisibility(View.GONE);
							} else {
								String selectedData = mList.get(0);
								mVerificationTV.setText(selectedData);
								// Only the type and the label change here; the panels' visibility
								// is set in onItemClick, not for this first choice.
								if (selectedData.equals(Const.verify[0])) {
									mVerifyTypeInt = 1;
								} else if (selectedData.equals(Const.verify[1])) {
									mVerifyTypeInt = 2;
								} else if (selectedData.equals(Const.verify[2])) {
									mVerifyTypeInt = 3;
								}
							}
								
							// The adapter reports row taps through its own listener rather than
							// the list's item click.
							mVerificationListSpinner.setAdapter(mAdapter);
							mAdapter.setItemClickListener(new VerifyAdapter.ItemClickListener() {
								@Override
								public void onItemClick(int position) {
									// position indexes mList, which the adapter was built from, so
									// label and method stay in step.
									String selectedData = mList.get(position);
									mVerificationTV.setText(selectedData);
									// Each choice hides the dropdown and shows only the matching
									// input panel.
									if (selectedData.equals(Const.verify[0])) { // 手机号验证
										mVerifyTypeInt = 1; // 手机号验证
										mVerificationListSpinner.setVisibility(View.GONE);
										mPhoneVerificationLL.setVisibility(View.VISIBLE);
										mEmailVerificationLL.setVisibility(View.GONE);
										mQuestionVerificationLL.setVisibility(View.GONE);
									} else if(selectedData.equals(Const.verify[1])) { // 邮箱验证
										mVerifyTypeInt = 2; // 邮箱验证
										mVerificationListSpinner.setVisibility(View.GONE);
										mPhoneVerificationLL.setVisibility(View.GONE);
										mEmailVerificationLL.setVisibility(View.VISIBLE);
										mQuestionVerificationLL.setVisibility(View.GONE);
									} else if (selectedData.equals(Const.verify[2])) { // 密保问题
										mVerifyTypeInt = 3; // 密保问题
										mVerificationListSpinner.setVisibility(View.GONE);
										mPhoneVerificationLL.setVisibility(View.GONE);
										mEmailVerificationLL.setVisibility(View.GONE);
										mQuestionVerificationLL.setVisibility(View.VISIBLE);
									}
								}
							});
						} else if (status == 551) {
							// 551 and 552 mark the session as not logged in through the global
							// flag; the same mapping repeats in every handler in this class.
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
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 *  获取手机验证码
	 */
	private void sendCode(String type, String mobile, final TextView tvGetCode) {
		
		String url = ApiUrlConfig.sendCode(this);
		
		RequestParams rp = new RequestParams();
		rp.put("type", type);
		rp.put("mobile", mobile);
		
		AsyncHttpUtil.post(url, rp, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Dismissed first so every outcome, including a parse error, closes the
					// dialog.
					if(mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if(responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						if(status == 200) {
							// 获取手机号验证码
							tvGetCode.setClickable(false);
							showShortToast("验证码发送成功，请注意查收");
							tvGetCode.setBackgroundResource(R.drawable.bg_code_gray_style);
							// Counts down Config.CODE_ALL_TIME milliseconds with a tick every
							// Config.SECONDS milliseconds.
							mPhoneTimer = new CountDownTimer(Config.CODE_ALL_TIME, Config.SECONDS) {
								@Override
								public void onTick(long millisUntilFinished) {
									if(tvGetCode != null) {
										// Integer division floors the seconds: 59500 ms left shows
										// 59.
										tvGetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
									}
								}
								@Override
								public void onFinish() {
									if(tvGetCode != null) {
										tvGetCode.setClickable(true);
										tvGetCode.setBackgroundResource(R.drawable.bg_code_blue_style);
										tvGetCode.setText("获取验证码");
									}
								}
							}.start();
						} else if (status == 201) { // 手机号格式不正确！
							showShortToast("手机号码格式不正确！");
						} else if (status == 202) { // 参数错误！
							showShortToast("参数错误！");
						} else if (status == 203) { // 帐号不存在！
							showShortToast("帐号不存在！");
						} else if (status == 204) { // 手机号码已存在！
							showShortToast("手机号码已存在！");
						} else if (status == 205) { // 你的操作太频繁，请稍后再试！
							showShortToast("你的操作太频繁，请稍后再试！");
						} else if (status == 206) { // 该手机已绑定其它帐号！
							showShortToast("该手机已绑定其它帐号！");
						} else if (status == 207) { // 用户名不存在！
							showShortToast("用户名不存在！");
						} else if (status == 208) { // 未绑定手机号码！
							showShortToast("未绑定手机号码！");
						} else if (status == 209) { // 操作失败！
							showShortToast("操作失败！");
						} else if (status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							showShortToast("验证码发送失败！");
						}
					} else {
						showShortToast("验证码发送失败！");
					}
				} catch (Exception e) {
					// Unlike the other handlers here, a parse error in this one also shows the
					// send-failed toast.
					showShortToast("验证码发送失败！");
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				onRequestFailure();
			}
		});
	}
	
	/**
	 *  获取邮箱验证码
	 */
	private void sendEmail(String email, final TextView tvGetCode) {
		
		String url = ApiUrlConfig.getCode(this);
		
		RequestParams rp = new RequestParams();
		rp.put("email", email);
		rp.put("type", 4 + "");
		
		AsyncHttpUtil.post(url, rp, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if(mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if(responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						if(status == 200) {
							// 获取邮箱验证码
							tvGetCode.setClickable(false);
							showShortToast("验证码发送成功，请注意查收！");
							tvGetCode.setBackgroundResource(R.drawable.bg_code_gray_style);
							mEmailTimer = new CountDownTimer(Config.CODE_ALL_TIME, Config.SECONDS) {
								@Override
								public void onTick(long millisUntilFinished) {
									if(tvGetCode != null) {
										tvGetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
									}
								}
								@Override
								public void onFinish() {
									if(tvGetCode != null) {
										tvGetCode.setClickable(true);
										tvGetCode.setBackgroundResource(R.drawable.bg_code_blue_style);
										tvGetCode.setText("获取验证码");
									}
								}
							}.start();
						} else if (status == 201) { // 缺少必要的参数！
							showShortToast("缺少必要的参数！");
						} else if (status == 202) { // 邮件发送失败！
							showShortToast("邮件发送失败！");
						} else if (status == 203) { // 网络异常！
							showShortToast("网络异常！");
						} else if (status == 204) { // 邮箱格式错误！
							showShortToast("邮箱格式错误！");
						} else if (status == 205) { // 无效的验证码类型！
							showShortToast("无效的验证码类型！");
						} else if (status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							showShortToast("验证码发送失败！");
						}
					} else {
						showShortToast("验证码发送失败！");
					}
				} catch (Exception e) {
					// A parse error is only logged; the dialog was already dismissed above.
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				onRequestFailure();
			}
		});
	}
	
	/**
	 *  用手机号找回新密码
	 */
	private void byMobileFindPwd(String code, final String pwd) {
		
		String url = ApiUrlConfig.byMobileFindPwd(this);
		RequestParams rp = new RequestParams();
		rp.put("code", code);
		rp.put("pwd", pwd);
		
		AsyncHttpUtil.post(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if(mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if(responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						if (status == 200) {
							showShortToast("保存成功！");
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							// Read after the success toast; if Result or Auth is absent the
							// exception skips saveAccount and finish and is only logged, leaving
							// the screen open.
							String auth = jsonObjectSon.getString("Auth");
							Config.PF.setAuth(auth);
							// pwd is the trimmed plain text captured through the final parameter;
							// saveAccount encrypts it.
							saveAccount(pwd);
							finish();
						} else if (status == 201) { // 参数错误！
							showShortToast("参数错误！");
						} else if (status == 202) { // 尚未绑定手机号码！
							showShortToast("尚未绑定手机号码！");
						} else if (status == 203) { // 密码长度范围6-20位！
							showShortToast("密码长度范围6-20位！");
						} else if (status == 204) { // 新密码与旧密码不能一致！
							showShortToast("新密码与旧密码不能一致！");
						} else if (status == 205) { // 验证码错误！
							showShortToast("验证码错误！");
						} else if (status == 206) { // 操作失败！
							showShortToast("操作失败！");
						} else if (status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							showShortToast("保存失败！");
						}
					} else {
						showShortToast("保存失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				onRequestFailure();
			}
		});
	}
	
	/**
	 *  用邮箱找回新密码
	 */
	private void byEmailFindPwd(String code, final String pwd) {
		
		String url = ApiUrlConfig.byEmailFindPwd(this);
		RequestParams rp = new RequestParams();
		rp.put("code", code);
		rp.put("pwd", pwd);
		
		AsyncHttpUtil.post(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if(mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if(responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						if (status == 200) {
							showShortToast("保存成功！");
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							String auth = jsonObjectSon.getString("Auth");
							Config.PF.setAuth(auth);
							saveAccount(pwd);
							finish();
						} else if (status == 201) { // 参数错误！
							showShortToast("参数错误！");
						} else if (status == 202) { // 尚未绑定邮箱！
							showShortToast("尚未绑定邮箱！");
						} else if (status == 203) { // 密码长度范围6-20位！
							showShortToast("密码长度范围6-20位！");
						} else if (status == 204) { // 新密码与旧密码不能一致！
							showShortToast("新密码与旧密码不能一致！");
						} else if (status == 205) { // 验证码错误！
							showShortToast("验证码错误！");
						} else if (status == 206) { // 操作失败！
							showShortToast("操作失败！");
						} else if (status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							showShortToast("保存失败！");
						}
					} else {
						showShortToast("保存失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				onRequestFailure();
			}
		});
	}
	
	/**
	 *  用密保问题找回新密码
	 */
	private void byProblemFindPwd(String answer1, String answer2, final String pwd) {
		
		String url = ApiUrlConfig.byProblemFindPwd(this);
		RequestParams rp = new RequestParams();
		rp.put("issue_one", mQuestion1Int + "");
		rp.put("answer_one", answer1);
		rp.put("issue_two", mQuestion2Int + "");
		rp.put("answer_two", answer2);
		rp.put("pwd", pwd);
	
		AsyncHttpUtil.post(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if(mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if(responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						if (status == 200) {
							showShortToast("保存成功！");
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							String auth = jsonObjectSon.getString("Auth");
							Config.PF.setAuth(auth);
							saveAccount(pwd);
							finish();
						} else if (status == 201) { // 参数错误！
							showShortToast("参数错误！");
						} else if (status == 202) { // 尚未绑定密保问题！
							showShortToast("尚未绑定密保问题！");
						} else if (status == 203) { // 密码长度范围6-20位！
							showShortToast("密码长度范围6-20位！");
						} else if (status == 204) { // 新密码与旧密码不能一致！
							showShortToast("新密码与旧密码不能一致！");
						} else if (status == 205) { // 验证码错误！
							showShortToast("验证码错误！");
						} else if (status == 206) { // 操作失败！
							showShortToast("操作失败！");
						} else if (status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							showShortToast("保存失败！");
						}
					} else {
						showShortToast("保存失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				onRequestFailure();
			}
		});
	}
	
	/**
	 *  请求失败处理
	 */
	private void onRequestFailure() {
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		showShortToast("网络异常！");
	}
	
	/**
	 *  插入到DB中去
	 */
	/**
	 * Keeps the new password as a login keeps it, encrypted with its length: for auto-login, in the SD
	 * file and in the login history.
	 */
	private void saveAccount(String pwd) {
		// Encrypts "0|" followed by the password with the public key; the same cipher text goes to
		// preferences, the file and the database, while the length saved is that of the plain
		// password, e.g. 6 for "abc123".
		String rsaPwd = RsaUtil.encryptByPublic("0|" + pwd);
		Config.PF.setAccountPWD(rsaPwd);
		Config.PF.setAccountPWDCount(pwd.length());
		// A failed file write is printed and skipped so the database insert below still runs.
		try {
			saveUserToSd(Config.PF.getAccountName(), rsaPwd, pwd.length()+"");
		} catch(Exception e) {
			e.printStackTrace();
		}
		insertAccountToDB(ModifyLoginPwdActivity.this,  Config.PF.getAccountName(), rsaPwd, pwd.length());
	}

	/**
	 * Opens a new helper per call and inserts one row for the user.
	 */
	private static void insertAccountToDB(Context context, String userName, String pwd, int pwdCount) {
		LoginHistoryHelper helper = new LoginHistoryHelper(context);
		helper.insert(userName, pwd, pwdCount);
	}
	
	/**
	 *  保存账号密码到登录记录文件
	 */
	private static void saveUserToSd(String user, String password, String pwdCount) throws Exception {
		File file = new File(Config.geLoginPath(), user + ".txt");
		FileOutputStream fos = new FileOutputStream(file);
		try {
			String txt = pwdCount + ":" + password;
			// getBytes uses the platform default charset.
			fos.write(txt.getBytes());
			fos.flush();
		}
		finally {
			// Closes the stream even when write or flush throws; the exception still reaches the
			// caller.
			fos.close();
		}
	}
	
}
