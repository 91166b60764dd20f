/*
 * Shows a paged list of billing records, each holding a coin amount and a creation time, loaded 20
 * per page from the server. Pull-down reloads page 1 and pull-up requests the next page while the
 * server's total count says more remain. getData sends the page index and size and, on status 200,
 * stores the total in mCount and fills mList, clearing it for page 1. For page 1 it builds a new
 * adapter; for later pages it notifies the existing one. mPage holds the last requested page and
 * is stepped back by onDataFailed when a later page fails. Each outcome runs the empty MyTask,
 * whose onPostExecute ends the pull-to-refresh animation.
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
import com.obdeno.iddgame.mkt.adapter.BillingRecordListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.BillingRecordItem;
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
 * 此类用来做 计费记录界面
 *
 *
 */

public class BillingRecordActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView mBack;
    /**
     * Loading, retry and empty-result panels. getData switches among them after each response.
     */
    private LinearLayout mLoading,mRefresh,mNoData;
    private LayoutInflater mInflater;
    private PullToRefreshListView mPullRefreshListView;
    private BillingRecordListAdapter mBillingRecordListAdapter;
    /**
     * The one list shared with the adapter built for page 1. It is appended to in place, never
     * replaced.
     */
    private List<BillingRecordItem> mList = new ArrayList<BillingRecordItem>();
    /**
     * Last page requested. It starts at 1, and initAfterData loads that page first.
     */
    private int mPage = 1;
    private final int PAGE_SIZE = 20;
    /**
     * Total record count reported by the server. It is 0 until the first successful response, so
     * pull-up cannot advance before then.
     */
    private int mCount;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    protected void setMainLayout()
    {
        setContentView(R.layout.activity_billing_record);
    }

    protected void initLinearBar()
    {
        mLinearBarId = R.id.linearbar;
    }

    protected void initBeforeData()
    {
        mInflater = getLayoutInflater();
    }

    protected void initEvents()
    {
        mBack = (ImageView)findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mLoading = (LinearLayout) findViewById(R.id.loading_ll);
        mRefresh = (LinearLayout) findViewById(R.id.refresh_ll);
        mRefresh.setOnClickListener(this);
        // Picks the starting panel from current connectivity. The first request is still sent by
        // initAfterData either way.
        if (NetworkUtils.isNetworkAvailable(this)) {
            mLoading.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.GONE);
            mRefresh.setVisibility(View.VISIBLE);
        }

        mNoData = (LinearLayout) findViewById(R.id.no_data_ll);
        mNoData.setVisibility(View.GONE);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Both pull directions are allowed at first. getData narrows this to pull-down only when
        // the total fits on one page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The labels are reset on each pull-down because pull-up overwrites the same
                // loading layout proxy, for example with the no-more-data text.
                mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
                if (NetworkUtils.isNetworkAvailable(BillingRecordActivity.this))
                {
                    mPage = 1;
                    getData(mPage, PAGE_SIZE);
                } else {
                    Toast.makeText(BillingRecordActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    // Even without a request, the started refresh must be ended, and MyTask does
                    // that.
                    new MyTask().execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                if (NetworkUtils.isNetworkAvailable(BillingRecordActivity.this))
                {
                    // Example: mPage 2 and mCount 45 gives 40 < 45, so page 3 is requested. Then
                    // mPage 3 gives 60 < 45, which is false, so the no-more-data labels show.
                    if (mPage * PAGE_SIZE < mCount)
                    {
                        // The page number is advanced before the request. A failed request
                        // steps it back, so the next pull asks for the same page again.
                        mPage += 1;
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                        mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
                        getData(mPage, PAGE_SIZE);
                    } else {
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("没有更多数据了");
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多数据了");
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("没有更多数据了");
                        // Nothing to load, so the refresh animation is ended straight away.
                        new MyTask().execute();
                    }
                } else {
                    Toast.makeText(BillingRecordActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    new MyTask().execute();
                }
            }
        });
    }

    protected void initAfterData()
    {
        // Initial load of page 1, which also creates the adapter.
        getData(mPage, PAGE_SIZE);
    }

    protected void onResume() {
        super.onResume();
        if (mBillingRecordListAdapter != null)
        {
            // Redraws the existing rows on return. The data is not refetched.
            mBillingRecordListAdapter.notifyDataSetChanged();
        }
    }

    protected void onDestroy()
    {
        super.onDestroy();
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
            {
                finish();
                break;
            }
            case R.id.refresh_ll:
            {
                mLoading.setVisibility(View.VISIBLE);
                mRefresh.setVisibility(View.GONE);
                // Retry reloads from page 1, as a page that failed is not counted as loaded.
                mPage = 1;
                getData(mPage, PAGE_SIZE);
                break;
            }
        }
    }

    /**
     * Does no background work. Its onPostExecute calls onRefreshComplete on the main thread after
     * the calling callback or listener has returned.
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

    // 获取数据
    private void getData(final int pageindex, int pagesize)
    {
        String url = ApiUrlConfig.getUserSignup(this);
        RequestParams params = new RequestParams();
        // Both values are sent as strings in the query parameters.
        params.put("pageindex", "" + pageindex);
        params.put("pagesize", "" + pagesize);
        AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    if (responseBody != null && responseBody.length > 0) {
                        JSONObject oJSONObject = new JSONObject(new String(
                                responseBody));
                        int status = oJSONObject.getInt("Status");
                        if (status == 200) {
                            mLoading.setVisibility(View.GONE);
                            JSONObject oJSONObjectSon = oJSONObject
                                    .getJSONObject("Result");
                            // Count arrives as a string. A non-numeric value throws
                            // NumberFormatException, which the catch below sends down the failure
                            // path.
                            mCount = Integer.parseInt(oJSONObjectSon.getString("Count"));

                            JSONArray oJSONArraySon = oJSONObjectSon
                                    .getJSONArray("List");
                            // Page 1 replaces the list once its response has arrived. The
                            // adapter holds this same list.
                            if (mList != null && pageindex == 1) mList.clear();
                            for (int index = 0; index < oJSONArraySon.length(); index++) {
                                BillingRecordItem item = new BillingRecordItem();
                                // Each item needs PlatformCoin and CreateTime. A missing key
                                // throws mid-loop, so the items added so far stay in mList.
                                JSONObject oJSONObjectSonSon = (JSONObject)oJSONArraySon.opt(index);

                                item.setCoin(oJSONObjectSonSon.getString("PlatformCoin"));
                                item.setDate(oJSONObjectSonSon.getString("CreateTime"));

                                mList.add(item);
                            }

                            // The empty panel reflects the whole list, not just this page, so a
                            // later empty page does not show it.
                            if (mList.size() < 1)
                            {
                                mNoData.setVisibility(View.VISIBLE);
                            } else {
                                mNoData.setVisibility(View.GONE);
                            }
                            // Example: mCount 15 fits within 20, so only pull-down stays enabled.
                            // With mCount 45, pull-up is allowed too.
                            if(mCount > PAGE_SIZE) {
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            if (pageindex == 1) {
                                // Only page 1 binds a new adapter. Later pages assume it already
                                // exists from an earlier page-1 success.
                                mBillingRecordListAdapter = new BillingRecordListAdapter(BillingRecordActivity.this, mInflater, mList);
                                mPullRefreshListView.setAdapter(mBillingRecordListAdapter);
                            } else {
                                mBillingRecordListAdapter.notifyDataSetChanged();
                                // Keeps the view near the first new row. Example: mPage 3 gives
                                // (3-1)*20+1 = 41.
                                mPullRefreshListView.getRefreshableView().setSelection((mPage-1)*PAGE_SIZE+1);
                            }
                            new MyTask().execute();
                        } else if (status == 201) {
                            showShortToast("参数错误！");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                            onDataFailed(pageindex);
                        } else if (status == 551) {
                            // Clearing the global login flag changes how other screens, such as
                            // the account security rows, respond to taps.
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                            onDataFailed(pageindex);
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                            onDataFailed(pageindex);
                        } else {
                            showShortToast("获取数据失败！");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                            onDataFailed(pageindex);
                        }
                    } else {
                        showShortToast("获取数据失败！");
                        mLoading.setVisibility(View.GONE);
                        mRefresh.setVisibility(View.VISIBLE);
                        onDataFailed(pageindex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                    mLoading.setVisibility(View.GONE);
                    mRefresh.setVisibility(View.VISIBLE);
                    onDataFailed(pageindex);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // A transport failure shows the refresh panel. Tapping it reloads page 1.
                mLoading.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                onDataFailed(pageindex);
            }
        });
    }

    // A page that did not load is not counted as loaded, and the pull refresh is completed.
    private void onDataFailed(int pageindex)
    {
        // Only a later page is stepped back, and only while mPage still equals the failed page.
        // Example: page 3 fails with mPage 3, so mPage becomes 2. If a pull-down has since set
        // mPage to 1, it is left alone.
        if (pageindex > 1 && mPage == pageindex) mPage = pageindex - 1;
        new MyTask().execute();
    }


}
