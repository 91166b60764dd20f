/*
 * Lets the user reset the withdrawal password through one of three checks: an SMS code sent to the
 * bound phone, an emailed code, or answers to two security questions. On load, getUserInfo fetches
 * the account's phone, email and question ids, fills the display fields, builds the list of checks
 * the account supports and makes the first one current in mVerifyTypeInt. The dropdown lets the
 * user switch checks, which also swaps the visible input panel. Submit validates the fields for
 * the current check and posts to the matching reset endpoint, while the code buttons post send
 * requests and start a countdown. Each send and reset handler dismisses the shared
 * mProgressDialog, and status 551 or 552 clears Global.mIsLoginSuccess.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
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
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.view.ExpandListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 找回提现密码界面
 */
public class FindWithdrawPwdActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView mBack;
	private TextView mSubmitTV;
	private TextView mVerificationTV;
	private ImageView mPullIV;
	private LinearLayout mVerificationLL;
	/**
	 * Dropdown listing the checks in mList; the verification text and the arrow icon both toggle
	 * it, and choosing an item hides it again.
	 */
	private ExpandListView mVerificationListSpinner;
	
	private LayoutInflater mInflater;
	/**
	 * Labels of the checks this account supports, in the fixed order phone, email, questions, as
	 * added by getUserInfo; adapter positions index straight into it, so item clicks map to labels
	 * through this list.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	/**
	 * Array copy of mList, rebuilt by getUserInfo whenever at least one check is available.
	 */
	private String[] mVerifyType;
	private VerifyAdapter mAdapter;
	/**
	 * Current check: 1 phone code, 2 email code, 3 security questions; it stays 0 until user info
	 * loads with at least one check, and in that state submit does nothing.
	 */
	private int mVerifyTypeInt;
	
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
	
	private ProgressDialog mProgressDialog;
	/**
	 * Kept so onDestroy can cancel the running countdowns; a new successful send replaces the
	 * reference.
	 */
	private CountDownTimer mPhoneCountDownTimer;
	private CountDownTimer mEmailCountDownTimer;
	
	/**
	 * Bound phone and email from the user-info response; an empty value means that check is not
	 * offered.
	 */
	private String mMobile;
	private String mEmail;
	
	/**
	 * Security question ids from the server, 1-based indexes into Const.question; -1 means not
	 * loaded, and the question check is offered when both are above zero.
	 */
	private int mQuestion1Int = -1;
	private int mQuestion2Int = -1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		getSupportActionBar().hide(); 
    }
	
	@Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_find_withaw_pwd);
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
		// Binds every view and click handler; the user-info callback writes into these views, so
		// they must be assigned before that response arrives.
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
		// The dropdown starts hidden with no dividers and appears when the verification text or
		// the arrow is tapped.
		mVerificationListSpinner.setDividerHeight(0);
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
		// Starts the user-info request that decides which checks are offered and fills in the
		// phone, email and question texts.
		getUserInfo();																					//获取用户信息
    }

	@Override
	protected void onDestroy() {
		// Cancelling the countdowns stops onTick and onFinish from updating the code buttons after
		// the screen is destroyed.
		if(mPhoneCountDownTimer != null) {
			mPhoneCountDownTimer.cancel();
		}
		if(mEmailCountDownTimer != null) {
			mEmailCountDownTimer.cancel();
		}
		super.onDestroy();
	}
    
    @Override 
	public void onClick(View v) { 
		// Fetched up front because the back and submit branches both hide the keyboard for the
		// tapped view's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    switch (v.getId()) { 
	    case R.id.back: 
	    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        finish(); 
	        break; 
	    case R.id.submit:
	    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    	// Each branch checks its own fields first, then the two password fields, and shows a
	    	// toast and returns at the first failure, so no request and no dialog follow an
	    	// invalid form.
	    	if(mVerifyTypeInt == 1) {
	    		String phoneCode =mPhoneCodeET.getText().toString().trim();
	    		if(TextUtils.isEmpty(phoneCode)) {
					showShortToast("验证码不能为空！");
					return;
				}
	    		String pwd = mPwdET.getText().toString().trim();
				if(TextUtils.isEmpty(pwd)) {
					showShortToast("请输入密码！");
					return;
				}
				String confirmPwd = mConfirmPwdET.getText().toString().trim();
				if(TextUtils.isEmpty(confirmPwd)) {
					showShortToast("请确认密码！");
					return;
				}
				// Compared after trimming, so " abc" and "abc" count as equal, and the trimmed
				// value is what gets sent.
				if(!pwd.equals(confirmPwd)) {
					showShortToast("两次密码不一致！");
					return;
				}
				byMobileFindTakeMoneyPwd(phoneCode, pwd);
	    	} else if(mVerifyTypeInt == 2) {
	    		String emailCode = mEmailCodeET.getText().toString().trim();
	    		if(TextUtils.isEmpty(emailCode)) {
					showShortToast("验证码不能为空！");
					return;
				}
	    		String pwd = mPwdET.getText().toString().trim();
				if(TextUtils.isEmpty(pwd)) {
					showShortToast("请输入密码！");
					return;
				}
				String confirmPwd = mConfirmPwdET.getText().toString().trim();
				if(TextUtils.isEmpty(confirmPwd)) {
					showShortToast("请确认密码！");
					return;
				}
				if(!pwd.equals(confirmPwd)) {
					showShortToast("两次密码不一致！");
					return;
				}
				byEmailFindTakeMoneyPwd(emailCode, pwd);
	    	} else if(mVerifyTypeInt == 3) {
	    		String answer1 = mAnswer1ET.getText().toString().trim();
	    		if(TextUtils.isEmpty(answer1)) {
					showShortToast("请输入问题1答案！");
					return;
				}
	    		String answer2 = mAnswer2ET.getText().toString().trim();
	    		if(TextUtils.isEmpty(answer2)) {
					showShortToast("请输入问题2答案！");
					return;
				}
	    		String pwd = mPwdET.getText().toString().trim();
				if(TextUtils.isEmpty(pwd)) {
					showShortToast("请输入密码！");
					return;
				}
				String confirmPwd = mConfirmPwdET.getText().toString().trim();
				if(TextUtils.isEmpty(confirmPwd)) {
					showShortToast("请确认密码！");
					return;
				}
				if(!pwd.equals(confirmPwd)) {
					showShortToast("两次密码不一致！");
					return;
				}
				byProblemFindTakeMoneyPwd(answer1, answer2, pwd);
	    	} else {
	    		break;
	    	}
	    	// Shown after the request is started; its handlers dismiss whatever mProgressDialog
	    	// holds when they run. Cancelable with back but not by touching outside.
	    	mProgressDialog = ProgressDialog.show(FindWithdrawPwdActivity.this, "", "正在请求中", true, true);
			mProgressDialog.setCanceledOnTouchOutside(false);
	        break;
	    case R.id.get_email_code_tv:
	    	// The address comes from mEmailTV, which getUserInfo filled from the account, so it is
	    	// empty until that response arrives.
	    	String email = mEmailTV.getText().toString().trim();
	    	if(TextUtils.isEmpty(email)) {
				showShortToast("请输入邮箱！");
				return;
			}
	    	// The dialog is shown before the request is posted and is dismissed in the response
	    	// handler once the request completes.
	    	mProgressDialog = ProgressDialog.show(FindWithdrawPwdActivity.this, "", "正在请求中", true, true);
			mProgressDialog.setCanceledOnTouchOutside(false);
	    	sendEmail(email, mGetEmailCodeTV);
	        break;
	    case R.id.verification_tv:
	    case R.id.pull_iv:
	    	// Plain show/hide toggle; both the label and the arrow share this case.
	    	if(mVerificationListSpinner.getVisibility() == View.VISIBLE) {
				mVerificationListSpinner.setVisibility(View.GONE);
			} else {
				mVerificationListSpinner.setVisibility(View.VISIBLE);
			}
	    	break;
	    case R.id.get_phone_code_tv:
	    	// Reads the phone shown in mPhoneTV, filled by getUserInfo from the account, so the
	    	// code goes to the bound number.
	    	String phone = mPhoneTV.getText().toString().trim();
	    	if(TextUtils.isEmpty(phone)) {
				showShortToast("手机号码不能为空！");
				return;
			}
	    	mProgressDialog = ProgressDialog.show(FindWithdrawPwdActivity.this, "", "正在请求中", true, true);
			mProgressDialog.setCanceledOnTouchOutside(false);
	    	// Type "7" is sent unchanged as the request's type value; the handler starts
	    	// mPhoneCountDownTimer on success.
	    	sendCode("7", phone, mGetPhoneCodeTV);
			break;
	    } 
    }
    
    /**
     * 获取用户信息
     */
    private void getUserInfo() {
		// Cleared so that running this again rebuilds the list without duplicate entries.
		if(mList != null) {
			mList.clear();
		}
		String url = ApiUrlConfig.getUserInfo(this);
		AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// An empty or missing body counts as a failure and shows the generic error
					// toast.
					if(responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						// Status 200 means success; 551 and 552 clear the login flag, and any
						// other value shows the failure toast.
						int status = jsonObject.getInt("Status");
						if(status == 200) {
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							// getString and getInt throw if a key is missing, and the catch below
							// only logs, so a partial response leaves the list unchanged.
							mMobile = jsonObjectSon.getString("Mobile");
							mEmail = jsonObjectSon.getString("Email");
							mQuestion1Int = jsonObjectSon.getInt("IssueOne");
							mQuestion2Int = jsonObjectSon.getInt("IssueTwo");
							
							// Each non-empty contact adds its label and fills its display field;
							// the order of these checks fixes the list order and so the default
							// choice.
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
								// Ids are 1-based, so IssueOne 3 shows Const.question[2].
								mQuestion1TV.setText(Const.question[mQuestion1Int - 1]);
								mQuestion2TV.setText(Const.question[mQuestion2Int - 1]);
							}
							
							if(mList.size() > 0) {
								mVerifyType = new String[mList.size()];
								for(int i = 0; i < mVerifyType.length; i++) {
									mVerifyType[i] = mList.get(i);
								}
							}
							// The adapter is created only when at least one check is available, so
							// with an empty list mAdapter stays unset and getCount below throws
							// into the catch.
							if(mList != null && mList.size() > 0) {
								mAdapter = new VerifyAdapter(FindWithdrawPwdActivity.this, mList);
							}
							if(mAdapter.getCount() == 0) {
								mVerificationListSpinner.setVisibility(View.GONE);
							} else {
								// The first label becomes the default; for example, with no mobile
								// but an email it is the email label and mVerifyTypeInt becomes 2.
								// This path sets the type but leaves the three panels as they are;
								// only an item click changes their visibility.
								String selectedData = mList.get(0);
								mVerificationTV.setText(selectedData);
								if(selectedData.equals(Const.verify[0])) {
									mVerifyTypeInt = 1;
								} else if(selectedData.equals(Const.verify[1])) {
									mVerifyTypeInt = 2;
								} else if(selectedData.equals(Const.verify[2])) {
									mVerifyTypeInt = 3;
								}
							}
							mVerificationListSpinner.setAdapter(mAdapter);
							// An item click sets the current check from its label, hides the
							// dropdown and shows exactly one of the three input panels.
							mAdapter.setItemClickListener(new VerifyAdapter.ItemClickListener() {
								@Override
								public void onItemClick(int position) {
									String selectedData = mList.get(position);
									mVerificationTV.setText(selectedData);
									if(selectedData.equals(Const.verify[0])) {
										mVerifyTypeInt = 1;
										mVerificationListSpinner.setVisibility(View.GONE);
										mPhoneVerificationLL.setVisibility(View.VISIBLE);
										mEmailVerificationLL.setVisibility(View.GONE);
										mQuestionVerificationLL.setVisibility(View.GONE);
									} else if(selectedData.equals(Const.verify[1])) {
										mVerifyTypeInt = 2;
										mVerificationListSpinner.setVisibility(View.GONE);
										mPhoneVerificationLL.setVisibility(View.GONE);
										mEmailVerificationLL.setVisibility(View.VISIBLE);
										mQuestionVerificationLL.setVisibility(View.GONE);
									} else if(selectedData.equals(Const.verify[2])) {
										mVerifyTypeInt = 3;
										mVerificationListSpinner.setVisibility(View.GONE);
										mPhoneVerificationLL.setVisibility(View.GONE);
										mEmailVerificationLL.setVisibility(View.GONE);
										mQuestionVerificationLL.setVisibility(View.VISIBLE);
									}
								}
							});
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
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showShortToast("获取数据失败！");
			}
		});
	}
    
    /**
	 * 发送验证码
	 * @param type
	 * @param mobile
	 * @param tvGetCode
	 */
	private void sendCode(String type, String mobile, final TextView tvGetCode) {
		// Posts the type and number to the send-code endpoint; on success the given button is
		// locked and counts down until it can be tapped again.
		String url = ApiUrlConfig.sendCode(this);
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("mobile", mobile);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Dismissed before the body check, so the dialog closes for every response:
					// any status, an empty body or one that fails to parse.
					if(mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if(responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						if(status == 200) {
							// The button is made unclickable and grayed right away so repeat taps
							// cannot send again during the countdown.
							tvGetCode.setClickable(false);
							showShortToast("验证码发送成功，请注意查收");
							tvGetCode.setBackgroundResource(R.drawable.bg_code_gray_style);
							// Counts down Config.CODE_ALL_TIME with ticks every Config.SECONDS and
							// is stored in mPhoneCountDownTimer so onDestroy can cancel it.
							mPhoneCountDownTimer = new CountDownTimer(Config.CODE_ALL_TIME, Config.SECONDS) {
		                        public void onTick(long millisUntilFinished) {
		                        	if(tvGetCode != null) {
		                        		// Integer division truncates the remaining milliseconds,
		                        		// so 59500 ms shows "重新获取(59)".
		                        		tvGetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
		                        	}
		                        }
		                        
		                        // When the countdown ends, the button is re-enabled with the blue
		                        // background and its original label.
		                        public void onFinish() {
		                        	if(tvGetCode != null) {
		                        		tvGetCode.setClickable(true);
		                        		tvGetCode.setBackgroundResource(R.drawable.bg_code_blue_style);
		                        		tvGetCode.setText("获取验证码");
		                        	}
		                        }
		                     }.start();
						} else if(status == 201) {
							showShortToast("手机号码格式不正确！");
						} else if(status == 202) {
							showShortToast("参数错误！");
						} else if(status == 203) {
							showShortToast("帐号不存在！");
						} else if(status == 204) {
							showShortToast("手机号码已存在！");
						} else if(status == 205) {
							showShortToast("你的操作太频繁，请稍后再试！");
						} else if(status == 206) {
							showShortToast("该手机已绑定其它帐号！");
						} else if(status == 207) {
							showShortToast("用户名不存在！");
						} else if(status == 208) {
							showShortToast("未绑定手机号码！");
						} else if(status == 209) {
							showShortToast("操作失败！");
						} else if(status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if(status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							showShortToast("验证码发送失败！");
						}
					} else {
						showShortToast("验证码发送失败！");
					}
				} catch (Exception e) {
					showShortToast("验证码发送失败！");
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The dialog is dismissed on failure too, so it never stays open after a network
				// error.
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				showShortToast("验证码发送失败！");
			}
		});
	}
	
	/**
	 * 发送邮箱验证码
	 * @param email
	 * @param tvGetEmailCode
	 */
	private void sendEmail(String email, final TextView tvGetEmailCode) {
		// Builds the email-code request with the fixed type "5"; success starts
		// mEmailCountDownTimer on the email button, in the same way as sendCode.
		String  url = ApiUrlConfig.getCode(this);
		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("type", "5");
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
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
							tvGetEmailCode.setClickable(false);
							showShortToast("验证码发送成功，请注意查收！");
							tvGetEmailCode.setBackgroundResource(R.drawable.bg_code_gray_style);
							// A separate timer from the phone one, so both buttons can count down
							// at the same time and onDestroy cancels each.
							mEmailCountDownTimer = new CountDownTimer(Config.CODE_ALL_TIME, Config.SECONDS) {
		                        public void onTick(long millisUntilFinished) {
		                        	if(tvGetEmailCode != null) {
		                        		tvGetEmailCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
		                        	}
		                        }
		                        
		                        public void onFinish() {
		                        	if(tvGetEmailCode != null) {
		                        		tvGetEmailCode.setClickable(true);
		                        		tvGetEmailCode.setBackgroundResource(R.drawable.bg_code_blue_style);
		                        		tvGetEmailCode.setText("获取验证码");
		                        	}
		                        }
		                     }.start();
						} else if(status == 201) {
							showShortToast("缺少必要的参数！");
						} else if(status == 202) {
							showShortToast("邮件发送失败！");
						} else if(status == 203) {
							showShortToast("网络异常！");
						} else if(status == 204) {
							showShortToast("邮箱格式错误！");
						} else if(status == 205) {
							showShortToast("无效的验证码类型！");
						} else if(status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if(status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				showShortToast("验证码发送失败！");
			}
		});
	}
	
	/**
	 * 通过手机找回提现密码
	 * @param code
	 * @param pwd
	 */
	private void byMobileFindTakeMoneyPwd(String code, String pwd) {
		// Posts the SMS code and new password; status 200 closes the screen, and other codes show
		// the server's reason while the form stays open.
		String url = ApiUrlConfig.byMobileFindTakeMoneyPwd(this);
		RequestParams params = new RequestParams();
		params.put("code", code);
		params.put("pwd", pwd);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if(mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if(responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						// Success shows a toast and finishes the activity; on every other outcome
						// the user can correct the input and submit again.
						if(status == 200) {
							showShortToast("保存成功！");
							finish();
						} else if(status == 201) {
							showShortToast("参数错误！");
						} else if(status == 202) {
							showShortToast("尚未绑定手机号码！");
						} else if(status == 203) {
							// The 6 to 20 character length rule is enforced by the server, since
							// submit checks only that the fields are non-empty and match.
							showShortToast("密码长度范围6-20位！");
						} else if(status == 204) {
							showShortToast("新密码与旧密码不能一致！");
						} else if(status == 205) {
							showShortToast("验证码错误！");
						} else if(status == 206) {
							showShortToast("操作失败！");
						} else if(status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if(status == 552) {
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				showShortToast("保存失败！");
			}
		});
	}
	
	/**
	 * 通过邮箱找回提现密码
	 * @param code
	 * @param pwd
	 */
	private void byEmailFindTakeMoneyPwd(String code, String pwd) {
		// Same flow as the phone reset but against the email endpoint; status 202 here means no
		// email is bound.
		String url = ApiUrlConfig.byEmailFindTakeMoneyPwd(this);
		RequestParams params = new RequestParams();
		params.put("code", code);
		params.put("pwd", pwd);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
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
							showShortToast("保存成功！");
							finish();
						} else if(status == 201) {
							showShortToast("参数错误！");
						} else if(status == 202) {
							showShortToast("尚未绑定邮箱！");
						} else if(status == 203) {
							showShortToast("密码长度范围6-20位！");
						} else if(status == 204) {
							showShortToast("新密码与旧密码不能一致！");
						} else if(status == 205) {
							showShortToast("验证码错误！");
						} else if(status == 206) {
							showShortToast("操作失败！");
						} else if(status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if(status == 552) {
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				showShortToast("保存失败！");
			}
		});
	}
	
	/**
	 * 通过密保找回提现密码
	 * @param answer1
	 * @param answer2
	 * @param pwd
	 */
	private void byProblemFindTakeMoneyPwd(String answer1, String answer2, String pwd) {
		// Sends the two stored question ids with the typed answers; this is reached only when
		// mVerifyTypeInt is 3, which requires both ids to be above zero.
		String url = ApiUrlConfig.byProblemFindTakeMoneyPwd(this);
		RequestParams params = new RequestParams();
		// Ids are sent as decimal strings, for example 3 becomes "3", matching the numbers
		// getUserInfo received.
		params.put("issue_one", mQuestion1Int + "");
		params.put("answer_one", answer1);
		params.put("issue_two", mQuestion2Int + "");
		params.put("answer_two", answer2);
		params.put("pwd", pwd);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if(mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if(responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						// Handled in the same way as the other reset handlers: 200 closes the
						// screen, 551 and 552 clear the login flag, and any other code keeps the
						// form open.
						if(status == 200) {
							showShortToast("保存成功！");
							finish();
						} else if(status == 201) {
							showShortToast("参数错误！");
						} else if(status == 202) {
							showShortToast("尚未绑定密保问题！");
						} else if(status == 203) {
							showShortToast("密码长度范围6-20位！");
						} else if(status == 204) {
							showShortToast("新密码与旧密码不能一致！");
						} else if(status == 205) {
							showShortToast("验证码错误！");
						} else if(status == 206) {
							showShortToast("操作失败！");
						} else if(status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if(status == 552) {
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				showShortToast("保存失败！");
			}
		});
	}
}
