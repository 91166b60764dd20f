/*
 * Lists game categories with their games in a pull-to-refresh list. After the view is built, a
 * call delayed by 500 ms fetches the type list; the JSON reply fills two shared lists, categories
 * with a positive game count and every game of every category, which a new adapter then shows. The
 * first load, pull-down and the retry panel all go through getGameTypeList, while pull-up only
 * raises the adapter's page counter by one page of 10. Each request or pull ends by running
 * MyTask, which closes the refresh indicator on the main thread, while the loading and retry
 * panels swap visibility to show progress or offer a retry.
 */
package com.obdeno.iddgame.mkt.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.GameTypeFragmentListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.GameItem;
import com.obdeno.iddgame.mkt.entity.GameTypeItem;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <游戏Fragment>
 * 
 */
public class GameFragment extends BaseFragment implements View.OnClickListener{

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Replaced by a new instance on each successful load and null until the first one, so pull-up
	 * checks it before paging.
	 */
	private GameTypeFragmentListAdapter mGameTypeFragmentListAdapter;
	/**
	 * mLoading is shown while a load is pending and the clickable mRefresh offers a retry; every
	 * visibility change leaves at most one of them visible.
	 */
	private LinearLayout mLoading,mRefresh;
	/**
	 * Both lists are the same objects handed to each new adapter; getGameTypeList clears and
	 * refills them in place rather than replacing them.
	 */
	private ArrayList<GameTypeItem> mTypeList=new ArrayList<GameTypeItem>();
	private ArrayList<GameItem> mList=new ArrayList<GameItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mInflater = inflater;
		mRootView = inflater.inflate(R.layout.game_fragment, container, false);

