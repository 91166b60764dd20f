/*
 * Second step of re-binding an account's email: the user enters a new email, requests a
 * verification code for it, and submits the email and code together with the token passed in by
 * the caller. Tapping "get code" first asks the server whether the email is already bound, and
 * only when it is not does it request a code and start a resend countdown. Submitting posts the
 * email, code, step "2" and token, and closes the screen on success. One shared progress dialog is
 * reused by every request and dismissed in its callbacks. Status 551 or 552 from any endpoint
 * clears the global login flag.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

/**
 * @desc 重新绑定邮箱 第二步
 *
 */
public class ModifyBindEmailTwoStepActivity extends BaseActivity
        implements View.OnClickListener {
    private LayoutInflater mInflater;
    /**
     * 进度条
     */
    private ProgressDialog mProgressDialog;
    /**
     * 重新设置绑定邮箱参数
     */
    private String mToken;

    private ImageView mBack;
    private TextView mSubmitTV;
    private EditText mEmailET;
    private EditText mCodeET;
    private TextView mGetCodeTV;
    /**
     * Null until a code has been sent successfully; created in sendEmail and cancelled in
     * onDestroy.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen draws its own bar with a back button, so the action bar is hidden.
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_modify_bind_email_two_step);
    }

    @Override
    protected void initLinearBar() {
        // Points the base class at this layout's bar view.
        mLinearBarId = R.id.linearbar;
    }

    @Override
    protected void initBeforeData() {

        mInflater = getLayoutInflater();

        // Without extras the activity finishes; otherwise the "token" string is kept for
        // bindEmail, and it is null if that key is missing.
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b == null) {
            finish();
        } else {
            mToken = b.getString("token");
        }
    }

    @Override
    protected void initEvents() {
        // The back, submit and get-code views all route to onClick below.
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mSubmitTV = (TextView) findViewById(R.id.submit);
        mSubmitTV.setOnClickListener(this);

        mEmailET = (EditText) findViewById(R.id.email_et);
        mCodeET = (EditText) findViewById(R.id.code_et);
        mGetCodeTV = (TextView) findViewById(R.id.get_code_tv);
        mGetCodeTV.setOnClickListener(this);
    }

    @Override
    protected void initAfterData() {
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so its callbacks do not keep updating the code button after
        // the screen is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Fetched on every click, but only the back and submit branches use it to hide the
        // keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.back:
                // 隐藏软件盘
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
                break;
            case R.id.submit:
                // 隐藏软件盘
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // The input is trimmed, so an email made only of spaces counts as empty and no
                // request is sent.
                String email = mEmailET.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    showShortToast("请输入邮箱！");
                    break;
                }

                String code = mCodeET.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showShortToast("请输入验证码！");
                    break;
                }

                // The dialog can be cancelled with the back key but not by touching outside it,
                // and it is dismissed in bindEmail's callbacks.
                mProgressDialog = ProgressDialog.show(ModifyBindEmailTwoStepActivity.this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                bindEmail(email, code);
                break;
            case R.id.get_code_tv:
                // Only the email is checked here; the code field may still be empty.
                String emailNumber = mEmailET.getText().toString().trim();
                if (TextUtils.isEmpty(emailNumber)) {
                    showShortToast("请输入邮箱！");
                    break;
                }

                mProgressDialog = ProgressDialog.show(ModifyBindEmailTwoStepActivity.this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                // Checks whether the email is already bound before any code is sent.
                isEmailBind(emailNumber);
                break;
            default:
                break;
        }
    }

    /**
     * 判断邮箱是否绑定过账号
     */
    private void isEmailBind(final String email) {
        // GET request with the email as its only parameter.
        String url = ApiUrlConfig.isEmailBind(this);
        RequestParams params = new RequestParams();
        params.put("email", email);
        AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The dialog is dismissed before parsing, and the empty-body branch below
                    // dismisses it separately, so neither path leaves it showing.
                    if (responseBody != null && responseBody.length > 0) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int mStatus = jsonObject.getInt("Status");
                        if (mStatus == 200) {
                            // Result 0 opens a new dialog and chains into sendEmail. Result 1
                            // shows a toast. Any other Result value shows nothing.
                            int mResult = jsonObject.getInt("Result");
                            if (mResult == 0) {
                                mProgressDialog = ProgressDialog.show(ModifyBindEmailTwoStepActivity.this, "", "正在请求中", true, true);
                                mProgressDialog.setCanceledOnTouchOutside(false);
                                sendEmail(email, mGetCodeTV);
                            } else if (mResult == 1) {
                                showShortToast("邮箱已经绑定过账号，请更换邮箱！");
                            }
                        } else if (mStatus == 201) {
                            showShortToast("参数错误！");
                        } else if (mStatus == 551) {
                            // Marks the app as logged out so other screens can react, and the
                            // toast asks the user to log in again.
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        } else if (mStatus == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        } else {
                            showShortToast("操作失败！");
                        }
                    } else {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        showShortToast("操作失败！");
                    }
                } catch (Exception e) {
                    // A malformed body or a missing "Status" or "Result" key ends up here and is
                    // only logged, with no toast.
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                showShortToast("操作失败！");
            }
        });
    }

    /**
     * 获取验证码
     */
    private void sendEmail(String email, final TextView tvGetEmailCode) {
        // POST request with the email and code type "3".
        String url = ApiUrlConfig.getCode(this);
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("type", "3");
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Dismissed before the body is checked, so every successful HTTP response
                    // clears the dialog, including one that fails to parse.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (responseBody != null && responseBody.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int mStatus = jsonObject.getInt("Status");
                        if (mStatus == 200) {
                            // Making the button unclickable blocks repeat requests until the
                            // countdown ends, so only one timer runs at a time.
                            tvGetEmailCode.setClickable(false);
                            showShortToast("验证码发送成功，请注意查收！");
                            tvGetEmailCode.setBackgroundResource(R.drawable.bg_code_gray_style);
                            // Lasts Config.CODE_ALL_TIME and ticks every Config.SECONDS, and is
                            // stored so onDestroy can cancel it.
                            mCountDownTimer = new CountDownTimer(Config.CODE_ALL_TIME, Config.SECONDS) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if (tvGetEmailCode != null) {
                                        // Integer division drops the remainder, so 59400 ms left
                                        // shows 59.
                                        tvGetEmailCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    // Restores the clickable state, blue background and original
                                    // label so a new code can be requested.
                                    if (tvGetEmailCode != null) {
                                        tvGetEmailCode.setClickable(true);
                                        tvGetEmailCode.setBackgroundResource(R.drawable.bg_code_blue_style);
                                        tvGetEmailCode.setText("获取验证码");
                                    }
                                }
                            }.start();
                        } else if (mStatus == 201) {
                            // Statuses 201 to 205 each get their own toast; an unlisted status
                            // falls through to the generic send failure.
                            showShortToast("缺少必要的参数！");
                        } else if (mStatus == 202) {
                            showShortToast("邮件发送失败！");
                        } else if (mStatus == 203) {
                            showShortToast("网络异常！");
                        } else if (mStatus == 204) {
                            showShortToast("邮箱格式错误！");
                        } else if (mStatus == 205) {
                            showShortToast("无效的验证码类型！");
                        } else if (mStatus == 551) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        } else if (mStatus == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        } else {
                            showShortToast("验证码发送失败！");
                        }
                    } else {
                        showShortToast("验证码发送失败！");
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; the dialog is already gone, but the user sees
                    // no toast.
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                showShortToast("验证码发送失败！");
            }
        });
    }

    /**
     * 重新绑定邮箱 第二步
     */
    private void bindEmail(String email, String code) {
        // POST carrying the email, code, step "2" and the token from the intent extras.
        String url = ApiUrlConfig.resetBindEmail(this);
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("code", code);
        params.put("step", "2");
        params.put("token", mToken);
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Dismissed before parsing, so the dialog from the submit click always closes
                    // on a successful HTTP response.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (responseBody != null && responseBody.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int mStatus = jsonObject.getInt("Status");
                        // Only status 200 closes the screen; every other status keeps it open so
                        // the user can correct the input.
                        if (mStatus == 200) {
                            showShortToast("绑定邮箱成功！");
                            finish();
                        } else if (mStatus == 201) {
                            // Statuses 201 to 207 each map to a specific toast about the email,
                            // code, password or binding state.
                            showShortToast("参数错误！");
                        } else if (mStatus == 202) {
                            showShortToast("无效邮箱！");
                        } else if (mStatus == 203) {
                            showShortToast("验证码错误！");
                        } else if (mStatus == 204) {
                            showShortToast("密码错误！");
                        } else if (mStatus == 205) {
                            showShortToast("账号已绑定过邮箱！");
                        } else if (mStatus == 206) {
                            showShortToast("邮箱已被其它账号占用！");
                        } else if (mStatus == 207) {
                            showShortToast("操作失败！");
                        } else if (mStatus == 551) {
                            // Same handling as the other requests: clear the global login flag and
                            // prompt the user to log in again.
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        } else if (mStatus == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        } else {
                            showShortToast("绑定邮箱失败！");
                        }
                    } else {
                        showShortToast("绑定邮箱失败！");
                    }
                } catch (Exception e) {
                    // A body that is not JSON or has no "Status" key is logged with no toast, and
                    // the screen stays open.
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Covers network errors and error HTTP status codes: the dialog closes and a
                // generic bind failure is shown.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                showShortToast("绑定邮箱失败！");
            }
        });
    }

}
