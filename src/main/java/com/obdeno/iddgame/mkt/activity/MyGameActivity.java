/*
 * Shows the user's game list from a server API in a pull-to-refresh list and keeps each row's
 * installed flag in step with the device. getMyGameList clears the three lists, fetches the JSON,
 * and sorts each game into the not-installed or installed list by checking whether its package is
 * present. It then concatenates them into mGameList and binds a fresh MyGameListAdapter to it.
 * Pull-up paging raises the adapter's mPage instead of fetching again, and every pull or request
 * outcome ends by running MyTask to close the refresh animation. Two broadcast receivers later
 * flip the installed flag or simply redraw the rows.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.MyGameListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.GameItem;
import com.obdeno.iddgame.mkt.utils.APPUtil;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的游戏
 */
public class MyGameActivity extends BaseActivity implements View.OnClickListener{

    private PullToRefreshListView mPullRefreshListView; // 上啦加载下啦刷新
    private LayoutInflater mInflater; // 列表项布局的加载器
    private MyGameListAdapter mMyGameListAdapter; //我的游戏适配器
    /**
     * The list the adapter is built on; it always holds the not-installed games first, followed by
     * the installed ones.
     */
    private ArrayList<GameItem> mGameList = new ArrayList<GameItem>(); //游戏列表集合
    /**
     * These two lists are only staging buckets filled while parsing a response, then merged into
     * mGameList in that order.
     */
    private ArrayList<GameItem> mNoDwonloadGameList = new ArrayList<GameItem>(); //没有下载游戏列表
    private ArrayList<GameItem> mDwonloadGameList = new ArrayList<GameItem>(); //已经下载游戏列表

