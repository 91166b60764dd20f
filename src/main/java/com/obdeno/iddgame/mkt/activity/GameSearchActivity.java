/*
 * Runs the game search screen. Each time the screen resumes it fetches a short game list into the
 * plain ListView. A search from the Enter key or the search button posts the trimmed keyword with
 * a page index. The first successful search hides that list and shows the pull-to-refresh list.
 * The fields mKey, mPage, mCount and mList carry paging state: pull-down reloads page 1, pull-up
 * moves to the next page while more rows remain, and a failed request rolls the page back. Two
 * receivers, registered in initBeforeData and unregistered in onDestroy, keep rows current when
 * the refresh broadcast arrives or a package is installed or removed.
 */
package com.obdeno.iddgame.mkt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.KeyListAdapter;
import com.obdeno.iddgame.mkt.adapter.TypeGameListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.GameItem;
import com.obdeno.iddgame.mkt.utils.APPUtil;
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
 * 游戏搜索界面，提供关键字搜索
 */
public class GameSearchActivity extends BaseActivity implements View.OnClickListener {
    // 返回
    private ImageView mBack;
    // 搜索框
    private EditText mSearchET;
    // 搜索
    private TextView mSearch;
    // 搜索关键字
    private String mKey;
    // 页数
    private int mPage = 1;
    // 每页条数
    private final int PAGE_SIZE = 10;
    // 总条数
    private int mCount;
    // 提供布局填充器
    protected LayoutInflater mInflater;
    // 加载界面
    private LinearLayout mLoading;
    // 刷新界面
    private LinearLayout mRefresh;
    // 返回提示语句
    private LinearLayout mNoData;
    // 显示关键字标题
    private TextView mHotKey;
    // 关键字列表
    private ListView mListView;
    // 搜索列表
    private PullToRefreshListView mPullRefreshListView;
    // 关键字列表数据
    private ArrayList<GameItem> mKeyList = new ArrayList<GameItem>();
    // 关键字列表适配器
    private KeyListAdapter mKeyListAdapter;
    // 搜索列表数据
    private ArrayList<GameItem> mList = new ArrayList<GameItem>();
    // 列表的适配器
    private TypeGameListAdapter mTypeGameListAdapter;

    /**
     * The keyboard starts hidden, so the game list stays visible until the user taps the search
     * box.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_game_search);
    }

    /**
     * Gives the inherited mLinearBarId field the id of the bar view in this layout.
     */
    @Override
    protected void initLinearBar() {
        mLinearBarId = R.id.linearbar;
    }

    /**
     * Sets up the inflater the adapters share and registers both receivers; onDestroy unregisters
     * them.
     */
    @Override
    protected void initBeforeData() {
        // 提供布局填充器
        mInflater = getLayoutInflater();

        // A custom action string; mRefreshReceiver only redraws the search list when it receives
        // this action.
        IntentFilter filterRefresh = new IntentFilter();
        filterRefresh.addAction("com.obdeno.iddgame.mkt.adapter.gamelistadapter.refresh");
        registerReceiver(mRefreshReceiver, filterRefresh);

        // 动态广播
        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a package: data URI, so the filter must list that scheme or
        // none of the three actions would match.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        registerReceiver(mMyReceiver, filter);

    }

