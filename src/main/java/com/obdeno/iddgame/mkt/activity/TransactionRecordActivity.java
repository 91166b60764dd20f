/*
 * Shows five paged record lists behind a row of tab buttons, with one PullToRefreshListView
 * visible at a time and mType recording which one. Each list has a loader that sends page and
 * limit to its endpoint and parses the Status, Result.total and Result.data JSON into item
 * objects. It then replaces or extends that list and rebuilds or refreshes its adapter. Tab
 * clicks, pull gestures, the retry view and a delayed reload in onResume all call these loaders.
 * The loading, retry and no-data views are shared by every list, and MyTask ends the refresh
 * animation on whichever list mType names.
 */
package com.obdeno.iddgame.mkt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.GameRechargeListAdapter;
import com.obdeno.iddgame.mkt.adapter.PlatformCoinRechargeListAdapter;
import com.obdeno.iddgame.mkt.adapter.ShareListAdapter;
import com.obdeno.iddgame.mkt.adapter.SpikeRecordListAdapter;
import com.obdeno.iddgame.mkt.adapter.WithdrawListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.GameRechargeItem;
import com.obdeno.iddgame.mkt.entity.PlatformCoinRechargeItem;
import com.obdeno.iddgame.mkt.entity.ShareItem;
import com.obdeno.iddgame.mkt.entity.SpikeRecordItem;
import com.obdeno.iddgame.mkt.entity.WithdrawItem;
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
 * Startup is split across the inherited hooks: initBeforeData reads the intent, initEvents finds
 * every view and wires every listener, and initAfterData picks the opening tab. initAfterData,
 * onClick, onResume and every loader callback dereference the view fields without null checks.
 * They therefore depend on initEvents having run first. All state lives in per-list field groups
 * (list, adapter, total, page), and mType selects which group the shared views and MyTask act on.
 */