		// The three setup steps run in this order; initEvents looks up views in mRootView, which
		// is inflated just above.
		initBeforeData();
		initEvents();
		initAfterData();
		return mRootView;
	}

	protected void initBeforeData() {

	}

	protected void initEvents() {

		mLinearBarId = R.id.linearbar;
		initState();
		
		mLoading = (LinearLayout) mRootView.findViewById(R.id.loading_ll);
		mRefresh = (LinearLayout) mRootView.findViewById(R.id.refresh_ll);
		mRefresh.setOnClickListener(this);
		
		// Offline at start, the retry panel shows instead of the loader, though initAfterData
		// still schedules its fetch.
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			mLoading.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		}else{
			mLoading.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
		}
		
		mPullRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.pull_refresh_list);
		// Starts in BOTH; a successful load narrows it to PULL_FROM_START when there are 10 or
		// fewer types.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");// 刷新时
				mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");// 下来时
				mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");// 释放时
				mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
				
				// Pull-down reloads everything; offline it only warns and still runs MyTask so the
				// pulled header does not stay open.
				if(NetworkUtils.isNetworkAvailable(getActivity())){
					getGameTypeList();
				}else{
					Toast.makeText(getActivity(), "网络连接失败！", Toast.LENGTH_SHORT).show();
					new MyTask().execute();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetworkUtils.isNetworkAvailable(getActivity())){
					// 10 items per page
					if(mGameTypeFragmentListAdapter!=null && mGameTypeFragmentListAdapter.mPage*10<mTypeList.size()){
						mGameTypeFragmentListAdapter.mPage++;
						mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");// 刷新时
				        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");// 下来时
				        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");// 释放时
				        mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
				        mGameTypeFragmentListAdapter.notifyDataSetChanged();
				        new MyTask().execute();
					 }else{
				         // No further page: the labels say so and MyTask closes the pull with no
				         // change to the list.
				         mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("没有更多数据了");// 刷新时
				         mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多数据了");// 下来时
				         mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("没有更多数据了");// 释放时
				         new MyTask().execute();
						
					}
				}else{
					Toast.makeText(getActivity(), "网络连接失败！", Toast.LENGTH_SHORT).show();
					new MyTask().execute();
				}
			}
		});
		
		mPullRefreshListView .setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	protected void initAfterData() {

		// The Handler is created on the UI thread here, so the fetch runs on that thread 500 ms
		// after the view is created.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getGameTypeList();
			}
		}, 500);
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.refresh_ll:
			// Retry: show the loader again and repeat the full load.
			mLoading.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
			getGameTypeList();
			break;

		default:
			break;
		}
	}

	private void getGameTypeList(){
		
		// Clearing before the request and notifying the old adapter empties the visible list at
		// once; new data appears only when a later success sets a new adapter.
		if (mTypeList != null) {
			mTypeList.clear();
		}
		if (mList != null) {
			mList.clear();
		}
		if (mGameTypeFragmentListAdapter != null) {
			mGameTypeFragmentListAdapter.notifyDataSetChanged();
		}
		String url = ApiUrlConfig.getTypeList(getActivity());
		AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				try {
					// An empty or missing body counts as failure, the same as an unknown status.
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						if (status == 200) {// 200 - 成功
							mLoading.setVisibility(View.GONE);
							// Expected shape: Result.List holds categories, each with Id, Name,
							// Icon, GameCount and a GameList of games; getString and getJSONArray
							// throw on a missing key, which drops into the catch below and leaves
							// the lists partly filled.
							JSONArray jsonArray = jsonObject.getJSONObject("Result").getJSONArray("List");

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(i);
								GameTypeItem gameTypeItem = new GameTypeItem();
								gameTypeItem.setTypeId(jsonObjectSon.getString("Id"));
								gameTypeItem.setName(jsonObjectSon.getString("Name"));
								gameTypeItem.setIcon(jsonObjectSon.getString("Icon"));
								gameTypeItem.setGameCount(jsonObjectSon.getString("GameCount"));
								// A GameCount that does not parse, such as "abc", is logged and
								// counts as 0, so its category is skipped, while "3" keeps it; its
								// games are still added to mList below either way.
								int mGameCount = 0;
								try {
									mGameCount = Integer.parseInt(jsonObjectSon.getString("GameCount"));
								} catch (Exception e) {
									DDLog.Log(e.toString());
								}
								if (mGameCount > 0) {
									mTypeList.add(gameTypeItem);
								}

								JSONArray jsonArrSon = jsonObjectSon.getJSONArray("GameList");
								for (int j = 0; j < jsonArrSon.length(); j++) {
									JSONObject jsonObjsonSonSon = (JSONObject) jsonArrSon.opt(j);
									GameItem gameItem = new GameItem();
									gameItem.setGameId(jsonObjsonSonSon.getString("Id"));
									gameItem.setIcon(jsonObjsonSonSon.getString("Icon"));
									gameItem.setName(jsonObjsonSonSon.getString("Name"));
									gameItem.setPackageName(jsonObjsonSonSon.getString("PackageName"));
									gameItem.setSize(jsonObjsonSonSon.getString("Size"));
									gameItem.setClick(jsonObjsonSonSon.getString("Click"));
									mList.add(gameItem);
								}
							}

							// Paging by 10 only matters past 10 types: 11 types enable pull-up,
							// while 10 leave only pull-down.
							if (mTypeList.size() > 10) {
								mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}

							mGameTypeFragmentListAdapter = new GameTypeFragmentListAdapter(getActivity(), mInflater, mTypeList,mList);
							mPullRefreshListView.setAdapter(mGameTypeFragmentListAdapter);
						} else if (status == 201) {
							showShortToast("参数错误");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						} else if (status == 551) {
							// Both 551 and 552 clear the global login flag before offering a
							// retry.
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						} else {
							showShortToast("获取数据失败");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						}
					} else {
						showShortToast("获取数据失败");
						mLoading.setVisibility(View.GONE);
						mRefresh.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// Any parse error lands here and offers a retry; the finally block still
					// closes the pull.
					e.printStackTrace();
					DDLog.Log(e.toString());
					mLoading.setVisibility(View.GONE);
					mRefresh.setVisibility(View.VISIBLE);
				} finally {
					// Ends the pull on every path; on success, after the new adapter is in place.
					new MyTask().execute();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On a network or HTTP failure, show the retry panel and close the pull; the lists
				// stay cleared.
				mLoading.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				new MyTask().execute();
			}
		});
	}
	
	/**
	 * doInBackground does nothing; the task only calls onRefreshComplete from onPostExecute, which
	 * AsyncTask runs on the main thread after the background step, and so after the current
	 * callback has returned.
	 */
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
