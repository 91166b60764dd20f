/*
 * Shows contact details fetched from the server. initAfterData issues one GET for the service,
 * cooperate and qq_group keys, and on Status 200 writes each value from the Result object into its
 * own TextView with a "QQ:" prefix. The only click handled is the back button, which finishes the
 * activity. Session codes 551 and 552 clear Global.mIsLoginSuccess. Other statuses, empty bodies
 * and parse errors show a generic failure toast.
 */
package com.obdeno.iddgame.mkt.activity;

import android.os.Bundle;
import android.view.View;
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

public class ContactActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBack;
	private TextView mKefuTV;
	private TextView mBusinessTV;
	private TextView mQQGroupTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}

	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_contact);
	}

	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}

	@Override
	protected void initBeforeData() {

	}

	@Override
	protected void initEvents() {
		mBack = (ImageView) this.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mKefuTV = (TextView) this.findViewById(R.id.kefu_tv);
		mBusinessTV = (TextView) this.findViewById(R.id.business_tv);
		mQQGroupTV = (TextView) this.findViewById(R.id.qq_group_tv);
	}

	@Override
	protected void initAfterData() {
		get();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	private void get() {
		String url = ApiUrlConfig.get(this);
		RequestParams params = new RequestParams();
		// The keys go as one comma-separated value. Each name here must match a getString call
		// below, or that lookup throws and the catch shows the failure toast.
		params.put("keys", "service,cooperate,qq_group");
		AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				try {
					if (responseBody != null && responseBody.length > 0) {
						String result = new String(responseBody);
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("Status");

						if (status == 200) {
							// All three getString calls run before any setText, so if one key is
							// missing none of the text views are updated.
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							String service = jsonObjectSon.getString("service");
							String cooperate = jsonObjectSon.getString("cooperate");
							String qq_group = jsonObjectSon.getString("qq_group");
							mKefuTV.setText("QQ:" + service);
							mBusinessTV.setText("QQ:" + cooperate);
							mQQGroupTV.setText("QQ:" + qq_group);
						} else if (status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							showShortToast("获取数据失败！");
						}
					} else {
						showShortToast("获取数据失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
					showShortToast("获取数据失败！");
				}
			}

			// No toast or text change happens here, so after a failed request the text views keep
			// their layout values.
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});
	}
}
