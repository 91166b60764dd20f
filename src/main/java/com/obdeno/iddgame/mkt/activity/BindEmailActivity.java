/*
 * Lets a signed-in user attach an email address to the account through two network steps started
 * from the click handler. Tapping the get-code view first asks the server whether the typed email
 * is already bound, and only on Status 200 with Result 0 requests a verification email. A
 * successful send disables that view and runs a countdown until it can be tapped again. Tapping
 * submit posts email, password and code to the bind endpoint and closes the screen on Status 200.
 * All requests share the single mProgressDialog field, which their response handlers dismiss, and
 * statuses 551 and 552 clear Global.mIsLoginSuccess.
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

public class BindEmailActivity extends BaseActivity implements View.OnClickListener {

    private LayoutInflater mInflater;
    private ImageView mBack;
    private TextView mSubmitTV;
    /**
     * Replaced each time a request starts; handlers dismiss whatever dialog the field points to
     * when they run, so when isEmailBind chains into sendEmail the second dialog takes over the
     * field.
     */
    private ProgressDialog mProgressDialog;
    private TextView mGetCodeTV;
    /**
     * Holds the latest resend countdown started by sendEmail so onDestroy can cancel it; stays
     * null until a code has been sent successfully.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * These three inputs have no listeners of their own; onClick reads and trims them only when
     * submit or get-code is tapped.
     */
    private EditText mPwdET;
    private EditText mEmailET;
    private EditText mCodeET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's own bar supplies the back button, so the support action bar is hidden.
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_bind_email);
    }

    @Override
    protected void initLinearBar() {
        // Assigns the inherited mLinearBarId field the id of this layout's bar view.
        mLinearBarId = R.id.linearbar;
    }

    @Override
    protected void initBeforeData() {
        mInflater = getLayoutInflater();
    }

    @Override
    protected void initEvents() {
        // Back, submit and get-code all route to this activity's onClick, which tells them apart
        // by view id.
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mSubmitTV = (TextView) findViewById(R.id.submit);
        mSubmitTV.setOnClickListener(this);

        mPwdET = (EditText) findViewById(R.id.password_et);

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
        // Cancelled before super.onDestroy so a running timer stops calling onTick and onFinish,
        // which update the get-code view, after the screen is gone.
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
                // Hides the keyboard using the clicked view's window token before finishing, so it
                // is not left open over the previous screen.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
                break;
            case R.id.submit:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Fields are checked in the order password, email, code; text is trimmed, so
                // whitespace-only input counts as empty, and the first empty field shows a toast
                // and breaks out without sending anything.
                String pwd = mPwdET.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)){
                    showShortToast("请输入密码！");
                    break;
                }
                String email = mEmailET.getText().toString().trim();
                if (TextUtils.isEmpty(email)){
                    showShortToast("请输入邮箱！");
                    break;
                }
                String code = mCodeET.getText().toString().trim();
                if (TextUtils.isEmpty(code)){
                    showShortToast("请输入验证码！");
                    break;
                }
                // The dialog is indeterminate and can be cancelled with back, but not by touching
                // outside it. It is dismissed in the response handler once the request
                // completes.
                mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                // Returns at once; the outcome, including closing the screen on success, is
                // handled in bindEmail's response handler.
                bindEmail(email, pwd, code);
                break;
            case R.id.get_code_tv:
                // Only the email is needed to request a code; password and code may still be empty
                // here.
                String getEmail = mEmailET.getText().toString().trim();
                if (TextUtils.isEmpty(getEmail)){
                    showShortToast("请输入邮箱！");
                    break;
                }
                mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                // The code email is never sent directly from a click; sendEmail is reached only
                // after isEmailBind reports the address as unbound.
                isEmailBind(getEmail);
                break;
            default:
                break;
        }

    }

    /**
     * Posts the email with type "1" to the code endpoint; tvGetEmailCode is the view that gets
     * disabled and shows the countdown after a successful send.
     */
    private void sendEmail(String email, final TextView tvGetEmailCode) {

        String url = ApiUrlConfig.getCode(this);

        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("type", "1");
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                try {

                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    // A null or zero-length body skips parsing and shows the generic send-failure
                    // toast.
                    if (bytes != null && bytes.length > 0) {

                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        // getInt throws JSONException when Status is missing or not numeric; the
                        // catch below only logs it, so no toast appears, though the dialog has
                        // already been dismissed above.
                        int status = jsonObject.getInt("Status");

                        if (status == 200) {
                            // 发送成功

                            tvGetEmailCode.setClickable(false);
                            BindEmailActivity.this.showShortToast("验证码发送成功，请注意查收！");
                            tvGetEmailCode.setBackgroundResource(R.drawable.bg_code_gray_style);

                            // Runs for Config.CODE_ALL_TIME milliseconds and ticks every
                            // Config.SECONDS milliseconds; the view was made unclickable just
                            // above, so it cannot trigger another send until onFinish.
                            CountDownTimer countDownTimer = new CountDownTimer(Config.CODE_ALL_TIME, Config.SECONDS) {
                                @Override
                                public void onTick(long l) {

                                    if (tvGetEmailCode != null) {
                                        // onTick receives the remaining milliseconds, and integer
                                        // division drops the fraction, so 59400 ms remaining shows
                                        // 59.
                                        tvGetEmailCode.setText("重新获取(" + l / 1000 + ")");
                                    }
                                }

                                @Override
                                public void onFinish() {

                                    if (tvGetEmailCode != null) {
                                        // Restores clickability, the blue background and the
                                        // original label, undoing the changes made when the send
                                        // succeeded.
                                        tvGetEmailCode.setClickable(true);
                                        tvGetEmailCode.setBackgroundResource(R.drawable.bg_code_blue_style);
                                        tvGetEmailCode.setText("获取验证码");
                                    }
                                }
                            };

                            countDownTimer.start();
                            // Stored only after start so onDestroy can reach and cancel this
                            // countdown.
                            mCountDownTimer = countDownTimer;

                        } else if (status == 201) {
                            // 参数错误

                            BindEmailActivity.this.showShortToast("缺少必要的参数！");

                        } else if (status == 202) {
                            // 邮件发送失败

                            BindEmailActivity.this.showShortToast("邮件发送失败！");

                        } else if (status == 203) {
                            // 网络异常

                            BindEmailActivity.this.showShortToast("网络异常！");

                        } else if (status == 204) {
                            // 邮箱格式错误

                            BindEmailActivity.this.showShortToast("邮箱格式错误！");

                        } else if (status == 205) {
                            // 无效的验证码类型

                            BindEmailActivity.this.showShortToast("无效的验证码类型！");

                        }else if (status == 551) {
                            // 未登录

                            Global.mIsLoginSuccess = false;
                            // For 551 and 552 the only effects are the cleared login flag and a
                            // toast; the screen stays open.
                            BindEmailActivity.this.showShortToast("未登录, 请重新登录后再试！");

                        }else if (status == 552) {
                            // 登录失效

                            Global.mIsLoginSuccess = false;
                            BindEmailActivity.this.showShortToast("登录已经失效, 请重新登录！");

                        } else {
                            // 验证码发送失败

                            BindEmailActivity.this.showShortToast("验证码发送失败！");

                        }

                    } else {
                        BindEmailActivity.this.showShortToast("验证码发送失败！");
                    }

                } catch (Exception e) {
                    // Parsing errors are printed and sent to DDLog; the user sees no toast for
                    // them.
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // AsyncHttpResponseHandler calls onFailure for network errors and non-2xx
                // responses; the dialog is dismissed and a generic failure toast is shown.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                BindEmailActivity.this.showShortToast("验证码发送失败！");
            }
        });

    }

    /**
     * The email is final so the anonymous handler can pass it on to sendEmail when the address
     * turns out to be unbound.
     */
    private void isEmailBind(final String email){

        String url = ApiUrlConfig.isEmailBind(this);

        RequestParams params = new RequestParams();
        params.put("email", email);
        AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                try {

                    if (bytes != null && bytes.length > 0) {

                        // Here the dismissal sits inside the non-empty branch, so the else branch
                        // below dismisses separately; if parsing then throws, the dialog is
                        // already closed.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }

                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");

                        if (status == 200) {
                            // 操作成功

                            int result = jsonObject.getInt("Result");
                            // Result 0 opens a new dialog and sends the code, Result 1 shows a
                            // toast, and any other Result value gives no message at all; a missing
                            // Result throws and is only logged.
                            if (result == 0) {
                                // 未绑定
                                // 获取验证码
                                mProgressDialog = ProgressDialog.show(BindEmailActivity.this, "", "正在请求中", true, true);
                                mProgressDialog.setCanceledOnTouchOutside(false);
                                // Passes mGetCodeTV so the same view the user tapped is the one
                                // disabled and counted down.
                                sendEmail(email, mGetCodeTV);

                            } else if (result == 1) {
                                // 已经绑定过了

                                BindEmailActivity.this.showShortToast("邮箱已经绑定过账号，请更换邮箱！");

                            }

                        } else if (status == 201) {
                            // 参数错误

                            BindEmailActivity.this.showShortToast("参数错误！");

                        } else if (status == 551) {
                            // 未登录

                            Global.mIsLoginSuccess = false;
                            BindEmailActivity.this.showShortToast("未登录, 请重新登录后再试！");

                        }else if (status == 552) {
                            // 登录失效

                            Global.mIsLoginSuccess = false;
                            BindEmailActivity.this.showShortToast("登录已经失效, 请重新登录！");

                        } else {

                            BindEmailActivity.this.showShortToast("操作失败！");

                        }

                    } else {

                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        BindEmailActivity.this.showShortToast("操作失败！");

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
                BindEmailActivity.this.showShortToast("操作失败！");
            }
        });

    }

    /**
     * Posts email, password and verification code to the bind endpoint; onClick has already
     * rejected empty values for all three.
     */
    private void bindEmail(String email, String pwd, String code){

        String url = ApiUrlConfig.bindEmail(this);

        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("pwd", pwd);
        params.put("code", code);
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                try {

                    // Dismissed before the body is inspected, so every onSuccess path, including a
                    // parse exception, closes the dialog.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    if (bytes != null && bytes.length > 0) {

                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");

                        if (status == 200) {
                            // 操作成功

                            BindEmailActivity.this.showShortToast("绑定邮箱成功！");
                            // The screen closes only on Status 200; every other status leaves the
                            // entered values in place so the user can correct them and submit
                            // again.
                            finish();

                        } else if (status == 201) {
                            // 参数错误

                            BindEmailActivity.this.showShortToast("参数错误！");

                        } else if (status == 202) {
                            // 无效邮箱

                            BindEmailActivity.this.showShortToast("无效邮箱！");

                        } else if (status == 203) {
                            // 密码错误

                            BindEmailActivity.this.showShortToast("密码错误！");

                        } else if (status == 204) {
                            // 账号已经绑定邮箱

                            BindEmailActivity.this.showShortToast("账号已绑定过邮箱！");

                        } else if (status == 205) {
                            // 邮箱被其它账号绑定

                            BindEmailActivity.this.showShortToast("邮箱已被其它账号占用！");

                        } else if (status == 206) {
                            // 验证码错误

                            BindEmailActivity.this.showShortToast("验证码错误！");

                        } else if (status == 207) {
                            // 操作失败

                            BindEmailActivity.this.showShortToast("操作失败！");

                        } else if (status == 551) {
                            // 未登录

                            Global.mIsLoginSuccess = false;
                            BindEmailActivity.this.showShortToast("未登录, 请重新登录后再试！");

                        }else if (status == 552) {
                            // 登录失效

                            Global.mIsLoginSuccess = false;
                            BindEmailActivity.this.showShortToast("登录已经失效, 请重新登录！");

                        } else {

                            // Statuses not matched above, as well as an empty body, fall back to
                            // the generic bind-failure toast.
                            BindEmailActivity.this.showShortToast("绑定邮箱失败！");

                        }

                    } else {

                        BindEmailActivity.this.showShortToast("绑定邮箱失败！");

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
                BindEmailActivity.this.showShortToast("绑定邮箱失败！");
            }
        });

    }

}
