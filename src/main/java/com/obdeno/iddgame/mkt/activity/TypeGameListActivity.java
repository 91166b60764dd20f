/*
 * Shows one category's games as a paged list, fetched from the server, with pull-down to reload
 * and pull-up to load more. It also keeps each game's installed flag and a badge of unfinished
 * downloads current through broadcasts. initBeforeData reads the category id and registers the
 * receivers. initEvents wires the views, and initAfterData requests page 1 and counts downloads.
 * getTypeGameList parses each page into mList, which the adapter shares, and each request ends by
 * running MyTask to close the list's refresh header.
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
 * 分类游戏列表Activity
 */

public class TypeGameListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Passed to the adapter when page 1 builds it.
     */
    private LayoutInflater mInflater;

    /**
     * The loading panel and the tap-to-retry panel are shown one at a time: success hides loading,
     * and any failure swaps to retry.
     */
    private LinearLayout mLoading, mRefresh;

    private ImageView mBack;// 返回

    private TextView mTitleTV;

    private PullToRefreshListView mPullRefreshListView;

    private NotificationButton mDownload;

    /**
     * mTypeId comes from the "typeid" extra. When it is non-empty, the receivers were registered,
     * so onDestroy tests it again before unregistering.
     */
    private String mTypeId, mTitle;

    /**
     * Total number of games the server reports for the category; pull-up compares it with mPage *
     * PAGE_SIZE to decide whether another page exists.
     */
    private int mCount;


    /**
     * 1-based; pull-down resets it to 1, and pull-up increments it before requesting.
     */
    private int mPage = 1; // 当前页码
    private final int PAGE_SIZE = 10;// 一次加载的数目

    /**
     * Shared by reference with the adapter and indexed by item clicks, so it is cleared and
     * refilled in place and never replaced.
     */
    private ArrayList<GameItem> mList = new ArrayList<GameItem>();

    private TypeGameListAdapter mTypeGameListAdapter;

    /**
     * initData splits mDownloadInfoList, the manager's list, into finished entries (here) and
     * every other state (mDownloadingInfos).
     */
    private List<DownloadInfo> mDownloadFinishInfos = new ArrayList<DownloadInfo>();
    
    private List<DownloadInfo> mDownloadingInfos = new ArrayList<DownloadInfo>();
    
    private List<DownloadInfo> mDownloadInfoList = new ArrayList<DownloadInfo>();
    
    /**
     * Obtained once in initBeforeData and reused by every refresh of the download lists.
     */
    private DownloadManager mDownloadManager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    /**
     * A missing bundle or an empty "typeid" finishes the activity before any receiver is
     * registered, which keeps onDestroy's unregister guard consistent.
     */
    @Override
    protected void initBeforeData() {
        mInflater = getLayoutInflater();
        Intent mIntent = getIntent();
        Bundle mBundle = mIntent.getExtras();
        if (mBundle != null) {
            mTypeId = mBundle.getString("typeid");
            if (TextUtils.isEmpty(mTypeId)) {
                finish();
            } else {
                mTitle = mBundle.getString("title");
                // 注册广播
                IntentFilter filterRefresh = new IntentFilter();
                // Two app broadcasts are heard: a request to redraw the list and a download status
                // change.
                filterRefresh.addAction("com.obdeno.iddgame.mkt.adapter.gamelistadapter.refresh");
                filterRefresh.addAction("com.obdeno.iddgame.mkt.activity.Download.SENDBROADCAST");
                registerReceiver(mRefreshReceiver, filterRefresh);
                // 注册广播
                IntentFilter filter = new IntentFilter();
                // Package broadcasts carry a "package:" data URI, so without this scheme the
                // filter would not match them.
                filter.addDataScheme("package");
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                registerReceiver(mMyReceiver, filter);

                if (mDownloadManager == null) {
                    mDownloadManager = DownloadService.getDownloadManager(this);
                }
            }
        } else {
            finish();
        }
    }
    
    /**
     * 整理数据
     */
    public void initData() {
        // Rebuilds both lists from scratch on each call. add(0, ...) stores them in reverse of the
        // manager's order. mDownload must already be assigned by initEvents.
        mDownloadFinishInfos.clear();
        mDownloadingInfos.clear();
        for (DownloadInfo downloadInfo : mDownloadInfoList) {
            if (downloadInfo.getState() == HttpHandler.State.SUCCESS) {
                mDownloadFinishInfos.add(0, downloadInfo);
            } else {
                mDownloadingInfos.add(0, downloadInfo);
            }
        }
        // The badge counts every non-SUCCESS entry, for example 3 entries with 1 finished shows 2.
        mDownload.setNotificationNumber(mDownloadingInfos.size());
    }

    @Override
    protected void initEvents() {
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mTitleTV = (TextView) findViewById(R.id.title);
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTV.setText(mTitle);
        }

        mDownload = (NotificationButton) findViewById(R.id.download);
        mDownload.setOnClickListener(this);
        // 设置提醒数量
        mDownload.setNotificationNumber(mDownloadingInfos.size());

        mLoading = (LinearLayout) findViewById(R.id.loading_ll);
        mRefresh = (LinearLayout) findViewById(R.id.refresh_ll);
        mRefresh.setOnClickListener(this);
        // Online starts with the loading panel, offline with the retry panel; no request is made
        // here.
        if (NetworkUtils.isNetworkAvailable(this)) {
            mLoading.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.GONE);
            mRefresh.setVisibility(View.VISIBLE);
        }

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Both directions are enabled until the first response narrows the mode by mCount.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 下拉刷新和上拉加载
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 设置刷新时显示的文本
                mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                // 设置下拉刷新显示的文本
                mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                // 设置释放刷新显示的文本
                mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                // 刷新图标
                mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(
                        getResources().getDrawable(R.drawable.icon_loading));
                // Page 1 makes getTypeGameList clear mList and build a new adapter. Offline,
                // MyTask only closes the pulled header.
                if (NetworkUtils.isNetworkAvailable(TypeGameListActivity.this)) {
                    mPage = 1;
                    getTypeGameList(mPage, PAGE_SIZE);
                } else {
                    Toast.makeText(TypeGameListActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    new MyTask().execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(TypeGameListActivity.this)) {
                    // More pages exist while the rows loaded so far are fewer than mCount. With
                    // mCount 25: page 2 gives 20 < 25, so page 3 loads; page 3 gives 30, so it
                    // stops.
                    if (mPage * PAGE_SIZE < mCount) {
                        mPage++;
                        // 设置刷新时显示的文本
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                        // 设置下拉刷新显示的文本
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                        // 设置释放刷新显示的文本
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                        // 刷新图标
                        mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(
                                getResources().getDrawable(R.drawable.icon_loading));
                        getTypeGameList(mPage, PAGE_SIZE);
                    } else {
                        // 设置刷新时显示的文本
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("没有更多数据了");
                        // 设置下拉刷新显示的文本
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多数据了");
                        // 设置释放刷新显示的文本
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("没有更多数据了");
                        // Nothing is requested, but the footer is still in its refreshing state,
                        // so MyTask closes it.
                        new MyTask().execute();
                    }
                } else {
                    Toast.makeText(TypeGameListActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    new MyTask().execute();
                }
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as the index into mList.
                GameItem gameItem = mList.get(position);
                // 页面跳转和传值
                Intent mIntent = new Intent(TypeGameListActivity.this, GameDetailActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("title", gameItem.getName());
                mBundle.putString("gameid", gameItem.getGameId());
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
            }
        });
    }

    @Override
    protected void initAfterData() {
        // The request is asynchronous, so the download lists are tallied before the page arrives.
        getTypeGameList(mPage, PAGE_SIZE);
        
        mDownloadInfoList = mDownloadManager.getDownloadInfoList();
        initData();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows and recounts downloads in case their state changed while another screen
        // was in front.
        if (mTypeGameListAdapter != null) {
            mTypeGameListAdapter.notifyDataSetChanged();
        }
        mDownloadInfoList = mDownloadManager.getDownloadInfoList();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Receivers are unregistered only when mTypeId is non-empty, the same condition under
        // which initBeforeData registered them.
        if (mRefreshReceiver != null && !TextUtils.isEmpty(mTypeId)) {
            unregisterReceiver(mRefreshReceiver);
        }
        if (mMyReceiver != null && !TextUtils.isEmpty(mTypeId)) {
            unregisterReceiver(mMyReceiver);
        }
    }
    
    /**
     * 监听列表刷新和下载状态更新
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Exceptions are caught and logged, for example a refresh that arrives before page 1
            // has created the adapter.
            if (intent.getAction().equals("com.obdeno.iddgame.mkt.adapter.gamelistadapter.refresh")) {
                try {
                    mTypeGameListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    DDLog.Log(e.toString());
                }
            }
            if (intent.getAction().equals("com.obdeno.iddgame.mkt.activity.Download.SENDBROADCAST")) {
                try {
                    // Re-reads the manager's list and re-tallies so the badge follows download
                    // progress.
                    if (mDownloadInfoList != null && mDownloadManager != null) {
                        mDownloadInfoList = mDownloadManager.getDownloadInfoList();
                        initData();
                    }
                } catch (Exception e) {
                    DDLog.Log(e.toString());
                }
            }
        }
    };
    
    /**
     * 监听应用安装卸载
     */
    private BroadcastReceiver mMyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                try {
                    // The data string has the form "package:<name>", so index 1 of the split is
                    // the package name.
                    String packageName = intent.getDataString().split(":")[1];
                    DDLog.Log("PACKAGE_ADDED=" + packageName);
                    for (int i = 0; i < mList.size(); i++) {
                        // Only the first game with that package is marked installed (1), because
                        // of the break.
                        if (packageName.equals(mList.get(i).getPackageName())) {
                            mList.get(i).setIsDownload(1);
                            // 更新列表数据
                            mTypeGameListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } catch (Exception e) {
                    DDLog.Log(e.toString());
                }
            }
            if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                try {
                    String packageName = intent.getDataString().split(":")[1];
                    DDLog.Log("PACKAGE_REMOVED=" + packageName);
                    for (int i = 0; i < mList.size(); i++) {
                        if (packageName.equals(mList.get(i).getPackageName())) {
                            // Marks the first matching game as not installed (0) so its row
                            // redraws in that state.
                            mList.get(i).setIsDownload(0);
                            // 更新列表数据
                            mTypeGameListAdapter.notifyDataSetChanged();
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
        // Retry reuses the current mPage rather than resetting it, and also re-tallies downloads.
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.refresh_ll:
            mLoading.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.GONE);
            getTypeGameList(mPage, PAGE_SIZE);
            
            mDownloadInfoList = mDownloadManager.getDownloadInfoList();
            initData();
            break;
        case R.id.download:
            startActivity(DownloadActivity.class);
            break;
        default:
            break;
        }
    }

    /**
     * 获取游戏分类游戏列表
     * @param pageindex 页码
     * @param pagesize 一次加载的数目
     */
    private void getTypeGameList(int pageindex, int pagesize) {
        // Page 1 clears mList before the request so the response replaces the list; later pages
        // append to it.
        if (mList != null && pageindex == 1) {
            mList.clear();
        }
        String url = ApiUrlConfig.getTypeGameList(TypeGameListActivity.this);
        RequestParams params = new RequestParams();
        params.put("typeid", mTypeId); //分类id
        params.put("pageindex", pageindex + ""); //页码
        params.put("pagesize", pagesize + ""); //一次加载的数目
        // The expected reply is JSON with "Status" and "Result"; Result holds a numeric-string
        // "Count" and a "List" array of game objects.
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] responseBody) {
                try {
                    if (responseBody != null && responseBody.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int status = jsonObject.getInt("Status");
                        // Only 200 fills the list. 551 and 552 clear Global.mIsLoginSuccess with a
                        // login message, and other codes show a generic failure; all three show
                        // the retry panel.
                        if (status == 200) {
                            mLoading.setVisibility(View.GONE);
                            JSONObject jsonObject_son = jsonObject.getJSONObject("Result");
                            // Count arrives as a string. A non-numeric value throws, and the catch
                            // below shows the retry panel.
                            mCount = Integer.parseInt(jsonObject_son.getString("Count"));
                            JSONArray jsonArray = jsonObject_son.getJSONArray("List");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject itemJSONObject_son = (JSONObject) jsonArray.opt(i);
                                GameItem item = new GameItem();
                                item.setGameId(itemJSONObject_son.getString("Id"));
                                item.setIcon(itemJSONObject_son.getString("Icon"));
                                item.setName(itemJSONObject_son.getString("Name"));
                                String packagename = itemJSONObject_son.getString("PackageName");
                                item.setPackageName(packagename);
                                // The installed flag is checked on the device for each package
                                // when the item is parsed; the package receiver keeps it current
                                // afterwards.
                                if (APPUtil.isAppAvailable(TypeGameListActivity.this, packagename)) {
                                    item.setIsDownload(1);
                                } else {
                                    item.setIsDownload(0);
                                }
                                item.setSize(itemJSONObject_son.getString("Size"));
                                item.setClick(itemJSONObject_son.getString("Click"));
                                item.setDescription(itemJSONObject_son.getString("Description"));
                                item.setStar(itemJSONObject_son.getString("Star"));
                                item.setDownload(itemJSONObject_son.getString("Download"));
                                mList.add(item);
                            }
                            //设置适配器
                            if (mCount > PAGE_SIZE) {
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 下拉刷新和上拉加载
                            } else {
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 下拉刷新
                            }

                            // Page 1 builds a fresh adapter over the same mList. Later pages
                            // notify the adapter and move the selection to the first new row
                            // region: (mPage - 1) * PAGE_SIZE + 1, which is 21 for page 3.
                            if (pageindex == 1) {
                                mTypeGameListAdapter = new TypeGameListAdapter(TypeGameListActivity.this,
                                        mInflater, mList);
                                mPullRefreshListView.setAdapter(mTypeGameListAdapter);
                            } else {
                                mTypeGameListAdapter.notifyDataSetChanged();
                                mPullRefreshListView.getRefreshableView().setSelection(
                                        (mPage - 1) * PAGE_SIZE + 1);
                            }
                            new MyTask().execute();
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
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                    mLoading.setVisibility(View.GONE);
                    mRefresh.setVisibility(View.VISIBLE);
                } finally {
                    // The finally block closes the refresh header on every outcome of onSuccess,
                    // including parse errors and non-200 statuses.
                    new MyTask().execute();
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable throwable) {
                // Network or HTTP failure shows the retry panel and closes any open refresh
                // header.
                mLoading.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                new MyTask().execute();
            }
        });
    }

    /**
     * Does no background work. Its only effect is onPostExecute, which runs on the UI thread after
     * the current callback returns and ends the pull-to-refresh state.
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
