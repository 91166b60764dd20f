/*
 * Lets the user choose male or female and saves that choice through the setUserInfo endpoint as
 * the Gender parameter. The current value arrives as the "sex" extra; initEvents uses it to
 * preselect a radio button and seed mSexValue. The radio listener then keeps mSexValue in step
 * with later changes. Submit shows a progress dialog and posts mSexValue, and the response Status
 * decides the toast and whether the screen closes.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class ModifySexActivity extends BaseActivity implements View.OnClickListener {

    //-------------------------------------------------公共的一些变量-------------------------------
    private String mSex;
    /**
     * Value sent as Gender: 1 for male, 0 for female. An int field starts at 0, so the female
     * branch below needs no assignment.
     */
    private int mSexValue;
    private ProgressDialog mProgressDialog;

    //-------------------------------------------------toolbar控件----------------------------------
    private ImageView mBack;
    private TextView mSubmitTV;

    //-------------------------------------------------性别选择控件---------------------------------
    private RadioGroup mRadioGroup;
    private RadioButton mMaleRB;
    private RadioButton mRemaleRB;

    //-------------------------------------------------生命周期方法---------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden because the layout has its own back and submit views.
        getSupportActionBar().hide();
    }

    //-------------------------------------------------setContentViewId-----------------------------
    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_modify_sex);
    }

    //-------------------------------------------------设置状态栏布局id------------------------------
    @Override
    protected void initLinearBar() {
        mLinearBarId = R.id.linearbar;
    }

    //-------------------------------------------------必须在控件初始化前实例化或者赋值-------------
    @Override
    protected void initBeforeData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mSex = bundle.getString("sex");
        }
    }

    //-------------------------------------------------控件初始化及事件绑定-------------------------
    @Override
    protected void initEvents() {

        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mSubmitTV = (TextView) findViewById(R.id.submit);
        mSubmitTV.setOnClickListener(this);

        mRadioGroup = (RadioGroup) findViewById(R.id.sex_rg);
        mMaleRB = (RadioButton) findViewById(R.id.male_rb);
        mRemaleRB = (RadioButton) findViewById(R.id.remale_rb);
        // "1" 为男, 其余按女处理
        if (mSex.equals("1")) {
            // check() also fires a change listener, but the listener is attached below, so the
            // starting value must be set by hand here.
            mRadioGroup.check(mMaleRB.getId());
            mSexValue = 1;
        } else {
            mRadioGroup.check(mRemaleRB.getId());
        }

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Ids other than the two buttons leave mSexValue unchanged.
                switch (checkedId) {
                    case R.id.male_rb:
                        mSexValue = 1;
                        break;
                    case R.id.remale_rb:
                        mSexValue = 0;
                        break;
                }
            }
        });
    }

    @Override
    protected void initAfterData() {

    }

    //-------------------------------------------------点击事件的实现-------------------------------
    @Override
    public void onClick(View view) {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (view.getId()) {

            case R.id.back:

                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                finish();
                break;
            case R.id.submit:

                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // Submit always sends the current mSexValue, even if it matches the starting
                // value. The dialog can be closed by the back key but not by outside taps.
                mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                setUserInfoSex();
                break;
        }
    }

    private void setUserInfoSex() {

        String strUrl = ApiUrlConfig.setUserInfo(this);
        RequestParams params = new RequestParams();
        // Sent as the string "1" or "0".
        params.put("Gender", "" + mSexValue);
        AsyncHttpUtil.post(strUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Here the dialog is dismissed before the try, so a parse error still closes it;
                // the catch below only logs and shows no toast.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                try {
                    if (bytes != null && bytes.length > 0) {

                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");
                        // 200 closes the screen. 201, 551, 552 and unknown codes keep it open with
                        // a toast, and 551 and 552 also clear Global.mIsLoginSuccess.
                        if (status == 200) {
                            showShortToast("保存成功！");
                            finish();
                        } else if (status == 201) { // 参数错误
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
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DDLog.Log(ex.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A transport or HTTP failure closes the dialog and reports a failed save.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                showShortToast("保存失败！");
            }
        });
    }
}
