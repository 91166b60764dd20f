/*
 * Shows the account and security screen, where each row opens one of two screens chosen by the
 * account's binding state, or a login dialog when the user is not logged in. Every resume calls
 * getStatus, which fetches the six binding flags from the server and stores them in fields that
 * onClick reads later. The flags start at -1, so until a status response arrives, a logged-in tap
 * on a flagged row does nothing. The shared Global.mIsLoginSuccess flag is read on every click and
 * is cleared here when the server reports 551 or 552.
 */
package com.obdeno.iddgame.mkt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.DialogUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 此类用来做 账户与安全界面
 *
 *
 */

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Back button and the six clickable rows, all bound in initEvents and handled by this
     * activity's onClick.
     */
    private ImageView mBack;
    private RelativeLayout mVerifiedRL, mBindYourPhoneRL,mMailboxSetRL,mSecretSecurityRL,mCashManagementRL,mModifyLoginPasswordRL;
    /**
     * Cached in initBeforeData and passed to the login dialog helpers. It must be set before any
     * click reaches a login branch.
     */
    private LayoutInflater mInflater;

    /**
     * Binding flags filled by getStatus. In onClick, 1 opens the view or modify screen, 0 opens
     * the first-time setup screen, and -1 (not loaded yet) or any other value opens nothing.
     */
    private int mBindMobile = -1,mBindEmail = -1,mBindTakeMoneyPwd = -1,mBindPayPwd = -1,mBindIDCard = -1,mBindProblem = -1;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The screen uses its own bar from the layout, so the support action bar is hidden.
        getSupportActionBar().hide();
    }

    protected void setMainLayout()
    {
        setContentView(R.layout.activity_account_security);
    }

    protected void initLinearBar()
    {
        // Points the inherited mLinearBarId at the bar view inside activity_account_security.
        mLinearBarId = R.id.linearbar;
    }

    protected void initBeforeData()
    {
        mInflater = getLayoutInflater();
    }

    /**
     * Looks up views in the layout set by setMainLayout. If that layout is not set first,
     * findViewById returns null and the setOnClickListener calls throw.
     */
    protected void initEvents()
    {
        mBack = (ImageView)findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mVerifiedRL = (RelativeLayout)findViewById(R.id.verified_rl);
        mVerifiedRL.setOnClickListener(this);
        mBindYourPhoneRL = (RelativeLayout)findViewById(R.id.bind_phone_rl);
        mBindYourPhoneRL.setOnClickListener(this);
        mMailboxSetRL = (RelativeLayout)findViewById(R.id.mailbox_set_rl);
        mMailboxSetRL.setOnClickListener(this);
        mSecretSecurityRL = (RelativeLayout)findViewById(R.id.secret_security_rl);
        mSecretSecurityRL.setOnClickListener(this);
        mCashManagementRL = (RelativeLayout)findViewById(R.id.cash_management_rl);
        mCashManagementRL.setOnClickListener(this);
        mModifyLoginPasswordRL = (RelativeLayout)findViewById(R.id.modify_login_password_rl);
        mModifyLoginPasswordRL.setOnClickListener(this);
    }

    protected void initAfterData()
    {

    }

    protected void onResume()
    {
        super.onResume();
        // Refetched on every resume, not once in onCreate, so returning from a setup screen picks
        // up the new state. For example, after BindPhoneActivity finishes, mBindMobile can change
        // from 0 to 1, and the next tap opens the modify screen.
        getStatus();
    }

    /**
     * Every row except back follows one pattern: if logged in, branch on its flag; if not, show a
     * login dialog.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
            {
                finish();
                break;
            }
            case R.id.verified_rl: //认证
            {
                // Login state is global, so a 551 or 552 from any screen's request sends the next
                // tap here to the login branch.
                if (Global.mIsLoginSuccess)
                {
                    // Example: status returned bindIDCard 1, so the user sees the existing
                    // verification; with 0 they start verification; with -1 the tap is ignored.
                    if (mBindIDCard == 1)
                    {
                        Intent intent = new Intent(this,LookVerifiedActivity.class);
                        startActivity(intent);
                    }else if (mBindIDCard == 0)
                    {
                        Intent intent = new Intent(this,VerifiedActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // The auto-login dialog is used only when auto-login is enabled and a stored
                    // auth value is non-empty. Otherwise the plain login dialog opens.
                    if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
                        DialogUtils.initDialogAutoLogin(this, mInflater);
                        DialogUtils.showDialogAutoLogin(this);
                    } else {
                        DialogUtils.initDialogLogin(this, mInflater);
                        DialogUtils.showDialogLogin();
                    }
                }
                break;
            }
            case R.id.bind_phone_rl: //绑定手机
            {
                if (Global.mIsLoginSuccess)
                {
                    if (mBindMobile == 1)
                    {
                        Intent intent = new Intent(this,ModifyBindPhoneOneStepActivity.class);
                        startActivity(intent);
                    }else if (mBindMobile == 0)
                    {
                        Intent intent = new Intent(this,BindPhoneActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
                        DialogUtils.initDialogAutoLogin(this, mInflater);
                        DialogUtils.showDialogAutoLogin(this);
                    } else {
                        DialogUtils.initDialogLogin(this, mInflater);
                        DialogUtils.showDialogLogin();
                    }
                }
                break;
            }
            case R.id.mailbox_set_rl: //邮箱设置
            {
                if (Global.mIsLoginSuccess)
                {
                    if (mBindEmail == 1)
                    {
                        Intent intent = new Intent(this,ModifyBindEmailOneStepActivity.class);
                        startActivity(intent);
                    }else if (mBindEmail == 0)
                    {
                        Intent intent = new Intent(this,BindEmailActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
                        DialogUtils.initDialogAutoLogin(this, mInflater);
                        DialogUtils.showDialogAutoLogin(this);
                    } else {
                        DialogUtils.initDialogLogin(this, mInflater);
                        DialogUtils.showDialogLogin();
                    }
                }
                break;
            }
            case R.id.secret_security_rl: //密保设置
            {
                if (Global.mIsLoginSuccess)
                {
                    if (mBindProblem == 1)
                    {
                        Intent intent = new Intent(this,ModifySecretSecurityOneStepActivity.class);
                        startActivity(intent);
                    }else if (mBindProblem == 0)
                    {
                        Intent intent = new Intent(this,SecretSecurityActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
                        DialogUtils.initDialogAutoLogin(this, mInflater);
                        DialogUtils.showDialogAutoLogin(this);
                    } else {
                        DialogUtils.initDialogLogin(this, mInflater);
                        DialogUtils.showDialogLogin();
                    }
                }
                break;
            }
            case R.id.cash_management_rl: //提现管理
            {
                if (Global.mIsLoginSuccess)
                {
                    if (mBindTakeMoneyPwd == 1)
                    {
                        Intent intent = new Intent(this,WithdrawPwdManagementActivity.class);
                        startActivity(intent);
                    }else if (mBindTakeMoneyPwd == 0)
                    {
                        Intent intent = new Intent(this,WithdrawPwdActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
                        DialogUtils.initDialogAutoLogin(this, mInflater);
                        DialogUtils.showDialogAutoLogin(this);
                    } else {
                        DialogUtils.initDialogLogin(this, mInflater);
                        DialogUtils.showDialogLogin();
                    }
                }
                break;
            }
            case R.id.modify_login_password_rl: //修改登录密码
            {
                // This row has no binding flag, so a logged-in tap always opens the password
                // screen.
                if (Global.mIsLoginSuccess)
                {
                    Intent intent = new Intent(this, ModifyLoginPwdActivity.class);
                    startActivity(intent);
                } else {
                    if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
                        DialogUtils.initDialogAutoLogin(this, mInflater);
                        DialogUtils.showDialogAutoLogin(this);
                    } else {
                        DialogUtils.initDialogLogin(this, mInflater);
                        DialogUtils.showDialogLogin();
                    }
                }
                break;
            }
        }
    }

    // 获取状态
    private void getStatus()
    {
        // The URL comes from this context. The response arrives later through the handler
        // callbacks, so the flags keep their old values until then.
        String url = ApiUrlConfig.status(this);
        AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    // A null or empty body is treated as a failure and leaves the flags unchanged.
                    if (responseBody != null && responseBody.length > 0) {
                        JSONObject oJSONObject = new JSONObject(new String(
                                responseBody));
                        // A missing or non-numeric Status throws JSONException. The catch below
                        // logs it and shows no toast.
                        int status = oJSONObject.getInt("Status");
                        if (status == 200) {
                            JSONObject oJSONObjectSon = oJSONObject
                                    .getJSONObject("Result");
                            // The keys are read one at a time, so a missing key throws partway
                            // through. Example: if bindEmail is absent, mBindMobile is already
                            // updated and the other five keep their previous values.
                            mBindMobile = oJSONObjectSon.getInt("bindMobile");
                            mBindEmail = oJSONObjectSon.getInt("bindEmail");
                            mBindTakeMoneyPwd = oJSONObjectSon.getInt("bindTakeMoneyPwd");
                            mBindPayPwd = oJSONObjectSon.getInt("bindPayPwd");
                            mBindIDCard = oJSONObjectSon.getInt("bindIDCard");
                            mBindProblem = oJSONObjectSon.getInt("bindProblem");

                        } else if (status == 551) {
                            // Clearing the global flag makes the next row tap show a login dialog.
                            // The binding flags keep their last values.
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
                // A transport or HTTP failure leaves every flag as it was. If no status has ever
                // loaded, logged-in taps stay ignored.
                showShortToast("获取数据失败！");
            }
        });
    }

}
