/*
 * Shows the gift list for one game, whose id and optional title arrive as intent extras; without
 * an id the activity finishes. The gifts are fetched by an HTTP POST, parsed from JSON into
 * GameGiftItem objects and shown through GiftListAdapter in a pull-to-refresh list. mList is the
 * one shared list: getGiftList clears and refills it in place, and each new adapter is given that
 * same list. initEvents reads mTitle, so initBeforeData must run before it. Every network outcome
 * ends by starting MyTask, which closes the pull-to-refresh indicator.
 */
package com.obdeno.iddgame.mkt.activity;

import android.content.Intent;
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
import com.obdeno.iddgame.mkt.adapter.GiftListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.GameGiftItem;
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

/**
 * 礼包列表
 */
public class GiftListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 容器
     */
    private List<GameGiftItem> mList;
    /**
     * Adapter
     */
    private GiftListAdapter mGiftListAdapter;

    /**
     * Global LayoutInflater
     */
    private LayoutInflater mInflater;

    /**
     * 返回
     */
    private ImageView mBack;

    /**
     * 标题
     */
    private TextView mTitleTV;

    /**
     * Loading
     */
    private LinearLayout mLoading;

    /**
     * Refresh
     */
    private LinearLayout mRefresh;

    /**
     * PullToRefresh
     */
    private PullToRefreshListView mPullRefreshListView;

    /**
     * GameId
     */
    private String mGameId;

    /**
     * Title
     */
    private String mTitle;

    public GiftListActivity() {

        // Created once here and never reassigned, which is why getGiftList can clear it without a
        // null case in practice.
        mList = new ArrayList<>();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The action bar is hidden; the back ImageView and title TextView wired in initEvents take
        // its place.
        getSupportActionBar().hide();

    }

    @Override
    protected void setMainLayout() {

        setContentView(R.layout.activity_gift_list);

    }

    @Override
    protected void initLinearBar() {

        // mLinearBarId is inherited from BaseActivity; this hook only assigns it the bar's view
        // id.
        mLinearBarId = R.id.linearbar;

    }

    @Override
    protected void initBeforeData() {

        mInflater = getLayoutInflater();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing bundle or an empty gameid ends the activity, since every request sends gameid;
        // mTitle then stays null.
        if (bundle == null) {
            finish();
        } else {
            mGameId = bundle.getString("gameid");
            if (TextUtils.isEmpty(mGameId)) {
                finish();
            } else {
                // The title is optional; when null or empty, initEvents leaves the title view's
                // layout text unchanged.
                mTitle = bundle.getString("title");
            }
        }

    }

    @Override
    protected void initEvents() {

        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitleTV = (TextView) findViewById(R.id.title);
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTV.setText(mTitle + "礼包");
        }
        mLoading = (LinearLayout) findViewById(R.id.loading_ll);
        mRefresh = (LinearLayout) findViewById(R.id.refresh_ll);
        mRefresh.setOnClickListener(this);
        // The starting panel depends on connectivity: online shows the loading panel until a
        // status 200 reply hides it, offline shows the refresh panel, whose click handler in
        // onClick retries.
        if (NetworkUtils.isNetworkAvailable(this)) {
            mLoading.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.GONE);
            mRefresh.setVisibility(View.VISIBLE);
        }
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH is only the starting mode; each successful load narrows it to PULL_FROM_START when
        // 10 or fewer items arrive.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // These loading-layout labels are shared with the pull-up handler, which
                // overwrites them, so pull-down sets its own texts every time.
                mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
                // Online, getGiftList reloads from scratch and its callbacks end the refresh;
                // offline, MyTask ends it at once.
                if (NetworkUtils.isNetworkAvailable(GiftListActivity.this)) {
                    getGiftList();
                } else {
                    Toast.makeText(GiftListActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    new MyTask().execute();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                if (NetworkUtils.isNetworkAvailable(GiftListActivity.this)) {
                    // Pull-up paging is local and sends no request: mPage counts pages of 10
                    // against items already loaded. With 25 items and mPage 1, 10 < 25 gives mPage
                    // 2, then 20 < 25 gives 3, then 30 < 25 fails and the no-more labels show.
                    if ((mGiftListAdapter.mPage * 10) < mList.size()) {
                        mGiftListAdapter.mPage++;
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                        mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
                        // Notifies the adapter so it re-reads the changed mPage.
                        mGiftListAdapter.notifyDataSetChanged();
                        new MyTask().execute();
                    } else {
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("没有更多数据了");
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多数据了");
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("没有更多数据了");
                        // Each branch still starts MyTask, otherwise the footer would stay in its
                        // refreshing state.
                        new MyTask().execute();
                    }
                } else {
                    Toast.makeText(GiftListActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    new MyTask().execute();
                }

            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position counts the inner list's header views, so they are subtracted before
                // indexing mList.
                GameGiftItem gameGiftItem = mList.get(position - mPullRefreshListView.getRefreshableView().getHeaderViewsCount());
                Intent intentGiftDetailActivity = new Intent(GiftListActivity.this, GiftDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen gets the gift's id and name as the extras "id" and "name".
                bundle.putString("id", gameGiftItem.getGameGiftId());
                bundle.putString("name", gameGiftItem.getName());
                intentGiftDetailActivity.putExtras(bundle);
                startActivity(intentGiftDetailActivity);

            }
        });

    }

    @Override
    protected void initAfterData() {

        // The first load runs once the views from initEvents exist, because the callbacks touch
        // them directly.
        getGiftList();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Null until the first status 200 reply builds an adapter; afterwards the list is redrawn
        // on each resume.
        if (mGiftListAdapter != null) {
            mGiftListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * 点击事件
     *
     * @param view
     */
    public void onClick(View view) {

        // Back closes the screen; the refresh panel swaps itself for the loading panel and
        // reloads.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.refresh_ll:
                mLoading.setVisibility(View.VISIBLE);
                mRefresh.setVisibility(View.GONE);
                getGiftList();
                break;
            default:
                break;
        }

    }

    /**
     * 获取数据
     */
    private void getGiftList() {

        // Clearing and notifying before the request removes stale rows while the new list loads.
        if (mList != null) {
            mList.clear();
            if (mGiftListAdapter != null) {
                mGiftListAdapter.notifyDataSetChanged();
            }
        }
        String url = ApiUrlConfig.getGiftList(this);
        RequestParams params = new RequestParams();
        params.put("gameid", mGameId);
        // AsyncHttpResponseHandler delivers its callbacks on the thread that created it, here the
        // UI thread, which is why views are changed directly inside them.
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                try {

                    // An empty or missing body is handled like a failed status: toast plus refresh
                    // panel.
                    if (bytes != null && bytes.length > 0) {
                        // Decoded with the platform default charset.
                        String s = new String(bytes);
                        JSONObject jsonObject = new JSONObject(s);
                        // getInt throws if "Status" is missing or not a number; the catch below
                        // then shows the refresh panel.
                        int status = jsonObject.getInt("Status");
                        // 200 is success, 201 a parameter error, 551 and 552 clear
                        // Global.mIsLoginSuccess, and any other code is a generic failure; every
                        // non-200 path shows the refresh panel.
                        if (status == 200) {
                            mLoading.setVisibility(View.GONE);
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            JSONArray jsonArray = jsonObjectSon.getJSONArray("List");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                // opt returns the raw element; a non-object element fails the
                                // cast, and any missing field makes getString throw, either way
                                // ending in the catch block.
                                JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(j);
                                GameGiftItem gameGiftItem = new GameGiftItem();
                                gameGiftItem.setGameGiftId(jsonObjectSonSon.getString("Id"));
                                gameGiftItem.setName(jsonObjectSonSon.getString("Name"));
                                gameGiftItem.setGameIcon(jsonObjectSonSon.getString("GameIcon"));
                                gameGiftItem.setThumb(jsonObjectSonSon.getString("Thumb"));
                                gameGiftItem.setTotal(jsonObjectSonSon.getString("Total"));
                                gameGiftItem.setUse(jsonObjectSonSon.getString("Use"));
                                gameGiftItem.setDescription(jsonObjectSonSon.getString("Description"));
                                mList.add(gameGiftItem);
                            }
                            // The pull-up mode follows the count: 10 items allow only pull-down,
                            // 11 or more allow both ends.
                            if (mList.size() > 10) {
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // A fresh adapter over the same mList replaces the previous one on
                            // each successful load.
                            mGiftListAdapter = new GiftListAdapter(GiftListActivity.this, mInflater, mList);
                            mPullRefreshListView.setAdapter(mGiftListAdapter);
                        } else if (status == 201) {
                            showShortToast("参数错误！");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                        } else if (status == 551) {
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
                } finally {
                    // The finally block makes sure the refresh indicator is closed on every
                    // success-callback path, including exceptions.
                    new MyTask().execute();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                // A transport failure shows the refresh panel without a toast and still closes the
                // refresh indicator.
                mLoading.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                new MyTask().execute();

            }
        });

    }

    /**
     * Ends the pull-to-refresh state once posted back to the UI thread
     */
    class MyTask extends AsyncTask<Void, Void, Void> {
        /**
         * Returns at once; the only purpose is the hop back to the UI thread, so onPostExecute
         * runs after the listener or callback that started the task has returned.
         */
        protected Void doInBackground(Void... params) {

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // Closes the pull-to-refresh header or footer and restores the list to its idle state.
            mPullRefreshListView.onRefreshComplete();

        }
    }
}
