/*
 * Shows a paged list of messages fetched from the server. Pull-down reloads from page one, and
 * pull-up appends the next page. Every load goes through getMessageList, which posts the page
 * parameters, parses the JSON reply into MessageItem objects appended to mList, and then binds or
 * refreshes the adapter. mPage, mCount and mList are shared between the refresh callbacks and the
 * response handler, so the page counter must be set before a request is sent. Each response path
 * ends by running MyTask, which closes the pull indicator, and tapping a row opens
 * MessageDetailActivity with that message's fields.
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
import com.obdeno.iddgame.mkt.adapter.MessageListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.MessageItem;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;

    private PullToRefreshListView mPullRefreshListView;

    private LayoutInflater mInflater;

    /**
     * Backing data for the adapter; it is cleared only when page 1 is requested, and otherwise
     * each successful response appends one page to it.
     */
    private ArrayList<MessageItem> mList = new ArrayList<MessageItem>();

    private MessageListAdapter mMessageListAdapter;

    /** ------分页------ */
    private int mPage = 1;

    /**
     * Rows requested per page; it is also used to decide whether more pages exist and where to
     * scroll after appending.
     */
    private final int PAGE_SIZE = 10;

    /**
     * Total number of messages the server reports in Result.Count; it is compared with mPage *
     * PAGE_SIZE to decide whether pull-up may load another page.
     */
    private int mCount;

    /**
     * Panel shown while the first load is pending and hidden once a status-200 reply arrives.
     */
    private LinearLayout mLoading;

    /**
     * Retry panel shown on every failed load; clicking it re-requests the current page.
     */
    private LinearLayout mRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_message);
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
        mBack = (ImageView)findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mLoading = (LinearLayout)findViewById(R.id.loading_ll);
        mRefresh = (LinearLayout)findViewById(R.id.refresh_ll);
        mRefresh.setOnClickListener(this);

        // Only the panel visibility depends on connectivity here; the first request in
        // initAfterData is sent either way.
        if (NetworkUtils.isNetworkAvailable(this)) {
            mLoading.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.GONE);
        }
        else {
            mLoading.setVisibility(View.GONE);
            mRefresh.setVisibility(View.VISIBLE);
        }

        mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        // BOTH allows pull-up before any count is known; once a reply arrives, the mode is
        // narrowed to pull-down only when the total fits in one page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The labels are reset on every pull-down because the pull-up handler replaces
                // them on the same loading-layout proxy.
                mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));

                if (NetworkUtils.isNetworkAvailable(MessageActivity.this)) {
                    // Resetting to page 1 makes getMessageList clear mList before the new first
                    // page arrives.
                    mPage = 1;
                    getMessageList(mPage, PAGE_SIZE);
                }
                else {
                    Toast.makeText(MessageActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    // No request is sent here, so no response handler will end the refresh; MyTask
                    // is run to close the indicator instead.
                    new MyTask().execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(MessageActivity.this)) {
                    // Example: with mPage 2 and mCount 25, 20 < 25, so page 3 is requested; with
                    // mCount 20 the test fails and the no-more-data labels are shown instead.
                    if (mPage * PAGE_SIZE < mCount) {
                        // mPage is incremented before the request and is not rolled back on
                        // failure, so the retry panel asks for this same page again.
                        mPage++;
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                        mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));

                        getMessageList(mPage, PAGE_SIZE);
                    }
                    else {
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("没有更多数据了");
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多数据了");
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("没有更多数据了");
                        new MyTask().execute();
                    }
                }
                else {
                    Toast.makeText(MessageActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    new MyTask().execute();
                }
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The four string fields are passed as extras under the keys that
                // MessageDetailActivity reads back.
                MessageItem messageItem = mList.get(position);
                Intent intentGameDetailActivity = new Intent(MessageActivity.this, MessageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", messageItem.getTitle());
                bundle.putString("time", messageItem.getTime());
                bundle.putString("content", messageItem.getContent());
                bundle.putString("type", messageItem.getType());
                intentGameDetailActivity.putExtras(bundle);
                startActivity(intentGameDetailActivity);
            }
        });
    }

    @Override
    protected void initAfterData() {
        getMessageList(mPage, PAGE_SIZE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.refresh_ll:
                mLoading.setVisibility(View.VISIBLE);
                mRefresh.setVisibility(View.GONE);

                // Retries with the current mPage: after a failed page-one load this reloads page
                // one, and after a failed later page it requests that page.
                getMessageList(mPage, PAGE_SIZE);
                break;
        }
    }

    private void getMessageList(int pageindex, int pagesize) {
        // Clearing happens when the request is sent, not when the reply arrives, so mList stays
        // empty until the new first page is parsed.
        if (mList != null && pageindex == 1) {
            mList.clear();
        }

        String url = ApiUrlConfig.getMessageList(this);

        RequestParams params = new RequestParams();
        // Page index and size are sent as decimal strings.
        params.put("pageindex", "" + pageindex);
        params.put("pagesize", "" + pagesize);
        params.put("type", "-1");

        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    if (bytes != null && bytes.length > 0) {
                        // Decoded with the platform default charset.
                        String result = new String(bytes);

                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            mLoading.setVisibility(View.GONE);
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            // Count arrives as a string and is parsed; a non-numeric value throws
                            // and lands in the catch block, which shows the retry panel.
                            mCount = Integer.parseInt(jsonObjectSon.getString("Count"));

                            JSONArray jsonArray = jsonObjectSon.getJSONArray("List");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                // Each element must carry all six keys; a missing one throws from
                                // getString, and items already added in this pass stay in mList.
                                JSONObject jsonObjectSonSon = (JSONObject)jsonArray.opt(j);

                                MessageItem messageItem = new MessageItem();
                                messageItem.setId(jsonObjectSonSon.getString("Id"));
                                messageItem.setTitle(jsonObjectSonSon.getString("Title"));
                                messageItem.setTime(jsonObjectSonSon.getString("SendTime"));
                                messageItem.setContent(jsonObjectSonSon.getString("Content"));
                                messageItem.setStatus(jsonObjectSonSon.getString("Status"));
                                messageItem.setType(jsonObjectSonSon.getString("Type"));

                                mList.add(messageItem);
                            }

                            // Example: mCount 8 allows only pull-down, while mCount 15 keeps both
                            // directions.
                            if (mCount > PAGE_SIZE) {
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            else {
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }

                            // Page 1 gets a fresh adapter over the same mList; later pages only
                            // notify, relying on the adapter created by an earlier page-1 reply.
                            if (pageindex == 1) {
                                mMessageListAdapter = new MessageListAdapter(MessageActivity.this, mInflater, mList);
                                mPullRefreshListView.setAdapter(mMessageListAdapter);
                            }
                            else {
                                mMessageListAdapter.notifyDataSetChanged();
                                // Uses the field mPage rather than pageindex; for page 3 this
                                // selects row (3-1)*10+1 = 21, near the first newly appended item.
                                mPullRefreshListView.getRefreshableView().setSelection((mPage - 1) * PAGE_SIZE + 1);
                            }
                        }
                        else if (status == 551) {// 未登录
                            // Both login-failure codes clear the shared login flag and show the
                            // retry panel.
                            Global.mIsLoginSuccess = false;

                            showShortToast("未登录, 请重新登录后再试！");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                        }
                        else if (status == 552) {// 登录失效
                            Global.mIsLoginSuccess = false;

                            showShortToast("登录已经失效, 请重新登录！");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                        }
                        else {
                            showShortToast("数据加载失败！");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        showShortToast("数据加载失败！");
                        mLoading.setVisibility(View.GONE);
                        mRefresh.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());

                    mLoading.setVisibility(View.GONE);
                    mRefresh.setVisibility(View.VISIBLE);
                }
                finally {
                    // Runs on every onSuccess path, including errors, so the pull indicator does
                    // not stay spinning after a reply.
                    new MyTask().execute();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A transport or HTTP-level failure shows only the retry panel, with no toast.
                mLoading.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                new MyTask().execute();
            }
        });
    }

    /**
     * AsyncTask with an empty background step, used so that onRefreshComplete runs in
     * onPostExecute on the main thread after the current callback has returned, not inside it.
     */
    class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mPullRefreshListView.onRefreshComplete();
        }
    }
}
