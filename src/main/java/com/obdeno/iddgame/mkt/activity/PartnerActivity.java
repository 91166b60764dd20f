/*
 * Shows a screen of partner games and a description block, both fetched from the server when the
 * screen starts. The base-class hooks set the layout, take the inflater, bind the views and the
 * item click handler, and then initAfterData sends two independent asynchronous POST requests. The
 * list reply fills mList and builds a new adapter, and the info reply fills the two text views. In
 * both replies, Status 200 means success, while 551 or 552 set the shared Global.mIsLoginSuccess
 * to false and show a login toast. Tapping a row opens GameDetailActivity with that game's name
 * and id.
 */
package com.obdeno.iddgame.mkt.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.PartnerListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.SpreadItem;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.view.ScrollViewListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 合作伙伴
 */
public class PartnerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Made visible in initEvents and hidden only by the list request's callbacks, so the
	 * description request never affects it.
	 */
	private LinearLayout mLoadingLL;
	private ScrollViewListView mListView;							// 合作游戏列表
	/**
	 * Holds the rows in adapter order, so the click handler can index it directly by row position.
	 */
	private List<SpreadItem> mList = new ArrayList<SpreadItem>();	// 列表实体类
	private LayoutInflater mInflater;								// 布局填充服务
	private PartnerListAdapter mPartnerListAdapter;					// 适配器
	private TextView mDescriptionTitle;
	private TextView mDescriptionContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();
	}

	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_partner);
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
		// On API level 19 and above, the bar view found by the base class is hidden.
		if (Build.VERSION.SDK_INT >= 19) {
			mLinearBar.setVisibility(View.GONE);
		}
		mLoadingLL = (LinearLayout) findViewById(R.id.loading_ll);
		mLoadingLL.setVisibility(View.VISIBLE);
		mListView = (ScrollViewListView) findViewById(R.id.listview);
		mListView.setFocusable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mList directly because the adapter is built from this same
				// list instance.
				SpreadItem item = mList.get(position);

				Intent detail = new Intent(PartnerActivity.this, GameDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", item.getName());
				bundle.putString("gameid", item.getGameId());
				detail.putExtras(bundle);
				startActivity(detail);
			}
		});
		
		mDescriptionTitle = (TextView) findViewById(R.id.title_tv);
		mDescriptionContent = (TextView) findViewById(R.id.content_tv);
	}

	@Override
	protected void initAfterData() {
		// Both requests run at once and their replies may arrive in either order; each touches
		// only its own views, so order does not matter.
		getSpreadList();
		getBasicInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 获取合作游戏列表
	 */
	private void getSpreadList() {
		// mList is created at declaration, so this check always passes and only clears rows from
		// any earlier load.
		if (mList != null) {
			mList.clear();
		}
		
		String url = ApiUrlConfig.getSpreadList(this);
		RequestParams params = new RequestParams();
		// Only the first page of at most 10 items is requested, and nothing here asks for later
		// pages.
		params.put("pageindex", "1");
		params.put("pagesize", "10");
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The loading view is hidden once any reply or failure arrives.
				mLoadingLL.setVisibility(View.GONE);
				try {
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						// A missing or non-numeric Status throws and ends in the catch below with
						// the generic failure toast.
						int status = jsonObject.getInt("Status");
						if (status == 200) {
							JSONObject partnerList = jsonObject.getJSONObject("Result");
							JSONArray partnerArray = partnerList.getJSONArray("List");
							// Each array element becomes one SpreadItem; for example, a List of 3
							// objects adds 3 rows. A missing key throws partway through, leaving
							// earlier items in mList but setting no adapter for this reply.
							for (int i = 0; i < partnerArray.length(); i++) {
								JSONObject item = (JSONObject) partnerArray.opt(i);
								SpreadItem spreadItem = new SpreadItem();
								spreadItem.setId(item.getString("Id"));
								spreadItem.setGameId(item.getString("GameId"));
								spreadItem.setName(item.getString("GameName"));
								spreadItem.setIcon(item.getString("GameIcon"));
								spreadItem.setSize(item.getString("Size"));
								spreadItem.setSpreadTitle(item.getString("SpreadTitle"));
								spreadItem.setSpreadContent(item.getString("SpreadContent"));
								spreadItem.setSpreadUrl(item.getString("SpreadUrl"));
								mList.add(spreadItem);
							}
							
							// A fresh adapter is created on each successful reply rather than
							// notifying an existing one.
							mPartnerListAdapter = new PartnerListAdapter(PartnerActivity.this, mInflater, mList);
							mListView.setAdapter(mPartnerListAdapter);
						} else if (status == 551) {
							// Clearing the shared login flag here lets other screens see that the
							// session is no longer valid.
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
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,	Throwable error) {
				mLoadingLL.setVisibility(View.GONE);
				showShortToast("获取数据失败！");
				
			}
		});
	}
	
	/**
	 * 获取合作游戏描述
	 */
	private void getBasicInfo() {
		String url = ApiUrlConfig.getBasicInfo(this);
		RequestParams params = new RequestParams();
		params.put("flag", "3");
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						if (status == 200) {
							JSONObject result = jsonObject.getJSONObject("Result");
							String title = result.getString("Title");
							result.getString("Image");
							String description = result.getString("Description");
							mDescriptionTitle.setText(title);
							// Html.fromHtml turns the description's HTML markup into styled text
							// before display.
							mDescriptionContent.setText(Html.fromHtml(description));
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
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,	Throwable error) {
				// Unlike the list request, this failure path leaves the loading view alone because
				// this request never showed it.
				showShortToast("获取数据失败！");
				
			}
		});
	}
}
