/*
 * Drives the first step of changing a bound phone number: the user enters a phone number, requests
 * a verification code, then submits the number and code for checking. Click handling validates the
 * fields, shows a shared progress dialog and starts one of two asynchronous POSTs. Both response
 * handlers dismiss that dialog, read the integer "Status" from the JSON body and turn each code
 * into a toast. On a successful check, the token returned by the server is passed to
 * ModifyBindPhoneTwoStepActivity and this screen closes.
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

public class ModifyBindPhoneOneStepActivity extends BaseActivity implements View.OnClickListener {
    private LayoutInflater mInflater;
    private ImageView mBack;
    private TextView mSubmitTV;
    private EditText mPhoneET;
    private EditText mCodeET;
    private TextView mGetCodeTV;
    /**
     * One field serves both requests: each click that starts a request replaces it with a new
     * dialog, and whichever response handler runs dismisses the current one.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Assigned only when the number-and-code check succeeds, from the server's Result.Message,
     * just before it is forwarded to the next screen.
     */
    private String mToken;
    /**
     * Created anew on each successful code send; onDestroy cancels the latest one.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen draws its own header with a back button, so the support action bar is hidden.
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_modify_bind_phone_one_step);
    }

    @Override
    protected void initLinearBar() {
        // Tells BaseActivity which view id in this layout serves as the linear bar.
        mLinearBarId = R.id.linearbar;
    }

    @Override
    protected void initBeforeData() {
        mInflater = getLayoutInflater();
    }

    @Override
    protected void initEvents() {
        // Views are looked up here, so the layout must already be set by setMainLayout before this
        // hook runs.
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
        // Cancelling stops onTick and onFinish from changing the code button after the activity is
        // gone. The timer is null if no code was ever sent successfully.
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden only for back and submit; requesting a code leaves it open so the
        // user can keep typing.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        switch (view.getId()) {
            case R.id.back:
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                finish();
                break;
            case R.id.submit:
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // Both inputs are trimmed, so an input of only spaces counts as empty and stops
                // submission with a toast. The phone is checked before the code, so at most one
                // toast shows.
                String phone = mPhoneET.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showShortToast("请输入手机号！");
                    break;
                }

                String code = mCodeET.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showShortToast("请输入验证码！");
                    break;
                }

                // Arguments make the dialog indeterminate and cancelable;
                // setCanceledOnTouchOutside(false) then leaves the back key as the only way to
                // dismiss it by hand. Cancelling it does not stop the request.
                mProgressDialog = ProgressDialog.show(ModifyBindPhoneOneStepActivity.this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);

                resetBindMobile(phone, code);
                break;
            case R.id.get_code_tv:
                String mobile = mPhoneET.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    showShortToast("手机号码不能为空！");
                    break;
                }

                mProgressDialog = ProgressDialog.show(ModifyBindPhoneOneStepActivity.this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);

                // The literal "3" is sent unchanged as the request's "type" field; mGetCodeTV is
                // passed so the handler can lock and count down that same button.
                sendCode("3", mobile, mGetCodeTV);
                break;
        }
    }

    private void sendCode(String type, String mobile, final TextView tvGetCode) {
        String url = ApiUrlConfig.sendCode(this);

        RequestParams params = new RequestParams();
        // The server receives only the type and the trimmed mobile number as POST form fields.
        params.put("type", type);
        params.put("mobile", mobile);

        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // The dialog is dismissed as soon as any response arrives.
                    if (null != mProgressDialog) {
                        mProgressDialog.dismiss();
                    }

                    if (null != bytes && bytes.length > 0) {
                        // Decodes with the platform default charset before parsing; an empty or
                        // null body skips parsing and shows the send-failure toast instead.
                        String json = new String(bytes);
                        JSONObject jsonObject = new JSONObject(json);
                        int status = jsonObject.getInt("Status");

                        if (status == 200) {// 验证码发送成功，请注意查收！
                            // On status 200 the button is made unclickable and greyed before the
                            // countdown starts, so no second code can be requested until onFinish
                            // restores it.
                            tvGetCode.setClickable(false);
                            showShortToast("验证码发送成功，请注意查收！");
                            tvGetCode.setBackgroundResource(R.drawable.bg_code_gray_style);
                            // Runs for Config.CODE_ALL_TIME milliseconds, ticking every
                            // Config.SECONDS milliseconds.
                            mCountDownTimer = new CountDownTimer(Config.CODE_ALL_TIME, Config.SECONDS) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if (tvGetCode != null) {
                                        // Integer division drops the fraction, so 59500 ms
                                        // remaining shows as 59.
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
                            };
                            mCountDownTimer.start();
                        } else if (status == 201) {// 手机号码格式不正确！
                            showShortToast("手机号码格式不正确！");
                        } else if (status == 202) {// 参数错误！
                            showShortToast("参数错误！");
                        } else if (status == 203) {// 帐号不存在！
                            showShortToast("帐号不存在！");
                        } else if (status == 204) {// 手机号码已存在！
                            showShortToast("手机号码已存在！");
                        } else if (status == 205) {// 你的操作太频繁，请稍后再试！
                            showShortToast("你的操作太频繁，请稍后再试！");
                        } else if (status == 206) {// 该手机已绑定其它帐号！
                            showShortToast("该手机已绑定其它帐号！");
                        } else if (status == 207) {// 用户名不存在！
                            showShortToast("用户名不存在！");
                        } else if (status == 208) {// 未绑定手机号码！
                            showShortToast("未绑定手机号码！");
                        } else if (status == 209) {// 操作失败！
                            showShortToast("操作失败！");
                        } else if (status == 210) {
                            showShortToast("手机号码不正确！");
                        } else if (status == 551) {
                            // Statuses 551 and 552 both clear the global login flag, so other code
                            // that checks it treats the user as logged out.
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        }  else {// 验证码发送失败！
                            showShortToast("验证码发送失败！");
                        }
                    } else {
                        showShortToast("验证码发送失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // Missing or non-numeric "Status", or malformed JSON, throws and ends up here.
                    // It is logged and a failure toast is shown.
                    DDLog.Log(e.toString());
                    showShortToast("验证码发送失败！");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (null != mProgressDialog) {
                    mProgressDialog.dismiss();
                }
                showShortToast("验证码发送失败！");
            }
        });
    }

    private void resetBindMobile(String mobile, String code) {
        // Sends the number and code as step 1 of the rebind, with an empty token field; the token
        // for the next step comes back in the response.
        String url = ApiUrlConfig.resetBindMobile(this);

        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("step", "1");
        params.put("token", "");

        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // Same dismiss-first order as in sendCode, so a parse error cannot leave the
                    // dialog showing.
                    if (null != ModifyBindPhoneOneStepActivity.this.mProgressDialog) {
                        ModifyBindPhoneOneStepActivity.this.mProgressDialog.dismiss();
                    }

                    if (null != bytes && bytes.length > 0) {
                        String json = new String(bytes);
                        JSONObject jsonObject = new JSONObject(json);
                        int status = jsonObject.getInt("Status");

                        if (status == 200) {// 解绑手机成功！
                            // A 200 response must carry a "Result" object with a "Message" string;
                            // if either is missing, the getter throws, the catch shows the failure
                            // toast, and the next screen is not started.
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            mToken = jsonObjectSon.getString("Message");
                            showShortToast("解绑手机成功！");

                            // The token travels under the "token" key, which
                            // ModifyBindPhoneTwoStepActivity is expected to read.
                            Intent intent = new Intent(ModifyBindPhoneOneStepActivity.this, ModifyBindPhoneTwoStepActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("token", mToken);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Finishing removes this step from the back stack, so pressing back on
                            // step two does not return here.
                            finish();
                        } else if (status == 201) {// 参数错误！
                            showShortToast("参数错误！");
                        } else if (status == 202) {// 无效手机号码！
                            showShortToast("无效手机号码！");
                        } else if (status == 203) {// 验证码错误！
                            showShortToast("验证码错误！");
                        } else if (status == 204) {// 手机号码无法匹配一致！
                            showShortToast("手机号码无法匹配一致！");
                        } else if (status == 205) {// 令牌无效！
                            showShortToast("令牌无效！");
                        } else if (status == 206) {// 手机号码已被其它账号占用！
                            showShortToast("手机号码已被其它账号占用！");
                        } else if (status == 207) {// 操作失败！
                            showShortToast("操作失败！");
                        } else if (status == 551) {
                            // As in sendCode, both login-related statuses clear
                            // Global.mIsLoginSuccess before the toast.
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        } else {// 解绑手机失败！
                            showShortToast("解绑手机失败！");
                        }
                    } else {
                        showShortToast("解绑手机失败！");
                    }
                } catch (Exception e) {
                    // Catches JSON errors from a malformed body or a missing or non-numeric
                    // "Status", plus any missing "Result"/"Message" on success, logs them and
                    // reports a failed unbind.
                    e.printStackTrace();

                    DDLog.Log(e.toString());
                    showShortToast("解绑手机失败！");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Transport or HTTP failure shows the same unbind-failure toast as an empty or
                // unparsable body.
                if (null != ModifyBindPhoneOneStepActivity.this.mProgressDialog) {
                    ModifyBindPhoneOneStepActivity.this.mProgressDialog.dismiss();
                }
                showShortToast("解绑手机失败！");
            }
        });
    }
}
