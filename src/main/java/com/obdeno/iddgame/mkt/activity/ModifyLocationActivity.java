/*
 * Lets the user pick a location from a city popup and saves it to the server. The label passed in
 * as "area" is only displayed. The id that gets posted comes solely from the popup through
 * SaveDataId, while SaveData only updates the label. Submitting posts that id as "Area" to the
 * shared user-info URL and acts on the returned Status: 200 closes the screen, 551 and 552 clear
 * the global login flag, and any other result shows a toast.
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
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.view.wheelview.pop.CityPopWindow;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ModifyLocationActivity extends BaseActivity implements CityPopWindow.PopCityWindow, View.OnClickListener {
    private ImageView mBack;
    private TextView mSubmitTV;
    //选择所在地
    private View mLocationV;
    private TextView mLocationTV;
    private CityPopWindow mCityPopWindow;

    /**
     * Display label from the "area" extra; it is only shown and never sent.
     */
    private String mLocation;
    /**
     * Id posted on submit. Only SaveDataId sets it, so it stays null until the user picks from the
     * popup.
     */
    private String mLocationId;
    private String mProvinceId;
    private String mCityId;
    private String mDistrictId;
    private View mRootView;
    private ProgressDialog mProgressDialog;//加载框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_modify_location);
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
            mLocation = bundle.getString("area");
            mProvinceId = bundle.getString("province");
            mCityId = bundle.getString("city");
            mDistrictId = bundle.getString("district");
        }
    }

    @Override
    protected void initEvents() {
        mRootView = findViewById(R.id.root_view);
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mSubmitTV = (TextView) findViewById(R.id.submit);
        mSubmitTV.setOnClickListener(this);
        mLocationV = findViewById(R.id.location_rl);
        mLocationV.setOnClickListener(this);
        mLocationTV = (TextView) findViewById(R.id.location_tv);
        // A missing or empty label leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(mLocation)) {
            mLocationTV.setText(mLocation);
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
            case R.id.location_rl:
                // The popup is built on the first tap and reused afterwards, with this activity
                // registered as its listener for both the label and the id.
                if (mCityPopWindow == null) {
                    mCityPopWindow = new CityPopWindow(this);
                    mCityPopWindow.setOnCityListener(this);
                }
                mCityPopWindow.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    /**
     * 获取输入的信息
     */
    private void getInputData() {

        // The check uses the picked id rather than the label, so a screen opened with an existing
        // area still needs a fresh pick before it can submit.
        if (TextUtils.isEmpty(mLocationId)) {
            showShortToast("请输入所在地！");
            return;
        }
        // The back key can cancel the dialog but an outside touch cannot. Cancelling does not stop
        // the request, whose callback dismisses the dialog again.
        mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        setUserInfoLocation(mLocationId);
    }

    /**
     * 保存个人信息所在地接口
     */
    private void setUserInfoLocation(String location) {
        String url = ApiUrlConfig.setUserInfo(this);
        RequestParams params = new RequestParams();
        // The popup's id is sent, not the visible label.
        params.put("Area", location);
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
                        // Only 200 finishes the activity; every other status keeps it open. 551
                        // and 552 also reset Global.mIsLoginSuccess so the rest of the app sees
                        // the lost session.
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
                // Any transport or HTTP failure gets one generic toast after the dialog closes;
                // the login flag is left as it is.
                if (mProgressDialog != null) mProgressDialog.dismiss();
                showShortToast("保存失败！");
            }
        });
    }

    @Override
    public void SaveData(String data) {
        mLocationTV.setText(data);
    }

    @Override
    public void SaveDataId(String dataId) {
        mLocationId = dataId;
    }
}
