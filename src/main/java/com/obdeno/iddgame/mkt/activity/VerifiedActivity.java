/*
 * Collects a real name and an ID card number, checks that neither is blank, and posts them to the
 * real-name authentication URL from ApiUrlConfig. onClick hides the keyboard, validates the
 * fields, shows a progress dialog and calls realNameAuth. The response handler dismisses that
 * dialog and turns the JSON "Status" code into a toast. Only Status 200 closes the screen. 551 and
 * 552 also clear Global.mIsLoginSuccess, and every other outcome leaves the form open for another
 * try.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

public class VerifiedActivity extends BaseActivity implements View.OnClickListener {

	private LayoutInflater mInflater;
	private ImageView mBack;
	private TextView mSubmitTV;
	private EditText mNameET;
	private EditText mCardET;
	/**
	 * Created on each valid submit and dismissed by whichever response callback runs; it is null
	 * until the first submit, hence the null checks there.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}

	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_verified);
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
		// Back and submit share this activity as their listener, and onClick tells them apart by
		// view id.
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mSubmitTV = (TextView) findViewById(R.id.submit);
		mSubmitTV.setOnClickListener(this);
		mNameET = (EditText) findViewById(R.id.name_tv);
		mCardET = (EditText) findViewById(R.id.card_tv);
	}

	@Override
	protected void initAfterData() {
	}

	@Override
	public void onClick(View v) {
		// Fetched once because both branches hide the keyboard before finishing or validating.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.back:
			im.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.submit:
			im.hideSoftInputFromWindow(v.getWindowToken(), 0);
			String name = mNameET.getText().toString().trim();
			// trim() makes whitespace-only input count as empty; the break leaves the switch, so
			// no dialog or request starts.
			if (TextUtils.isEmpty(name)) {
				showShortToast("请输入真实姓名！");
				break;
			}
			String card = mCardET.getText().toString().trim();
			if (TextUtils.isEmpty(card)) {
				showShortToast("请输入身份证信息！");
				break;
			}
			// The final true makes the dialog cancelable with the back key, while taps outside are
			// blocked below; cancelling only closes the dialog, and the request and its callbacks
			// still run.
			mProgressDialog = ProgressDialog.show(VerifiedActivity.this, "", "正在请求中", true, true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			realNameAuth(name, card);
			break;
		}
	}

	/**
	 * 实名认证
	 * 
	 * @param name
	 *            姓名
	 * @param card
	 *            身份证号码
	 */
	private void realNameAuth(String name, String card) {
		String url = ApiUrlConfig.realNameAuth(this);
		RequestParams params = new RequestParams();
		// Form field names the server reads for the name and the ID number.
		params.put("real_name", name);
		params.put("id_card", card);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				try {
					// A null or empty body is reported as a failure without parsing.
					if (response != null && response.length > 0) {
						JSONObject resultJo = new JSONObject(new String(response));
						// getInt throws if "Status" is missing or not a number, which lands in the
						// catch below; for example, {"Status":203} shows the invalid-ID toast and
						// keeps the screen open.
						int Status = resultJo.getInt("Status");
						if (Status == 200) {
							showShortToast("信息保存成功！");
							finish();
						} else if (Status == 201) {
							showShortToast("参数错误！");
						} else if (Status == 202) {
							showShortToast("无效的姓名！");
						} else if (Status == 203) {
							showShortToast("无效的身份证号码！");
						} else if (Status == 204) {
							showShortToast("账号已实名验证！");
						} else if (Status == 205) {
							showShortToast("操作失败！");
						} else if (Status == 551) {
							// Clears the global login flag for 551 and 552, but the activity stays
							// open.
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (Status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							showShortToast("信息保存失败！");
						}
					} else {
						showShortToast("信息保存失败！");
					}
				} catch (Exception e) {
					// Also catches malformed JSON, so any parse problem ends in the generic
					// failure toast.
					e.printStackTrace();
					DDLog.Log(e.toString());
					showShortToast("信息保存失败！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
				// With this loopj handler, connection errors and non-2xx responses arrive here.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				showShortToast("信息保存失败！");
			}

		});
	}

}
