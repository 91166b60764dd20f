/*
 * Shows an ad banner in a list header above a pull-to-refresh list of games that have gift packs,
 * both loaded by POST requests to ApiUrlConfig URLs. onCreateView runs initBeforeData, initEvents
 * and initAfterData in that order, so the views exist before the delayed first load calls
 * getADInfo and getGameList. The request callbacks write shared fields: mInfos drives the banner
 * and its clicks, while mList, mCount and mPage drive the rows, the paging and the row clicks.
 * Pull-down reloads page one, pull-up appends the next page, and every path ends the refresh
 * spinner through MyTask.
 */
package com.obdeno.iddgame.mkt.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.activity.GameDetailActivity;
import com.obdeno.iddgame.mkt.activity.GiftListActivity;
import com.obdeno.iddgame.mkt.activity.GiftSearchActivity;
import com.obdeno.iddgame.mkt.activity.SpikeActivity;
import com.obdeno.iddgame.mkt.activity.WebViewActivity;
import com.obdeno.iddgame.mkt.adapter.GiftFragmentListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.ADItem;
import com.obdeno.iddgame.mkt.entity.HasGIftGameItem;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.NetworkUtils;
import com.obdeno.iddgame.mkt.view.NetworkImageHolderView;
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
public class GiftFragment extends BaseFragment implements View.OnClickListener,OnItemClickListener {

