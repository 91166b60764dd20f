/*
 * Shows a paged list of thematic activities fetched from the server, and opens a tapped entry's
 * URL in WebViewActivity. initEvents wires up the back button, the retry panel and the
 * pull-to-refresh list. The first load in initAfterData, each pull and each retry all call
 * getData. getData posts a page index and size, appends the parsed items to mList, and then either
 * installs a new adapter (page 1) or notifies the existing one. The listeners and the response
 * handler share mPage and mCount, which decide whether a pull-up may request another page.
 */
package com.obdeno.iddgame.mkt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.ThematicActivityAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.ThematicActivityItem;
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

public class ThematicActivity extends BaseActivity implements View.OnClickListener
{
    private PullToRefreshListView mPullRefreshListView;
    private ThematicActivityAdapter mThematicActivityAdapter;
    /**
     * Backing list shared with the adapter. getData clears it for page 1 and appends to it for
     * later pages, so the adapter sees changes only after notifyDataSetChanged or a new adapter.
     */
    private List<ThematicActivityItem> mList = new ArrayList<ThematicActivityItem>();
    private LayoutInflater mInflater;
    /**
     * Total item count taken from the server's "Count" field. It is zero until the first
     * successful response, so before that a pull-up always takes the no-more-data branch.
     */
    private int mCount;
    /**
     * One-based page last requested. A pull-up increments it before sending the request, and a
     * pull-down resets it to 1.
     */
    private int mPage = 1;
    /**
     * mLoading and mRefresh are shown as alternatives: the loading panel while a request is
     * pending, the retry panel after a failure, and neither after a successful load.
     */
    private LinearLayout mLoading;
    private LinearLayout mRefresh;
    private final int PAGE_SIZE = 10;
    private ImageView mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout()
    {
        setContentView(R.layout.activity_thematic);
    }

    @Override
    protected void initLinearBar()
    {
        mLinearBarId = R.id.linearbar;
    }

    @Override
    protected void initBeforeData()
    {
        mInflater = this.getLayoutInflater();
    }

    @Override
    protected void initEvents()
    {
        mBack = (ImageView) this.findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mLoading = (LinearLayout) this.findViewById(R.id.loading_ll);
        mRefresh = (LinearLayout) this.findViewById(R.id.refresh_ll);
        mRefresh.setOnClickListener(this);

        // Without a network the retry panel is shown at once. initAfterData still sends the
        // request, and its failure handler also leaves this panel visible.
        if (NetworkUtils.isNetworkAvailable(this))
        {
            mLoading.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.GONE);
        }
        else
        {
            mLoading.setVisibility(View.GONE);
            mRefresh.setVisibility(View.VISIBLE);
        }

        mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // These labels are set again on every pull-down because the pull-up branch may
                // have replaced them with the no-more-data text.
                mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));

                if (NetworkUtils.isNetworkAvailable(ThematicActivity.this))
                {
                    // Going back to page 1 makes getData clear mList and build a new adapter
                    // instead of appending.
                    mPage = 1;
                    getData(mPage, PAGE_SIZE);
                }
                else
                {
                    Toast.makeText(ThematicActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    // No request is made here, so MyTask only ends the refresh animation and the
                    // current items stay in the list.
                    new MyTask().execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // 如果总页数只有一页的话，不应该也允许用户向上拉貌似还能刷新出数据
                if (NetworkUtils.isNetworkAvailable(ThematicActivity.this))
                {
                    // Pages loaded so far times the page size is compared with the total. With
                    // mCount 25, page 2 gives 20 < 25 and loads page 3, while page 3 gives 30,
                    // which is not below 25.
                    if ((mPage * PAGE_SIZE) < mCount)
                    {
                        mPage++;
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                        mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
                        getData(mPage, PAGE_SIZE);
                    }
                    else
                    {
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("没有更多数据了");
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多数据了");
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("没有更多数据了");
                        new MyTask().execute();
                    }
                }
                else
                {
                    Toast.makeText(ThematicActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    new MyTask().execute();
                }
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The click position is offset by the list's header views before indexing mList.
                ThematicActivityItem thematicActivityItem = mList.get(position - ((ListView) parent).getHeaderViewsCount());
                // The item's title and url are passed under the keys "title" and "url" for
                // WebViewActivity to read.
                Intent intent = new Intent(ThematicActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", thematicActivityItem.getTitle());
                bundle.putString("url", thematicActivityItem.getUrl());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initAfterData()
    {
        // Requests the first page. The response handler uses mLoading, mRefresh and
        // mPullRefreshListView, so this relies on initEvents having already assigned them.
        getData(mPage, PAGE_SIZE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            // Retries with the current mPage. After a failed page-3 load, the retry asks for page
            // 3 again and appends it.
            case R.id.refresh_ll:
                mLoading.setVisibility(View.VISIBLE);
                mRefresh.setVisibility(View.GONE);
                getData(mPage, PAGE_SIZE);
                break;
            default:
                break;
        }
    }

    private void getData(int pageindex, int pagesize)
    {
        // Clearing happens before the request is sent. A page-1 reload therefore empties the
        // visible list at once, and it stays empty if the request then fails.
        if (mList != null && pageindex == 1)
        {
            mList.clear();
            if (mThematicActivityAdapter != null)
            {
                mThematicActivityAdapter.notifyDataSetChanged();
            }
        }

        // The page index and size are sent as string parameters named pageindex and pagesize.
        String url = ApiUrlConfig.getList(this);
        RequestParams params = new RequestParams();
        params.put("pageindex", pageindex + "");
        params.put("pagesize", pagesize + "");

        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] responseBody)
            {
                try
                {
                    // A null or empty body is handled like an unknown status: a toast plus the
                    // retry panel.
                    if (responseBody != null && responseBody.length > 0)
                    {
                        // A JSON syntax error, a missing field, a non-numeric Count or a list
                        // element that is not an object throws into the catch below. Any items
                        // parsed before the failure remain in mList.
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        // Only status 200 loads data. Statuses 201, 551 and 552 each get their own
                        // toast, and 551 and 552 also clear Global.mIsLoginSuccess. Every other
                        // status gets the generic failure toast.
                        int status = jsonObject.getInt("Status");
                        if (status == 200)
                        {
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.GONE);

                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            mCount = Integer.parseInt(jsonObjectSon.getString("Count"));
                            JSONArray jsonArray = jsonObjectSon.getJSONArray("List");

                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
                                ThematicActivityItem thematicActivityItem = new ThematicActivityItem();
                                thematicActivityItem.setTitle(jsonObjectSonSon.getString("Title"));
                                thematicActivityItem.setShortTitle(jsonObjectSonSon.getString("ShortTitle"));
                                thematicActivityItem.setThumb(jsonObjectSonSon.getString("Thumb"));
                                thematicActivityItem.setDescription(jsonObjectSonSon.getString("Description"));
                                thematicActivityItem.setStartTime(jsonObjectSonSon.getString("StartTime"));
                                thematicActivityItem.setEndTime(jsonObjectSonSon.getString("EndTime"));
                                thematicActivityItem.setState(jsonObjectSonSon.getInt("State"));
                                thematicActivityItem.setUrl(jsonObjectSonSon.getString("Url"));

                                mList.add(thematicActivityItem);
                            }

                            // With mCount 10 or less everything fits on one page, so pull-up is
                            // turned off. For example, mCount 10 leaves only pull-down, while 11
                            // enables both directions.
                            if (mCount > PAGE_SIZE)
                            {
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            else
                            {
                                // 当就一页数据的时候不应该让ListView允许上拉效果
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }

                            // Page 1 gets a fresh adapter bound to mList, while later pages only
                            // notify the adapter that the page-1 load created.
                            if (pageindex == 1)
                            {
                                mThematicActivityAdapter = new ThematicActivityAdapter(ThematicActivity.this, mInflater, mList);
                                mPullRefreshListView.setAdapter(mThematicActivityAdapter);
                            }
                            else
                            {
                                mThematicActivityAdapter.notifyDataSetChanged();
                                // 并且移动到新加载那一页的第一行，方便用户查看刷新出来的新数据行
                                mPullRefreshListView.getRefreshableView().setSelection((mPage - 1) * PAGE_SIZE + 1);
                            }
                        }
                        else if (status == 201)
                        {
                            showShortToast("参数错误！");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                        }
                        else if (status == 551)
                        {
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                        }
                        else if (status == 552)
                        {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            showShortToast("获取数据失败！");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        showShortToast("获取数据失败！");
                        mLoading.setVisibility(View.GONE);
                        mRefresh.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e)
                {
                    // Exceptions are logged and show up only as the retry panel, without a toast.
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                    mLoading.setVisibility(View.GONE);
                    mRefresh.setVisibility(View.VISIBLE);
                }
                finally
                {
                    // Running MyTask in finally ends the pull indicator on success, on non-200
                    // statuses and on exceptions alike. onFailure does the same for transport
                    // failures.
                    new MyTask().execute();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable)
            {
                mLoading.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                new MyTask().execute();
            }
        });
    }

    /**
     * Does no work of its own. It only defers onRefreshComplete, and is used on every path where
     * the refresh ends.
     */
    class MyTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            return null;
        }

        @Override
        protected void onPostExecute(Void v)
        {
            super.onPostExecute(v);
            // onPostExecute runs on the UI thread, so the list's refresh state is finished there
            // after the empty background step.
            mPullRefreshListView.onRefreshComplete();
        }
    }
}
