/*
 * Shows the user's winning records as a paged list fetched from the server, with pull-down to
 * reload from the first page and pull-up to append the next page. getData requests one page,
 * parses the Status/Result JSON, appends the items to mList (which the adapter renders) and stores
 * the server's total Count so the pull-up handler can tell whether more pages remain. The loading,
 * retry and no-data panels switch visibility based on network state and the response. Every
 * response path, and every pull made while offline, ends by running MyTask, which stops the
 * pull-to-refresh animation.
 */
package com.obdeno.iddgame.mkt.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.WinningRecordListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.WinningRecordItem;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class WinningRecordActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBack;
	private LayoutInflater mInflater;
	/**
	 * The adapter is built over this same list instance, so clearing or adding here changes what
	 * the list shows once notifyDataSetChanged is called.
	 */
	private List<WinningRecordItem> mList = new ArrayList<WinningRecordItem>();
	private WinningRecordListAdapter mWinningRecordListAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * A 1-based index of the last page requested; pull-down resets it to 1 and pull-up increments
	 * it only when a request follows.
	 */
	private int mPage = 1;
	/**
	 * Total record count reported by the server; it stays 0 until the first successful response
	 * and is compared against mPage * PAGE_SIZE.
	 */
	private int mCount;
	private final int PAGE_SIZE = 10;
	private LinearLayout mLoading;
	private LinearLayout mRefresh;
	private LinearLayout mNoData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}
	
	@Override
	protected void setMainLayout() {		
		this.setContentView(R.layout.activity_winning_record);
	}

	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}

	@Override
	protected void initBeforeData() {
		mInflater = this.getLayoutInflater();
	}
	
	@Override
	protected void initEvents() {
		mBack = (ImageView)this.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		mLoading = (LinearLayout)this.findViewById(R.id.loading_ll);
		mRefresh = (LinearLayout)this.findViewById(R.id.refresh_ll);
		mRefresh.setOnClickListener(this);
		// Chooses the starting panel: the loading spinner when online, or the tap-to-retry panel
		// when offline.
		if(NetworkUtils.isNetworkAvailable(this)){
			mLoading.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		}else{
			mLoading.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
		}	
		
		mNoData = (LinearLayout)this.findViewById(R.id.no_data_ll);
		mNoData.setVisibility(View.GONE);
		
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list);
		// Both directions are enabled at first; the mode is narrowed to pull-down only after a
		// response whose Count is small.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.getLoadingLayoutProxy()
								.setRefreshingLabel("正在刷新");
						mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(
								"下拉刷新");
						mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
								"释放开始刷新");
						mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
						// Resetting to page 1 makes getData clear the list before refetching, so a
						// reload replaces the rows instead of appending to them.
						if(NetworkUtils.isNetworkAvailable(WinningRecordActivity.this)){
							mPage = 1;
							getData(mPage);
						}else{
							Toast.makeText(WinningRecordActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
							// No request is made here, so MyTask must still run; otherwise the
							// refresh header keeps spinning.
							new MyTask().execute();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if(NetworkUtils.isNetworkAvailable(WinningRecordActivity.this)){
							// Checks whether the pages loaded so far cover the total. With Count
							// 25 on page 2, 20 < 25 so page 3 is requested; on page 3, 30 >= 25 so
							// the no-more-data labels are shown instead.
							if(mPage*PAGE_SIZE < mCount){
								mPage++;
								mPullRefreshListView.getLoadingLayoutProxy()
										.setRefreshingLabel("正在加载");
								mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(
										"上拉加载更多");
								mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
										"释放开始加载");
								mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
								getData(mPage);
							}else{
								mPullRefreshListView.getLoadingLayoutProxy()
								.setRefreshingLabel("没有更多数据了");
								mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(
										"没有更多数据了");
								mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
										"没有更多数据了");
								// Ends the pull gesture even though nothing was fetched.
								new MyTask().execute();
							}
						}else{
							Toast.makeText(WinningRecordActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
							new MyTask().execute();
						}
					}
				});
	}

	@Override
	protected void initAfterData() {
		// The first load uses page 1 and relies on the views bound in initEvents, so initEvents
		// must have run before this.
		getData(mPage);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Redraws the list on return so any changes to the shared list are shown.
		if(null != mWinningRecordListAdapter){
			mWinningRecordListAdapter.notifyDataSetChanged();
		}
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.refresh_ll:
			mLoading.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
			// Retries the current mPage rather than page 1, so a failed page-3 load asks for page
			// 3 again.
			getData(mPage);
			break;
		default:
			break;
		}
	}
	
	private void getData(int pageindex){
		// Page 1 empties the list and notifies the adapter right away, so stale rows are not shown
		// while the request is in flight.
		if(null != mList && pageindex == 1){
			mList.clear();
			if(null != mWinningRecordListAdapter){
				mWinningRecordListAdapter.notifyDataSetChanged();
			}
		}
		String url = ApiUrlConfig.getUserLottery(this);
		RequestParams params = new RequestParams();
		params.put("pageindex", ""+pageindex);
		params.put("pagesize", PAGE_SIZE);
		AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On a transport failure the spinner is swapped for the retry panel, and the
				// refresh animation is still completed.
				mLoading.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				new MyTask().execute();
			}	
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					if(null != responseBody && responseBody.length > 0){
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						if(status == 200){
							mLoading.setVisibility(View.GONE);
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							// Count arrives as a string and is parsed; a non-numeric value throws
							// and falls into the catch below.
							mCount = Integer.parseInt(jsonObjectSon.getString("Count"));
							JSONArray jsonArray = jsonObjectSon.getJSONArray("List");
							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject jsonObjectSonSon = (JSONObject)jsonArray.opt(i);
								WinningRecordItem winningRecordItem = new WinningRecordItem();
								winningRecordItem.setName(jsonObjectSonSon.getString("Name"));
								winningRecordItem.setTime(jsonObjectSonSon.getString("CreateTime"));
								winningRecordItem.setIp(jsonObjectSonSon.getString("Ip"));
								mList.add(winningRecordItem);
							}
							// The no-data panel depends on the accumulated list, not on this page
							// alone.
							if(mList.size() < 1){
								mNoData.setVisibility(View.VISIBLE);
							}else{
								mNoData.setVisibility(View.GONE);
							}
							// Pull-up is allowed only when the total exceeds 10. For example, a
							// Count of 7 leaves only pull-down.
							if(mCount>10){
								mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							}else{
								mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							// Page 1 gets a new adapter over mList. Later pages notify the
							// existing adapter and scroll. For page 2 the selection is (2-1)*10+1
							// = 11.
							if (pageindex == 1) {
								mWinningRecordListAdapter = new WinningRecordListAdapter(
										WinningRecordActivity.this, mInflater, mList);
								mPullRefreshListView.setAdapter(mWinningRecordListAdapter);
							} else {
								mWinningRecordListAdapter.notifyDataSetChanged();
								mPullRefreshListView.getRefreshableView()
								.setSelection((mPage-1)*PAGE_SIZE + 1);
							}
						}else if(status == 201){
							showShortToast("参数错误！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						}else if(status == 551){
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						}else if(status == 552){
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						}else{
							showShortToast("获取数据失败！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						}
					}else{
						showShortToast("获取数据失败！");
						mLoading.setVisibility(View.GONE);
						mRefresh.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
					mLoading.setVisibility(View.GONE);
					mRefresh.setVisibility(View.VISIBLE);
				}
				// Runs after every outcome of onSuccess, including the error statuses and parse
				// failures.
				new MyTask().execute();
			}
		});
	}
	
	// Completes the pull-to-refresh animation after the UI has been updated
	class MyTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			 mPullRefreshListView.onRefreshComplete();
		}
	}
}
