/*
 * Lets the user pick a birthday in a wheel popup and saves it to the user profile. Year, month and
 * day arrive as optional extras, and when all three are present they prefill the label as
 * year-month-day. Tapping the row builds one DataPickerPopWindow, seeded from those values or from
 * 1975-1-1, and the popup hands its choice back through SaveData, which rewrites the label. Submit
 * posts the label text as "Born", and a 200 status closes the screen.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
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
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.view.wheelview.pop.DataPickerPopWindow;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改生日界面
 */

public class ModifyBornActivity extends BaseActivity implements DataPickerPopWindow.PopDataPickerWindow,
        View.OnClickListener {

    // xml
    private View mRootView;
    private ImageView mBack;
    private TextView mSubmitTV;
    private View mBirthdayV;
    private TextView mBirthdayTV;
    /**
     * Created lazily on the first tap of the birthday row and reused for the rest of the
     * activity's life.
     */
    private DataPickerPopWindow mDataPickerPopWindow;

    // values
    private ProgressDialog mProgressDialog;
    /**
     * Kept as strings; if an extra was missing, the first tap on the birthday row fills it with a
     * default value.
     */
    private String mYear;
    private String mMonth;
    private String mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide default action bar
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_modify_born);
    }

    @Override
    protected void initLinearBar() {
        mLinearBarId = R.id.linearbar;
    }

    @Override
    protected void initBeforeData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras the three fields stay null and the label keeps whatever text the layout
        // gives it.
        if (bundle != null) {
            mYear = bundle.getString("year");
            mMonth = bundle.getString("month");
            mDay = bundle.getString("day");
        }
    }

    @Override
    protected void initEvents() {
        mRootView = findViewById(R.id.root_view);

        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mSubmitTV = (TextView) findViewById(R.id.submit);
        mSubmitTV.setOnClickListener(this);

        mBirthdayV = findViewById(R.id.birthday_rl);
        mBirthdayV.setOnClickListener(this);

        mBirthdayTV = (TextView) findViewById(R.id.birthday_tv);

        // All three parts must be non-empty; for example "1990", "5", "3" shows 1990-5-3, with no
        // zero padding.
        if (!TextUtils.isEmpty(mYear) && !TextUtils.isEmpty(mMonth) && !TextUtils.isEmpty(mDay)) {
            mBirthdayTV.setText(mYear + "-" + mMonth + "-" + mDay);
        }
    }

    @Override
    protected void initAfterData() {

    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        switch (v.getId()) {
            case R.id.back:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                finish();
                break;
            case R.id.submit:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // The label text is sent as it is, so whatever format the picker wrote through
                // SaveData reaches the server unchanged.
                String born = mBirthdayTV.getText().toString().trim();
                if (TextUtils.isEmpty(born)) {
                    showShortToast("请输入生日时间！");
                    return;
                }

                // process bar
                mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);

                setUserInfoBorn(born);
                break;
            case R.id.birthday_rl:
                try {
                    // Later taps show the same instance, so the popup keeps its last selection and
                    // does not re-read mYear, mMonth or mDay.
                    if (mDataPickerPopWindow == null) {
                        if (TextUtils.isEmpty(mYear)) {
                            // The defaults are written back into the fields, so those fields are
                            // no longer empty after this.
                            mYear = "1975";
                        }

                        if (TextUtils.isEmpty(mMonth)) {
                            mMonth = "1";
                        }

                        if (TextUtils.isEmpty(mDay)) {
                            mDay = "1";
                        }

                        // parseInt throws on non-numeric extras; the catch below logs it, and the
                        // popup then does not appear.
                        mDataPickerPopWindow = new DataPickerPopWindow(this, Integer.parseInt(mYear), Integer.parseInt(mMonth), Integer.parseInt(mDay));
                        mDataPickerPopWindow.setOnBirthdayListener(this);
                    }

                    mDataPickerPopWindow.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } catch (Exception e) {
                    DDLog.Log(e.toString());
                }
                break;
        }
    }

    /**
     * Posts only the Born parameter to the set-user-info URL. Statuses 551 and 552 clear
     * Global.mIsLoginSuccess; any other non-200 status or an empty body shows a save-failure toast
     * and keeps the screen open.
     */
    private void setUserInfoBorn(String born) {
        String url = ApiUrlConfig.setUserInfo(ModifyBornActivity.this);
        RequestParams params = new RequestParams();
        params.put("Born", born);

        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] responseBody) {
                // Dismissed before the body is looked at, so the dialog is gone even if the body
                // is empty, not valid JSON or lacks "Status".
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                try {
                    if (responseBody != null && responseBody.length > 0) {
                        JSONObject object = new JSONObject(new String(responseBody));
                        // getInt throws if "Status" is absent or not numeric, which the catch logs
                        // without any toast.
                        int status = object.getInt("Status");

                        if (status == 200) {
                            showShortToast("保存成功！");

                            finish();
                        }
                        else if (status == 201) {
                            showShortToast("参数错误！");
                        }
                        else if (status == 551) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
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
                            showShortToast("保存失败！");
                        }
                    }
                    else {
                        showShortToast("保存失败！");
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // A network or HTTP failure keeps the screen and the chosen date, so the user can
                // submit again.
                showShortToast("保存失败！");
            }
        });
    }

    @Override
    public void SaveData(String city) {
        // Called by the popup with the chosen date text, which becomes the label that submit later
        // reads and sends.
        mBirthdayTV.setText(city);
    }
}