    private ImageView mBack; //返回的按钮
    private LinearLayout mLoading; //加载中的界面
    private LinearLayout mRefresh; //刷新的界面
    private LinearLayout mNoData; //暂无数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_my_game);
    }

    @Override
    protected void initLinearBar() {
        mLinearBarId = R.id.linearbar;
    }

    /**
     * Registers both receivers here and unregisters them in onDestroy, so they live exactly as
     * long as this activity.
     */
    @Override
    protected void initBeforeData() {
        mInflater = getLayoutInflater();

        // This custom action is broadcast elsewhere to make the list redraw without fetching
        // again.
        IntentFilter filterRefresh = new IntentFilter();
        filterRefresh.addAction("com.obdeno.iddgame.mkt.adapter.gamelistadapter.refresh");
        registerReceiver(mRefreshReceiver, filterRefresh);

        // Package broadcasts carry a "package:" URI, so without the data scheme the filter would
        // match none of them.
        IntentFilter filter = new IntentFilter();
        filter.addDataScheme("package");
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        registerReceiver(mMyReceiver, filter);
    }

    @Override
    protected void initEvents() {
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mLoading = (LinearLayout) findViewById(R.id.loading_ll); //正在加载
        mRefresh = (LinearLayout) findViewById(R.id.refresh_ll); //点击刷新
        mRefresh.setOnClickListener(this);
        // Picks the first screen from connectivity alone; offline users see the tap-to-refresh
        // panel instead of a spinner that would never end.
        if (NetworkUtils.isNetworkAvailable(this)) {
            mLoading.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.GONE);
            mRefresh.setVisibility(View.VISIBLE);
        }

        mNoData = (LinearLayout) findViewById(R.id.no_data_ll); // 暂无数据
        mNoData.setVisibility(View.GONE);

        mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list); // 上啦加载下啦刷新
        // Starts with both directions enabled; getMyGameList narrows this to pull-down only when
        // ten or fewer games arrive.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //设置下拉刷新文本
                mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));

                //刷新操作
                if (NetworkUtils.isNetworkAvailable(MyGameActivity.this)) {
                    getMyGameList();  //从新加载数据
                } else {
                    Toast.makeText(MyGameActivity.this,"网络连接失败！",Toast.LENGTH_SHORT).show();
                    new MyTask().execute();
                }
            }

            // Pages locally at 10 rows per page with no new request: with 25 games and mPage 1, 10
            // < 25 so mPage becomes 2; at mPage 3, 30 < 25 fails and only the "no more data"
            // labels are shown.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 更新直接换文字
                if (NetworkUtils.isNetworkAvailable(MyGameActivity.this)) {
                    // 每页 10 条
                    if (( mMyGameListAdapter.mPage * 10) < mGameList.size()) {
                        // 执行操作
                        mMyGameListAdapter.mPage++;
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                        mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
                        // Redraws with the raised mPage so the adapter can include the next page
                        // from the already loaded mGameList.
                        mMyGameListAdapter.notifyDataSetChanged();

                        new MyTask().execute();
                    } else {
                        // 没有更多
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("没有更多数据了");
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多数据了");
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("没有更多数据了");

                        new MyTask().execute();
                    }
                } else {
                    Toast.makeText(MyGameActivity.this,"网络连接失败！",Toast.LENGTH_SHORT).show();
                    new MyTask().execute();
                }
            }
        });
    }

    /**
     * The first load happens here; later loads come from pull-down or a tap on the refresh panel.
     */
    @Override
    protected void initAfterData() {
        getMyGameList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRefreshReceiver != null) {
            unregisterReceiver(mRefreshReceiver);
        }
        if (mMyReceiver != null) {
            unregisterReceiver(mMyReceiver);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back: //返回
                finish();
                break;
            // Swaps the refresh panel for the spinner before the request, so a second tap cannot
            // land while it is in flight.
            case R.id.refresh_ll: // 刷新
                mLoading.setVisibility(View.VISIBLE);
                mRefresh.setVisibility(View.GONE);
                getMyGameList();
                break;
            default:
                break;
        }
    }

    //获取我的游戏列表
    private void getMyGameList() {

        //清空数据
        if (mGameList != null) {
            // Clears all three lists before the request, so a reload replaces the old data instead
            // of appending to it; if parsing later fails, mGameList stays empty because the merge
            // below is never reached.
            mGameList.clear();
        }

        if (mNoDwonloadGameList != null) {
            mNoDwonloadGameList.clear();
        }

        if (mDwonloadGameList != null) {
            mDwonloadGameList.clear();
        }

        String url = ApiUrlConfig.getMyGameList(this); //获取我的游戏列表的API
        AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // An empty or missing body is treated like an error status and brings back the
                    // refresh panel.
                    if (bytes != null && bytes.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");
                        if (status == 200) { //请求成功
                            mLoading.setVisibility(View.GONE);
                            // The games live at Result.List; any missing key in the response or in
                            // a game object throws, which lands in the catch below.
                            JSONArray jsonArray = jsonObject.getJSONObject("Result").getJSONArray("List");
                            for (int j = 0;j<jsonArray.length();j++) {
                                JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(j);
                                GameItem gameItem = new GameItem();
                                gameItem.setGameId(jsonObjectSonSon.getString("Id"));
                                gameItem.setName(jsonObjectSonSon.getString("Name"));
                                gameItem.setIcon(jsonObjectSonSon.getString("Icon"));
                                gameItem.setThumb(jsonObjectSonSon.getString("Thumb"));
                                gameItem.setClick(jsonObjectSonSon.getString("Click"));
                                gameItem.setStar(jsonObjectSonSon.getString("Star"));
                                gameItem.setDownload(jsonObjectSonSon.getString("Download"));
                                gameItem.setPackageName(jsonObjectSonSon.getString("PackageName"));
                                gameItem.setSize(jsonObjectSonSon.getString("Size"));
                                gameItem.setDescription(jsonObjectSonSon.getString("Description"));

                                // Whether the package is present on the device decides the bucket:
                                // given A installed, B not, C installed, the merged list becomes
                                // B, A, C.
                                String packageName = jsonObjectSonSon.getString("PackageName");
                                if (APPUtil.isAppAvailable(MyGameActivity.this,packageName)) {
                                    gameItem.setIsDownload(1);
                                    mDwonloadGameList.add(gameItem);
                                } else {
                                    gameItem.setIsDownload(0);
                                    mNoDwonloadGameList.add(gameItem);
                                }
                            }

                            mGameList.addAll(mNoDwonloadGameList);
                            mGameList.addAll(mDwonloadGameList);

                            if (mGameList.size() < 1) {
                                mNoData.setVisibility(View.VISIBLE);
                            } else {
                                mNoData.setVisibility(View.GONE);
                            }

                            //判断 集合的数据是否超过十条
                            if (mGameList.size() > 10) {
                                // Paging is offered only when there is more than one page: 11
                                // games enable pull-up, while exactly 10 allow pull-down only.
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//只允许下拉刷新
                            }

                            // A new adapter is built on every successful load, which also resets
                            // its page counter.
                            mMyGameListAdapter = new MyGameListAdapter(MyGameActivity.this,mInflater,mGameList);
                            mPullRefreshListView.setAdapter(mMyGameListAdapter);
                        } else if (status == 551) {
                            // Statuses 551 and 552 both clear the global login flag and show the
                            // refresh panel; any other non-200 status only shows the panel.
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
                    // Parse errors are logged and shown to the user as the same refresh panel as a
                    // failed request.
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                    mLoading.setVisibility(View.GONE);
                    mRefresh.setVisibility(View.VISIBLE);
                } finally {
                    // In finally, so the pull animation is closed whatever the response held, even
                    // after an exception.
                    new MyTask().execute();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure leaves the previous adapter in place and offers a manual retry
                // through the refresh panel.
                mLoading.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                new MyTask().execute();
            }
        });
    }

    //上啦加载下啦刷新 (结束刷新)
    class MyTask extends AsyncTask<Void, Void, Void> {
        /**
         * The background step does nothing; the task exists only to run onPostExecute on the main
         * thread after the current callback has returned.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Ends whatever refresh the list is showing, whether it was a pull or the initial
            // load.
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * 列表刷新的广播
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obdeno.iddgame.mkt.adapter.gamelistadapter.refresh")) {
                try {
                    // Inside try because the adapter does not exist until the first successful
                    // load; a broadcast before that is only logged.
                    mMyGameListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    DDLog.Log(e.toString());
                }
            }
        }
    };

    /**
     * 监听是否安装或卸载的广播
     */
    private BroadcastReceiver mMyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                try {
                    // The data string has the form "package:com.example.app", so the part after
                    // the colon is the package name.
                    String packageName = intent.getDataString().split(":")[1];
                    DDLog.Log("PACKAGE_ADDED=" + packageName);
                    for (int i = 0;i<mGameList.size();i++) {
                        if (packageName.equals(mGameList.get(i).getPackageName())) {
                            // Only the first game with this package is marked installed; the row
                            // keeps its place, because the installed/not-installed ordering is
                            // applied only when a load builds the list.
                            mGameList.get(i).setIsDownload(1);
                            mMyGameListAdapter.notifyDataSetChanged();//刷新列表
                            break;
                        }
                    }
                } catch (Exception e) {
                    DDLog.Log(e.toString());
                }
            }

            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                try {
                    // Parsed the same way as for an added package; a malformed string throws and
                    // is logged by the catch below.
                    String packageName = intent.getDataString().split(":")[1];
                    DDLog.Log("PACKAGE_REMOVED=" + packageName);
                    for (int i = 0; i< mGameList.size(); i++) {
                        if (packageName.equals(mGameList.get(i).getPackageName())) {
                            mGameList.get(i).setIsDownload(0);
                            mMyGameListAdapter.notifyDataSetChanged();//刷新列表
                            // Returns after the first match, so a duplicate package later in the
                            // list keeps its old flag.
                            return;
                        }
                    }
                } catch (Exception e) {
                    DDLog.Log(e.toString());
                }
            }
        }
    };
}
