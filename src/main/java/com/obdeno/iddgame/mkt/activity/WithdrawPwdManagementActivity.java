/*
 * A settings screen for the withdrawal password that offers two choices. One row opens the
 * modify-password flow (ModifyWithdrawPwdOneStepActivity), the other opens the recovery flow
 * (FindWithdrawPwdActivity), and the back arrow closes the screen. The base class hooks supply the
 * layout and the bar id, and wire the click targets to this activity as the one shared listener.
 */
package com.obdeno.iddgame.mkt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;

/**
 * 说明：提现密码管理
 */

public class WithdrawPwdManagementActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private RelativeLayout mModifyPwdRL, mFindPwdRL;
    private LayoutInflater mInflater;
    private TextView mModifyPwdTV, mFindPwdTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the theme to supply a support action bar; if getSupportActionBar returned null
        // this call would throw.
        getSupportActionBar().hide();
    }

    /**
     * 设置主内容布局
     */
    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_withdraw_pwd_management);
    }

    @Override
    protected void initLinearBar() {
        // The base class reads this id, so R.id.linearbar must exist in
        // activity_withdraw_pwd_management.
        mLinearBarId=R.id.linearbar;
    }

    /**
     * 初始化之前的界面元素
     */
    @Override
    protected void initBeforeData() {
        mInflater = getLayoutInflater();
    }

    /**
     * 初始化事件
     */
    @Override
    protected void initEvents() {
        // These lookups depend on the content view from setMainLayout already being set; otherwise
        // findViewById returns null and the setOnClickListener calls throw.
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mModifyPwdRL= (RelativeLayout) findViewById(R.id.modify_pwd_rl);
        mModifyPwdRL.setOnClickListener(this);
        mFindPwdRL= (RelativeLayout) findViewById(R.id.find_pwd_rl);
        mFindPwdRL.setOnClickListener(this);
        mModifyPwdTV= (TextView) findViewById(R.id.modify_pwd_tv);
        mFindPwdTV= (TextView) findViewById(R.id.find_pwd_tv);
    }

    /**
     * 初始化界面之后的元素
     */
    @Override
    protected void initAfterData() {

    }

    /**
     * 点击事件监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the back arrow and the two rows are registered here, so any other id falls to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.modify_pwd_rl:
                // The screen is not finished, so leaving the started flow returns here.
                Intent activity=new Intent(this,ModifyWithdrawPwdOneStepActivity.class);
                startActivity(activity);
                break;
            case R.id.find_pwd_rl:
                Intent findPwdActivity=new Intent(this,FindWithdrawPwdActivity.class);
                startActivity(findPwdActivity);
                break;
            default:
                break;
        }
    }
}
