/*
 * Loads a paged list of popular games from the server by POST, shows it in a pull-to-refresh list
 * and opens a detail screen for a tapped row. Pull-down reloads page 1, and pull-up asks for the
 * next page while the pages loaded so far cover fewer rows than the server's total. Each response
 * is parsed into mList, which the adapter shares, so rows are replaced or appended in place. Two
 * receivers keep rows current: one flips a row's installed flag on package install or removal, and
 * one recounts unfinished downloads for the badge. Every load path, whether it succeeds, fails or
 * is skipped, ends the refresh animation through MyTask.
 */
package com.obdeno.iddgame.mkt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.TypeGameListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.download.xutils.DownloadInfo;
import com.obdeno.iddgame.mkt.download.xutils.DownloadManager;
import com.obdeno.iddgame.mkt.download.xutils.DownloadService;
import com.obdeno.iddgame.mkt.entity.GameItem;
import com.obdeno.iddgame.mkt.utils.APPUtil;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.NetworkUtils;
import com.obdeno.iddgame.mkt.view.NotificationButton;
import com.lidroid.xutils.http.HttpHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back button, the retry panel and the download badge.
 */
public class PopularGameListActivity extends BaseActivity implements View.OnClickListener{

	//顶部标题
	private ImageView mBack;
	private TextView mTitleTV;
	private NotificationButton mDownload;
	
	//正在加载
	private LinearLayout mLoading;

	// 重新加载
	private LinearLayout mRefresh;

	// 刷新列表
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Rows on screen; the adapter is built on this same object, so it is cleared and refilled in
	 * place, and both receivers change its entries directly.
	 */
	private ArrayList<GameItem> mList = new ArrayList<GameItem>();

	// 布局转换器
	private LayoutInflater mInflater;

	//游戏列表适配器
	private TypeGameListAdapter mTypeGameListAdapter;

	// 加载更多
	private int mPage = 1;

	/**
	 * Rows asked for per request; also used to decide whether more pages exist and where to scroll
	 * after an append.
	 */
	private final int PAGE_SIZE = 10;
	
	/**
	 * Total row count from the last successful response; it stays 0 before that, so a pull-up
	 * before any load shows the no-more-data labels.
	 */
	private int mCount;
	
	/**
	 * Taken from the "title" extra; if it is empty the layout's own title text stays.
	 */
	private String mTitle;
	
	//DownloadManager 列表信息
	private DownloadManager mDownloadManager;

