/*
 * Shows a paged grid of flash-sale items loaded from the server, where pulling down reloads page 1
 * and pulling up loads the next page while more items exist. getSpikeList posts the page number
 * and size. On status 200 it parses the items into mSpikeList, records the server total in mCount,
 * sets the allowed pull directions, and then either creates the adapter or refreshes it. mPage,
 * mCount and mSpikeList are shared between the pull listeners, onResume, the retry click and the
 * response handler. A loading panel and a retry panel are switched on and off around each request,
 * and MyTask ends the pull animation after every response or early exit.
 */
package com.obdeno.iddgame.mkt.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.SpikeListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.SpikeItem;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpikeActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBack;

    private LayoutInflater mInflater;

    private LinearLayout mLoading;
    private LinearLayout mRefresh;

    /**
     * Total item count reported by the server, 0 until the first success. While it is 0, a pull up
     * finds 1 * 10 < 0 false and only shows the no-more-data labels.
     */
    private int mCount;
    /**
     * The 1-based number of the last page requested. The retry click and onResume reload this
     * page.
     */
    private int mPage = 1;
    /**
     * Items per page, sent as pagesize and used to compute page offsets and whether more pages
     * remain.
     */
    private final int PAGE_SIZE = 10;



    //秒杀列表
    private ArrayList<SpikeItem> mSpikeList = new ArrayList<SpikeItem>();
    private SpikeListAdapter mSpikeListAdapter;
    private PullToRefreshGridView mPullRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_spike);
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
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mLoading = (LinearLayout) findViewById(R.id.loading_ll);
        mRefresh = (LinearLayout) findViewById(R.id.refresh_ll);
        mRefresh.setOnClickListener(this);

        //初始化加载和刷新布局
        if (NetworkUtils.isNetworkAvailable(this)) {
            mLoading.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.GONE);
            mRefresh.setVisibility(View.VISIBLE);
        }

        mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        // Starts allowing both pull directions; the first successful response narrows this
        // according to the server total.
        mPullRefreshListView.setMode(
                PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Labels are set again on each pull-down because a pull-up changes the
                        // same shared loading layout to load-more or no-more-data text.
                        mPullRefreshListView.getLoadingLayoutProxy()
                                .setRefreshingLabel("正在刷新");
                        mPullRefreshListView.getLoadingLayoutProxy()
                                .setPullLabel("下拉刷新");
                        mPullRefreshListView.getLoadingLayoutProxy()
                                .setReleaseLabel("释放开始刷新");
                        mPullRefreshListView.getLoadingLayoutProxy()
                                .setLoadingDrawable(getResources().getDrawable(
                                        R.drawable.icon_loading));

                        if (NetworkUtils.isNetworkAvailable(SpikeActivity.this)) {
                            // Resetting to page 1 makes getSpikeList clear the list before the
                            // reload.
                            mPage = 1;
                            getSpikeList(mPage, PAGE_SIZE, false);
                        } else {
                            Toast.makeText(SpikeActivity.this, "网络连接失败！",
                                    Toast.LENGTH_SHORT).show();
                            // With no network, no request is made, so MyTask is the only thing
                            // that ends the refresh animation.
                            new MyTask().execute();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        if (NetworkUtils.isNetworkAvailable(SpikeActivity.this)) {
                            // Example: with mPage 2 and mCount 25, 20 < 25 so page 3 is requested;
                            // with mPage 3, 30 < 25 is false and the no-more-data labels are shown
                            // instead.
                            if (mPage * PAGE_SIZE < mCount) {
                                mPage++;

                                mPullRefreshListView.getLoadingLayoutProxy()
                                        .setRefreshingLabel("正在加载");
                                mPullRefreshListView.getLoadingLayoutProxy()
                                        .setPullLabel("上拉加载更多");
                                mPullRefreshListView.getLoadingLayoutProxy()
                                        .setReleaseLabel("释放开始加载");
                                mPullRefreshListView.getLoadingLayoutProxy()
                                        .setLoadingDrawable(getResources().getDrawable(
                                                R.drawable.icon_loading));
                                getSpikeList(mPage, PAGE_SIZE, false);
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
                            Toast.makeText(SpikeActivity.this, "网络连接失败！",
                                    Toast.LENGTH_SHORT).show();
                            new MyTask().execute();
                        }
                    }
                });

    }

    @Override
    protected void initAfterData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display too, since onResume follows onCreate, so the first load happens
        // here with mPage 1; coming back later refetches the current page.
        getSpikeList(mPage, PAGE_SIZE, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.refresh_ll:
                // Retries the current page and swaps the retry panel for the loading panel until
                // the response arrives.
                mLoading.setVisibility(View.VISIBLE);
                mRefresh.setVisibility(View.GONE);
                getSpikeList(mPage, PAGE_SIZE, false);
                break;
        }
    }

    /**
     * Posts one page request; isOnResume marks a refetch of a page that may already be in the
     * list.
     */
    private void getSpikeList(final int pageindex, int pagesize, final boolean isOnResume) {

        //如果是第一页就须把之前的清理掉
        if (null != mSpikeList && pageindex == 1) {
            mSpikeList.clear();
            if (mSpikeListAdapter != null) {
                mSpikeListAdapter.notifyDataSetChanged();
            }
        }

        String url = ApiUrlConfig.getSeckillList(this);

        RequestParams params = new RequestParams();
        // Both values are sent as strings.
        params.put("pageindex", pageindex+"");
        params.put("pagesize", pagesize+"");

        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // An empty body takes the same failure path as a bad status.
                    if (bytes != null && bytes.length > 0) {
                        JSONObject resultJsonObj =  new JSONObject(new String(bytes));

                        // A missing Status or Result key throws a JSONException, which the catch
                        // below turns into the retry panel.
                        int status = resultJsonObj.getInt("Status");

                        if (status == 200) {
                            mLoading.setVisibility(View.GONE);

                            JSONObject resultJsonObj2 = resultJsonObj.getJSONObject("Result");

                            // Count comes as a string and is parsed; a value that is not a number
                            // also lands in the catch.
                            mCount = Integer.parseInt(resultJsonObj2.getString("Count"));

                            // On resume the current page is fetched again, so its earlier items
                            // are replaced rather than appended twice.
                            int pageStart = (pageindex - 1) * PAGE_SIZE;
                            // Example: a resume on page 2 with 20 items loaded gives pageStart 10,
                            // removes items 10 to 19, and lets the loop add page 2 again.
                            if (isOnResume && mSpikeList.size() > pageStart) {
                                mSpikeList.subList(pageStart, mSpikeList.size()).clear();
                            }

                            JSONArray resultJSONArray = resultJsonObj2.getJSONArray("List");
                            for (int j = 0; j < resultJSONArray.length(); j++) {
                                // If any field of an item is missing, getString throws and the
                                // items already added stay in the list.
                                JSONObject jsonObj = (JSONObject)resultJSONArray.opt(j);
                                SpikeItem spikeItem = new SpikeItem();

                                spikeItem.setId(jsonObj.getString("Id") );
                                spikeItem.setName(jsonObj.getString("Name") );
                                spikeItem.setThumb(jsonObj.getString("Thumb") );
                                spikeItem.setTotal(jsonObj.getString("Total") );
                                spikeItem.setUse(jsonObj.getString("Use") );
                                spikeItem.setMoney(jsonObj.getString("Money") );
                                spikeItem.setPlatformCoin(jsonObj.getString("PlatformCoin") );
                                spikeItem.setStartTime(jsonObj.getString("StartTime") );
                                spikeItem.setEndTime(jsonObj.getString("EndTime") );

                                mSpikeList.add(spikeItem);
                            }

                            // Example: Count 8 allows only pull-down, because everything fits on
                            // page 1; Count 25 allows pull-up for further pages.
                            if (mCount > PAGE_SIZE) {
                                mPullRefreshListView
                                        .setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                mPullRefreshListView
                                        .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }

                            // On the first onResume the adapter is still null, so that call falls
                            // into the page 1 branch and creates it.
                            if (isOnResume && mSpikeListAdapter != null) {
                                mSpikeListAdapter.notifyDataSetChanged();
                            } else {
                                if (pageindex == 1) {
                                    mSpikeListAdapter = new SpikeListAdapter(
                                            SpikeActivity.this, mInflater, mSpikeList);
                                    mPullRefreshListView.setAdapter(mSpikeListAdapter);
                                } else {
                                    // Scrolls to (mPage - 1) * 10 + 1; for page 3 that is position
                                    // 21, the second item of the page just added.
                                    mSpikeListAdapter.notifyDataSetChanged();

                                    ((GridView) mPullRefreshListView
                                            .getRefreshableView())
                                            .smoothScrollToPosition((mPage - 1) * 10 + 1);
                                }
                            }

                        } else if (status == 551) {  //未登录, 请重新登录后再试!
                            // Clears the shared login flag so other code can see that the user
                            // must log in again.
                            Global.mIsLoginSuccess = false;

                            showShortToast("未登录, 请重新登录后再试！");

                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                        } else if (status == 552) {  //登录已经失效, 请重新登录!
                            Global.mIsLoginSuccess = false;

                            showShortToast("登录已经失效, 请重新登录！");

                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                        }  else {
                            // Any other status keeps the current list and only offers retry.
                            showShortToast("数据加载失败");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showShortToast("数据加载失败");
                        mLoading.setVisibility(View.GONE);
                        mRefresh.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // Any parse or cast error keeps what was added so far and shows the retry
                    // panel without a toast.
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                    mLoading.setVisibility(View.GONE);
                    mRefresh.setVisibility(View.VISIBLE);
                }

                // The refresh indicator is reset on every path of the response.
                new MyTask().execute();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request leaves mPage and the list as they are; retry sends the same
                // page again.
                mLoading.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                new MyTask().execute();
            }
        });
    }


    /**
     * doInBackground does nothing; the task only serves to run onRefreshComplete on the main
     * thread in onPostExecute, after the current callback has returned.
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
