/*
 * Second step of rebinding the account's phone number. The screen reads a token from the launching
 * intent's extras, lets the user request an SMS code for a new number, then submits the number,
 * code and token together. Both requests go through AsyncHttpUtil.post, and each callback first
 * dismisses the shared mProgressDialog that onClick showed just before the post. Each callback
 * then turns the JSON "Status" field into a toast. A 200 from the code request starts
 * mCountDownTimer, which keeps the code button disabled until it finishes; a 200 from the bind
 * request finishes the activity, and 551 or 552 from either request clear Global.mIsLoginSuccess.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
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
 * 绑定手机界面
 */

public class ModifyBindPhoneTwoStepActivity extends BaseActivity implements View.OnClickListener {

    // xml
    private ImageView mBack;
    private TextView mSubmitTV;
    private EditText mPhoneET;
    private EditText mCodeET;
    private TextView mGetCodeTV;

    // value
    private LayoutInflater mInflater;
    /**
     * Shared by both requests: onClick replaces it with a new dialog before each post, and
     * whichever callback runs next dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Read from the "token" extra and sent unchanged as the bind request's token parameter; it
     * stays null when there are no extras.
     */
    private String mToken;
    /**
     * Only assigned after a code request returns 200; each such success creates a new timer and
     * overwrites this reference.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide default action bar
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_modify_bind_phone_two_step);
    }

    @Override
    protected void initLinearBar() {
        // mLinearBarId is inherited from BaseActivity; this screen points it at the linearbar view
        // of its own layout.
        mLinearBarId = R.id.linearbar;
    }

    @Override
    protected void initBeforeData() {
        mInflater = getLayoutInflater();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras there is no token, so the screen closes; finish() only queues the close,
        // so the method still returns normally with mToken null.
        if (bundle == null) {
            finish();
        }
        else {
            mToken = bundle.getString("token");
        }
    }

    @Override
    protected void initEvents() {
        // findViewById only finds these views once setContentView in setMainLayout has run.
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mSubmitTV = (TextView) findViewById(R.id.submit);
        mSubmitTV.setOnClickListener(this);

        mPhoneET = (EditText) findViewById(R.id.phone_et);
        mCodeET = (EditText) findViewById(R.id.code_et);

        mGetCodeTV = (TextView) findViewById(R.id.get_code_tv);
        mGetCodeTV.setOnClickListener(this);
    }

    @Override
    protected void initAfterData() {

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its tick and finish callbacks no longer touch the code button
        // after the screen is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Fetched on every click, though only the back and submit branches use it to close the
        // keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        switch (v.getId()) {
            case R.id.back:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                finish();
                break;
            case R.id.submit:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Inputs are trimmed, so a field holding only spaces counts as empty and shows a
                // toast without sending any request.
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

                // process bar
                mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                // The dialog can still be cancelled with back, since cancelable is true, but not
                // by touching outside; the request callbacks dismiss it.
                mProgressDialog.setCanceledOnTouchOutside(false);

                resetBindMobile(phone, code);
                break;
            case R.id.get_code_tv:
                // Assigns the phone local declared in the submit case, which Java's switch scoping
                // allows here.
                phone = mPhoneET.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showShortToast("手机号码不能为空！");
                    return;
                }

                // process bar
                mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);

                // The button is passed in so the success callback can disable it and drive the
                // countdown label on it.
                sendCode("4", phone, mGetCodeTV);
                break;
        }
    }

    /**
     * Posts type and mobile to the send-code URL. On status 200 the button is made unclickable and
     * grayed, and a timer of Config.CODE_ALL_TIME ticking every Config.SECONDS rewrites its label
     * until onFinish restores it. Every other status, an empty body or an HTTP failure only shows
     * a toast and leaves the button usable.
     */
    private void sendCode(String type, String mobile, final TextView tvGetCode) {
        String url = ApiUrlConfig.sendCode(ModifyBindPhoneTwoStepActivity.this);
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("mobile", mobile);

        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int code, Header[] headers, byte[] responseBody) {
                try {
                    // Dismissed inside the try before parsing, so a body that is not JSON is
                    // caught below and only logged, with no toast.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    if (responseBody != null && responseBody.length > 0) {
                        JSONObject object = new JSONObject(new String(responseBody));
                        // getInt throws when "Status" is missing or not a number, which also lands
                        // in the catch.
                        int status = object.getInt("Status");
                        if (status == 200) {
                            tvGetCode.setClickable(false);

                            showShortToast("验证码发送成功，请注意查收！");
                            tvGetCode.setBackgroundResource(R.drawable.bg_code_gray_style);

                            mCountDownTimer = new CountDownTimer(Config.CODE_ALL_TIME, Config.SECONDS) {
                                public void onTick(long millisUntilFinished) {
                                    if (tvGetCode != null) {
                                        // Integer division truncates, so 59500 ms left shows 59 in
                                        // the label.
                                        tvGetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
                                    }
                                }

                                public void onFinish() {
                                    if (tvGetCode != null) {
                                        tvGetCode.setClickable(true);
                                        tvGetCode.setBackgroundResource(R.drawable.bg_code_blue_style);
                                        tvGetCode.setText("获取验证码");
                                    }
                                }
                            }.start();
                        }
                        else if (status == 201) {
                            showShortToast("手机号码格式不正确！");
                        }
                        else if (status == 202) {
                            showShortToast("参数错误！");
                        }
                        else if (status == 203) {
                            showShortToast("帐号不存在！");
                        }
                        else if (status == 204) {
                            showShortToast("手机号码已存在！");
                        }
                        else if (status == 205) {
                            showShortToast("你的操作太频繁，请稍后再试！");
                        }
                        else if (status == 206) {
                            showShortToast("该手机已绑定其它帐号！");
                        }
                        else if (status == 207) {
                            showShortToast("用户名不存在！");
                        }
                        else if (status == 208) {
                            showShortToast("未绑定手机号码！");
                        }
                        else if (status == 209) {
                            showShortToast("操作失败！");
                        }
                        else if (status == 551) {
                            // The login flag is cleared so other code reading Global sees the
                            // session as lost; 552 below does the same.
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        }
                        else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        }
                        else {
                            showShortToast("验证码发送失败！");
                        }
                    }
                    else {
                        showShortToast("验证码发送失败！");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // Only a toast: the code button stays clickable, so the user can ask again at
                // once.
                showShortToast("验证码发送失败！");
            }
        });
    }

    /**
     * Sends step 2 of the rebind with mobile, code and the token from the intent. Only status 200
     * finishes the activity; other outcomes leave the screen open with the dialog dismissed, so
     * the user can correct input and resubmit.
     */
    private void resetBindMobile(String mobile, String code) {
        String url = ApiUrlConfig.resetBindMobile(ModifyBindPhoneTwoStepActivity.this);
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("step", "2");
        params.put("token", mToken);

        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int code, Header[] headers, byte[] responseBody) {
                try {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    if (responseBody != null && responseBody.length > 0) {
                        JSONObject object = new JSONObject(new String(responseBody));
                        // The codes here differ from those in sendCode, for example 203 is a wrong
                        // verification code here but an unknown account there.
                        int status = object.getInt("Status");
                        if (status == 200) {
                            showShortToast("绑定手机成功！");
                            finish();
                        }
                        else if (status == 201) {
                            showShortToast("参数错误！");
                        }
                        else if (status == 202) {
                            showShortToast("无效手机号码！");
                        }
                        else if (status == 203) {
                            showShortToast("验证码错误！");
                        }
                        else if (status == 204) {
                            showShortToast("密码错误！");
                        }
                        else if (status == 205) {
                            showShortToast("账号已绑定过手机号码！");
                        }
                        else if (status == 206) {
                            showShortToast("手机号码已被其它账号占用！");
                        }
                        else if (status == 207) {
                            showShortToast("操作失败！");
                        }
                        else if (status == 551) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        }
                        else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        }
                        else {
                            showShortToast("绑定手机失败！");
                        }
                    }
                    else {
                        showShortToast("绑定手机失败！");
                    }
                }
                catch (Exception e) {
                    // A parse failure is logged only, so the user sees the dialog vanish with no
                    // toast.
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // The screen stays open with both fields kept, so submit can be pressed again.
                showShortToast("绑定手机失败！");
            }
        });
    }
}