    /**
     * Finds the views and wires the listeners. At first the game list and its title are visible,
     * the search list is hidden and the no-data panel is gone. Either the loading panel or the
     * refresh panel shows, depending on the network.
     */
    @Override
    protected void initEvents() {
        // 返回
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        // 搜索框
        mSearchET = (EditText) findViewById(R.id.searchtext);
        mSearchET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter arrives as both a down and an up event. A search runs only on the down
                // event, so one press sends one request, but true is returned for both so the key
                // is consumed. Other keys, and Enter on an empty box, return false so normal
                // editing goes on.
                boolean result = false;
                switch (keyCode){
                    case KeyEvent.KEYCODE_ENTER:
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // Trimming makes a box with only spaces count as empty, and the trimmed
                        // text becomes the keyword that later page requests reuse.
                        mKey = mSearchET.getText().toString().trim();
                        if(TextUtils.isEmpty(mKey)){
                            showShortToast("请输入游戏名称");
                        }else{
                            // 新的搜索从第一页开始
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                mPage = 1;
                                getSearchGameList(mPage, PAGE_SIZE);
                            }
                            result = true;
                        }
                        break;
                }
                return result;
            }
        });
        // 确认搜索
        mSearch = (TextView) findViewById(R.id.search);
        mSearch.setOnClickListener(this);
        // 加载进度条
        mLoading = (LinearLayout) findViewById(R.id.loading_ll);
        // 刷新界面
        mRefresh = (LinearLayout) findViewById(R.id.refresh_ll);
        mRefresh.setOnClickListener(this);
        // 当前的网络可用则显示加载界面，否则显示刷新界面
        if (NetworkUtils.isNetworkAvailable(GameSearchActivity.this)) {
            mLoading.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.GONE);
            mRefresh.setVisibility(View.VISIBLE);
        }
        // 返回提示语句
        mNoData = (LinearLayout) findViewById(R.id.no_data_ll);
        mNoData.setVisibility(View.GONE);
        // 显示关键字标题
        mHotKey = (TextView) findViewById(R.id.hot_key);
        mHotKey.setVisibility(View.VISIBLE);
        // 关键字列表
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The plain ListView has no header rows, so position indexes mKeyList directly.
                GameItem bean = mKeyList.get(position);
                Intent intent = new Intent(GameSearchActivity.this, GameDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", bean.getName());
                bundle.putString("gameid", bean.getGameId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // 搜索列表
        mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setVisibility(View.GONE);
        // BOTH applies only until the first successful search; after that getSearchGameList sets
        // PULL_FROM_END or DISABLED.
        mPullRefreshListView.setMode(Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The labels are set again on each pull-down because onPullUpToRefresh writes to
                // the same loading-layout proxy.
                mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
                // Pull-down starts over at page 1 with the current mKey; getSearchGameList clears
                // mList before sending the request.
                if (NetworkUtils.isNetworkAvailable(GameSearchActivity.this)) {
                    // 下拉刷新
                    mPage = 1;
                    getSearchGameList(mPage, PAGE_SIZE);
                } else {
                    Toast.makeText(GameSearchActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    // Even with no request, the refresh spinner must be ended; MyTask calls
                    // onRefreshComplete from onPostExecute on the UI thread.
                    new MyTask().execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(GameSearchActivity.this)) {
                    // mPage times PAGE_SIZE counts the rows the fetched pages could hold. With
                    // mPage 2 and mCount 25, 20 < 25 so page 3 loads. At mPage 3, 30 < 25 is false
                    // and the no-more-data labels show.
                    if (mPage * PAGE_SIZE < mCount) {
                        // mPage goes up before the request; onSearchFailed lowers it again if this
                        // page fails.
                        mPage++;
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                        mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
                        getSearchGameList(mPage, PAGE_SIZE);
                    } else {
                        // 没有更多数据的时候
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("没有更多数据了");
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多数据了");
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("没有更多数据了");
                        new MyTask().execute();
                    }
                } else {
                    Toast.makeText(GameSearchActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    new MyTask().execute();
                }
            }
        });
        mPullRefreshListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position also counts the inner ListView's header rows, so subtracting
                // getHeaderViewsCount gives the index in mList.
                GameItem bean = mList.get(position - ((ListView) parent).getHeaderViewsCount());
                Intent intent = new Intent(GameSearchActivity.this, GameDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", bean.getName());
                bundle.putString("gameid", bean.getGameId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initAfterData() {

    }

    /**
     * Chooses by view id among back, search and the refresh panel; the back and search branches
     * also hide the keyboard for the tapped view's window.
     */
    @Override
    public void onClick(View v) {
        InputMethodManager imm;
        switch (v.getId()) {
            case R.id.back:
                // 返回
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
                break;
            case R.id.search:
                // 确认搜索
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                mKey = mSearchET.getText().toString().trim();
                // Same empty check as the Enter key; a non-empty keyword always starts a new
                // search at page 1.
                if(TextUtils.isEmpty(mKey)){
                    showShortToast("请输入游戏名称！");
                }else{
                    // 新的搜索从第一页开始
                    mPage = 1;
                    getSearchGameList(mPage, PAGE_SIZE);
                }
                break;
            // The refresh panel only retries the game list, not a search, and shows the loading
            // panel until that request ends.
            case R.id.refresh_ll:
                // 刷新
                mLoading.setVisibility(View.VISIBLE);
                mRefresh.setVisibility(View.GONE);
                getKeyInfo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // The game list is fetched again on each resume; getKeyInfo clears mKeyList first, so rows
        // are not added twice.
        super.onResume();
        // 关键字列表
        getKeyInfo();
        // The adapter exists only after a page 1 search has succeeded, so before that there is
        // nothing to redraw.
        if (mTypeGameListAdapter != null) {
            mTypeGameListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        // Each receiver was registered once in initBeforeData, so each is unregistered once here.
        super.onDestroy();
        if (mRefreshReceiver != null) {
            unregisterReceiver(mRefreshReceiver);
        }

        if (mMyReceiver != null) {
            unregisterReceiver(mMyReceiver);
        }

    }

    /**
     * 获取关键字接口
     */
    private void getKeyInfo() {
        // The list is emptied before the request; a new KeyListAdapter is bound to it only when a
        // status 200 reply arrives.
        if (mKeyList != null) {
            mKeyList.clear();
        }

        String url = ApiUrlConfig.getGameFlagList(GameSearchActivity.this);
        RequestParams params = new RequestParams();
        params.put("flag", "6");
        params.put("num", "10");
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    if (responseBody != null && responseBody.length > 0) {
                        // The body is decoded with the platform default charset, then Status is
                        // read before anything else.
                        JSONObject json = new JSONObject(new String(responseBody));
                        int status = json.getInt("Status");
                        if(status == 200){
                            mLoading.setVisibility(View.GONE);
                            // A missing key or a non-object item throws; the catch then shows the
                            // refresh panel.
                            JSONArray list = json.getJSONObject("Result").getJSONArray("List");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = (JSONObject) list.opt(i);
                                GameItem bean = new GameItem();
                                bean.setGameId(item.getString("GameId"));
                                bean.setName(item.getString("Name"));
                                bean.setIcon(item.getString("Icon"));
                                bean.setThumb(item.getString("Thumb"));
                                bean.setDownload(item.getString("Download"));
                                bean.setDescription(item.getString("Description"));
                                // PackageFlag and FirstChargeFlag are read as ints, unlike the
                                // other fields, which are read as strings.
                                bean.setIsGift(item.getInt("PackageFlag"));
                                bean.setIsFirstCharge(item.getInt("FirstChargeFlag"));
                                mKeyList.add(bean);
                            }
                            DDLog.Log("mKeyList=" + mKeyList.size());
                            // 关键字列表
                            mKeyListAdapter = new KeyListAdapter(GameSearchActivity.this, mInflater, mKeyList);
                            mListView.setAdapter(mKeyListAdapter);
                        }else{
                            // Every non-200 status shows the refresh panel. Statuses 551 and 552
                            // also clear Global.mIsLoginSuccess.
                            if(status == 201){
                                mLoading.setVisibility(View.GONE);
                                mRefresh.setVisibility(View.VISIBLE);
                            }else if(status == 551){
                                Global.mIsLoginSuccess = false;
                                mLoading.setVisibility(View.GONE);
                                mRefresh.setVisibility(View.VISIBLE);
                            }else if(status == 552){
                                Global.mIsLoginSuccess = false;
                                mLoading.setVisibility(View.GONE);
                                mRefresh.setVisibility(View.VISIBLE);
                            }else{
                                mLoading.setVisibility(View.GONE);
                                mRefresh.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{
                        // An empty or null body is handled like a failed request.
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
                // A network or HTTP failure also ends in the refresh panel, where a tap calls
                // getKeyInfo again.
                mLoading.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
            }

        });

    }

    /**
     * 搜索游戏
     */
    private void getSearchGameList(final int pageindex, final int pagesize) {
        // Page 1 drops earlier results and redraws at once, so old rows vanish before the reply.
        // Later pages append to mList.
        if (mList != null && pageindex == 1) {
            mList.clear();
            if (mTypeGameListAdapter != null) {
                mTypeGameListAdapter.notifyDataSetChanged();
            }
        }

        String url = ApiUrlConfig.getSearchGameList(GameSearchActivity.this);
        RequestParams params = new RequestParams();
        // mKey is the keyword last read on search, so pull-down and pull-up query it even if the
        // box has since been edited.
        params.put("k", mKey);
        // Page numbers are sent as strings built by concatenation.
        params.put("pageindex", "" + pageindex);
        params.put("pagesize", "" + pagesize);
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    if (responseBody != null && responseBody.length > 0) {
                        JSONObject json = new JSONObject(new String(responseBody));
                        int status = json.getInt("Status");
                        // Only status 200 fills the list. Every other outcome, including
                        // exceptions, goes through onSearchFailed.
                        if(status == 200){
                            mLoading.setVisibility(View.GONE);
                            JSONObject result = json.getJSONObject("Result");
                            // Count arrives as a string. A non-numeric value throws, and the catch
                            // logs it and ends the request as failed.
                            mCount = Integer.parseInt(result.getString("Count"));
                            JSONArray list = result.getJSONArray("List");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = (JSONObject) list.opt(i);
                                GameItem bean = new GameItem();
                                // Search results use the key Id, while the game list uses GameId.
                                // Both fill gameId, which the click handlers pass as gameid.
                                bean.setGameId(item.getString("Id"));
                                bean.setName(item.getString("Name"));
                                bean.setThumb(item.getString("Thumb"));
                                bean.setIcon(item.getString("Icon"));
                                bean.setDescription(item.getString("Description"));
                                bean.setThumb(item.getString("Thumb"));
                                bean.setClick(item.getString("Click"));
                                bean.setStar(item.getString("Star"));
                                bean.setDownload(item.getString("Download"));
                                bean.setPackageName(item.getString("PackageName"));
                                // 标识是否已下载，1为下载
                                if(APPUtil.isAppAvailable(GameSearchActivity.this, item.getString("PackageName"))){
                                    bean.setIsDownload(1);
                                }else{
                                    bean.setIsDownload(0);
                                }
                                bean.setSize(item.getString("Size"));
                                bean.setDescription(item.getString("Description"));
                                mList.add(bean);

                            }

                            // mList holds all pages loaded so far, so the no-data panel can only
                            // show when the first page is empty.
                            if (mList.size() < 1) {
                                // 无数据
                                mNoData.setVisibility(View.VISIBLE);
                            } else {
                                // 有数据
                                mNoData.setVisibility(View.GONE);
                            }

                            // From the first successful search on, the game list and its title
                            // stay hidden.
                            mHotKey.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                            mPullRefreshListView.setVisibility(View.VISIBLE);

                            // 还有未加载的数据时允许上拉加载
                            if (mList.size() < mCount) {
                                mPullRefreshListView.setMode(Mode.PULL_FROM_END);
                            } else {
                                mPullRefreshListView.setMode(Mode.DISABLED);
                            }

                            // Page 1 binds a new adapter over mList; later pages only notify the
                            // existing one.
                            if (pageindex == 1) {
                                mTypeGameListAdapter = new TypeGameListAdapter(GameSearchActivity.this, mInflater, mList);
                                mPullRefreshListView.setAdapter(mTypeGameListAdapter);

                            } else {
                                mTypeGameListAdapter.notifyDataSetChanged();
                                // 默认显示上一次的位置
                                int index = (((mPage - 1) * PAGE_SIZE) + 1);
                                mPullRefreshListView.getRefreshableView().setSelection(index);
                            }
                            // Ends the pull-to-refresh spinner on success, as onSearchFailed does
                            // on failure.
                            new MyTask().execute();

                        }else{
                            if(status == 201){

                            }else if(status == 551){
                                // Statuses 551 and 552 clear the shared login flag; status 201 and
                                // other codes only end the request.
                                Global.mIsLoginSuccess = false;
                            }else if(status == 552){
                                Global.mIsLoginSuccess = false;
                            }else{

                            }
                            onSearchFailed(pageindex);
                        }
                    }else{
                        // An empty body counts as a failure and may roll back the page number.
                        onSearchFailed(pageindex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                    onSearchFailed(pageindex);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures share the same rollback and spinner handling.
                onSearchFailed(pageindex);
            }

        });

    }

    /**
     * Undoes the page increment made by a pull-up. For example, a pull-up from page 2 sets mPage
     * to 3, and a failure sets it back to 2, so the next pull asks for page 3 again. The mPage ==
     * pageindex check leaves mPage alone if a newer search has already changed it, and page 1 is
     * never lowered.
     */
    private void onSearchFailed(int pageindex) {
        if (pageindex > 1 && mPage == pageindex) {
            mPage--;
        }
        // Only the loading panel is hidden here; the refresh panel stays as it is.
        mLoading.setVisibility(View.GONE);
        new MyTask().execute();
    }

    /**
     * 结束列表刷新状态的异步任务
     */
    class MyTask extends AsyncTask<Void, Void, Void> {
        /**
         * No background work is done; the task exists so onRefreshComplete runs in onPostExecute
         * after the current callback has returned.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        /**
         * onPostExecute runs on the UI thread, where the list's refresh state may be changed.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mPullRefreshListView.onRefreshComplete();
        }

    }

    /**
     * Redraws the search rows when the custom refresh broadcast arrives.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obdeno.iddgame.mkt.adapter.gamelistadapter.refresh")) {
                try {
                    // The adapter is null until a page 1 search succeeds; the exception that
                    // notifyDataSetChanged then throws is logged and dropped.
                    mTypeGameListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    DDLog.Log(e.toString());
                }
            }

        }

    };

    /**
     * Keeps the installed flag of search rows in step with package broadcasts.
     * ACTION_PACKAGE_REPLACED is registered but matches neither branch, so it changes nothing.
     */
    private BroadcastReceiver mMyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                try {
                    // The data string has the form package:name, so the part after the colon is
                    // the package name, as in package:com.example.app.
                    String packageName = intent.getDataString().split(":")[1];
                    DDLog.Log("PACKAGE_ADDED=" + packageName);
                    // Only the first row with that package name is updated, because the loop stops
                    // at the first match. With no search yet mList is empty and the loop does not
                    // run.
                    for (int i = 0; i < mList.size(); i++) {
                        String _packageName = mList.get(i).getPackageName();
                        if (packageName.equals(_packageName)) {
                            mList.get(i).setIsDownload(1);
                            mTypeGameListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                } catch (Exception e) {
                    DDLog.Log(e.toString());
                }
            }

            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                try {
                    // Same parsing as for an added package; a match clears the flag to 0 and the
                    // row is redrawn.
                    String packageName = intent.getDataString().split(":")[1];
                    DDLog.Log("PACKAGE_REMOVED=" + packageName);
                    for (int i = 0; i < mList.size(); i++) {
                        String _packageName = mList.get(i).getPackageName();
                        if (packageName.equals(_packageName)) {
                            mList.get(i).setIsDownload(0);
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

}
