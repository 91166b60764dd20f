/*
 * Runs the first step of changing the account's bound email. The user enters the currently bound
 * email and a code sent to it. The get-code button posts the email to the code endpoint and, on
 * success, locks itself behind a countdown. Submit runs a chain: getUserInfo fetches the profile
 * and checks that the typed email equals the server's Email. Only on a match does it call
 * resetBindEmail with step "1". On status 200 that call stores Result.Message as mToken, hands it
 * to ModifyBindEmailTwoStepActivity under the key "token", and closes this screen. All three
 * requests share one mProgressDialog, and each response handler dismisses whichever dialog is
 * current.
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
 * 修改绑定邮箱
 */

public class ModifyBindEmailOneStepActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBack;
    private TextView mSubmitTV;
    private LayoutInflater mInflater;
    /**
     * One dialog slot is shared by every request. Each click, and the hand-off from getUserInfo to
     * resetBindEmail, replaces it with a new dialog, so a handler always dismisses the most recent
     * one.
     */
    private ProgressDialog mProgressDialog;
    private EditText mEmailTV;
    private EditText mCodeET;
    private TextView mGetCodeTV;
    /**
     * Created only after a code is sent successfully, so it stays null until then; onDestroy
     * checks for null before cancelling it.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Holds the Result.Message value from a successful step-one reset; it is the value forwarded
     * as the "token" extra.
     */
    private String mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the action bar; the layout's own back view (R.id.back) is the way out of this
        // screen.
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout()
    {
        this.setContentView(R.layout.activity_modify_bind_email_one_step);
    }

    @Override
    protected void initLinearBar()
    {
        mLinearBarId = R.id.linearbar;
    }

    @Override
    protected void initBeforeData() {
        mInflater = getLayoutInflater();
    }

    /**
     * Binds the views and registers this activity as click listener for back, submit and get-code.
     * The two text fields get no listener and are only read when a button is clicked.
     */
    @Override
    protected void initEvents() {

        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mSubmitTV = (TextView) findViewById(R.id.submit);
        mSubmitTV.setOnClickListener(this);

        mEmailTV = (EditText) findViewById(R.id.email_et);
        mCodeET = (EditText) findViewById(R.id.code_et);
        mGetCodeTV = (TextView) findViewById(R.id.get_code_tv);
        mGetCodeTV.setOnClickListener(this);
    }

    @Override
    protected void initAfterData()
    {

    }

    @Override
    protected void onDestroy()
    {
        // Stops a running countdown so its ticks don't keep updating the get-code view after the
        // activity is destroyed.
        if (mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Fetched on every click; only the back and submit branches use it to close the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        switch (v.getId())
        {
            case R.id.back:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                finish();
                break;
            case R.id.submit:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                // The checks run in order and the first blank field stops the click with a toast.
                // For example, an email of "  " trims to empty and shows the email prompt without
                // checking the code at all.
                String email = mEmailTV.getText().toString().trim();
                if (TextUtils.isEmpty(email))
                {
                    showShortToast("请输入邮箱！");
                    return;
                }
                String code = mCodeET.getText().toString().trim();
                if (TextUtils.isEmpty(code))
                {
                    showShortToast("请输入验证码！");
                    return;
                }
                // The dialog can be cancelled with the back key (the last argument is true) but
                // not by touching outside it. Cancelling it does not stop the request already
                // sent.
                mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                getUserInfo(email, code);
                break;
            case R.id.get_code_tv:
                // Getting a code needs only the email; the code field is ignored here.
                String email2 = mEmailTV.getText().toString().trim();
                if (TextUtils.isEmpty(email2))
                {
                    showShortToast("请输入邮箱！");
                    return;
                }
                mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                sendEmail(email2, mGetCodeTV);
                break;
            default:
                break;
        }
    }

    /**
     * First link of the submit chain. It sends a GET with no parameters and compares the server's
     * bound email against the typed one before any change is requested.
     */
    private void getUserInfo(final String email, final String emailCode) {

        String url = ApiUrlConfig.getUserInfo(this);

        AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {

                try
                {

                    if (responseBody != null && responseBody.length > 0)
                    {
                        // The dialog is dismissed only when a body arrived; the empty-body branch
                        // below dismisses it separately. If parsing then throws, the catch only
                        // logs, so the user gets no toast.
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                        }

                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        // getInt throws when "Status" is missing or not a number. The exception
                        // lands in the catch below and is logged without a message to the user.
                        int status = jsonObject.getInt("Status");

                        if (status == 200) {
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            String userEmail = jsonObjectSon.getString("Email");
                            if (email.equals(userEmail))
                            {
                                // A fresh dialog is needed because the earlier one was dismissed
                                // above; resetBindEmail's handlers dismiss this one.
                                mProgressDialog = ProgressDialog.show(ModifyBindEmailOneStepActivity.this, "", "正在请求中", true, true);
                                mProgressDialog.setCanceledOnTouchOutside(false);
                                resetBindEmail(email, emailCode);
                            }
                            else
                            {
                                showShortToast("邮箱不对，请输入原绑定邮箱！");
                                return;
                            }
                        } else if (status == 551) {
                            // Statuses 551 and 552 clear the shared login flag in Global as well
                            // as showing a toast.
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        } else {
                            showShortToast("操作失败！");
                        }
                    }
                    else
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                        }
                        showShortToast("操作失败！");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                }
                showShortToast("操作失败！");
            }
        });
    }

    /**
     * Sends the code request. The view argument is the get-code view, which this method disables
     * and re-enables around the countdown.
     */
    private void sendEmail(final String email, final TextView tvGetEmailCode) {

        String url = ApiUrlConfig.getCode(this);

        RequestParams params = new RequestParams();
        params.put("email", email);
        // The fixed "type" value of "2" is sent with every request from this screen.
        params.put("type", "2");

        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {

                try
                {
                    // Unlike getUserInfo, this handler dismisses the dialog before checking the
                    // body, so every success path closes it.
                    if (mProgressDialog != null)
                    {
                        mProgressDialog.dismiss();
                    }

                    if (responseBody != null && responseBody.length > 0)
                    {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            // The view is made unclickable before the timer starts, so repeated
                            // taps cannot send another request during the countdown.
                            tvGetEmailCode.setClickable(false);
                            showShortToast("验证码发送成功，请注意查收！");
                            tvGetEmailCode.setBackgroundResource(R.drawable.bg_code_gray_style);
                            // Counts down from Config.CODE_ALL_TIME in steps of Config.SECONDS,
                            // both in milliseconds as CountDownTimer expects. The new timer
                            // replaces any previous reference in mCountDownTimer.
                            mCountDownTimer = new CountDownTimer(Config.CODE_ALL_TIME, Config.SECONDS) {
                                @Override
                                public void onTick(long l) {
                                    if (tvGetEmailCode != null) {
                                        // The remaining milliseconds are shown as whole seconds
                                        // using integer division. For example, l = 59400 displays
                                        // "重新获取(59)".
                                        tvGetEmailCode.setText("重新获取(" + (l / 1000) + ")");
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    // Restores the clickable state, the blue background and the
                                    // original label, undoing what the success branch set up.
                                    if (tvGetEmailCode != null) {
                                        tvGetEmailCode.setClickable(true);
                                        tvGetEmailCode.setBackgroundResource(R.drawable.bg_code_blue_style);
                                        tvGetEmailCode.setText("获取验证码");
                                    }
                                }
                            }.start();
                        } else if (status == 201) {
                            showShortToast("缺少必要的参数！");
                        } else if (status == 202) {
                            showShortToast("邮件发送失败！");
                        } else if (status == 203) {
                            showShortToast("网络异常！");
                        } else if (status == 204) {
                            showShortToast("邮箱格式错误！");
                        } else if (status == 205) {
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
                    }
                    else
                    {
                        showShortToast("验证码发送失败！");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                }
                showShortToast("验证码发送失败！");
            }
        });
    }

    /**
     * Second link of the submit chain, reached only after getUserInfo confirms the email. It posts
     * the email, the code and step "1".
     */
    private void resetBindEmail(String email, String code) {

        String url = ApiUrlConfig.resetBindEmail(this);

        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("code", code);
        params.put("step", "1");
        params.put("token", "");

        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {

                try
                {
                    // The dialog is dismissed first, as in sendEmail, so any outcome below leaves
                    // no dialog showing.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    if (responseBody != null && responseBody.length > 0)
                    {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            showShortToast("解绑邮箱成功！");
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            // "Message" inside "Result" is read as the token. getString throws if
                            // it is absent, and the catch then only logs, so no navigation
                            // happens.
                            mToken = jsonObjectSon.getString("Message");

                            // The token travels in a Bundle under the key "token"; the next
                            // activity must read that same key.
                            Intent intent = new Intent(ModifyBindEmailOneStepActivity.this, ModifyBindEmailTwoStepActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("token", mToken);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Finishing removes this step from the back stack, so going back from
                            // step two does not return here.
                            finish();
                        } else if (status == 201) {
                            showShortToast("参数错误！");
                        } else if (status == 202) {
                            showShortToast("无效邮箱！");
                        } else if (status == 203) {
                            showShortToast("验证码错误！");
                        } else if (status == 204) {
                            showShortToast("邮箱无法匹配一致！");
                        } else if (status == 205) {
                            showShortToast("令牌无效！");
                        } else if (status == 206) {
                            showShortToast("邮箱已被其它账号占用！");
                        } else if (status == 207) {
                            showShortToast("操作失败！");
                        } else if (status == 551) {
                            // As in the other handlers, a not-logged-in or expired-login status
                            // clears Global.mIsLoginSuccess.
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        } else {
                            showShortToast("解绑邮箱失败！");
                        }
                    }
                    else
                    {
                        showShortToast("解绑邮箱失败！");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network or HTTP errors dismiss the dialog and show the generic unbind-failed
                // toast, with no status-specific text.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                showShortToast("解绑邮箱失败！");
            }
        });

    }
}
