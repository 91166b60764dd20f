/*
 * Shows a leaderboard screen with three game-ranking tabs and three player-ranking tabs. Their
 * labels and type ids come from a chained pair of type requests, and that chain ends by loading
 * the first game ranking. Each tab click or pull-down calls getRanking, which clears the shared
 * lists, fetches one ranking, puts the top three entries into a header above the pull-to-refresh
 * list and hands the rest to a new list adapter. mIsGame, mCurTypeId and mCurFlag record which
 * ranking is on screen, so header taps and reloads act on it. Two broadcast receivers keep install
 * flags and the list view current, and MyTask ends each pull gesture.
 */
package com.obdeno.iddgame.mkt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.LeaderboardListAdapter;
import com.obdeno.iddgame.mkt.adapter.PlayerListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Const;
import com.obdeno.iddgame.mkt.entity.GameItem;
import com.obdeno.iddgame.mkt.entity.PlayerItem;
import com.obdeno.iddgame.mkt.entity.TypeItem;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行
 * 
 */
public class LeaderboardActivity extends BaseActivity implements View.OnClickListener {

	// 排行列表头部布局控件定义
	private ImageView mIcon1IV;
	/**
	 * Widgets of the three header slots. Slot n shows entry n-1 of the current ranking. In player
	 * mode the game-type text holds the player's consume value and the download panel is hidden.
	 */
	private TextView mTitle1TV;
	private TextView mGameType1TV;
	private LinearLayout mDownload1LL;
	private Button mDownload1Btn;
	private ImageView mIcon2IV;
	private TextView mTitle2TV;
	private TextView mGameType2TV;
	private LinearLayout mDownload2LL;
	private Button mDownload2Btn;
	private ImageView mIcon3IV;
	private TextView mTitle3TV;
	private TextView mGameType3TV;
	private LinearLayout mDownload3LL;
	private Button mDownload3Btn;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Holds the whole current game ranking, including the three header entries. getRanking clears
	 * it on every load, so it stays empty while a player ranking is shown.
	 */
	private List<GameItem> mList = new ArrayList<GameItem>();
	/**
	 * Holds the whole current player ranking, filled only when flag is 1.
	 */
	private List<PlayerItem> mPlayerList = new ArrayList<PlayerItem>();
	/**
	 * Ranking types in response order. Indexes 0–2 come from the type "1" request and the entries
	 * after them from the type "2" request, so it must be cleared before the chain starts again.
	 */
	private List<TypeItem> mTypeList = new ArrayList<TypeItem>();
	/**
	 * Both adapters are replaced on every successful load. Code that touches
	 * mLeaderboardListAdapter assumes a game ranking has loaded at least once.
	 */
	private LeaderboardListAdapter mLeaderboardListAdapter;
	private PlayerListAdapter mPlayerListAdapter;
	private ImageView mBack;
	private LayoutInflater mInflater;
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout mLoading;
	private LinearLayout mRefresh;
	private boolean mIsGame;// 是否是游戏
	/**
	 * Type id of the ranking last requested. Pull-down passes it back to getRanking to reload the
	 * same tab.
	 */
	private String mCurTypeId = "1";// 当前排行类型
	/**
	 * Holds the flag of the last getRanking call: 0 for a game ranking, 1 for a player ranking.
	 */
	private int mCurFlag;// 当前排行是否为名人堂