	//完成下载信息
	private List<DownloadInfo> mDownloadFinishInfos = new ArrayList<DownloadInfo>();
	//正在下载信息
	private List<DownloadInfo> mDownloadingInfos = new ArrayList<DownloadInfo>();
	//下载数据源检测
	private List<DownloadInfo> mDownloadInfoList = new ArrayList<DownloadInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen draws its own title bar from the layout instead of the action bar.
		getSupportActionBar().hide();
	}
	
	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_type_game_list);
	}
	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}
	@Override
	protected void initBeforeData() {
		mInflater = getLayoutInflater();
		// 获取传入的数据
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// With no extras the screen closes at once; nulling both receivers stops onDestroy from
		// unregistering receivers that were never registered.
		if (bundle == null) {
			mRefreshReceiver = null;
			mMyReceiver = null;
			finish();
		} else {
			mTitle = bundle.getString("title");
			//把自定义的Action和下载得栏目都注册到刷新得广播接受者中
			IntentFilter filterRefresh = new IntentFilter();
			// The refresh action only redraws rows, while the download action reloads download
			// info and recounts the badge.
			filterRefresh.addAction("com.obdeno.iddgame.mkt.adapter.gamelistadapter.refresh");
			filterRefresh.addAction("com.obdeno.iddgame.mkt.activity.Download.SENDBROADCAST");
			registerReceiver(mRefreshReceiver, filterRefresh);

			// 监听应用安装和卸载
			IntentFilter filter = new IntentFilter();
			// Package broadcasts carry a "package:" data URI, so the filter needs this scheme or
			// none of the three actions would match.
			filter.addDataScheme("package");
			filter.addAction("android.intent.action.PACKAGE_ADDED");
			filter.addAction("android.intent.action.PACKAGE_REMOVED");
			filter.addAction("android.intent.action.PACKAGE_REPLACED");
			registerReceiver(mMyReceiver, filter);

			if(mDownloadManager == null){
				mDownloadManager = DownloadService.getDownloadManager(this);
			}
		}
		
	}
	
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.obdeno.iddgame.mkt.adapter.gamelistadapter.refresh")){
				try{
					// The adapter is null until a page-1 response succeeds; the catch absorbs the
					// call during that window.
					mTypeGameListAdapter.notifyDataSetChanged();
				}catch(Exception e){
					DDLog.Log(e.toString());
				}
			}
			if(intent.getAction().equals("com.obdeno.iddgame.mkt.activity.Download.SENDBROADCAST")){
				try{
					if (mDownloadInfoList!= null && mDownloadManager != null) {
						// Reloads the manager's list before initData so the badge count reflects
						// the download that triggered the broadcast.
						mDownloadInfoList = mDownloadManager.getDownloadInfoList();
						initData();
					}
				}catch(Exception e){
					DDLog.Log(e.toString());
				}
			}
		}
	};
	
	private BroadcastReceiver mMyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) { // 应用安装
				try{
					// 拿到第三方应用的包名
					String packageName = intent.getDataString().split(":")[1];
					DDLog.Log("PACKAGE_ADDED="+packageName);
					// Only the first row with a matching package is updated, because the loop
					// stops there.
					for (int i = 0; i < mList.size(); i++) {
						if (packageName.equals(mList.get(i).getPackageName())) {
							mList.get(i).setIsDownload(1);
							mTypeGameListAdapter.notifyDataSetChanged();
							break;
						}
					}
				}catch(Exception e){
					DDLog.Log(e.toString());
				}
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) { // 应用卸载
				try{
					// 拿到第三方应用的包名
					String packageName = intent.getDataString().split(":")[1];
					DDLog.Log("PACKAGE_REMOVED="+packageName);
					for (int i = 0; i < mList.size(); i++) {
						if (packageName.equals(mList.get(i).getPackageName())) {
							// Removal clears the installed flag that PACKAGE_ADDED or the initial
							// parse set to 1.
							mList.get(i).setIsDownload(0);
							mTypeGameListAdapter.notifyDataSetChanged();
							break;
						}
					}
				}catch(Exception e){
					DDLog.Log(e.toString());
				}
			}
		}
	};

	
	/**
	 * Splits download info into finished (state SUCCESS) and everything else, inserting at index 0
	 * so each list is the reverse of the source order; only the unfinished count reaches the
	 * badge, so three downloads with one finished show 2.
	 */
	public void initData(){
		mDownloadFinishInfos.clear();
		mDownloadingInfos.clear();
		for (DownloadInfo downloadInfo: mDownloadInfoList){
			if (downloadInfo.getState() == HttpHandler.State.SUCCESS){
				mDownloadFinishInfos.add(0,downloadInfo);
			}else {
				mDownloadingInfos.add(0,downloadInfo);
			}
		}
		mDownload.setNotificationNumber(mDownloadingInfos.size());
	}
	
	@Override
	protected void initEvents() {
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitleTV = (TextView) findViewById(R.id.title);
		if(!TextUtils.isEmpty(mTitle)){
			mTitleTV.setText(mTitle);
		}
		mDownload = (NotificationButton) findViewById(R.id.download);
		mDownload.setOnClickListener(this);
		mDownload.setNotificationNumber(mDownloadingInfos.size());
		// 正在加载
		mLoading = (LinearLayout) findViewById(R.id.loading_ll);

		// 重新加载
		mRefresh = (LinearLayout) findViewById(R.id.refresh_ll);
		mRefresh.setOnClickListener(this);
		//如果有网络则为加载页,否则为重新加载页
		if (NetworkUtils.isNetworkAvailable(this)) {
			mLoading.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		} else {
			mLoading.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
		}

		
		// 刷新列表
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 设置刷新模式
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置刷新状态监听
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The labels are set again on each pull-down because pull-up rewrites the
						// same loading-layout labels.
						mPullRefreshListView.getLoadingLayoutProxy()
								.setRefreshingLabel("正在刷新");
						mPullRefreshListView.getLoadingLayoutProxy()
								.setPullLabel("下拉刷新");
						mPullRefreshListView.getLoadingLayoutProxy()
								.setReleaseLabel("释放开始刷新");
						mPullRefreshListView.getLoadingLayoutProxy()
								.setLoadingDrawable(
										getResources().getDrawable(
												R.drawable.icon_loading));

						if (NetworkUtils.isNetworkAvailable(PopularGameListActivity.this)) {
							// Resets to page 1; the response then clears mList and builds a fresh
							// adapter.
							mPage = 1;
							getHotGameList(mPage, PAGE_SIZE);
						} else {
							Toast.makeText(PopularGameListActivity.this, "网络连接失败！",
									Toast.LENGTH_SHORT).show();
							// Nothing is fetched, but the refresh still has to end, which MyTask
							// does.
							new MyTask().execute();
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						if (NetworkUtils.isNetworkAvailable(PopularGameListActivity.this)) {
							// With mCount 25, pages 1 and 2 cover 20 < 25 so page 3 is fetched;
							// then 3 * 10 = 30 is not below 25, so the no-more-data labels show.
							if (mPage * PAGE_SIZE < mCount) {
								// Advanced before the request; onHotGameListFailed moves it back
								// if this page does not load.
								mPage = mPage + 1;
								mPullRefreshListView.getLoadingLayoutProxy()
										.setRefreshingLabel("正在加载");
								mPullRefreshListView.getLoadingLayoutProxy()
										.setPullLabel("上拉加载更多");
								mPullRefreshListView.getLoadingLayoutProxy()
										.setReleaseLabel("释放开始加载");
								mPullRefreshListView
										.getLoadingLayoutProxy()
										.setLoadingDrawable(
												getResources()
														.getDrawable(
																R.drawable.icon_loading));

								getHotGameList(mPage, PAGE_SIZE);
							} else {
								mPullRefreshListView.getLoadingLayoutProxy()
										.setRefreshingLabel("没有更多数据了");
								mPullRefreshListView.getLoadingLayoutProxy()
										.setPullLabel("没有更多数据了");
								mPullRefreshListView.getLoadingLayoutProxy()
										.setReleaseLabel("没有更多数据了");

								new MyTask().execute();
							}
						} else {
							Toast.makeText(PopularGameListActivity.this, "网络连接失败！",
									Toast.LENGTH_SHORT).show();
							new MyTask().execute();
						}

					}
				});
		// 监听条目点击事件
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				GameItem gameItem = mList.get(position);
				// The detail screen receives the row's name as "title" and its id as "gameid".
				Intent intentGameDetailActivity = new Intent(PopularGameListActivity.this, GameDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", gameItem.getName());
				bundle.putString("gameid", gameItem.getGameId());
				intentGameDetailActivity.putExtras(bundle);
				startActivity(intentGameDetailActivity);
			}
		});
	}

	@Override
	protected void initAfterData() {
		// Starts the first page request, then counts the current downloads for the badge.
		getHotGameList(mPage, PAGE_SIZE);
		mDownloadInfoList = mDownloadManager.getDownloadInfoList();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows and recounts downloads on return, so rows and the badge reflect states from
		// other screens.
		if (mTypeGameListAdapter != null) {
			mTypeGameListAdapter.notifyDataSetChanged();
		}
		mDownloadInfoList = mDownloadManager.getDownloadInfoList();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRefreshReceiver != null) {
			unregisterReceiver(mRefreshReceiver);
		}
		if (mMyReceiver != null) {
			unregisterReceiver(mMyReceiver);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.refresh_ll:
			mLoading.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
			// Retry reloads from page 1, as a page that failed is not counted as loaded.
			mPage = 1;
			getHotGameList(mPage, PAGE_SIZE);
			mDownloadInfoList = mDownloadManager.getDownloadInfoList();
			initData();
			break;
		case R.id.download:
			startActivity(DownloadActivity.class);
			break;			
		}
	}

	/**
	 * 获取热门游戏列表
	 */
	private void getHotGameList(final int pageindex, int pagesize) {
		// Page 1 replaces the list rather than appending to it. The clear happens once the
		// response has been parsed, and the adapter holds this same list.

		String url = ApiUrlConfig.getHotGameList(this);
		// Page index and size go as string form fields; the callbacks use the captured pageindex,
		// not mPage, to decide whether to replace or append.
		RequestParams params = new RequestParams();
		params.put("pageindex", "" + pageindex);
		params.put("pagesize", "" + pagesize);

		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					// An empty or missing body counts as a failed load.
					if (response != null && response.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(
								response));
						// 200 means success, 551 and 552 mean the login is missing or has expired
						// and clear the global login flag, and any other status is a plain
						// failure.
						int status = jsonObject.getInt("Status");

						if (status == 200) {
							mLoading.setVisibility(View.GONE);
							// 成功
							JSONObject jsonObjectSon = jsonObject
									.getJSONObject("Result");

							// Count arrives as a string and is parsed; a non-numeric value throws
							// into the catch below.
							mCount = Integer.parseInt(jsonObjectSon
									.getString("Count"));

							JSONArray jsonArray = jsonObjectSon
									.getJSONArray("List");
							ArrayList<GameItem> newItems = new ArrayList<GameItem>();

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectSonSon = (JSONObject) jsonArray
										.opt(i);
								GameItem gameItem = new GameItem();
								gameItem.setGameId(jsonObjectSonSon
										.getString("GameId"));
								gameItem.setIcon(jsonObjectSonSon
										.getString("Icon"));
								gameItem.setName(jsonObjectSonSon
										.getString("Name"));
								gameItem.setThumb(jsonObjectSonSon
										.getString("Thumb"));
								gameItem.setDownload(jsonObjectSonSon
										.getString("Download"));
								gameItem.setClick(jsonObjectSonSon
										.getString("Click"));
								gameItem.setSize(jsonObjectSonSon
										.getString("Size"));
								String packageName = jsonObjectSonSon.getString("PackageName");
								gameItem.setPackageName(packageName);
							
								// Marks rows whose package is already on the device, so install
								// state is right before any package broadcast arrives.
								if(APPUtil.isAppAvailable(PopularGameListActivity.this, packageName)){
									gameItem.setIsDownload(1);
								}else{
									gameItem.setIsDownload(0);
								}
								gameItem.setDescription(jsonObjectSonSon
										.getString("Description"));
								// The four flags are read as ints; a missing key throws, and that
								// fails the whole page.
								gameItem.setIsGift(jsonObjectSonSon
										.getInt("PackageFlag"));
								gameItem.setIsZhuLi(jsonObjectSonSon
										.getInt("ZhuLiFlag"));
								gameItem.setIsSpread(jsonObjectSonSon
										.getInt("SpreadFlag"));
								gameItem.setIsFirstCharge(jsonObjectSonSon
										.getInt("FirstChargeFlag"));
								newItems.add(gameItem);
							}
							// Parsing ends before the clear, so a malformed response falls into
							// the catch and the rows from the earlier load stay on screen.
							if (mList != null && pageindex == 1) {
								mList.clear();
							}
							mList.addAll(newItems);

							// Pull-up is offered only when the total exceeds one page: with Count
							// 8 only pull-down is allowed.
							if (mCount > PAGE_SIZE) {
								mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							if (pageindex == 1) {

								// Page 1 builds a new adapter over mList; later pages reuse it,
								// which depends on a page-1 success having set it.
								mTypeGameListAdapter = new TypeGameListAdapter(PopularGameListActivity.this,
										mInflater, mList);
								mPullRefreshListView
										.setAdapter(mTypeGameListAdapter);
							} else {
								// Scrolls to the start of the appended page: with mPage 3 and
								// PAGE_SIZE 10 the selection is (3 - 1) * 10 + 1 = 21.
								mTypeGameListAdapter.notifyDataSetChanged();
								((ListView) mPullRefreshListView
										.getRefreshableView())
										.setSelection((mPage - 1) * PAGE_SIZE + 1);
							}

							// Ends the pull-to-refresh state once the rows are in place.
							new MyTask().execute();
						}else if (status == 551) {
							// 未登录
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
							onHotGameListFailed(pageindex);
						} else if (status == 552) {
							// 登录已失效
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
							onHotGameListFailed(pageindex);
						} else {
							showShortToast("数据加载失败");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
							onHotGameListFailed(pageindex);
						}
					} else {
						showShortToast("数据加载失败");
						mLoading.setVisibility(View.GONE);
						mRefresh.setVisibility(View.VISIBLE);
						onHotGameListFailed(pageindex);
					}
				} catch (Exception e) {
					// JSON errors, missing keys and bad numbers from anywhere in parsing all land
					// here and are handled as a failed load.
					e.printStackTrace();
					DDLog.Log(e.toString());
					mLoading.setVisibility(View.GONE);
					mRefresh.setVisibility(View.VISIBLE);
					onHotGameListFailed(pageindex);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Network or HTTP failures show the retry panel and roll the page back like the
				// other failure branches.
				mLoading.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				onHotGameListFailed(pageindex);
			}
		});
	}

	/**
	 * A page that did not load is not counted as loaded, and the pull refresh is completed.
	 */
	private void onHotGameListFailed(int pageindex) {
		// Rolls back only a page above 1 that is still the latest requested: if page 3 fails while
		// mPage is 3, mPage returns to 2 and the next pull-up asks for page 3 again.
		if (pageindex > 1 && mPage == pageindex) {
			mPage = pageindex - 1;
		}
		// Every failure path comes through here, so the refresh animation always ends.
		new MyTask().execute();
	}

	/**
	 * Does nothing in the background; onPostExecute then calls onRefreshComplete on the main
	 * thread after the current callback has returned.
	 */
	class MyTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// 告诉mPullRefreshListView,我们获取数据任务已经完成了！
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
}
