/*
 * Edits the user's nickname and saves it to the server. The current nickname from the "nick" extra
 * pre-fills the text field. On submit, the trimmed text is posted as "UserNick" to the shared
 * user-info URL. The Status in the JSON reply decides the toast, whether the screen closes, and
 * whether the global login flag is cleared.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ModifyNickActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mSubmitTV;
    //输入昵称
    private EditText mNickET;

    /**
     * Initial nickname from the extras. It is used only to pre-fill the field and is not compared
     * on submit, so an unchanged nickname is still posted.
     */
    private String mNick;
    private ProgressDialog mProgressDialog;//加载框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_modify_nick);
    }

    @Override
    protected void initLinearBar() {
        mLinearBarId = R.id.linearbar;
    }

    @Override
    protected void initBeforeData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mNick = bundle.getString("nick");
        }
    }

    @Override
    protected void initEvents() {
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mSubmitTV = (TextView) findViewById(R.id.submit);
        mSubmitTV.setOnClickListener(this);
        mNickET = (EditText) findViewById(R.id.nick_tv);
        // A missing or empty extra leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(mNick)) {
            mNickET.setText(mNick);
        }
    }

    @Override
    protected void initAfterData() {

    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.back:
                // The keyboard is hidden using the tapped view's window token, because the edit
                // field may still have focus when leaving or submitting.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
                break;
            case R.id.submit:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                getInputData();
                break;
        }
    }

    /**
     * 获取输入的信息
     */
    private void getInputData() {

        // Because of the trim, input of only spaces counts as empty and is refused. Inner spaces
        // are kept and sent.
        String nick = mNickET.getText().toString().trim();
        if (TextUtils.isEmpty(nick)) {
            showShortToast("请输入昵称！");
            return;
        }

        // Cancelable by the back key but not by an outside touch. Cancelling only hides the
        // dialog; the post still completes and its callback runs.
        mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        setUserInfoNick(nick);
    }

    /**
     * 保存个人信息昵称接口
     */
    private void setUserInfoNick(String nick) {
        String url = ApiUrlConfig.setUserInfo(this);
        RequestParams params = new RequestParams();
        // Only the nickname is sent; the server is expected to keep the other user fields.
        params.put("UserNick", nick);
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The dialog is dismissed before the body is looked at, so an empty or malformed
                // body still closes it.
                if (mProgressDialog != null) mProgressDialog.dismiss();
                try {
                    if (bytes != null && bytes.length > 0) {
                        // A body that is not JSON or lacks "Status" throws, and that is only
                        // logged, with no toast.
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");
                        // 200 shows success and closes the screen; all other statuses leave it
                        // open. 551 and 552 additionally mark the user as logged out in Global.
                        if (status == 200) {//成功
                            showShortToast("保存成功！");
                            finish();
                        } else if (status == 201) {
                            showShortToast("参数错误！");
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
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Failed requests get a single generic toast after the dialog closes, and no login
                // handling.
                if (mProgressDialog != null) mProgressDialog.dismiss();
                showShortToast("保存失败！");
            }
        });
    }
}
