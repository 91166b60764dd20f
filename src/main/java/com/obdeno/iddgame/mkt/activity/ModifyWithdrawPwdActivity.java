/*
 * Shows the withdrawal-password screen, whose toolbar holds a back button and a submit button. The
 * layout and status-bar id are supplied through BaseActivity's hooks. Clicks on both buttons go to
 * onClick: back hides the keyboard and closes the screen, and submit hides the keyboard and shows
 * a progress dialog.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;

public class ModifyWithdrawPwdActivity extends BaseActivity implements View.OnClickListener {

    //-------------------------------------------------------公共的一些自定义变量------------------
    private LayoutInflater mInflater;

    private ProgressDialog mProgressDialog;

    //-------------------------------------------------------toolbar控件---------------------------
    private ImageView mBack;
    private TextView mSubmitTV;

    //-------------------------------------------------------生命周期方法--------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The action bar is hidden because the layout supplies its own toolbar views.
        getSupportActionBar().hide();
    }

    //-------------------------------------------------------setContentViewId-----------------------
    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_modify_withdraw_pwd);
    }

    //-------------------------------------------------------设置状态栏布局id------------------------
    @Override
    protected void initLinearBar() {
        mLinearBarId = R.id.linearbar;
    }

    //-------------------------------------------------------必须在控件初始化前实例化或者赋值---------
    @Override
    protected void initBeforeData() {

        mInflater = getLayoutInflater();
    }

    //-------------------------------------------------------控件初始化及事件绑定---------------------
    @Override
    protected void initEvents() {

        // Connects the toolbar's back and submit views to onClick.
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mSubmitTV = (TextView) findViewById(R.id.submit);
        mSubmitTV.setOnClickListener(this);
    }

    @Override
    protected void initAfterData() {

    }

    //-------------------------------------------------------点击事件的实现------------------------
    @Override
    public void onClick(View v) {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (v.getId()) {

            case R.id.back:

                // Hides the keyboard through the clicked view's window token before finishing.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                finish();
                break;
            case R.id.submit:

                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Shows an indeterminate dialog that the back key can cancel but an outside tap
                // cannot.
                mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                break;
        }
    }
}
