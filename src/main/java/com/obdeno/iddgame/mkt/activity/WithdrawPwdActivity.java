/*
 * Lets the user set a new password after proving identity through a bound phone, a bound email or
 * two security questions. After the views are bound, getUserInfo loads the account's mobile, email
 * and question ids. It fills the list of available methods and makes the first one the default in
 * mVerifyTypeInt. The submit click checks the fields for that method and posts to one of three
 * endpoints, while the two get-code buttons post a send request and, on success, start a countdown
 * that keeps the button disabled. Every request shares mProgressDialog: the click shows it and the
 * response handler dismisses it.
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
 * 修改提款密码
 */
public class WithdrawPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * View fields are all bound in initEvents, so no method that touches them may run before that
     * lookup has happened.
     */
    private ImageView mBack;
    private TextView mVerificationTV, mSubmitTV, mGetPhoneCodeTV, mGetEmailCodeTV, mPhoneTV, mEmailTV, mQuestion1TV,
            mQuestion2TV;
    private LinearLayout mVerificationLL, mPhoneVerificationLL, mEmailVerificationLL, mQuestionVerificationLL;
    private ExpandListView mVerificationListSpinner;
    private ImageView mPullIV;
    private LayoutInflater mInflater;
    private VerifyAdapter mAdapter;
    /**
     * Labels of the verification methods this account can use, in the fixed order phone, email,
     * questions; the VerifyAdapter is built on this same list, so an adapter position is also an
     * index into it.
     */
    private ArrayList<String> mList = new ArrayList<>();
    /**
     * One dialog reference shared by every request; each click that starts a request overwrites
     * it, and each response handler dismisses whatever it points to at that moment.
     */
    private ProgressDialog mProgressDialog;
    private EditText mPhoneCodeET, mEmailCodeET, mAnswer1ET, mAnswer2ET, mPwdET, mConfirmPwdET;
    /**
     * Selected verification method: 0 until getUserInfo picks one, then 1 for phone, 2 for email
     * and 3 for questions; submit does nothing while it is still 0.
     */
    private int mVerifyTypeInt;
    /**
     * Mobile and email as returned by the user-info request; an empty value means that method is
     * not offered.
     */
    private String mEmail;
    private String mMobile;
    /**
     * Security question ids from the server, -1 until loaded; they are 1-based indexes into
     * Const.question and are sent back as issue_one and issue_two.
     */
    private int mQuestion1Int = -1, mQuestion2Int = -1;
    /**
     * Array copy of mList made in getUserInfo; it stays null when the account has no verification
     * method.
     */
    private String[] mVerifyType;
    /**
     * Timers are kept in fields so onDestroy can cancel them; a running timer would otherwise keep
     * calling onTick on views of a finished screen.
     */
    private CountDownTimer mPhoneCountDownTimer;
    private CountDownTimer mEmailCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden; the screen's own back view, bound in initEvents, handles
        // leaving the screen.
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_withdraw_pwd);
    }

    @Override
    protected void initLinearBar() {
        // Hands the id of the layout's bar view to the base class through the inherited
        // mLinearBarId field.
        mLinearBarId = R.id.linearbar;
    }

    @Override
    protected void initBeforeData() {
        // The inflater is only stored here; it needs the activity context, which is why it is
        // fetched in an init step instead of at field declaration.
        mInflater = getLayoutInflater();
    }

    @Override
    protected void initEvents() {
        // Every findViewById here needs activity_withdraw_pwd to be set already by setMainLayout,
        // or each lookup returns null and the setOnClickListener calls throw.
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
        // The method list starts hidden with no dividers; clicks on verification_tv or pull_iv
        // toggle it, and choosing an item hides it again.
        mVerificationListSpinner.setDividerHeight(0);
        mVerificationListSpinner.setVisibility(View.GONE);

        // 手机验证
        mPhoneVerificationLL = (LinearLayout) findViewById(R.id.phone_verification_ll);
        mPhoneTV = (TextView) findViewById(R.id.phone_tv);
        mPhoneCodeET = (EditText) findViewById(R.id.phone_code_et);
        mGetPhoneCodeTV = (TextView) findViewById(R.id.get_phone_code_tv);
        mGetPhoneCodeTV.setOnClickListener(this);

        // 邮箱验证
        mEmailVerificationLL = (LinearLayout) findViewById(R.id.email_verification_ll);
        mEmailTV = (TextView) findViewById(R.id.email_tv);
        mEmailCodeET = (EditText) findViewById(R.id.email_code_et);
        mGetEmailCodeTV = (TextView) findViewById(R.id.get_email_code_tv);
        mGetEmailCodeTV.setOnClickListener(this);

        // 问题验证
        mQuestionVerificationLL = (LinearLayout) findViewById(R.id.question_verification_ll);
        mQuestion1TV = (TextView) findViewById(R.id.question1_tv);
        mAnswer1ET = (EditText) findViewById(R.id.answer1_code_et);
        mQuestion2TV = (TextView) findViewById(R.id.question2_tv);
        // The question text views get their text only in getUserInfo, once the question ids are
        // known.
        mAnswer2ET = (EditText) findViewById(R.id.answer2_code_et);

        mPwdET = (EditText) findViewById(R.id.password_et);
        mConfirmPwdET = (EditText) findViewById(R.id.confirm_password_et);
    }

    @Override
    protected void initAfterData() {
        // getUserInfo writes into the views bound by initEvents, so this step has to come after
        // that one.
        getUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Both timers can still be null if no code was ever sent successfully, hence the checks
        // before cancel.
        if (mPhoneCountDownTimer != null) {
            mPhoneCountDownTimer.cancel();
        }
        if (mEmailCountDownTimer != null) {
            mEmailCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The input method manager is fetched on every click, though only the back and submit
        // cases use it to close the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.back:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
                break;
            case R.id.submit:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Dispatches on the method chosen in getUserInfo or in the list; each branch
                // checks its fields in screen order and stops at the first empty or mismatched one
                // with a toast.
                if (mVerifyTypeInt == 1) {
                    // 按照手机验证
                    String phoneCode = mPhoneCodeET.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneCode)) {
                        showShortToast("验证码不能为空！");
                        break;
                    }
                    String pwd = mPwdET.getText().toString().trim();
                    if (TextUtils.isEmpty(pwd)) {
                        showShortToast("请输入密码！");
                        break;
                    }

                    String confirmPwd = mConfirmPwdET.getText().toString().trim();
                    if (TextUtils.isEmpty(confirmPwd)) {
                        showShortToast("请确认密码！");
                        break;
                    }
                    // The compare runs on the trimmed values, so "abc " and "abc" count as equal,
                    // and the trimmed "abc" is what gets posted.
                    if (!pwd.equals(confirmPwd)) {
                        showShortToast("两次密码不一致！");
                        break;
                    }

                    // The phone request sends only the code and the new password; the mobile
                    // number itself is not among its parameters.
                    byMobileBindPwd(phoneCode, pwd);
                } else if (mVerifyTypeInt == 2) {
                    // 按照邮箱验证
                    String emailCode = mEmailCodeET.getText().toString().trim();
                    if (TextUtils.isEmpty(emailCode)) {
                        showShortToast("验证码不能为空！");
                        break;
                    }

                    String pwd = mPwdET.getText().toString().trim();
                    if (TextUtils.isEmpty(pwd)) {
                        showShortToast("请输入密码！");
                        break;
                    }

                    String confirmPwd = mConfirmPwdET.getText().toString().trim();
                    if (TextUtils.isEmpty(confirmPwd)) {
                        showShortToast("请确认密码！");
                        break;
                    }
                    if (!pwd.equals(confirmPwd)) {
                        showShortToast("两次密码不一致！");
                        break;
                    }

                    // Same checks as the phone branch, with the email code in place of the phone
                    // code.
                    byEmailBindPwd(emailCode, pwd);
                } else if (mVerifyTypeInt == 3) {
                    // 按照问题验证
                    String answer1 = mAnswer1ET.getText().toString().trim();
                    if (TextUtils.isEmpty(answer1)) {
                        showShortToast("请输入问题1答案！");
                        break;
                    }

                    String answer2 = mAnswer2ET.getText().toString().trim();
                    if (TextUtils.isEmpty(answer2)) {
                        showShortToast("请输入问题2答案！");
                        break;
                    }

                    String pwd = mPwdET.getText().toString().trim();
                    if (TextUtils.isEmpty(pwd)) {
                        showShortToast("请输入密码！");
                        break;
                    }

                    String confirmPwd = mConfirmPwdET.getText().toString().trim();
                    if (TextUtils.isEmpty(confirmPwd)) {
                        showShortToast("请确认密码！");
                        break;
                    }

                    if (!pwd.equals(confirmPwd)) {
                        showShortToast("两次密码不一致！");
                        break;
                    }

                    // mVerifyTypeInt can only be 3 when the questions entry was added to mList,
                    // which requires both question ids above zero, so byProblemBindPwd never posts
                    // the -1 defaults.
                    byProblemBindPwd(answer1, answer2, pwd);
                } else {
                    // With no method chosen (mVerifyTypeInt still 0, for example when the account
                    // has none bound), submit leaves without a request and without a dialog.
                    break;
                }

                // The dialog is shown only after the request is posted, because each validation
                // failure above leaves the switch with break. The request's handler dismisses it
                // when the request completes. The async callback reaches the main thread only
                // after onClick returns, so the dismiss cannot run before this show. Cancelable is
                // true but cancel on outside touch is false, so only the back key closes it early.
                mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                break;
            case R.id.verification_tv:
            case R.id.pull_iv:
                // Toggles the method list; the list hides itself again when an item is chosen in
                // the adapter's click listener.
                if (mVerificationListSpinner.getVisibility() == View.VISIBLE) {
                    mVerificationListSpinner.setVisibility(View.GONE);
                } else {
                    mVerificationListSpinner.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.get_phone_code_tv:
                // The phone number is read from mPhoneTV, which getUserInfo fills only when the
                // account has a mobile; before that load finishes, or without a bound mobile, the
                // check below stops the request.
                String phone = mPhoneTV.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showShortToast("手机号码不能为空！");
                    break;
                }

                // The dialog is shown before sendCode starts the request, and every path of
                // sendCode's handler dismisses it.
                mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);

                // The type value "6" is the same one sendEmail puts in its own request; the tapped
                // view is passed so the handler can disable it and run the countdown text on it.
                sendCode("6", phone, mGetPhoneCodeTV);
                break;
            case R.id.get_email_code_tv:
                // The email comes from mEmailTV, filled by getUserInfo only when the account has a
                // bound email.
                String email = mEmailTV.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    showShortToast("请输入邮箱！");
                    break;
                }

                mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                // The dialog shown just above is closed by sendEmail's handler on both success and
                // failure.
                sendEmail(email, mGetEmailCodeTV);
                break;
            default:
                break;
        }
    }

    /**
     * 功能:用户获取个人常用信息
     */
    private void getUserInfo() {
        // Clearing first keeps a repeated call from adding each method label twice.
        if (mList != null) {
            mList.clear();
        }

        // A GET request; the URL comes from ApiUrlConfig and carries no extra parameters here.
        String url = ApiUrlConfig.getUserInfo(this);
        AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    if (bytes != null && bytes.length > 0) {
                        // new String(bytes) decodes with the platform default charset. The
                        // getString and getInt calls below throw when a key is missing. That
                        // exception lands in the catch, which logs and shows the failure toast.
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");
                        // Only status 200 builds the method list; any other status leaves mList
                        // empty and mVerifyTypeInt at 0, so submit does nothing.
                        if (status == 200) {
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            mMobile = jsonObjectSon.getString("Mobile");
                            mEmail = jsonObjectSon.getString("Email");
                            // getInt throws if IssueOne or IssueTwo is missing, so a reply without
                            // question fields ends in the catch and no method list is built.
                            mQuestion1Int = jsonObjectSon.getInt("IssueOne");
                            mQuestion2Int = jsonObjectSon.getInt("IssueTwo");

                            // The add order fixes the list order phone, email, questions. For
                            // example, an empty Mobile, a non-empty Email and ids 2 and 5 give the
                            // list [verify[1], verify[2]], and email becomes the default.
                            if (!TextUtils.isEmpty(mMobile)) {
                                mList.add(Const.verify[0]);
                                mPhoneTV.setText(mMobile);
                            }

                            if (!TextUtils.isEmpty(mEmail)) {
                                mList.add(Const.verify[1]);
                                mEmailTV.setText(mEmail);
                            }

                            // The questions method is offered only when both ids are positive. The
                            // id is 1-based: IssueOne 3 shows Const.question[2]. An id past the
                            // array end throws, and the catch shows the failure toast.
                            if (mQuestion1Int > 0 && mQuestion2Int > 0) {
                                mList.add(Const.verify[2]);
                                mQuestion1TV.setText(Const.question[mQuestion1Int - 1]);
                                mQuestion2TV.setText(Const.question[mQuestion2Int - 1]);
                            }

                            if (mList.size() > 0) {
                                // Copies the list element by element into an array of the same
                                // size.
                                mVerifyType = new String[mList.size()];
                                for (int index = 0; index < mVerifyType.length; index++) {
                                    mVerifyType[index] = mList.get(index);
                                }
                            }

                            // The adapter is created even when no verification method is
                            // available, so the code below can always use it.
                            if (mList != null) {
                                mAdapter = new VerifyAdapter(WithdrawPwdActivity.this, mList);
                            }

                            // With no bound method the toast tells the user, and mVerifyTypeInt
                            // keeps its previous value, 0 on the first load.
                            if (mAdapter.getCount() == 0) {
                                mVerificationListSpinner.setVisibility(View.GONE);
                                showShortToast("尚未绑定手机、邮箱或密保问题！");
                            } else {
                                // The first list entry becomes the default; only the type and
                                // label are set here, while the item listener below also switches
                                // which input section is visible.
                                String selectedData = mList.get(0);
                                mVerificationTV.setText(selectedData);

                                if (selectedData.equals(Const.verify[0])) {//手机
                                    mVerifyTypeInt = 1;
                                } else if (selectedData.equals(Const.verify[1])) {// 邮箱
                                    mVerifyTypeInt = 2;
                                } else if (selectedData.equals(Const.verify[2])) {// 问题
                                    mVerifyTypeInt = 3;
                                }
                            }

                            // The adapter is attached whether or not it has items; with zero items
                            // the list stays hidden.
                            mVerificationListSpinner.setAdapter(mAdapter);
                            mAdapter.setItemClickListener(new VerifyAdapter.ItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // position indexes mList directly because the adapter was
                                    // built on that same list; each branch sets the type, hides
                                    // the list and shows only the matching input section.
                                    String selectedData = mList.get(position);
                                    mVerificationTV.setText(selectedData);
                                    if (selectedData.equals(Const.verify[0])) {//手机
                                        mVerifyTypeInt = 1;
                                        mVerificationListSpinner.setVisibility(View.GONE);
                                        mPhoneVerificationLL.setVisibility(View.VISIBLE);
                                        mEmailVerificationLL.setVisibility(View.GONE);
                                        mQuestionVerificationLL.setVisibility(View.GONE);
                                    } else if (selectedData.equals(Const.verify[1])) {// 邮箱
                                        mVerifyTypeInt = 2;
                                        mVerificationListSpinner.setVisibility(View.GONE);
                                        mPhoneVerificationLL.setVisibility(View.GONE);
                                        mEmailVerificationLL.setVisibility(View.VISIBLE);
                                        mQuestionVerificationLL.setVisibility(View.GONE);
                                    } else if (selectedData.equals(Const.verify[2])) {// 问题
                                        mVerifyTypeInt = 3;
                                        mVerificationListSpinner.setVisibility(View.GONE);
                                        mPhoneVerificationLL.setVisibility(View.GONE);
                                        mEmailVerificationLL.setVisibility(View.GONE);
                                        mQuestionVerificationLL.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } else if (status == 551) {
                            // 551 and 552 only clear the shared login flag and show a toast; this
                            // screen stays open and does not navigate anywhere.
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
                    showShortToast("获取数据失败！");
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            // A network or HTTP failure reaches this handler instead of onSuccess, so none of the
            // status branches above run for it.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * 功能:发送手机验证码
     */
    private void sendCode(String type, String mobile, final TextView tvGetCode) {
        // Posts the type and mobile to the send-code URL; tvGetCode is final so the response
        // handler and the timer can both reach it.
        String url = ApiUrlConfig.sendCode(this);
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("mobile", mobile);
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // The dialog is dismissed before the body check, so every response closes it,
                    // including an empty, null or malformed body.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (bytes != null && bytes.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            // The view is made unclickable before the countdown starts, so it
                            // cannot start a second request while the timer is running.
                            tvGetCode.setClickable(false);
                            showShortToast("验证码发送成功，请注意查收");
                            tvGetCode.setBackgroundResource(R.drawable.bg_code_gray_style);
                            // Runs for Config.CODE_ALL_TIME and ticks every Config.SECONDS; the
                            // reference is kept so onDestroy can cancel it.
                            mPhoneCountDownTimer = new CountDownTimer(Config.CODE_ALL_TIME, Config.SECONDS) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if (tvGetCode != null) {
                                        // Shows the whole seconds left, rounded down: a tick with
                                        // 45900 ms remaining shows "重新获取(45)".
                                        tvGetCode.setText("重新获取(" + (millisUntilFinished / 1000) + ")");
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    if (tvGetCode != null) {
                                        // On finish the view gets back its clickability, blue
                                        // background and starting text, which allows a new
                                        // request.
                                        tvGetCode.setClickable(true);
                                        tvGetCode.setBackgroundResource(R.drawable.bg_code_blue_style);
                                        tvGetCode.setText("获取验证码");
                                    }
                                }
                            }.start();
                        } else if (status == 201) {// 手机号码格式不正确
                            showShortToast("手机号码格式不正确！");
                        } else if (status == 202) {// 参数错误
                            showShortToast("参数错误！");
                        } else if (status == 203) {// 账号不存在
                            showShortToast("帐号不存在！");
                        } else if (status == 204) {// 手机号码已存在
                            showShortToast("手机号码已存在！");
                        } else if (status == 205) {// 你的操作太频繁，请稍后再试！
                            showShortToast("你的操作太频繁，请稍后再试！");
                        } else if (status == 206) {// 该手机已绑定其它帐号
                            showShortToast("该手机已绑定其它帐号！");
                        } else if (status == 207) {// 用户不存在
                            showShortToast("用户名不存在！");
                        } else if (status == 208) {// 未绑定手机号码
                            showShortToast("未绑定手机号码！");
                        } else if (status == 209) {// 操作失败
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
                    // Here a parse failure still tells the user the send failed.
                    showShortToast("验证码发送失败！");
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Failure closes the dialog the click opened and shows the same generic message as
                // a bad or empty body.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                showShortToast("验证码发送失败！");
            }
        });
    }

    /**
     * 功能:获取邮箱验证码
     */
    private void sendEmail(String email, final TextView tvGetEmailCode) {
        // Posts the email and the type value "6" to the get-code URL; the handler below matches
        // sendCode's, but it stores its timer in mEmailCountDownTimer.
        String url = ApiUrlConfig.getCode(this);
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("type", "6");
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // The dialog is closed first, so every response closes it, whatever the body
                    // holds.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (bytes != null && bytes.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            // Disables the email button for the countdown, like the phone flow,
                            // before the timer starts.
                            tvGetEmailCode.setClickable(false);
                            showShortToast("验证码发送成功，请注意查收！");
                            tvGetEmailCode.setBackgroundResource(R.drawable.bg_code_gray_style);
                            // A separate field from the phone timer, so both countdowns can run at
                            // once and onDestroy cancels each of them.
                            mEmailCountDownTimer = new CountDownTimer(Config.CODE_ALL_TIME, Config.SECONDS) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if (tvGetEmailCode != null) {
                                        // Remaining time in whole seconds, for example 3200 ms
                                        // remaining shows "重新获取(3)".
                                        tvGetEmailCode.setText("重新获取(" + (millisUntilFinished / 1000) + ")");
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    if (tvGetEmailCode != null) {
                                        tvGetEmailCode.setClickable(true);
                                        tvGetEmailCode.setBackgroundResource(R.drawable.bg_code_blue_style);
                                        tvGetEmailCode.setText("获取验证码");
                                    }
                                }
                            }.start();
                        } else if (status == 201) {// 缺少必要的参数
                            showShortToast("缺少必要的参数！");
                        } else if (status == 202) {// 邮件发送失败
                            showShortToast("邮件发送失败！");
                        } else if (status == 203) {// 网络异常
                            showShortToast("网络异常！");
                        } else if (status == 204) {// 邮箱格式错误
                            showShortToast("邮箱格式错误！");
                        } else if (status == 205) {// 无效的验证码类型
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
                    showShortToast("验证码发送失败！");
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Failure closes the dialog and shows the generic send failure toast.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                showShortToast("验证码发送失败！");
            }
        });
    }

    /**
     * 功能:通过手机找回密码
     */
    private void byMobileBindPwd(String code, String pwd) {
        // Sends the phone code and the new password, both trimmed by onClick, which has already
        // checked that the two password fields match.
        String url = ApiUrlConfig.byMobileBindPwd(this);
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("pwd", pwd);
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // Dismissing before parsing means an empty or malformed body still closes the
                    // dialog opened by the submit click.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (bytes != null && bytes.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");
                        // On success the screen finishes, and onDestroy then cancels any running
                        // code timer.
                        if (status == 200) {
                            showShortToast("保存成功！");
                            finish();
                        } else if (status == 201) {// 参数错误
                            showShortToast("参数错误！");
                        } else if (status == 202) {// 尚未绑定手机号码
                            showShortToast("尚未绑定手机号码！");
                        } else if (status == 203) {// 密码长度范围6-20位
                            showShortToast("密码长度范围6-20位！");
                        } else if (status == 204) {// 新密码与旧密码不能一致
                            showShortToast("新密码与旧密码不能一致！");
                        } else if (status == 205) {// 验证码错误
                            showShortToast("验证码错误！");
                        } else if (status == 206) {// 操作失败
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
                    showShortToast("保存失败！");
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Any failed request keeps the screen open so the user can try again.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                showShortToast("保存失败！");
            }
        });
    }

    /**
     * 功能:通过邮箱找回密码
     */
    private void byEmailBindPwd(String code, String pwd) {
        // Same parameters as byMobileBindPwd, posted to the email URL, with the email code in
        // place of the phone code.
        String url = ApiUrlConfig.byEmailBindPwd(this);
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("pwd", pwd);
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (bytes != null && bytes.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");
                        // Success closes the screen; every other status leaves the fields as they
                        // are for another try.
                        if (status == 200) {
                            showShortToast("保存成功！");
                            finish();
                        } else if (status == 201) {// 参数错误
                            showShortToast("参数错误！");
                        } else if (status == 202) {// 尚未绑定邮箱
                            showShortToast("尚未绑定邮箱！");
                        } else if (status == 203) {// 密码长度范围6-20位
                            showShortToast("密码长度范围6-20位！");
                        } else if (status == 204) {// 新密码与旧密码不能一致
                            showShortToast("新密码与旧密码不能一致！");
                        } else if (status == 205) {// 验证码错误
                            showShortToast("验证码错误！");
                        } else if (status == 206) {// 操作失败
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
                    showShortToast("保存失败！");
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure closes the dialog and shows the generic save failure toast.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                showShortToast("保存失败！");
            }
        });
    }

    /**
     * 功能:密保找回密码
     */
    private void byProblemBindPwd(String answer1, String answer2, String pwd) {
        // Sends the question ids loaded by getUserInfo with the two answers and the new password.
        String url = ApiUrlConfig.byProblemBindPwd(this);
        RequestParams params = new RequestParams();
        // Concatenating with an empty string turns the id into text, for example 3 becomes "3".
        params.put("issue_one", mQuestion1Int + "");
        params.put("answer_one", answer1);
        params.put("issue_two", mQuestion2Int + "");
        params.put("answer_two", answer2);
        params.put("pwd", pwd);
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (bytes != null && bytes.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");
                        // Success closes the screen; the message for 205 reuses the
                        // verification-code wording, even on this answers-based request.
                        if (status == 200) {
                            showShortToast("保存成功！");
                            finish();
                        } else if (status == 201) {// 参数错误
                            showShortToast("参数错误！");
                        } else if (status == 202) {// 尚未绑定密保问题
                            showShortToast("尚未绑定密保问题！");
                        } else if (status == 203) {// 密码长度范围6-20位
                            showShortToast("密码长度范围6-20位！");
                        } else if (status == 204) {// 新密码与旧密码不能一致
                            showShortToast("新密码与旧密码不能一致！");
                        } else if (status == 205) {// 验证码错误
                            showShortToast("验证码错误！");
                        } else if (status == 206) {// 操作失败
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
                    showShortToast("保存失败！");
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request closes the dialog and leaves the answers in place for another
                // try.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                showShortToast("保存失败！");
            }
        });
    }
}