public class TransactionRecordActivity extends BaseActivity implements
        OnClickListener {

    private ImageView mBack;

    /**
     * Overlay views shared by every list. mLoading shows while a load is pending, mRefresh is the
     * tap-to-retry view shown after any failure, and mNoData appears when a loaded total is below
     * 1. Each loader toggles them directly, so whichever response arrives last decides what they
     * show.
     */
    private LinearLayout mLoading, mRefresh, mNoData;

    /**
     * Fetched once in initBeforeData and handed to every adapter built on a page-1 load.
     */
    private LayoutInflater mInflater;

    /**
     * Tab buttons. Every onClick tab case gives the chosen button its press drawable and the other
     * four their normal drawables, so one button at a time looks selected.
     */
    private TextView mShareTV, mWithdrawTV, mGameRechargeTV, mPlatformCoinRechargeTV, mSpikeTV;
    /**
     * One list view per record type. All start in Mode.BOTH. After each successful load the mode
     * becomes PULL_FROM_START when the total is 10 or fewer, which removes pull-up paging for that
     * list.
     */
    private PullToRefreshListView mSharePullRefreshListView, mWithdrawPullRefreshListView, mGameRechargePullRefreshListView, mPlatformCoinRechargePullRefreshListView,
            mSpikePullRefreshListView;

    /**
     * Each adapter stays null until its list's first successful page-1 response. Every later
     * page-1 success replaces it with a new adapter built over the same list object. The append
     * branch of a loader is reached only after an earlier success has set that list's total above
     * the loaded rows, and a list's first request is always page 1.
     */
    private ShareListAdapter mShareListAdapter;
    private WithdrawListAdapter mWithdrawListAdapter;
    private GameRechargeListAdapter mGameRechargeListAdapter;
    private PlatformCoinRechargeListAdapter mPlatformCoinRechargeListAdapter;
    private SpikeRecordListAdapter mSpikeRecordListAdapter;

    //0:分享 1:提现 2:游戏充值记录 3:平台币充值记录 4:秒杀记录
    private int mType = -1;
    /**
     * Server totals from the last successful response of each list, 0 before any. They gate
     * pull-up paging (page * PAGE_SIZE < total), choose the list mode, decide no-data visibility,
     * and make a tab click reload only while the total is still 0.
     */
    private int mShareCount, mWithdrawCount, mGameRechargeCount, mPlatformCoinRechargeCount, mSpikeRecordCount;
    /**
     * Backing lists for the adapters. A page-1 response clears and refills its list, and a later
     * page adds rows to the end, so row order follows the order in which responses arrive.
     */
    private List<ShareItem> mShareList = new ArrayList<ShareItem>();
    private List<WithdrawItem> mWithdrawList = new ArrayList<WithdrawItem>();
    private List<GameRechargeItem> mGameRechargeList = new ArrayList<GameRechargeItem>();
    private List<PlatformCoinRechargeItem> mPlatformCoinRechargeList = new ArrayList<PlatformCoinRechargeItem>();
    private List<SpikeRecordItem> mSpikeRecordList = new ArrayList<SpikeRecordItem>();
    /**
     * Pages are 1-based and hold the last page requested for each list; a list moves to a
     * higher page only once that page has loaded. Page 1 means replace; anything higher means append.
     */
    private int mSharePage = 1, mWithdrawPage = 1, mGameRechargePage = 1, mPlatformCoinRechargePage = 1, mSpikePage = 1;
    /**
     * Sent as the limit parameter and used in the paging test and the scroll position after an
     * append. The mode checks in the loaders compare totals with the literal 10, not with this
     * field.
     */
    private final int PAGE_SIZE = 10;
    // true:打开时直接显示秒杀记录 false:默认显示分享记录
    private boolean mShowSpikeFlag = false;
    /**
     * Runs the delayed spike reload posted in onResume. onPause clears every pending callback on
     * it, so a reload still waiting is dropped when the activity pauses.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the support action bar once super.onCreate has returned.
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        // Holds all five list views, the five tab buttons and the shared overlay views; every
        // findViewById in initEvents reads from this layout.
        setContentView(R.layout.activity_transaction_record);
    }

    @Override
    protected void initLinearBar() {
        // Hands the base class the id of the bar inside this layout through the inherited
        // mLinearBarId.
        mLinearBarId = R.id.linearbar;
    }

    @Override
    protected void initBeforeData() {
        // Caches the inflater and reads the optional spike extra. With no extras the bundle is
        // null and the flag stays false. Bundle.getBoolean also returns false when the key is
        // absent, so the share tab opens by default.
        mInflater = getLayoutInflater();
        //获取Bundle中的数据，注意类型和key
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mShowSpikeFlag = bundle.getBoolean("spike");
        }
    }

    @Override
    protected void initEvents() {
        // The initial backgrounds mark the share tab as selected even when the spike extra is set;
        // initAfterData then restyles the buttons for that case.
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mShareTV = (TextView) findViewById(R.id.share_tv);
        mShareTV.setOnClickListener(this);
        mWithdrawTV = (TextView) findViewById(R.id.withdraw_tv);
        mWithdrawTV.setOnClickListener(this);
        mGameRechargeTV = (TextView) findViewById(R.id.game_recharge_tv);
        mGameRechargeTV.setOnClickListener(this);
        mPlatformCoinRechargeTV = (TextView) findViewById(R.id.platform_coin_recharge_tv);
        mPlatformCoinRechargeTV.setOnClickListener(this);
        mSpikeTV = (TextView) findViewById(R.id.spike_tv);
        mSpikeTV.setOnClickListener(this);
        mShareTV.setBackgroundResource(R.drawable.share_btn_press);
        mWithdrawTV.setBackgroundResource(R.drawable.withdraw_btn_normal);
        mGameRechargeTV.setBackgroundResource(R.drawable.game_recharge_btn_normal);
        mPlatformCoinRechargeTV.setBackgroundResource(R.drawable.platform_coin_recharge_btn_normal);
        mSpikeTV.setBackgroundResource(R.drawable.spike_btn_normal);
        mLoading = (LinearLayout) findViewById(R.id.loading_ll);
        mRefresh = (LinearLayout) findViewById(R.id.refresh_ll);
        mRefresh.setOnClickListener(this);
        // Picks the first overlay from connectivity alone. With a network the loading view shows
        // until a response hides it, and without one the retry view shows. This method sends no
        // request itself.
        if (NetworkUtils.isNetworkAvailable(TransactionRecordActivity.this)) {
            mLoading.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.GONE);
            mRefresh.setVisibility(View.VISIBLE);
        }
        // The no-data view starts hidden; only a successful response with a total below 1 shows it
        // again.
        mNoData = (LinearLayout) findViewById(R.id.no_data_ll);
        mNoData.setVisibility(View.GONE);

        mSharePullRefreshListView = (PullToRefreshListView) findViewById(R.id.share_pull_refresh_list);
        mSharePullRefreshListView.setVisibility(View.VISIBLE);
        // Mode.BOTH enables pull-down refresh and pull-up paging until the first response for this
        // list narrows it.
        mSharePullRefreshListView.setMode(Mode.BOTH);
        mSharePullRefreshListView
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {

                    // Pull-down reloads page 1. The labels are rewritten on every pull because the
                    // pull-up handler writes its own labels, including the no-more-data text,
                    // through the same getLoadingLayoutProxy(). Without a network, only a toast is
                    // shown and MyTask ends the spinner, and the list keeps its current rows.
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        mSharePullRefreshListView.getLoadingLayoutProxy()
                                .setRefreshingLabel("正在刷新");
                        mSharePullRefreshListView.getLoadingLayoutProxy()
                                .setPullLabel("下拉刷新");
                        mSharePullRefreshListView.getLoadingLayoutProxy()
                                .setReleaseLabel("释放开始刷新");
                        mSharePullRefreshListView.getLoadingLayoutProxy()
                                .setLoadingDrawable(
                                        getResources().getDrawable(
                                                R.drawable.icon_loading));
                        if (NetworkUtils
                                .isNetworkAvailable(TransactionRecordActivity.this)) {
                            // The page counter is reset before the request rather than on success,
                            // so it already reads 1 while the reload is in flight.
                            mSharePage = 1;
                            getShareData(mSharePage);
                        } else {
                            Toast.makeText(TransactionRecordActivity.this,
                                    "网络连接失败！", Toast.LENGTH_SHORT).show();
                            new MyTask().execute();
                        }
                    }

                    // Pull-up asks for the next page only while rows remain on the server. Example
                    // with total 25: at page 1, 10 < 25, so page 2 is requested. After it loads,
                    // 20 < 25 requests page 3. Then 30 is not below 25, and the no-more-data
                    // branch runs.
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (NetworkUtils
                                .isNetworkAvailable(TransactionRecordActivity.this)) {
                            if ((mSharePage * PAGE_SIZE) < mShareCount) {
                                // The next page number is sent with the request. The success
                                // handler stores it in this field before reading it back to place
                                // the selection.
                                mSharePullRefreshListView
                                        .getLoadingLayoutProxy().setRefreshingLabel(
                                        "正在加载");
                                mSharePullRefreshListView
                                        .getLoadingLayoutProxy().setPullLabel(
                                        "上拉加载更多");
                                mSharePullRefreshListView
                                        .getLoadingLayoutProxy().setReleaseLabel(
                                        "释放开始加载");
                                mSharePullRefreshListView
                                        .getLoadingLayoutProxy()
                                        .setLoadingDrawable(
                                                getResources().getDrawable(
                                                        R.drawable.icon_loading));
                                getShareData(mSharePage + 1);
                            } else {
                                // With nothing left to load, the labels say so, and MyTask is
                                // still needed to end the refresh the pull started. No request is
                                // sent and the page counter is unchanged.
                                mSharePullRefreshListView.getLoadingLayoutProxy()
                                        .setRefreshingLabel("没有更多数据了");
                                mSharePullRefreshListView.getLoadingLayoutProxy()
                                        .setPullLabel("没有更多数据了");
                                mSharePullRefreshListView.getLoadingLayoutProxy()
                                        .setReleaseLabel("没有更多数据了");
                                new MyTask().execute();
                            }
                        } else {
                            // Offline pull-up: a toast and MyTask, with the page counter left
                            // where it was.
                            Toast.makeText(TransactionRecordActivity.this,
                                    "网络连接失败！", Toast.LENGTH_SHORT).show();
                            new MyTask().execute();
                        }
                    }
                });

        // The remaining four lists repeat the share list's setup with their own fields and
        // loaders. They start hidden because the share list is the one shown first.
        mWithdrawPullRefreshListView = (PullToRefreshListView) findViewById(R.id.withdraw_pull_refresh_list);
        mWithdrawPullRefreshListView.setVisibility(View.GONE);
        mWithdrawPullRefreshListView.setMode(Mode.BOTH);
        mWithdrawPullRefreshListView
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {
                    // Same pull-down flow as the share list: reset mWithdrawPage to 1 and reload,
                    // or toast and end the spinner when offline.
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        mWithdrawPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
                                "正在刷新");
                        mWithdrawPullRefreshListView.getLoadingLayoutProxy().setPullLabel(
                                "下拉刷新");
                        mWithdrawPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
                                "释放开始刷新");
                        mWithdrawPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(
                                        getResources().getDrawable(
                                                R.drawable.icon_loading));
                        if (NetworkUtils.isNetworkAvailable(TransactionRecordActivity.this)) {
                            mWithdrawPage = 1;
                            getWithdrawData(mWithdrawPage);
                        } else {
                            Toast.makeText(TransactionRecordActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                            new MyTask().execute();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (NetworkUtils
                                .isNetworkAvailable(TransactionRecordActivity.this)) {
                            // With total 10 this test is 10 < 10 at page 1 and fails, so pull-up
                            // never requests page 2. Such a list is also switched to
                            // PULL_FROM_START by its loader.
                            if ((mWithdrawPage * PAGE_SIZE) < mWithdrawCount) {
                                mWithdrawPullRefreshListView
                                        .getLoadingLayoutProxy().setRefreshingLabel(
                                        "正在加载");
                                mWithdrawPullRefreshListView
                                        .getLoadingLayoutProxy().setPullLabel(
                                        "上拉加载更多");
                                mWithdrawPullRefreshListView
                                        .getLoadingLayoutProxy().setReleaseLabel(
                                        "释放开始加载");
                                mWithdrawPullRefreshListView
                                        .getLoadingLayoutProxy()
                                        .setLoadingDrawable(
                                                getResources().getDrawable(
                                                        R.drawable.icon_loading));
                                getWithdrawData(mWithdrawPage + 1);
                            } else {
                                mWithdrawPullRefreshListView.getLoadingLayoutProxy()
                                        .setRefreshingLabel("没有更多数据了");
                                mWithdrawPullRefreshListView.getLoadingLayoutProxy()
                                        .setPullLabel("没有更多数据了");
                                mWithdrawPullRefreshListView.getLoadingLayoutProxy()
                                        .setReleaseLabel("没有更多数据了");
                                new MyTask().execute();
                            }
                        } else {
                            Toast.makeText(TransactionRecordActivity.this, "网络连接失败！",
                                    Toast.LENGTH_SHORT).show();
                            new MyTask().execute();
                        }
                    }
                });

        // Game-recharge list. Its loader fills it, and onClick, MyTask and the retry view reach it
        // through mType 2.
        mGameRechargePullRefreshListView = (PullToRefreshListView) findViewById(R.id.game_recharge_pull_refresh_list);
        mGameRechargePullRefreshListView.setVisibility(View.GONE);
        mGameRechargePullRefreshListView.setMode(Mode.BOTH);
        mGameRechargePullRefreshListView
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {
                    // Pull-down here resets mGameRechargePage to 1 and reloads, or shows the
                    // offline toast and ends the spinner.
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        mGameRechargePullRefreshListView.getLoadingLayoutProxy()
                                .setRefreshingLabel("正在刷新");
                        mGameRechargePullRefreshListView.getLoadingLayoutProxy()
                                .setPullLabel("下拉刷新");
                        mGameRechargePullRefreshListView.getLoadingLayoutProxy()
                                .setReleaseLabel("释放开始刷新");
                        mGameRechargePullRefreshListView.getLoadingLayoutProxy()
                                .setLoadingDrawable(
                                        getResources().getDrawable(
                                                R.drawable.icon_loading));
                        if (NetworkUtils
                                .isNetworkAvailable(TransactionRecordActivity.this)) {
                            mGameRechargePage = 1;
                            getGameRechargeData(mGameRechargePage);
                        } else {
                            Toast.makeText(TransactionRecordActivity.this,
                                    "网络连接失败！", Toast.LENGTH_SHORT).show();
                            new MyTask().execute();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (NetworkUtils
                                .isNetworkAvailable(TransactionRecordActivity.this)) {
                            // Example: total 11 passes at page 1 (10 < 11) and loads page 2, which
                            // holds the single remaining row. At page 2 the test 20 < 11 fails.
                            if ((mGameRechargePage * PAGE_SIZE) < mGameRechargeCount) {
                                mGameRechargePullRefreshListView.getLoadingLayoutProxy()
                                        .setRefreshingLabel("正在加载");
                                mGameRechargePullRefreshListView.getLoadingLayoutProxy()
                                        .setPullLabel("上拉加载更多");
                                mGameRechargePullRefreshListView.getLoadingLayoutProxy()
                                        .setReleaseLabel("释放开始加载");
                                mGameRechargePullRefreshListView
                                        .getLoadingLayoutProxy()
                                        .setLoadingDrawable(
                                                getResources().getDrawable(
                                                        R.drawable.icon_loading));
                                getGameRechargeData(mGameRechargePage + 1);
                            } else {
                                mGameRechargePullRefreshListView.getLoadingLayoutProxy()
                                        .setRefreshingLabel("没有更多数据了");
                                mGameRechargePullRefreshListView.getLoadingLayoutProxy()
                                        .setPullLabel("没有更多数据了");
                                mGameRechargePullRefreshListView.getLoadingLayoutProxy()
                                        .setReleaseLabel("没有更多数据了");
                                new MyTask().execute();
                            }
                        } else {
                            Toast.makeText(TransactionRecordActivity.this,
                                    "网络连接失败！", Toast.LENGTH_SHORT).show();
                            new MyTask().execute();
                        }
                    }
                });

        // Platform-coin recharge list, reached through mType 3 in onClick, MyTask and the retry
        // view.
        mPlatformCoinRechargePullRefreshListView = (PullToRefreshListView) findViewById(R.id.platform_coin_recharge_pull_refresh_list);
        mPlatformCoinRechargePullRefreshListView.setVisibility(View.GONE);
        mPlatformCoinRechargePullRefreshListView.setMode(Mode.BOTH);
        mPlatformCoinRechargePullRefreshListView
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        mPlatformCoinRechargePullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
                                "正在刷新");
                        mPlatformCoinRechargePullRefreshListView.getLoadingLayoutProxy().setPullLabel(
                                "下拉刷新");
                        mPlatformCoinRechargePullRefreshListView
                                .getLoadingLayoutProxy().setReleaseLabel(
                                "释放开始刷新");
                        mPlatformCoinRechargePullRefreshListView.getLoadingLayoutProxy()
                                .setLoadingDrawable(
                                        getResources().getDrawable(
                                                R.drawable.icon_loading));
                        if (NetworkUtils.isNetworkAvailable(TransactionRecordActivity.this)) {
                            mPlatformCoinRechargePage = 1;
                            getPlatformCoinRechargeData(mPlatformCoinRechargePage);
                        } else {
                            Toast.makeText(TransactionRecordActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                            new MyTask().execute();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (NetworkUtils
                                .isNetworkAvailable(TransactionRecordActivity.this)) {
                            // A total of 0 makes this test fail at once, so an empty list only
                            // ever shows the no-more-data labels on pull-up.
                            if ((mPlatformCoinRechargePage * PAGE_SIZE) < mPlatformCoinRechargeCount) {
                                mPlatformCoinRechargePullRefreshListView.getLoadingLayoutProxy()
                                        .setRefreshingLabel("正在加载");
                                mPlatformCoinRechargePullRefreshListView.getLoadingLayoutProxy()
                                        .setPullLabel("上拉加载更多");
                                mPlatformCoinRechargePullRefreshListView
                                        .getLoadingLayoutProxy()
                                        .setReleaseLabel("释放开始加载");
                                mPlatformCoinRechargePullRefreshListView
                                        .getLoadingLayoutProxy()
                                        .setLoadingDrawable(
                                                getResources()
                                                        .getDrawable(
                                                                R.drawable.icon_loading));
                                getPlatformCoinRechargeData(mPlatformCoinRechargePage + 1);
                            } else {
                                mPlatformCoinRechargePullRefreshListView.getLoadingLayoutProxy()
                                        .setRefreshingLabel("没有更多数据了");
                                mPlatformCoinRechargePullRefreshListView.getLoadingLayoutProxy()
                                        .setPullLabel("没有更多数据了");
                                mPlatformCoinRechargePullRefreshListView.getLoadingLayoutProxy()
                                        .setReleaseLabel("没有更多数据了");
                                new MyTask().execute();
                            }
                        } else {
                            Toast.makeText(TransactionRecordActivity.this,
                                    "网络连接失败！", Toast.LENGTH_SHORT).show();
                            new MyTask().execute();
                        }
                    }
                });

        // Spike list. Its loader is also called by the delayed reload in onResume, so this list
        // can be refreshed while another tab is showing.
        mSpikePullRefreshListView = (PullToRefreshListView) findViewById(R.id.spike_pull_refresh_list);
        mSpikePullRefreshListView.setVisibility(View.GONE);
        mSpikePullRefreshListView.setMode(Mode.BOTH);
        mSpikePullRefreshListView
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        mSpikePullRefreshListView.getLoadingLayoutProxy()
                                .setRefreshingLabel("正在刷新");
                        mSpikePullRefreshListView.getLoadingLayoutProxy()
                                .setPullLabel("下拉刷新");
                        mSpikePullRefreshListView.getLoadingLayoutProxy()
                                .setReleaseLabel("释放开始刷新");
                        mSpikePullRefreshListView.getLoadingLayoutProxy()
                                .setLoadingDrawable(
                                        getResources().getDrawable(
                                                R.drawable.icon_loading));
                        if (NetworkUtils
                                .isNetworkAvailable(TransactionRecordActivity.this)) {
                            mSpikePage = 1;
                            getSpikeData(mSpikePage);
                        } else {
                            Toast.makeText(TransactionRecordActivity.this,
                                    "网络连接失败！", Toast.LENGTH_SHORT).show();
                            new MyTask().execute();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (NetworkUtils
                                .isNetworkAvailable(TransactionRecordActivity.this)) {
                            // onResume resets mSpikePage to 1 before its reload, so after a
                            // resume, pull-up paging starts again from page 2 on the rebuilt list.
                            if ((mSpikePage * PAGE_SIZE) < mSpikeRecordCount) {
                                mSpikePullRefreshListView.getLoadingLayoutProxy()
                                        .setRefreshingLabel("正在加载");
                                mSpikePullRefreshListView.getLoadingLayoutProxy()
                                        .setPullLabel("上拉加载更多");
                                mSpikePullRefreshListView.getLoadingLayoutProxy()
                                        .setReleaseLabel("释放开始加载");
                                mSpikePullRefreshListView.getLoadingLayoutProxy()
                                        .setLoadingDrawable(
                                                getResources().getDrawable(
                                                        R.drawable.icon_loading));
                                getSpikeData(mSpikePage + 1);
                            } else {
                                mSpikePullRefreshListView.getLoadingLayoutProxy()
                                        .setRefreshingLabel("没有更多数据了");
                                mSpikePullRefreshListView.getLoadingLayoutProxy()
                                        .setPullLabel("没有更多数据了");
                                mSpikePullRefreshListView.getLoadingLayoutProxy()
                                        .setReleaseLabel("没有更多数据了");
                                new MyTask().execute();
                            }
                        } else {
                            Toast.makeText(TransactionRecordActivity.this,
                                    "网络连接失败！", Toast.LENGTH_SHORT).show();
                            new MyTask().execute();
                        }
                    }
                });
    }

    /**
     * Picks the opening tab. With the spike flag, it only switches the UI to the spike list and
     * sends no request. The spike rows come from the reload that onResume posts one second later,
     * and mLoading stays up until a response hides it. Otherwise the share tab, which initEvents
     * has already styled as selected, loads page 1.
     */
    @Override
    protected void initAfterData() {
        if (mShowSpikeFlag) {
            mNoData.setVisibility(View.GONE);
            mShareTV.setBackgroundResource(R.drawable.share_btn_normal);
            mWithdrawTV.setBackgroundResource(R.drawable.withdraw_btn_normal);
            mGameRechargeTV.setBackgroundResource(R.drawable.game_recharge_btn_normal);
            mPlatformCoinRechargeTV.setBackgroundResource(R.drawable.platform_coin_recharge_btn_normal);
            mSpikeTV.setBackgroundResource(R.drawable.spike_btn_press);
            // Setting mType to 4 makes MyTask, the retry view and the spike loader's no-data check
            // act on the spike list.
            mType = 4;
            mSharePullRefreshListView.setVisibility(View.GONE);
            mWithdrawPullRefreshListView.setVisibility(View.GONE);
            mGameRechargePullRefreshListView.setVisibility(View.GONE);
            mPlatformCoinRechargePullRefreshListView.setVisibility(View.GONE);
            mSpikePullRefreshListView.setVisibility(View.VISIBLE);
        } else {
            mType = 0;
            mSharePage = 1;
            getShareData(mSharePage);
        }
    }

    /**
     * Each resume posts a spike page-1 reload after 1000 ms, whichever tab is showing. It also
     * redraws every adapter that exists, so rows are rebound from the current list contents.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Handler handler = mHandler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page is reset first so that the field and the loader's replace branch both
                // describe page 1.
                mSpikePage = 1;
                getSpikeData(mSpikePage);
            }
        }, 1000);
        // Adapters stay null until their list's first page-1 success, hence the checks.
        if (mShareListAdapter != null) {
            mShareListAdapter.notifyDataSetChanged();
        }
        if (mWithdrawListAdapter != null) {
            mWithdrawListAdapter.notifyDataSetChanged();
        }
        if (mGameRechargeListAdapter != null) {
            mGameRechargeListAdapter.notifyDataSetChanged();
        }
        if (mPlatformCoinRechargeListAdapter != null) {
            mPlatformCoinRechargeListAdapter.notifyDataSetChanged();
        }
        if (mSpikeRecordListAdapter != null) {
            mSpikeRecordListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every callback and message on mHandler. A pause within one second
        // of a resume therefore drops that reload, and the next resume posts a new one.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each tab case hides the no-data view, marks its own
        // button pressed and the rest normal, sets mType, and shows only its list. It loads page 1
        // only while that list's total is still 0.
        switch (v.getId()) {
            case R.id.back:
                // Back closes the screen.
                finish();
                break;

            // Retry first repeats the opening choice made in initAfterData, skipping any load the
            // mType reload below already makes. It then reloads page 1 of whichever tab mType
            // names, so one tap can send more than one request, but each list at most once.
            case R.id.refresh_ll:
                // Retry swaps the retry view for the loading view before any request, so each
                // response then either hides mLoading or brings the retry view back.
                mLoading.setVisibility(View.VISIBLE);
                mRefresh.setVisibility(View.GONE);
                if (mShowSpikeFlag) {
                    mNoData.setVisibility(View.GONE);
                    mShareTV.setBackgroundResource(R.drawable.share_btn_normal);
                    mWithdrawTV.setBackgroundResource(R.drawable.withdraw_btn_normal);
                    mGameRechargeTV.setBackgroundResource(R.drawable.game_recharge_btn_normal);
                    mPlatformCoinRechargeTV.setBackgroundResource(R.drawable.platform_coin_recharge_btn_normal);
                    mSpikeTV.setBackgroundResource(R.drawable.spike_btn_press);
                    mType = 4;
                    mSharePullRefreshListView.setVisibility(View.GONE);
                    mWithdrawPullRefreshListView.setVisibility(View.GONE);
                    mGameRechargePullRefreshListView.setVisibility(View.GONE);
                    mPlatformCoinRechargePullRefreshListView.setVisibility(View.GONE);
                    mSpikePullRefreshListView.setVisibility(View.VISIBLE);
                    if (mSpikeRecordCount == 0) {
                        mSpikePage = 1;
                        getSpikeData(mSpikePage);
                    }
                } else if (mType != 0) {
                    mSharePage = 1;
                    getShareData(mSharePage);
                }
                // Traces: flag false and mType 2 sends share page 1, then game-recharge page 1.
                // Flag false and mType 0 sends share once. Flag true forces mType to 4 in the
                // first block, so spike loads once: from that block when its total is 0, or from
                // the last branch here otherwise.
                if (mType == 0) {
                    mSharePage = 1;
                    getShareData(mSharePage);
                } else if (mType == 1) {
                    mWithdrawPage = 1;
                    getWithdrawData(mWithdrawPage);
                } else if (mType == 2) {
                    mGameRechargePage = 1;
                    getGameRechargeData(mGameRechargePage);
                } else if (mType == 3) {
                    mPlatformCoinRechargePage = 1;
                    getPlatformCoinRechargeData(mPlatformCoinRechargePage);
                } else if (mType == 4 && (!mShowSpikeFlag || mSpikeRecordCount != 0)) {
                    mSpikePage = 1;
                    getSpikeData(mSpikePage);
                }
                break;

            // A tab that already has rows is shown as it is, without a new request. With a total
            // of 0, which also holds after a failed or empty load, every click reloads page 1.
            case R.id.share_tv:
                mNoData.setVisibility(View.GONE);
                mShareTV.setBackgroundResource(R.drawable.share_btn_press);
                mWithdrawTV.setBackgroundResource(R.drawable.withdraw_btn_normal);
                mGameRechargeTV.setBackgroundResource(R.drawable.game_recharge_btn_normal);
                mPlatformCoinRechargeTV.setBackgroundResource(R.drawable.platform_coin_recharge_btn_normal);
                mSpikeTV.setBackgroundResource(R.drawable.spike_btn_normal);
                mType = 0;
                mSharePullRefreshListView.setVisibility(View.VISIBLE);
                mWithdrawPullRefreshListView.setVisibility(View.GONE);
                mGameRechargePullRefreshListView.setVisibility(View.GONE);
                mPlatformCoinRechargePullRefreshListView.setVisibility(View.GONE);
                mSpikePullRefreshListView.setVisibility(View.GONE);
                if (mShareCount == 0) {
                    mSharePage = 1;
                    getShareData(mSharePage);
                }
                break;

            // The no-data view is hidden on the switch and only shown again if the reload below
            // returns a total below 1. When no reload is sent, the total is above 0 and the view
            // correctly stays hidden.
            case R.id.withdraw_tv:
                mNoData.setVisibility(View.GONE);
                mShareTV.setBackgroundResource(R.drawable.share_btn_normal);
                mWithdrawTV.setBackgroundResource(R.drawable.withdraw_btn_press);
                mGameRechargeTV.setBackgroundResource(R.drawable.game_recharge_btn_normal);
                mPlatformCoinRechargeTV.setBackgroundResource(R.drawable.platform_coin_recharge_btn_normal);
                mSpikeTV.setBackgroundResource(R.drawable.spike_btn_normal);
                mType = 1;
                mSharePullRefreshListView.setVisibility(View.GONE);
                mWithdrawPullRefreshListView.setVisibility(View.VISIBLE);
                mGameRechargePullRefreshListView.setVisibility(View.GONE);
                mPlatformCoinRechargePullRefreshListView.setVisibility(View.GONE);
                mSpikePullRefreshListView.setVisibility(View.GONE);
                if (mWithdrawCount == 0) {
                    mWithdrawPage = 1;
                    getWithdrawData(mWithdrawPage);
                }
                break;

            // mType 2 makes MyTask and the retry view act on the game-recharge list from now on.
            case R.id.game_recharge_tv:
                mNoData.setVisibility(View.GONE);
                mShareTV.setBackgroundResource(R.drawable.share_btn_normal);
                mWithdrawTV.setBackgroundResource(R.drawable.withdraw_btn_normal);
                mGameRechargeTV.setBackgroundResource(R.drawable.game_recharge_btn_press);
                mPlatformCoinRechargeTV.setBackgroundResource(R.drawable.platform_coin_recharge_btn_normal);
                mSpikeTV.setBackgroundResource(R.drawable.spike_btn_normal);
                mType = 2;
                mSharePullRefreshListView.setVisibility(View.GONE);
                mWithdrawPullRefreshListView.setVisibility(View.GONE);
                mGameRechargePullRefreshListView.setVisibility(View.VISIBLE);
                mPlatformCoinRechargePullRefreshListView.setVisibility(View.GONE);
                mSpikePullRefreshListView.setVisibility(View.GONE);
                if (mGameRechargeCount == 0) {
                    mGameRechargePage = 1;
                    getGameRechargeData(mGameRechargePage);
                }
                break;

            // mType 3 points MyTask and the retry view at the platform-coin list.
            case R.id.platform_coin_recharge_tv:
                mNoData.setVisibility(View.GONE);
                mShareTV.setBackgroundResource(R.drawable.share_btn_normal);
                mWithdrawTV.setBackgroundResource(R.drawable.withdraw_btn_normal);
                mGameRechargeTV.setBackgroundResource(R.drawable.game_recharge_btn_normal);
                mPlatformCoinRechargeTV.setBackgroundResource(R.drawable.platform_coin_recharge_btn_pess);
                mSpikeTV.setBackgroundResource(R.drawable.spike_btn_normal);
                mType = 3;
                mSharePullRefreshListView.setVisibility(View.GONE);
                mWithdrawPullRefreshListView.setVisibility(View.GONE);
                mGameRechargePullRefreshListView.setVisibility(View.GONE);
                mPlatformCoinRechargePullRefreshListView.setVisibility(View.VISIBLE);
                mSpikePullRefreshListView.setVisibility(View.GONE);
                if (mPlatformCoinRechargeCount == 0) {
                    mPlatformCoinRechargePage = 1;
                    getPlatformCoinRechargeData(mPlatformCoinRechargePage);
                }
                break;

            // The spike list shows whatever the last spike response left in it, which may come
            // from the onResume reload rather than from a click on this tab.
            case R.id.spike_tv:
                mNoData.setVisibility(View.GONE);
                mShareTV.setBackgroundResource(R.drawable.share_btn_normal);
                mWithdrawTV.setBackgroundResource(R.drawable.withdraw_btn_normal);
                mGameRechargeTV.setBackgroundResource(R.drawable.game_recharge_btn_normal);
                mPlatformCoinRechargeTV.setBackgroundResource(R.drawable.platform_coin_recharge_btn_normal);
                mSpikeTV.setBackgroundResource(R.drawable.spike_btn_press);
                mType = 4;
                mSharePullRefreshListView.setVisibility(View.GONE);
                mWithdrawPullRefreshListView.setVisibility(View.GONE);
                mGameRechargePullRefreshListView.setVisibility(View.GONE);
                mPlatformCoinRechargePullRefreshListView.setVisibility(View.GONE);
                mSpikePullRefreshListView.setVisibility(View.VISIBLE);
                if (mSpikeRecordCount == 0) {
                    mSpikePage = 1;
                    getSpikeData(mSpikePage);
                }
                break;

            default:

                break;
        }
    }

    /**
     * Requests one page of share records. pageindex is final and captured by the callback, so a
     * replace (1) is told apart from an append (higher) by the page that was requested, whatever
     * mSharePage holds when the response arrives. Status 200 fills the list. Statuses 201, 551,
     * 552 and any other value show a toast, hide mLoading and show the retry view.
     */
    private void getShareData(final int pageindex) {
        String url = ApiUrlConfig.spread(TransactionRecordActivity.this);
        RequestParams params = new RequestParams();
        // page goes out as a string and limit as an int, both as parameters of the GET request.
        params.put("page", "" + pageindex);
        params.put("limit", PAGE_SIZE);
        AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // A null or empty body is treated as a failure and falls through to the final
                    // else.
                    if (responseBody != null && responseBody.length > 0) {
                        // new String(byte[]) decodes the body with the platform default charset
                        // before JSON parsing.
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            mLoading.setVisibility(View.GONE);
                            // Result is read only after Status 200; every other status leaves the
                            // list, the total and the adapter untouched.
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            // total is read with getString and then parsed, so both a JSON number
                            // and a numeric string work. Anything else throws
                            // NumberFormatException, which the catch turns into the retry view.
                            mShareCount = Integer.parseInt(jsonObjectSon.getString("total"));
                            JSONArray jsonArray = jsonObjectSon.getJSONArray("data");
                            // Page 1 empties the list only once its response has arrived. Every
                            // other page appends to what is already there.
                            if (mShareList != null && pageindex == 1) {
                                mShareList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Every field is read with getString, so a missing key throws
                                // JSONException. A null or non-object entry also throws. The catch
                                // below handles all of these for the whole response.
                                JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
                                ShareItem shareItem = new ShareItem();
                                shareItem.setUserId(jsonObjectSonSon.getString("UserId"));
                                shareItem.setGameId(jsonObjectSonSon.getString("GameId"));
                                shareItem.setMoney(jsonObjectSonSon.getString("Money"));
                                shareItem.setProfit(jsonObjectSonSon.getString("Profit"));
                                shareItem.setOrderId(jsonObjectSonSon.getString("OrderId"));
                                shareItem.setRate(jsonObjectSonSon.getString("Rate"));
                                shareItem.setCreateTime(jsonObjectSonSon.getString("CreateTime"));
                                shareItem.setType(jsonObjectSonSon.getString("Type"));
                                shareItem.setProfitType(jsonObjectSonSon.getString("ProfitType"));
                                shareItem.setGameName(jsonObjectSonSon.getString("GameName"));
                                shareItem.setGameIcon(jsonObjectSonSon.getString("GameIcon"));
                                shareItem.setWeek(jsonObjectSonSon.getString("week"));
                                shareItem.setDate(jsonObjectSonSon.getString("date"));
                                mShareList.add(shareItem);
                            }
                            // The no-data view is shared by all five tabs. The share response
                            // sets it from its own total only while the share list is showing.
                            if (mType == 0) {
                                if (mShareCount < 1) {
                                    mNoData.setVisibility(View.VISIBLE);
                                } else {
                                    mNoData.setVisibility(View.GONE);
                                }
                            }
                            // Example: total 10 gives PULL_FROM_START, so pull-up disappears.
                            // Total 11 keeps BOTH, so page 2 can be fetched.
                            if (mShareCount > 10) {
                                mSharePullRefreshListView.setMode(Mode.BOTH);
                            } else {
                                mSharePullRefreshListView.setMode(Mode.PULL_FROM_START);
                            }
                            // Page 1 builds a fresh adapter over the same list and sets it on the
                            // view. A later page records the page, notifies the adapter and moves
                            // the selection: page 2 selects position 11 and page 3 selects
                            // position 21.
                            if (pageindex == 1) {
                                mShareListAdapter = new ShareListAdapter(TransactionRecordActivity.this, mInflater, mShareList);
                                mSharePullRefreshListView.setAdapter(mShareListAdapter);
                            } else {
                                mSharePage = pageindex;
                                mShareListAdapter.notifyDataSetChanged();
                                mSharePullRefreshListView.getRefreshableView().setSelection((mSharePage - 1) * PAGE_SIZE + 1);
                            }
                            // Runs after every successful parse, so a pull that triggered this
                            // load is released.
                            new MyTask().execute();
                        } else if (status == 201) {
                            showShortToast("参数错误！");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                        } else if (status == 551) {
                            // Statuses 551 and 552 both clear Global.mIsLoginSuccess before the
                            // toast; 201 and unrecognised codes leave that flag alone.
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
                    // Any exception while decoding or parsing is printed, logged through DDLog,
                    // and ends in the retry view.
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                    mLoading.setVisibility(View.GONE);
                    mRefresh.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // This is a transport-level failure. It shows no toast. It swaps the loading view
                // for the refresh view and runs MyTask so a pulled list leaves its refreshing state.
                mLoading.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                new MyTask().execute();
            }
        });
    }

    /**
     * Same request, parse and replace-or-append flow as getShareData, against the withdraw
     * endpoint and filling WithdrawItem objects. Here the adapter is notified before mWithdrawPage
     * is updated. The selection reads the field after both steps, so it uses the new page.
     */
    private void getWithdrawData(final int pageindex) {
        String url = ApiUrlConfig.takeMoney(TransactionRecordActivity.this);
        RequestParams params = new RequestParams();
        params.put("page", "" + pageindex);
        params.put("limit", PAGE_SIZE);
        AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    if (responseBody != null && responseBody.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            mLoading.setVisibility(View.GONE);
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            mWithdrawCount = Integer.parseInt(jsonObjectSon.getString("total"));
                            JSONArray jsonArray = jsonObjectSon.getJSONArray("data");
                            // The clear happens only after a 200 response, so a failed reload
                            // leaves the previous withdraw rows on screen.
                            if (mWithdrawList != null && pageindex == 1) {
                                mWithdrawList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
                                WithdrawItem withdrawItem = new WithdrawItem();
                                withdrawItem.setId(jsonObjectSonSon.getString("Id"));
                                withdrawItem.setAdminId(jsonObjectSonSon.getString("AdminId"));
                                withdrawItem.setUserId(jsonObjectSonSon.getString("UserId"));
                                withdrawItem.setMoney(jsonObjectSonSon.getString("Money"));
                                withdrawItem.setType(jsonObjectSonSon.getString("Type"));
                                withdrawItem.setPayUserId(jsonObjectSonSon.getString("PayUserId"));
                                withdrawItem.setRemark(jsonObjectSonSon.getString("Remark"));
                                withdrawItem.setStatus(jsonObjectSonSon.getString("Status"));
                                withdrawItem.setPayTime(jsonObjectSonSon.getString("PayTime"));
                                withdrawItem.setCreateTime(jsonObjectSonSon.getString("CreateTime"));
                                withdrawItem.setWeek(jsonObjectSonSon.getString("week"));
                                withdrawItem.setDate(jsonObjectSonSon.getString("date"));
                                mWithdrawList.add(withdrawItem);
                            }
                            if (mWithdrawCount < 1) {
                                mNoData.setVisibility(View.VISIBLE);
                            } else {
                                mNoData.setVisibility(View.GONE);
                            }
                            if (mWithdrawCount > 10) {
                                mWithdrawPullRefreshListView.setMode(Mode.BOTH);
                            } else {
                                mWithdrawPullRefreshListView.setMode(Mode.PULL_FROM_START);
                            }
                            if (pageindex == 1) {
                                mWithdrawListAdapter = new WithdrawListAdapter(TransactionRecordActivity.this, mInflater, mWithdrawList);
                                mWithdrawPullRefreshListView.setAdapter(mWithdrawListAdapter);
                            } else {
                                // Notifying before the page field is updated is harmless here,
                                // because the adapter reads the list, not the page.
                                mWithdrawListAdapter.notifyDataSetChanged();
                                mWithdrawPage = pageindex;
                                mWithdrawPullRefreshListView.getRefreshableView().setSelection((mWithdrawPage - 1) * PAGE_SIZE + 1);
                            }
                            new MyTask().execute();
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
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mLoading.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                new MyTask().execute();
            }
        });
    }

    /**
     * Game-recharge version of the same loader. Each record keeps its amounts, type, pay type,
     * game id, name and icon as strings read straight from the JSON.
     */
    private void getGameRechargeData(final int pageindex) {
        String url = ApiUrlConfig.rechargeRecord(TransactionRecordActivity.this);
        RequestParams params = new RequestParams();
        params.put("page", "" + pageindex);
        params.put("limit", PAGE_SIZE);
        AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    if (responseBody != null && responseBody.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            mLoading.setVisibility(View.GONE);
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            mGameRechargeCount = Integer.parseInt(jsonObjectSon.getString("total"));
                            JSONArray jsonArray = jsonObjectSon.getJSONArray("data");
                            if (mGameRechargeList != null && pageindex == 1) {
                                mGameRechargeList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
                                GameRechargeItem gameRechargeItem = new GameRechargeItem();
                                gameRechargeItem.setPlatMoney(jsonObjectSonSon.getString("PlatMoney"));
                                gameRechargeItem.setType(jsonObjectSonSon.getString("Type"));
                                gameRechargeItem.setCreateTime(jsonObjectSonSon.getString("CreateTime"));
                                gameRechargeItem.setPayMoney(jsonObjectSonSon.getString("PayMoney"));
                                gameRechargeItem.setGameId(jsonObjectSonSon.getString("GameId"));
                                gameRechargeItem.setPayType(jsonObjectSonSon.getString("PayType"));
                                gameRechargeItem.setWeek(jsonObjectSonSon.getString("week"));
                                gameRechargeItem.setDate(jsonObjectSonSon.getString("date"));
                                gameRechargeItem.setGameName(jsonObjectSonSon.getString("GameName"));
                                gameRechargeItem.setIcon(jsonObjectSonSon.getString("Icon"));
                                mGameRechargeList.add(gameRechargeItem);
                            }
                            if (mGameRechargeCount < 1) {
                                mNoData.setVisibility(View.VISIBLE);
                            } else {
                                mNoData.setVisibility(View.GONE);
                            }
                            if (mGameRechargeCount > 10) {
                                mGameRechargePullRefreshListView.setMode(Mode.BOTH);
                            } else {
                                mGameRechargePullRefreshListView.setMode(Mode.PULL_FROM_START);
                            }
                            if (pageindex == 1) {
                                mGameRechargeListAdapter = new GameRechargeListAdapter(TransactionRecordActivity.this, mInflater, mGameRechargeList);
                                mGameRechargePullRefreshListView.setAdapter(mGameRechargeListAdapter);
                            } else {
                                mGameRechargeListAdapter.notifyDataSetChanged();
                                mGameRechargePage = pageindex;
                                mGameRechargePullRefreshListView.getRefreshableView().setSelection((mGameRechargePage - 1)* PAGE_SIZE + 1);
                            }
                            new MyTask().execute();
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
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mLoading.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                new MyTask().execute();
            }
        });
    }

    /**
     * Platform-coin version of the same loader. Items carry type, coin, pay amount, success time,
     * week and date, all as strings.
     */
    private void getPlatformCoinRechargeData(final int pageindex) {
        String url = ApiUrlConfig.platformCoin(TransactionRecordActivity.this);
        RequestParams params = new RequestParams();
        params.put("page", "" + pageindex);
        params.put("limit", PAGE_SIZE);
        AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    if (responseBody != null && responseBody.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            mLoading.setVisibility(View.GONE);
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            mPlatformCoinRechargeCount = Integer.parseInt(jsonObjectSon.getString("total"));
                            JSONArray jsonArray = jsonObjectSon.getJSONArray("data");
                            if (mPlatformCoinRechargeList != null && pageindex == 1) {
                                mPlatformCoinRechargeList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
                                PlatformCoinRechargeItem platformCoinRechargeItem = new PlatformCoinRechargeItem();
                                platformCoinRechargeItem.setType(jsonObjectSonSon.getString("Type"));
                                platformCoinRechargeItem.setPlatformCoin(jsonObjectSonSon.getString("PlatformCoin"));
                                platformCoinRechargeItem.setPayMoney(jsonObjectSonSon.getString("PayMoney"));
                                platformCoinRechargeItem.setPaySuccTime(jsonObjectSonSon.getString("PaySuccTime"));
                                platformCoinRechargeItem.setWeek(jsonObjectSonSon.getString("week"));
                                platformCoinRechargeItem.setDate(jsonObjectSonSon.getString("date"));
                                mPlatformCoinRechargeList.add(platformCoinRechargeItem);
                            }
                            if (mPlatformCoinRechargeCount < 1) {
                                mNoData.setVisibility(View.VISIBLE);
                            } else {
                                mNoData.setVisibility(View.GONE);
                            }
                            if (mPlatformCoinRechargeCount > 10) {
                                mPlatformCoinRechargePullRefreshListView.setMode(Mode.BOTH);
                            } else {
                                mPlatformCoinRechargePullRefreshListView.setMode(Mode.PULL_FROM_START);
                            }
                            if (pageindex == 1) {
                                mPlatformCoinRechargeListAdapter = new PlatformCoinRechargeListAdapter(TransactionRecordActivity.this, mInflater, mPlatformCoinRechargeList);
                                mPlatformCoinRechargePullRefreshListView.setAdapter(mPlatformCoinRechargeListAdapter);
                            } else {
                                mPlatformCoinRechargeListAdapter.notifyDataSetChanged();
                                mPlatformCoinRechargePage = pageindex;
                                mPlatformCoinRechargePullRefreshListView.getRefreshableView().setSelection((mPlatformCoinRechargePage - 1)* PAGE_SIZE + 1);
                            }
                            new MyTask().execute();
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
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mLoading.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                new MyTask().execute();
            }
        });
    }

    /**
     * Spike version of the loader, and the only one also driven by onResume. A success still
     * rebuilds the spike adapter and runs MyTask even when another tab is showing. MyTask then
     * completes the refresh of whichever list mType names.
     */
    private void getSpikeData(final int pageindex) {
        String url = ApiUrlConfig.seckill(TransactionRecordActivity.this);
        RequestParams params = new RequestParams();
        params.put("page", "" + pageindex);
        params.put("limit", PAGE_SIZE);
        AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    if (responseBody != null && responseBody.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            mLoading.setVisibility(View.GONE);
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            // A new total takes effect at once in the spike pull-up test and in
                            // the spike tab's reload-on-click check.
                            mSpikeRecordCount = Integer.parseInt(jsonObjectSon.getString("total"));
                            JSONArray jsonArray = jsonObjectSon.getJSONArray("data");
                            if (mSpikeRecordList != null && pageindex == 1) {
                                mSpikeRecordList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
                                SpikeRecordItem spikeRecordItem = new SpikeRecordItem();
                                spikeRecordItem.setStatus(jsonObjectSonSon.getString("Status"));
                                spikeRecordItem.setCoin(jsonObjectSonSon.getString("Coin"));
                                spikeRecordItem.setType(jsonObjectSonSon.getString("Type"));
                                spikeRecordItem.setShopType(jsonObjectSonSon.getString("ShopType"));
                                spikeRecordItem.setCreateTime(jsonObjectSonSon.getString("CreateTime"));
                                spikeRecordItem.setOrderId(jsonObjectSonSon.getString("OrderId"));
                                spikeRecordItem.setPayMoney(jsonObjectSonSon.getString("PayMoney"));
                                spikeRecordItem.setShopTypeName(jsonObjectSonSon.getString("ShopTypeName"));
                                spikeRecordItem.setStatusName(jsonObjectSonSon.getString("StatusName"));
                                spikeRecordItem.setPayTypeName(jsonObjectSonSon.getString("PayTypeName"));
                                spikeRecordItem.setWeek(jsonObjectSonSon.getString("week"));
                                spikeRecordItem.setDate(jsonObjectSonSon.getString("date"));
                                mSpikeRecordList.add(spikeRecordItem);
                            }
                            // 只有当前显示秒杀记录时才更新无数据提示
                            if (mType == 4) {
                                if (mSpikeRecordCount < 1) {
                                    mNoData.setVisibility(View.VISIBLE);
                                } else {
                                    mNoData.setVisibility(View.GONE);
                                }
                            }
                            if (mSpikeRecordCount > 10) {
                                mSpikePullRefreshListView.setMode(Mode.BOTH);
                            } else {
                                mSpikePullRefreshListView.setMode(Mode.PULL_FROM_START);
                            }
                            // The onResume reload always requests page 1 and takes this branch, so
                            // each resume puts a fresh adapter on the spike list and returns it to
                            // the top.
                            if (pageindex == 1) {
                                mSpikeRecordListAdapter = new SpikeRecordListAdapter(TransactionRecordActivity.this, mInflater, mSpikeRecordList);
                                mSpikePullRefreshListView.setAdapter(mSpikeRecordListAdapter);
                            } else {
                                mSpikeRecordListAdapter.notifyDataSetChanged();
                                mSpikePage = pageindex;
                                mSpikePullRefreshListView.getRefreshableView().setSelection((mSpikePage - 1) * PAGE_SIZE + 1);
                            }
                            new MyTask().execute();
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
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mLoading.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                new MyTask().execute();
            }
        });
    }

    /**
     * Does nothing in the background. Its only job is onPostExecute, which AsyncTask runs on the
     * main thread after the empty background step, so the refresh is completed after the current
     * callback has returned. A new instance is created for each use because an AsyncTask can be
     * executed only once.
     */
    class MyTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The list is chosen by mType when the task finishes, not by which list started the
            // load. While mType is still -1, the default case does nothing.
            switch (mType) {
                case 0:
                    mSharePullRefreshListView.onRefreshComplete();
                    break;
                case 1:
                    mWithdrawPullRefreshListView.onRefreshComplete();
                    break;
                case 2:
                    mGameRechargePullRefreshListView.onRefreshComplete();
                    break;
                case 3:
                    mPlatformCoinRechargePullRefreshListView.onRefreshComplete();
                    break;
                case 4:
                    mSpikePullRefreshListView.onRefreshComplete();
                    break;
                default:

                    break;
            }

        }
    }
}