    /**
     * Banner inside the list header, created in initEvents; onPause, onResume and onDestroy call
     * it and rely on onCreateView having already run.
     */
    private ConvenientBanner mAdCB;
    /**
     * Ads on the banner, in banner order; each status 200 ad reply replaces the whole content, and
     * banner clicks index into it.
     */
    private ArrayList<ADItem> mInfos = new ArrayList<ADItem>();
    private PullToRefreshListView mPullRefreshListView;
    private GiftFragmentListAdapter mGiftFragmentListAdapter;
    /**
     * Last page requested: pull-down resets it to 1 and pull-up raises it before sending the
     * request.
     */
    private int mPage = 1;//分页索引
    private final int PAGE_SIZE = 10;//每页加载数目
    /**
     * Rows behind the list adapter; a page 1 reply clears it and later pages append to it.
     */
    private ArrayList<HasGIftGameItem> mList = new ArrayList<>();
    /**
     * Total row count from the last status 200 list reply; pull-up compares it with mPage times
     * PAGE_SIZE.
     */
    private int mCount;
    private ImageView mSearch;
    /**
     * mLoading shows during a load; mRefresh shows after a failure and retries when tapped.
     */
    private LinearLayout mLoading,mRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mInflater and mRootView are inherited fields that the init methods below read, so they
        // are set first.
        mInflater = inflater;
        mRootView = inflater.inflate(R.layout.gift_fragment, container, false);
        initBeforeData();
        initEvents();
        initAfterData();
        return mRootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resumes auto-turn at 3000 ms per page only when two or more ads are loaded and the
        // banner is not already turning; a single ad stays still.
        if (mInfos != null && mInfos.size() > 1 && !mAdCB.isTurning()) {
            mAdCB.startTurning(3000);
        }
    }

    @Override
    public void onPause() {
        // Stops auto-turn while the fragment is hidden. onResume restarts it when two or more ads
        // are loaded.
        super.onPause();
        // 停止翻页
        mAdCB.stopTurning();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止翻页
        mAdCB.stopTurning();
    }

    protected void initBeforeData() {
        mLinearBarId = R.id.linearbar;
        initState();
        // Resets paging so a recreated view loads from page 1 again even if earlier pull-ups
        // raised mPage.
        mPage = 1;
    }

    protected void initEvents() {
        mLoading = (LinearLayout) mRootView.findViewById(R.id.loading_ll);
        mRefresh = (LinearLayout)mRootView.findViewById(R.id.refresh_ll);
        mRefresh.setOnClickListener(this);
        // Connectivity is checked once at setup: with a network the loading layout shows until a
        // list reply arrives, without one the refresh layout shows so the user can tap to retry.
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            mLoading.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.GONE);
        }else {
            mLoading.setVisibility(View.GONE);
            mRefresh.setVisibility(View.VISIBLE);
        }
        mSearch= (ImageView) mRootView.findViewById(R.id.search_icon);
        mSearch.setOnClickListener(this);
        //获取下拉刷新控件和ListView控件对象
        mPullRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.pull_refresh_list);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // Inflating with the list as parent but not attaching, then setting AbsListView params,
        // gives the header full width and its own height inside the ListView.
        View headerView = mInflater.inflate(R.layout.gift_head_view, mPullRefreshListView, false);
        mAdCB = (ConvenientBanner) headerView.findViewById(R.id.ad_cb);
        mAdCB.setOnItemClickListener(this);
        headerView.setLayoutParams(layoutParams);
        ListView lv = mPullRefreshListView.getRefreshableView();//获取ListView实例化对象
        // The header is added here, before getGameList sets any adapter.
        lv.addHeaderView(headerView);//添加头部视图
        // BOTH allows pull-down reloads and pull-up paging; getGameList narrows this to pull-down
        // only when the total fits in one page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);//两种刷新模式
        //上下拉刷新监听器
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("\u6b63\u5728\u5237\u65b0");// 刷新时
                mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("\u4e0b\u62c9\u5237\u65b0");// 下拉达到一定距离时，显示的提示
                mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("\u91ca\u653e\u5f00\u59cb\u5237\u65b0");// 释放时显示的提示
                mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
                // With a network, pull-down reloads the ads and page 1, and the page 1 reply
                // clears mList before refilling it. Offline, a toast shows and MyTask ends the
                // spinner without touching the data.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    getADInfo();
                    mPage = 1;
                    getGameList(mPage, PAGE_SIZE);
                } else {
                    Toast.makeText(getActivity(), "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
                    new MyTask().execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // Fetches another page only while rows remain: with mCount 25, page 1 gives 10
                    // < 25 so page 2 loads, page 2 gives 20 < 25 so page 3 loads, and page 3 gives
                    // 30, which stops paging.
                    if ((mPage)*PAGE_SIZE < mCount) {
                        mPage++;
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("\u6b63\u5728\u52a0\u8f7d");// 刷新时
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("\u4e0a\u62c9\u52a0\u8f7d\u66f4\u591a");// 上拉达到一定距离时，显示的提示
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("\u91ca\u653e\u5f00\u59cb\u52a0\u8f7d");// 释放时显示的提示
                        mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
                        getGameList(mPage, PAGE_SIZE);
                    } else {//没有更多数据
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");// 刷新时
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");// 上拉达到一定距离时，显示的提示
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");// 释放时显示的提示
                        // No request is made on this branch, so MyTask is what ends the pull-up
                        // spinner.
                        new MyTask().execute();
                    }
                } else {
                    Toast.makeText(getActivity(), "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
                    new MyTask().execute();
                }
            }
        });

        //点击事件监听
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentGiftListActivity = new Intent(getActivity(), GiftListActivity.class);
                Bundle bundle = new Bundle();
                // The position passed in counts header rows of the ListView, so the code subtracts
                // one before indexing mList.
                bundle.putString("title", mList.get(position - 1).getGameName());
                bundle.putString("gameid", mList.get(position - 1).getGameId());
                intentGiftListActivity.putExtras(bundle);
                startActivity(intentGiftListActivity);
            }
        });
    }

    protected void initAfterData() {
        //延迟加载数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getADInfo();
                getGameList(mPage, PAGE_SIZE);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry tap switches back to the loading layout and repeats both requests with the
            // current mPage, which is 1 unless pull-ups have raised it.
            case R.id.refresh_ll:
                mLoading.setVisibility(View.VISIBLE);
                mRefresh.setVisibility(View.GONE);
                getADInfo();
                getGameList(mPage,PAGE_SIZE);
                break;
            case R.id.search_icon://搜索
                Intent intentGiftSearchActivity= new Intent(getActivity(), GiftSearchActivity.class);
                startActivity(intentGiftSearchActivity);
                break;

        }
    }

    /**
     * 广告条点击
     *
     */
    @Override
    public void onItemClick(int position) {
        // Chooses the target by the Href prefix: http opens a web page, game opens game details,
        // seckill opens SpikeActivity, and any other prefix does nothing. Position indexes mInfos,
        // which getADInfo fills in the same order as the banner images.
        if (mInfos.get(position).getHref().startsWith("http")) {  // 网页
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", mInfos.get(position).getName());
            bundle.putString("url", mInfos.get(position).getHref());
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } else if (mInfos.get(position).getHref().startsWith("game")) {  // 游戏详情
            try {
                // Takes the second colon-separated part as the game id, so game:123 gives 123; an
                // Href without a colon throws on str[1], and the exception is only logged.
                String[] str = mInfos.get(position).getHref().split(":");
                Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", mInfos.get(position).getName());
                bundle.putString("gameid", str[1]);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                DDLog.Log(e.toString());
            }
        } else if (mInfos.get(position).getHref().startsWith("seckill")) {  // 秒杀活动
            try {
                Intent intent = new Intent(getActivity(), SpikeActivity.class);
                getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                DDLog.Log(e.toString());
            }
        }
    }

    /**
     * 获取广告信息
     */
    private void getADInfo() {
        String url = ApiUrlConfig.getAdverList(getActivity());
        RequestParams params = new RequestParams();
        // Asks for the ads of the page identified by the libao code.
        params.put("pagecode", "libao");//礼包页的广告
        AsyncHttpUtil.post(url, params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    if (bytes != null && bytes.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");
                        // Only status 200 changes the banner. Statuses 551 and 552 clear the
                        // global login flag, and other codes, empty bodies and failed requests
                        // leave the banner as it was.
                        if (status == 200) {
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            JSONArray jsonArray = jsonObjectSon.getJSONArray("List");
                            List<String> images = new ArrayList<>();
                            List<ADItem> infos = new ArrayList<>();
                            for (int jIndex = 0; jIndex < jsonArray.length(); jIndex++) {
                                JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(jIndex);
                                ADItem adItem = new ADItem();
                                adItem.setName(jsonObjectSonSon.getString("Name"));
                                adItem.setHref(jsonObjectSonSon.getString("Href"));
                                adItem.setImage(jsonObjectSonSon.getString("Image"));
                                images.add(jsonObjectSonSon.getString("Image"));
                                infos.add(adItem);
                            }
                            // The new list is built in full before mInfos is swapped, so a parse
                            // error partway through keeps the old ads, and the click indexes match
                            // the images passed to setPages.
                            mInfos.clear();
                            mInfos.addAll(infos);
                            mAdCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {

                                @Override
                                public NetworkImageHolderView createHolder() {
                                    return new NetworkImageHolderView();
                                }
                            }, images)
                                    .setPointViewVisible(true)
                                    .setPageIndicator(new int[]{R.drawable.page_indicator_focused, R.drawable.page_indicator_unfocused})
                                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setManualPageable(true);
                            // Auto-turn at 3000 ms needs at least two ads; with zero or one ad the
                            // banner is stopped.
                            if (mInfos != null && mInfos.size() > 1) {
                                //参数是自动翻页时间
                                if (!mAdCB.isTurning()) {
                                    mAdCB.startTurning(3000);
                                }
                            } else {
                                mAdCB.stopTurning();
                            }
                        } else if (status == 201) {

                        } else if (status == 551) {
                            Global.mIsLoginSuccess = false;
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }


    /**
     * 获取游戏列表
     *
     * @param pageindex 当前页码
     * @param pagesize  每页条数
     */
    private void getGameList(final int pageindex, int pagesize) {
        // pageindex is final so the callback can tell whether this reply is for page 1, which
        // replaces the rows, or for a later page, which appends to them.
        String url = ApiUrlConfig.getGameList(getActivity());
        RequestParams params = new RequestParams();
        // Both values are sent as strings; for example, page 2 with size 10 sends 2 and 10.
        params.put("pageindex", "" + pageindex);//当前页码
        params.put("pagesize", "" + pagesize);//每页多少条
        AsyncHttpUtil.post(url,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    if (bytes != null && bytes.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            // The loading layout is hidden here only on status 200; the other
                            // branches below hide it and show the retry layout instead.
                            mLoading.setVisibility(View.GONE);
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            // Count arrives as a string; a non-numeric value throws into the
                            // catch, which shows the retry layout.
                            mCount = Integer.parseInt(jsonObjectSon.getString("Count"));
                            JSONArray jsonArray = jsonObjectSon.getJSONArray("List");
                            // Page 1 clears mList and tells the existing adapter at once, so the
                            // adapter never shows rows that have just been removed.
                            if (pageindex == 1) {
                                mList.clear();
                                if (mGiftFragmentListAdapter != null) {
                                    mGiftFragmentListAdapter.notifyDataSetChanged();
                                }
                            }
                            for (int jIndex = 0; jIndex < jsonArray.length(); jIndex++) {
                                JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(jIndex);
                                HasGIftGameItem hasGIftGameItem = new HasGIftGameItem();
                                hasGIftGameItem.setGameId(jsonObjectSonSon.getString("GameId"));
                                hasGIftGameItem.setGameName(jsonObjectSonSon.getString("GameName"));
                                hasGIftGameItem.setGameIcon(jsonObjectSonSon.getString("GameIcon"));
                                hasGIftGameItem.setGameSize(jsonObjectSonSon.getString("GameSize"));
                                hasGIftGameItem.setGameThumb(jsonObjectSonSon.getString("GameThumb"));
                                hasGIftGameItem.setPackageCount("" + jsonObjectSonSon.getInt("PackageCount"));
                                // Each row must carry a NewestPackage object; a missing key
                                // throws, and the rows already added from this page stay in mList.
                                JSONObject jsonObjectSonSonSon = jsonObjectSonSon.getJSONObject("NewestPackage");
                                hasGIftGameItem.setNewestPackageId(jsonObjectSonSonSon.getString("Id"));
                                hasGIftGameItem.setNewestPackageDescription(jsonObjectSonSonSon.getString("Description"));
                                mList.add(hasGIftGameItem);
                                // These steps sit inside the item loop, so they repeat for each
                                // row. An empty List runs none of them, which leaves the adapter
                                // and the mode as they were.
                                if (mCount > PAGE_SIZE) {
                                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                if (pageindex == 1) {
                                    // Page 1 builds a new adapter over mList. Later pages only
                                    // notify the existing adapter, which a page 1 reply has
                                    // already set up.
                                    mGiftFragmentListAdapter = new GiftFragmentListAdapter(getActivity(), mInflater, mList);
                                    mPullRefreshListView.setAdapter(mGiftFragmentListAdapter);
                                } else {
                                    mGiftFragmentListAdapter.notifyDataSetChanged();
                                    // Jumps near the first new row using mPage, not pageindex:
                                    // page 2 selects position 11, past the header row and the ten
                                    // earlier rows.
                                    mPullRefreshListView.getRefreshableView().setSelection((mPage - 1) * PAGE_SIZE + 1);
                                }
                                new MyTask().execute();
                            }
                        } else if (status == 551) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("\u672a\u767b\u5f55, \u8bf7\u91cd\u65b0\u767b\u5f55\u540e\u518d\u8bd5\uff01");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("\u767b\u5f55\u5df2\u7ecf\u5931\u6548, \u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                        } else {
                            showShortToast("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff01");
                            mLoading.setVisibility(View.GONE);
                            mRefresh.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showShortToast("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff01");
                        mLoading.setVisibility(View.GONE);
                        mRefresh.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                    mLoading.setVisibility(View.GONE);
                    mRefresh.setVisibility(View.VISIBLE);
                }
                // Runs after every outcome of onSuccess, so the pull spinner stops even when
                // parsing fails.
                new MyTask().execute();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mLoading.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                new MyTask().execute();
            }
        });
    }

    /**
     * Does no background work; its only use is to call onRefreshComplete from onPostExecute on the
     * UI thread, after the callback that started it has returned.
     */
    class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // 这里调用刷新完毕
            mPullRefreshListView.onRefreshComplete();
        }
    }


}
