/*
 * Shows the signed-in user's verified real name and ID card number. It fetches them once from the
 * user-info endpoint into two text views, and the back button closes the screen.
 */
package com.obdeno.iddgame.mkt.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 查看认证 Activity
 *
 */
public class LookVerifiedActivity extends BaseActivity implements View.OnClickListener {
	// 返回
    private ImageView mBack;
    // 真实姓名
    private TextView mNameTV;
    // 身份证号
    private TextView mCardTV;

    private LayoutInflater mInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}

	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_look_verified);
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
		// 返回
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		// 真实姓名
		mNameTV = (TextView) findViewById(R.id.name_tv);
		// 身份证号
		mCardTV = (TextView) findViewById(R.id.card_tv);
	}

	@Override
	protected void initAfterData() {
		getUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	
	/**
	 * 获取用户信息的返回
	 */
	private void getUserInfo() {
		// 调用接口 获取数据
		String url = ApiUrlConfig.getUserInfo(this);
		// The request is a plain GET with no parameters.
		AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						// Only status 200 fills the views. Status 551 and 552 clear the global
						// login flag and show a login message, and any other status or an empty
						// body shows a generic failure toast.
						if (status == 200) {
							JSONObject jsonResult = jsonObject.getJSONObject("Result");
							String realName = jsonResult.getString("RealName");
							String idCard = jsonResult.getString("IdCard");
							mNameTV.setText(realName);
							mCardTV.setText(idCard);
						} else if (status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							// 获取数据失败
							showShortToast("获取数据失败！");
						}
					} else {
						// 获取数据失败
						showShortToast("获取数据失败！");
					}
				} catch (Exception e) {
					// Missing fields or malformed JSON are logged and reported, and both text
					// views keep their current text.
					e.printStackTrace();
					DDLog.Log(e.toString());
					showShortToast("获取数据失败！");
				}	
			}

			// A transport failure shows no message and leaves both views unchanged.
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {

			}
		});
	}
}
