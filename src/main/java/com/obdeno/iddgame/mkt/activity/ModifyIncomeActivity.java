/*
 * Lets the user pick a monthly income band and saves it to the server. The current band arrives as
 * a 1-based number in the "income" extra and is shown as its Const.income label. The popup wheel
 * writes a new label into mIncomeTV through SaveCycle. On submit, that label is mapped back to a
 * 1-based number and posted as "Income"; a 200 status closes the screen, while 551 and 552 clear
 * the global login flag. The text in mIncomeTV is the only state carried from picking to
 * submitting.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Const;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.view.wheelview.pop.IncomePopWindow;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ModifyIncomeActivity extends BaseActivity implements IncomePopWindow.PopCycleWindow, View.OnClickListener {
    private ImageView mBack;
    private TextView mSubmitTV;
    //选择月入状况
    private View mIncomeV;
    private TextView mIncomeTV;
    private IncomePopWindow mCyclePopWindow;

    /**
     * 1-based income band as received in the extras; it stays null when no extras were passed and
     * is not updated after a new pick.
     */
    private String mIncome;
    private View mRootView;
    private ProgressDialog mProgressDialog;//加载框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_modify_income);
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
            mIncome = bundle.getString("income");
        }
    }

    @Override
    protected void initEvents() {
        mRootView = findViewById(R.id.root_view);
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mSubmitTV = (TextView) findViewById(R.id.submit);
        mSubmitTV.setOnClickListener(this);
        mIncomeV = findViewById(R.id.income_rl);
        mIncomeV.setOnClickListener(this);
        mIncomeTV = (TextView) findViewById(R.id.income_tv);
        // mIncome must already have been set by initBeforeData. For "3" the label becomes
        // Const.income[2], and "0" or less leaves it empty. A null or non-numeric value, or one
        // past the end of the array, throws; the exception is only logged and the label stays
        // empty.
        try {
            if (Integer.parseInt(mIncome) - 1 >= 0)
                mIncomeTV.setText(Const.income[Integer.parseInt(mIncome) - 1]);
        } catch (Exception e) {
            DDLog.Log(e.toString());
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
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
                break;
            case R.id.submit:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                getInputData();
                break;
            case R.id.income_rl:
                // The popup is created on the first tap, seeded with the received band, and reused
                // on later taps. If mIncome is null or not a number, parseInt throws before the
                // popup exists, and the tap only logs.
                try {
                    if (mCyclePopWindow == null) {
                        mCyclePopWindow = new IncomePopWindow(this, Integer.parseInt(mIncome));
                        mCyclePopWindow.setOnCycleListener(this);
                    }
                    mCyclePopWindow.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } catch (Exception e) {
                    DDLog.Log(e.toString());
                }
                break;
        }
    }

    /**
     * 获取输入的信息
     */
    private void getInputData() {

        // Validation looks at the shown label, not at mIncome, so a label filled in from the
        // extras counts as an answer.
        String income = mIncomeTV.getText().toString().trim();
        if (TextUtils.isEmpty(income)) {
            showShortToast("请输入月入状况！");
            return;
        }

        // Maps the label back to its 1-based band: a label equal to Const.income[2] sends "3". A
        // label that matches no entry leaves 0, and 0 is still sent.
        int incomeIndex = 0;
        for (int i = 0; i < Const.income.length; i++) {
            if (Const.income[i].equals(income)) {
                incomeIndex = i + 1;
                break;
            }
        }

        // Because cancelable is true, the back key can close the dialog, but a touch outside
        // cannot. Either way the request keeps running, and its callback dismisses the dialog
        // again.
        mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        setUserInfoIncome(incomeIndex + "");
    }

    /**
     * 保存个人信息月收入接口
     */
    private void setUserInfoIncome(String income) {
        String url = ApiUrlConfig.setUserInfo(this);
        RequestParams params = new RequestParams();
        // Only the income field is posted; the same setUserInfo URL also serves the location, nick
        // and QQ screens, each of which sends its own single field.
        params.put("Income", income);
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
                        // Only 200 closes the screen, so every other outcome leaves it open for a
                        // retry. 551 and 552 also clear the global login flag, so other screens
                        // can see that the session is gone.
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
                // Transport or HTTP errors end here: the dialog closes and a generic failure toast
                // shows, with no change to the login flag.
                if (mProgressDialog != null) mProgressDialog.dismiss();
                showShortToast("保存失败！");
            }
        });
    }

    @Override
    public void SaveCycle(int cycle) {
        mIncomeTV.setText(Const.income[cycle]);
    }
}
