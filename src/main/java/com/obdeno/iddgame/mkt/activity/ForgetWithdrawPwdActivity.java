/*
 * Screen with a back button and a submit button that both hide the soft keyboard first. Back
 * closes the activity, and submit opens a modal progress dialog that this class never sends a
 * request for or dismisses.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;

public class ForgetWithdrawPwdActivity extends BaseActivity implements View.OnClickListener{
	
	private LayoutInflater mInflater;
	
	private ImageView mBack;
	private TextView mSubmitTV;
	
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().hide();
	}
	
	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_forget_withdraw_pwd);
	}
	
	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}

	@Override
	protected void initBeforeData() {
		mInflater = getLayoutInflater();
	}

	@Override
	protected void initEvents() {
		
		mBack = (ImageView)findViewById(R.id.back);
		mBack.setOnClickListener(ForgetWithdrawPwdActivity.this);

		mSubmitTV = (TextView)findViewById(R.id.submit);
		mSubmitTV.setOnClickListener(ForgetWithdrawPwdActivity.this);
	}

	@Override
	protected void initAfterData() {
		
	}

	@Override
	public void onClick(View v) {
		
		// Fetched on every click because both branches need it to hide the keyboard against the
		// clicked view's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		switch(v.getId()){
		
			case R.id.back:
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
				break;
			case R.id.submit:
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The last two arguments make the dialog indeterminate and cancelable with the
				// back key, while the next line stops a touch outside it from dismissing it.
				mProgressDialog = ProgressDialog.show(ForgetWithdrawPwdActivity.this, "", "正在请求中", true, true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				break;
		}
	}
}
