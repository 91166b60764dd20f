/*
 * Lets the user search gift packages: it first loads up to ten hot-search games into a plain list,
 * then runs a paged search when the user presses Enter, taps the search button or taps a hot game.
 * The search results replace the plain list with a pull-to-refresh list. The search calls share
 * mKey, mPage and mCount. A pull-down resets mPage to 1 and searches again with the last key, and
 * a pull-up moves to the next page only while the loaded pages fall short of the server's total.
 * The search callbacks end the pull spinner through MyTask, and tapping a result opens
 * GiftDetailActivity with the gift's id and name.
 */
package com.obdeno.iddgame.mkt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.GiftListAdapter;
import com.obdeno.iddgame.mkt.adapter.KeyListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.GameGiftItem;
import com.obdeno.iddgame.mkt.entity.GameItem;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼包 搜索 Activity
 *
 */
public class GiftSearchActivity extends BaseActivity implements View.OnClickListener {
	// 返回按钮
	private ImageView mBack;
	// 搜索框
	private EditText mSearchET;
	/**
	 * Holds the query sent as the "k" parameter: the trimmed typed text, or the GameId of a tapped
	 * hot game.
	 */
	private String mKey;
	// 搜索
	private TextView mSearch;
	// 正在加载
	private LinearLayout mLoading;
	// 刷新
	private LinearLayout mRefresh;
	// 提示无数据
	private LinearLayout mNoData;
	// 热门搜索
	private TextView mHotKey;
	// 热门搜索的数据
	private ArrayList<GameItem> mKeyList = new ArrayList<GameItem>();
	/**
	 * Plain list for the hot-search games; it is hidden once a search succeeds.
	 */
	private ListView mListView;
	private KeyListAdapter mKeyListAdapter;

	protected LayoutInflater mInflater;

	/**
	 * One-based index of the last requested result page. It is reset to 1 for a new search and
	 * rolled back when a later page fails.
	 */
	private int mPage = 1;
	private final int PAGE_SIZE = 10;
	/**
	 * Total number of matches reported by the server in "Count"; pull-up compares it with mPage *
	 * PAGE_SIZE.
	 */
	private int mCount;

	// 列表数据
	private ArrayList<GameGiftItem> mList = new ArrayList<GameGiftItem>();
	private GiftListAdapter mGiftListAdapter;