	/**
	 * Tab widgets. Game tabs 1–3 read mTypeList indexes 0–2, and player tabs 1–3 read indexes 3–5.
	 */
	private LinearLayout mGamesList1LL;
	private TextView mGamesList1TV;
	private LinearLayout mGamesList2LL;
	private TextView mGamesList2TV;
	private LinearLayout mGamesList3LL;
	private TextView mGamesList3TV;
	private LinearLayout mPlayersList1LL;
	private TextView mPlayersList1TV;
	private LinearLayout mPlayersList2LL;
	private TextView mPlayersList2TV;
	private LinearLayout mPlayersList3LL;
	private TextView mPlayersList3TV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen uses its own back button in the layout instead of the action bar.
		getSupportActionBar().hide();
	}

	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_leaderboard);
	}

	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
		// The screen opens in game mode; getRanking resets this flag from its own flag argument on
		// each load.
		mIsGame = true;
	}

	@Override
	protected void initBeforeData() {
		mInflater = getLayoutInflater();
		mImageLoader = ImageLoader.getInstance();
		// Icons are cached in memory and on disk and drawn with corner radius 20. The three
		// drawables cover loading, a null or empty URI, and a failed load.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub) // resource or drawable
				.showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
				.showImageOnFail(R.drawable.ic_error) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(20))
				// 设成圆角图片
				.build(); // 创建配置过得DisplayImageOption对象

		// A broadcast with this action only redraws the game list; see mRefreshReceiver.
		IntentFilter filterRefresh = new IntentFilter();
		filterRefresh.addAction("com.obdeno.iddgame.mkt.adapter.gamelistadapter.refresh");
		registerReceiver(mRefreshReceiver, filterRefresh);

		// addDataScheme("package") is needed because package broadcasts carry a package: data URI,
		// and a filter without a data scheme does not match intents that carry data.
		IntentFilter filter = new IntentFilter();
		// 接收广播设置
		filter.addDataScheme("package");
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addAction("android.intent.action.PACKAGE_REPLACED");

		// Both receivers stay registered until onDestroy, so they also run while the screen is
		// paused.
		registerReceiver(mMyReceiver, filter);

	}

	@Override
	protected void initEvents() {
		mBack = (ImageView) this.findViewById(R.id.back);
		mBack.setOnClickListener(this);

		mLoading = (LinearLayout) this.findViewById(R.id.loading_ll);
		mRefresh = (LinearLayout) this.findViewById(R.id.refresh_ll);
		mRefresh.setOnClickListener(this);

		// Only chooses which panel shows first: the loading panel when online, the tap-to-retry
		// panel when offline.
		if (NetworkUtils.isNetworkAvailable(LeaderboardActivity.this)) {
			mLoading.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		} else {
			mLoading.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
		}

		// 游戏排行、名人堂标题控件接收器
		mGamesList1LL = (LinearLayout) this.findViewById(R.id.games_list1_ll);
		mGamesList1LL.setOnClickListener(this);
		mGamesList1TV = (TextView) this.findViewById(R.id.games_list1_tv);
		mGamesList2LL = (LinearLayout) this.findViewById(R.id.games_list2_ll);
		mGamesList2LL.setOnClickListener(this);
		mGamesList2TV = (TextView) this.findViewById(R.id.games_list2_tv);
		mGamesList3LL = (LinearLayout) this.findViewById(R.id.games_list3_ll);
		mGamesList3LL.setOnClickListener(this);
		mGamesList3TV = (TextView) this.findViewById(R.id.games_list3_tv);

		mPlayersList1LL = (LinearLayout) this.findViewById(R.id.players_list1_ll);
		mPlayersList1LL.setOnClickListener(this);
		mPlayersList1TV = (TextView) this.findViewById(R.id.players_list1_tv);
		mPlayersList2LL = (LinearLayout) this.findViewById(R.id.players_list2_ll);
		mPlayersList2LL.setOnClickListener(this);
		mPlayersList2TV = (TextView) this.findViewById(R.id.players_list2_tv);
		mPlayersList3LL = (LinearLayout) this.findViewById(R.id.players_list3_ll);
		mPlayersList3LL.setOnClickListener(this);
		mPlayersList3TV = (TextView) this.findViewById(R.id.players_list3_tv);

		mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);

		// ListView expects header rows to carry AbsListView.LayoutParams, so these replace
		// whatever the inflated layout had.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

		// Passing the list as parent with attachToRoot false lets the layout's attributes be
		// resolved without adding the view; it is added below through addHeaderView.
		View header = mInflater.inflate(R.layout.leaderboard_head_view, mPullRefreshListView, false);

		mIcon1IV = (ImageView) header.findViewById(R.id.icon1_iv);
		mIcon1IV.setOnClickListener(this);
		mTitle1TV = (TextView) header.findViewById(R.id.title1_tv);
		mTitle1TV.setOnClickListener(this);
		mGameType1TV = (TextView) header.findViewById(R.id.game_type1_tv);
		mGameType1TV.setOnClickListener(this);
		mDownload1LL = (LinearLayout) header.findViewById(R.id.download1_ll);
		mDownload1Btn = (Button) header.findViewById(R.id.download1_btn);
		mDownload1Btn.setOnClickListener(this);

		mIcon2IV = (ImageView) header.findViewById(R.id.icon2_iv);
		mIcon2IV.setOnClickListener(this);
		mTitle2TV = (TextView) header.findViewById(R.id.title2_tv);
		mTitle2TV.setOnClickListener(this);
		mGameType2TV = (TextView) header.findViewById(R.id.game_type2_tv);
		mGameType2TV.setOnClickListener(this);
		mDownload2LL = (LinearLayout) header.findViewById(R.id.download2_ll);
		mDownload2Btn = (Button) header.findViewById(R.id.download2_btn);
		mDownload2Btn.setOnClickListener(this);

		mIcon3IV = (ImageView) header.findViewById(R.id.icon3_iv);
		mIcon3IV.setOnClickListener(this);
		mTitle3TV = (TextView) header.findViewById(R.id.title3_tv);
		mTitle3TV.setOnClickListener(this);
		mGameType3TV = (TextView) header.findViewById(R.id.game_type3_tv);
		mGameType3TV.setOnClickListener(this);
		mDownload3LL = (LinearLayout) header.findViewById(R.id.download3_ll);
		mDownload3Btn = (Button) header.findViewById(R.id.download3_btn);
		mDownload3Btn.setOnClickListener(this);

		header.setLayoutParams(layoutParams);

		// Adding a header shifts list positions by one, so row 0 of the ListView is the header,
		// not the fourth-ranked entry.
		ListView lv = mPullRefreshListView.getRefreshableView();
		lv.addHeaderView(header);

		// BOTH is only the starting mode; every successful load sets BOTH or DISABLED from the
		// entry count.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The labels are set on every pull because pull-up changes them to its own loading
				// or "no more data" text.
				mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
				if (NetworkUtils.isNetworkAvailable(LeaderboardActivity.this)) {
					// Pull-down reloads the ranking of the current tab with its own layout.
					getRanking(mCurTypeId, mCurFlag);
				} else {
					// Offline, nothing is loaded; MyTask only returns the list from its refreshing
					// state.
					Toast.makeText(LeaderboardActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					new MyTask().execute();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtils.isNetworkAvailable(LeaderboardActivity.this)) {
					// 每页 20 条
					if (((mLeaderboardListAdapter.mPage)) * 20 < mList.size()) {
						// Reached while mPage times 20 is below mList.size(), which also counts
						// the three header entries. Example with 45 entries: page 1 gives 20 < 45
						// and moves to page 2; page 2 gives 40 < 45 and moves to page 3; page 3
						// gives 60, which is not below 45, so the else branch runs.
						mLeaderboardListAdapter.mPage++;
						mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
						mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
						mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
						mLeaderboardListAdapter.notifyDataSetChanged();
						// No request is made; the new page comes from the data already loaded, so
						// the pull is ended at once.
						new MyTask().execute();
					} else {
						// All three labels show the same text so the gesture reads "no more data"
						// in every state before MyTask closes it.
						mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("没有更多数据了");
						mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多数据了");
						mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("没有更多数据了");
						new MyTask().execute();
					}
				} else {
					Toast.makeText(LeaderboardActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					new MyTask().execute();
				}
			}

		});
	}

	@Override
	protected void initAfterData() {
		// Clearing first keeps the game types at indexes 0–2, which the type chain and the tab
		// clicks both rely on.
		if (mTypeList != null) {
			mTypeList.clear();
		}

		getRankingType("1", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the game adapter is redrawn; a player list shown on return is left as it was.
		if (mLeaderboardListAdapter != null) {
			mLeaderboardListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver was registered in initBeforeData, and both are released here so the
		// destroyed activity is no longer called.
		if (mRefreshReceiver != null) {
			unregisterReceiver(mRefreshReceiver);
		}

		if (mMyReceiver != null) {
			unregisterReceiver(mMyReceiver);
		}
	}

	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared again even though the filter has only this action. If no game
			// adapter exists yet, the failure is caught and logged.
			if (intent.getAction().equals("com.obdeno.iddgame.mkt.adapter.gamelistadapter.refresh")) {
				try {
					mLeaderboardListAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					DDLog.Log(e.toString());
				}
			}
		}
	};

	private BroadcastReceiver mMyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// PACKAGE_REPLACED also reaches this receiver, but it matches neither branch, so a
			// replaced package changes nothing.
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				try {
					// The data string has the form package:name, so index 1 after splitting on ':'
					// is the package name; for example "package:com.example.game" gives
					// "com.example.game".
					String packageName = intent.getDataString().split(":")[1];
					DDLog.Log("PACKAGE_ADDED=" + packageName);
					for (int i = 0; i < mList.size(); i++) {
						if (packageName.equals(mList.get(i).getPackageName())) {
							// Only the first game with a matching package is marked, because the
							// loop breaks after it. Player rankings leave mList empty, so nothing
							// is marked while they are shown.
							mList.get(i).setIsDownload(1);
							mLeaderboardListAdapter.notifyDataSetChanged();
							break;
						}
					}
				} catch (Exception e) {
					DDLog.Log(e.toString());
				}
			}
			// Sets the flag back to 0 for the first matching game, mirroring the install branch.
			if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				try {
					String packageName = intent.getDataString().split(":")[1];
					DDLog.Log("PACKAGE_REMOVED=" + packageName);
					for (int i = 0; i < mList.size(); i++) {
						if (packageName.equals(mList.get(i).getPackageName())) {
							mList.get(i).setIsDownload(0);
							mLeaderboardListAdapter.notifyDataSetChanged();
							break;
						}
					}
				} catch (Exception e) {
					DDLog.Log(e.toString());
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Tab clicks call getRanking with flag 0 for game tabs and 1 for player tabs. Header taps
		// use mIsGame and mList to open the matching game.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Restarts the whole chain from the type "1" request, clearing mTypeList first so the
		// indexes start at 0 again.
		case R.id.refresh_ll:
			mLoading.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
			mTypeList.clear();
			getRankingType("1", 0);
			break;
		// The size checks skip a tab whose type has not loaded yet. For example, the first player
		// tab needs at least four types, since it reads index 3.
		case R.id.games_list1_ll:
			if (mTypeList.size() <= 0) break;
			getRanking(mTypeList.get(0).getTypeId(), 0);
			mIsGame = true;
			break;
		case R.id.games_list2_ll:
			if (mTypeList.size() <= 1) break;
			getRanking(mTypeList.get(1).getTypeId(), 0);
			mIsGame = true;
			break;
		case R.id.games_list3_ll:
			if (mTypeList.size() <= 2) break;
			getRanking(mTypeList.get(2).getTypeId(), 0);
			mIsGame = true;
			break;
		case R.id.players_list1_ll:
			if (mTypeList.size() <= 3) break;
			getRanking(mTypeList.get(3).getTypeId(), 1);
			mIsGame = false;
			break;
		case R.id.players_list2_ll:
			if (mTypeList.size() <= 4) break;
			getRanking(mTypeList.get(4).getTypeId(), 1);
			mIsGame = false;
			break;
		case R.id.players_list3_ll:
			if (mTypeList.size() <= 5) break;
			getRanking(mTypeList.get(5).getTypeId(), 1);
			mIsGame = false;
			break;
		// All four views of a header slot open the same detail screen, keyed by title and gameid.
		case R.id.icon1_iv:
		case R.id.title1_tv:
		case R.id.game_type1_tv:
		case R.id.download1_btn:
			// In player mode mList is empty and mIsGame is false, so header taps do nothing.
			if (mIsGame && mList.size() > 0) {
				Intent intentGiftDetailActivity = new Intent(LeaderboardActivity.this, GameDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", mList.get(0).getName());
				bundle.putString("gameid", mList.get(0).getGameId());
				intentGiftDetailActivity.putExtras(bundle);
				startActivity(intentGiftDetailActivity);
			}
			break;
		case R.id.icon2_iv:
		case R.id.title2_tv:
		case R.id.game_type2_tv:
		case R.id.download2_btn:
			if (mIsGame && mList.size() > 1) {
				Intent intent2 = new Intent(LeaderboardActivity.this, GameDetailActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("title", mList.get(1).getName());
				bundle2.putString("gameid", mList.get(1).getGameId());
				intent2.putExtras(bundle2);
				startActivity(intent2);
			}
			break;
		case R.id.icon3_iv:
		case R.id.title3_tv:
		case R.id.game_type3_tv:
		case R.id.download3_btn:
			if (mIsGame && mList.size() > 2) {
				Intent intent3 = new Intent(LeaderboardActivity.this, GameDetailActivity.class);
				Bundle bundle3 = new Bundle();
				bundle3.putString("title", mList.get(2).getName());
				bundle3.putString("gameid", mList.get(2).getGameId());
				intent3.putExtras(bundle3);
				startActivity(intent3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads ranking types for one group and appends them to mTypeList. With flag 0 it fills the
	 * game tab labels and then requests type "2" with flag 1. With flag 1 it fills the player tab
	 * labels and starts the first game ranking.
	 */
	private void getRankingType(String typeid, final int flag) {
		String url = ApiUrlConfig.getRankingType(this);

		RequestParams params = new RequestParams();
		params.put("type", typeid);

		AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] response) {
				try {
					// Every failure path in this method, and onFailure, swaps the loading panel
					// for the retry panel so the user can start the chain again.
					if ((response != null) && (response.length > 0)) {
						JSONObject json = new JSONObject(new String(response));
						int statusJson = json.getInt("Status");
						if (statusJson == 200) {
							JSONObject result = json.getJSONObject("Result");
							JSONArray data = result.getJSONArray("List");
							// Entries are appended, never replaced, so the second call adds the
							// player types after the game types.
							for (int i = 0; i < data.length(); i++) {
								JSONObject datason = (JSONObject) data.opt(i);
								TypeItem typeItem = new TypeItem();
								typeItem.setTypeId(datason.getString("TypeId"));
								typeItem.setIcon(datason.getString("Icon"));
								typeItem.setName(datason.getString("Name"));
								typeItem.setType(datason.getString("Type"));
								typeItem.setSort(datason.getString("Sort"));
								typeItem.setStatus(datason.getString("Status"));
								typeItem.setCreateTime(datason.getString("CreateTime"));
								mTypeList.add(typeItem);
							}

							// The game labels read indexes 0–2, so this branch needs at least
							// three entries from the first response. Otherwise get throws, the
							// catch logs it and the retry panel shows.
							if (flag == 0) {
								mGamesList1TV.setText(mTypeList.get(0).getName());
								mGamesList2TV.setText(mTypeList.get(1).getName());
								mGamesList3TV.setText(mTypeList.get(2).getName());
								// The second request is sent only after the first has been parsed,
								// which keeps the player types after the game types in mTypeList.
								getRankingType("2", 1);
							} else {
								// These are the first three player types only when the game
								// response held exactly three entries, since the player entries
								// start after however many game entries came back.
								mPlayersList1TV.setText(mTypeList.get(3).getName());
								mPlayersList2TV.setText(mTypeList.get(4).getName());
								mPlayersList3TV.setText(mTypeList.get(5).getName());
								// Ends the chain by showing the first game tab's ranking.
								getRanking(mTypeList.get(0).getTypeId(), 0);// 获取第一个游戏排行
							}

						} else if (statusJson == 201) {
							showShortToast("参数错误！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						} else if (statusJson == 551) {
							// Codes 551 and 552 also clear the global login flag; 551 reads as not
							// logged in, 552 as an expired login.
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						} else if (statusJson == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						} else {
							showShortToast("获取数据失败！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						}
					} else {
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
			}

			@Override
			public void onFailure(int statusCode, Header[] error, byte[] content, Throwable e) {
				mLoading.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Loads one ranking and redraws the header and list from it. flag 0 parses games into mList,
	 * flag 1 parses players into mPlayerList. Any result other than a fully handled 200 shows the
	 * retry panel and ends the pull gesture.
	 */
	private void getRanking(String typeid, final int flag) {
		// Stored before the request so a pull-down during or after this load asks for the same
		// ranking.
		mCurTypeId = typeid;
		mCurFlag = flag;
		mIsGame = flag == 0;
		// Both lists are cleared before the request is sent, so after a failed load neither list
		// keeps the previous ranking.
		if (mList != null) {
			mList.clear();
		}

		if (mPlayerList != null) {
			mPlayerList.clear();
		}

		String url = ApiUrlConfig.getRanking(this);

		RequestParams params = new RequestParams();
		params.put("typeid", typeid);

		AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] response) {
				// Becomes true only once a 200 response has been fully applied. An exception
				// partway through leaves it false, so the retry panel is still shown below.
				boolean loaded = false;
				try {
					if ((response != null) && (response.length > 0)) {
						JSONObject json = new JSONObject(new String(response));
						int statusJson = json.getInt("Status");
						// On this path only a 200 response loads the ranking. Other codes show a
						// toast, and then the refresh panel is shown and the pull is completed.
						if (statusJson == 200) {
							// Hides both panels before parsing; if parsing then throws, the block
							// at the end shows the retry panel again.
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.GONE);
							if (flag == 0) {
								JSONObject result = json.getJSONObject("Result");
								JSONArray data = result.getJSONArray("List");

								for (int i = 0; i < data.length(); i++) {
									JSONObject datason = (JSONObject) data.opt(i);
									GameItem gameItem = new GameItem();
									gameItem.setGameId(datason.getString("GameId"));
									gameItem.setIcon(datason.getString("Icon"));
									gameItem.setName(datason.getString("Name"));
									gameItem.setDescription(datason.getString("Description"));
									gameItem.setSize(datason.getString("Size"));
									gameItem.setPackageName(datason.getString("PackName"));
									gameItem.setClick(datason.getString("Click"));
									gameItem.setDownload(datason.getString("Download"));
									gameItem.setStar(datason.getString("Star"));
									gameItem.setGameType(datason.getString("GameType"));
									mList.add(gameItem);
								}

								// Short lists turn pull gestures off in both directions. For
								// example, 25 games give BOTH, while 20 give DISABLED, which also
								// turns off pull-down reload.
								if (mList.size() > 20) {
									mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
								}

								// The header reads entries 0–2, so a 200 response needs at least
								// three entries; with fewer, get throws into the catch and loaded
								// stays false.
								mImageLoader.displayImage(mList.get(0).getIcon(), mIcon1IV, mOptions);
								mImageLoader.displayImage(mList.get(1).getIcon(), mIcon2IV, mOptions);
								mImageLoader.displayImage(mList.get(2).getIcon(), mIcon3IV, mOptions);
								mTitle1TV.setText(mList.get(0).getName());
								mTitle2TV.setText(mList.get(1).getName());
								mTitle3TV.setText(mList.get(2).getName());
								mGameType1TV.setText(mList.get(0).getGameType());
								mGameType2TV.setText(mList.get(1).getGameType());
								mGameType3TV.setText(mList.get(2).getGameType());

								mDownload1LL.setVisibility(View.VISIBLE);
								mDownload2LL.setVisibility(View.VISIBLE);
								mDownload3LL.setVisibility(View.VISIBLE);

								// Entries from index 3 on go to the list. For example, 25 entries
								// give 3 header slots and 22 list rows.
								List<GameItem> listData = new ArrayList<GameItem>();
								for (int i = 0; i < data.length(); i++) {
									if (i > 2) {
										listData.add(mList.get(i));
									}
								}
								
								// A new adapter is built on every load and shows the entries after
								// the header; paging still compares against the full mList size.
								mLeaderboardListAdapter = new LeaderboardListAdapter(LeaderboardActivity.this, mInflater, listData);
								mPullRefreshListView.setAdapter(mLeaderboardListAdapter);
							} else {
								JSONObject result = json.getJSONObject("Result");
								JSONArray data = result.getJSONArray("List");

								for (int i = 0; i < data.length(); i++) {
									JSONObject datason = (JSONObject) data.opt(i);
									PlayerItem playerItem = new PlayerItem();
									playerItem.setId(datason.getString("Id"));
									playerItem.setTypeId(datason.getString("TypeId"));
									playerItem.setGameId(datason.getString("GameId"));
									playerItem.setFace(datason.getString("Face"));
									playerItem.setNickName(datason.getString("NickName"));
									playerItem.setConsume(datason.getString("Consume"));
									playerItem.setSort(datason.getString("Sort"));
									mPlayerList.add(playerItem);
								}

								if (mPlayerList.size() > 20) {
									mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
								}

								// Face is parsed as an int and used as an index into Const.avatar.
								// A non-number or out-of-range value throws into the catch, and
								// the retry panel shows.
								mIcon1IV.setImageResource(Const.avatar[Integer.parseInt(mPlayerList.get(0).getFace())]);
								mIcon2IV.setImageResource(Const.avatar[Integer.parseInt(mPlayerList.get(1).getFace())]);
								mIcon3IV.setImageResource(Const.avatar[Integer.parseInt(mPlayerList.get(2).getFace())]);
								mTitle1TV.setText(mPlayerList.get(0).getNickName());
								mTitle2TV.setText(mPlayerList.get(1).getNickName());
								mTitle3TV.setText(mPlayerList.get(2).getNickName());
								mGameType1TV.setText(mPlayerList.get(0).getConsume());
								mGameType2TV.setText(mPlayerList.get(1).getConsume());
								mGameType3TV.setText(mPlayerList.get(2).getConsume());

								// Player rankings have no download action, so the download panels
								// are hidden; game loads show them again.
								mDownload1LL.setVisibility(View.GONE);
								mDownload2LL.setVisibility(View.GONE);
								mDownload3LL.setVisibility(View.GONE);

								List<PlayerItem> listData = new ArrayList<PlayerItem>();
								for (int i = 0; i < data.length(); i++) {
									if (i > 2) {
										listData.add(mPlayerList.get(i));
									}
								}
								
								mPlayerListAdapter = new PlayerListAdapter(LeaderboardActivity.this, mInflater, listData);
								mPullRefreshListView.setAdapter(mPlayerListAdapter);
							}
							// Ends the pull gesture that triggered this load, if any.
							new MyTask().execute();
							loaded = true;
						} else if (statusJson == 201) {
							showShortToast("参数错误！");
						} else if (statusJson == 202) {
							showShortToast("栏目已禁用,禁止列出数据！");
						} else if (statusJson == 203) {
							showShortToast("栏目不存在！");
						} else if (statusJson == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (statusJson == 552) {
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
				}
				// Shared by the non-200 status codes, an empty body and a parse exception, so each
				// of them shows the retry panel and ends the pull gesture.
				if (!loaded) {
					mLoading.setVisibility(View.GONE);
					mRefresh.setVisibility(View.VISIBLE);
					new MyTask().execute();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] error, byte[] content, Throwable e) {
				mLoading.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				new MyTask().execute();
			}
		});
	}

	/**
	 * Does no background work; onPostExecute runs on the main thread after the current callback
	 * returns, which is where the pull-to-refresh list is told the refresh is complete.
	 */
	class MyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Returns the list from its refreshing or pulled state, whichever path scheduled the
			// task.
			mPullRefreshListView.onRefreshComplete();
		}
	}

}