	/**
	 * Result list; it stays hidden until the first successful search response.
	 */
	private PullToRefreshListView mPullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// 默认软键盘隐藏
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_gift_search);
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
		// 返回按钮
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		// 搜索框
		mSearchET = (EditText) findViewById(R.id.searchtext);
		mSearchET.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The keyboard is hidden on every key event that reaches this listener, not only
				// on Enter.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// 只在按下时搜索, 避免抬起时重复请求
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					mKey = mSearchET.getText().toString().trim();
					if (TextUtils.isEmpty(mKey)) {
						showShortToast("请输入礼包名称");
						// Returning false leaves an empty-query Enter unconsumed, so the view
						// still handles the key normally.
						return false;
					}
					// 新的搜索从第一页开始
					mPage = 1;
					// 调用搜索接口 获取搜索结果
					getSearchPackageList(mPage, PAGE_SIZE);
					return true;
				}
				return false;
			}
		});
		// 搜索
		mSearch = (TextView) findViewById(R.id.search);
		mSearch.setOnClickListener(this);
		// 正在加载
		mLoading = (LinearLayout) findViewById(R.id.loading_ll);
		// 刷新
		mRefresh = (LinearLayout) findViewById(R.id.refresh_ll);
		mRefresh.setOnClickListener(this);
		// 判断网络是否可用
		if (NetworkUtils.isNetworkAvailable(this)) {
			mLoading.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		} else {
			mLoading.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
		}
		// 提示无数据
		mNoData = (LinearLayout) findViewById(R.id.no_data_ll);
		mNoData.setVisibility(View.GONE);
		// 热门搜索
		mHotKey = (TextView) findViewById(R.id.hot_key);
		mHotKey.setVisibility(View.VISIBLE);
		// 列表
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setVisibility(View.VISIBLE);
		// 设置点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes mKeyList directly, so the hot list must have no header rows.
				// The search key becomes the game's id rather than any typed text.
				GameItem gameItem = mKeyList.get(position);
				mKey = gameItem.getGameId();
				// mPage is passed as it stands here, so a tap after paging requests that page
				// instead of page 1.
				getSearchPackageList(mPage, PAGE_SIZE);
			}
		});

		// 可以刷新的列表
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setVisibility(View.GONE);
		// BOTH is only the starting mode; each successful search switches it to PULL_FROM_END or
		// DISABLED.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 设置下拉刷新文本
						mPullRefreshListView.getLoadingLayoutProxy()
								.setRefreshingLabel("正在刷新");
						mPullRefreshListView.getLoadingLayoutProxy()
								.setPullLabel("下拉刷新");
						mPullRefreshListView.getLoadingLayoutProxy()
								.setReleaseLabel("释放开始刷新");
						// 设置下拉刷新图片
						mPullRefreshListView.getLoadingLayoutProxy()
								.setLoadingDrawable(
										getResources().getDrawable(
												R.drawable.icon_loading));
						// When offline, the pull is still ended through MyTask so the spinner does
						// not stay up.
						if (NetworkUtils.isNetworkAvailable(GiftSearchActivity.this)) {
							// 下拉刷新 page为1开始
							mPage = 1;
							getSearchPackageList(mPage, PAGE_SIZE);
						} else {
							Toast.makeText(GiftSearchActivity.this, "网络连接失败！",
									Toast.LENGTH_SHORT).show();
							new MyTask().execute();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 设置上拉刷新文本
						if (NetworkUtils.isNetworkAvailable(GiftSearchActivity.this)) {

							// For example, with mCount 25 and mPage 2, 20 < 25, so page 3 is
							// requested. With mCount 20, 20 < 20 is false, and the labels change
							// to say there is no more data.
							if (mPage * PAGE_SIZE < mCount) {
								mPage += 1;
								mPullRefreshListView.getLoadingLayoutProxy()
										.setRefreshingLabel("正在加载");
								mPullRefreshListView.getLoadingLayoutProxy()
										.setPullLabel("上拉加载更多");
								mPullRefreshListView.getLoadingLayoutProxy()
										.setReleaseLabel("释放开始加载");
								// 设置上拉刷新图片
								mPullRefreshListView.getLoadingLayoutProxy()
										.setLoadingDrawable(
												getResources().getDrawable(
														R.drawable.icon_loading));
								getSearchPackageList(mPage, PAGE_SIZE);
							} else {
								// 设置上拉刷新文本
								mPullRefreshListView.getLoadingLayoutProxy()
										.setRefreshingLabel("没有更多数据了");
								mPullRefreshListView.getLoadingLayoutProxy()
										.setPullLabel("没有更多数据了");
								mPullRefreshListView.getLoadingLayoutProxy()
										.setReleaseLabel("没有更多数据了");
								new MyTask().execute();
							}
						} else {
							Toast.makeText(GiftSearchActivity.this, "网络连接失败！",
									Toast.LENGTH_SHORT).show();
							new MyTask().execute();
						}
					}
				});

		// 设置点击事件
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header view count is subtracted because the pull-to-refresh ListView's
				// positions include its header rows, while mList starts at the first result.
				GameGiftItem gameGiftItem = mList.get(position - ((ListView) parent).getHeaderViewsCount());
				Intent intentGiftDetailActivity = new Intent(GiftSearchActivity.this,
						GiftDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", gameGiftItem.getGameGiftId());
				bundle.putString("name", gameGiftItem.getName());
				intentGiftDetailActivity.putExtras(bundle);
				startActivity(intentGiftDetailActivity);
			}
		});
	}

	@Override
	protected void initAfterData() {
		getKeyInfo();
	}

	@Override
	public void onClick(View view) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		switch (view.getId()) {
			case R.id.back:
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				finish();
				break;
			case R.id.search:
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				mKey = mSearchET.getText().toString().trim();
				if (TextUtils.isEmpty(mKey)) {
					showShortToast("请输入礼包名称");
					return ;
				}
				// 新的搜索从第一页开始
				mPage = 1;
				// 调用搜索接口 获取搜索结果
				getSearchPackageList(mPage, PAGE_SIZE);
				break;
			case R.id.refresh_ll:
				// The retry row swaps back to the loading row and requests the hot keywords again.
				mLoading.setVisibility(View.VISIBLE);
				mRefresh.setVisibility(View.GONE);
				getKeyInfo();
				break;
			default:
				break;
		}
	}

	/**
	 * 获取热门搜索
	 */
	private void getKeyInfo() {
		// Clearing first keeps a retry from appending a second copy of the keywords.
		if (mKeyList != null)
			mKeyList.clear();

		// 调用获取热门搜索词接口 获取数据 默认显示10个
		String url = ApiUrlConfig.getGiftFlagList(this);
		RequestParams params = new RequestParams();
		// The request asks for ten entries with flag "1".
		params.put("flag", "1");
		params.put("num", "10");
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						// Only status 200 fills the list, and it builds a new adapter each time.
						// Status 551 and 552 also clear the global login flag, and all other
						// statuses show the retry row.
						if (status == 200) {
							mLoading.setVisibility(View.GONE);
							JSONObject jsonResult = jsonObject.getJSONObject("Result");
							JSONArray jsonArray = jsonResult.getJSONArray("List");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
								GameItem gameItem = new GameItem();
								gameItem.setGameId(jsonObjectSonSon.getString("GameId"));
								gameItem.setName(jsonObjectSonSon.getString("GameName"));
								gameItem.setIcon(jsonObjectSonSon.getString("GameIcon"));
								mKeyList.add(gameItem);
							}
							mKeyListAdapter = new KeyListAdapter(GiftSearchActivity.this, mInflater,
									mKeyList);
							mListView.setAdapter(mKeyListAdapter);
						} else if (status == 201) {
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						}else if (status == 551) {
							Global.mIsLoginSuccess = false;
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						} else {
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						}
					} else {
						mLoading.setVisibility(View.GONE);
						mRefresh.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// A parse error is only logged, so the loading row keeps whatever visibility
					// it had.
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				mLoading.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 获取搜索礼包的列表
	 */
	private void getSearchPackageList(final int pageindex, int pagesize) {
		// Page 1 empties the shared list and refreshes the adapter right away, so rows from the
		// previous query vanish before the new response arrives.
		if (mList != null && pageindex == 1) {
			mList.clear();
			if (mGiftListAdapter != null)
				mGiftListAdapter.notifyDataSetChanged();
		}

		String url = ApiUrlConfig.getSearchPackageList(this);
		RequestParams params = new RequestParams();
		params.put("k", mKey);
		// Page numbers are sent to the server as strings.
		params.put("pageindex", "" + pageindex);
		params.put("pagesize", "" + pagesize);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				try {
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						if (status == 200) {
							mLoading.setVisibility(View.GONE);

							JSONObject jsonResult = jsonObject.getJSONObject("Result");
							// Count arrives as a string. A non-numeric value throws here, skips
							// the rest of the update and is logged below.
							mCount = Integer.parseInt(jsonResult.getString("Count"));
							JSONArray jsonArray = jsonResult.getJSONArray("List");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
								GameGiftItem gameGiftItem = new GameGiftItem();
								gameGiftItem.setGameGiftId(jsonObjectSonSon.getString("Id"));
								gameGiftItem.setName(jsonObjectSonSon.getString("Name"));
								gameGiftItem.setThumb(jsonObjectSonSon.getString("Thumb"));
								gameGiftItem.setGameIcon(jsonObjectSonSon.getString("GameIcon"));
								gameGiftItem.setTotal(jsonObjectSonSon.getString("Total"));
								gameGiftItem.setUse(jsonObjectSonSon.getString("Use"));
								gameGiftItem.setDescription(jsonObjectSonSon.getString("Description"));
								mList.add(gameGiftItem);
							}
							// The no-data row depends on the accumulated list, so it can only
							// appear when page 1 returns nothing.
							if (mList.size() < 1) {
								mNoData.setVisibility(View.VISIBLE);
							} else {
								mNoData.setVisibility(View.GONE);
							}
							mHotKey.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
							// 判断数据是否能上拉加载
							if (mCount > PAGE_SIZE) {
								mPullRefreshListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							} else {
								mPullRefreshListView
										.setMode(PullToRefreshBase.Mode.DISABLED);
							}
							// Page 1 binds a new adapter over mList, and later pages reuse it
							// because rows were appended to that same list.
							if (pageindex == 1) {
								mGiftListAdapter = new GiftListAdapter(GiftSearchActivity.this,
										mInflater, mList);
								mPullRefreshListView.setAdapter(mGiftListAdapter);
							} else {
								// 通知适配器数据改变, 显示到已加载的页
								mGiftListAdapter.mPage = mPage;
								mGiftListAdapter.notifyDataSetChanged();
								// 上拉定位到新增的数据第一个
								mPullRefreshListView.getRefreshableView()
										.setSelection((mPage - 1) * PAGE_SIZE + 1);
							}
							new MyTask().execute();
						} else if (status == 551) {
							Global.mIsLoginSuccess = false;
							new MyTask().execute();
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
							new MyTask().execute();
						} else {
							new MyTask().execute();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			// A network failure keeps the loaded rows and ends any pull in progress.
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				// For example, a failed page 3 sets mPage back to 2, so the next pull-up requests
				// page 3 again. A failed page 1 leaves mPage at 1.
				if (pageindex > 1) {
					mPage = pageindex - 1;
				}
				new MyTask().execute();
			}
		});

	}

	/**
	 * 结束列表刷新状态的任务
	 *
	 */
	class MyTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The background step does no work; the task exists so that onRefreshComplete runs later
		 * in onPostExecute on the main thread rather than inside the current callback.
		 */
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
