/*
 * Shows the signed-in user's received gift packages in a pull-to-refresh list that is loaded page
 * by page over HTTP, and lets the user delete one through a confirmation dialog. getMyGiftList
 * posts a page index and size, turns the JSON "Result" into GameGiftItem rows in mGiftList, and
 * then either builds or notifies MyGiftListAdapter; a page-1 request clears the list first.
 * Pulling down resets mPage to 1, while pulling up advances it only while mPage * PAGE_SIZE is
 * below the server-reported mCount. Every response or failure callback of a load ends by running
 * MyTask to close the refresh header. A delete drops the row locally and reloads from page 1 on
 * any non-200 outcome.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.GetGiftListAdapter;
import com.obdeno.iddgame.mkt.adapter.MyGiftListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.GameGiftItem;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyGiftActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;

    /**
     * Confirmation dialog for deleting a gift. It is rebuilt by initDialogDelGift for each delete
     * click and stays null until the first one.
     */
    private Dialog mDialogDelGift;

    /**
     * Status panels: mLoading is visible while a request is pending, mRefresh is a tap-to-retry
     * area shown after a failure, and mNoData is shown when the loaded list is empty.
     */
    private LinearLayout mLoading;
    private LinearLayout mRefresh;
    private LinearLayout mNoData;

    private PullToRefreshListView mPullRefreshListView;
    private LayoutInflater mInflater;
    private MyGiftListAdapter mMyGiftListAdapter;

    /**
     * Rows backing the list view and the same list handed to MyGiftListAdapter. A page-1 load
     * clears it in place, later pages append to it, and delete removes from it by position.
     */
    private ArrayList<GameGiftItem> mGiftList = new ArrayList<>();

    /**
     * 1-based index of the most recently requested page. Pull-down and every failed delete reset
     * it to 1.
     */
    private int mPage = 1;
    private final int PAGE_SIZE = 10;
    /**
     * Total row count reported by the server in Result.Count. It stays 0 until the first
     * successful response, so a pull-up before then takes the no-more-data branch because 1 * 10 <
     * 0 is false.
     */
    private int mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        //设置主Layout
        setContentView(R.layout.activity_my_gift);
    }

    @Override
    protected void initLinearBar() {
        //设置linearbar id
        mLinearBarId = R.id.linearbar;
    }

    @Override
    protected void initBeforeData() {
        //其他数据放在这个方法里面
        mInflater = getLayoutInflater();
    }

    @Override
    protected void initEvents() {
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mLoading = (LinearLayout) findViewById(R.id.loading_ll);
        mRefresh = (LinearLayout) findViewById(R.id.refresh_ll);
        mRefresh.setOnClickListener(this);
        // The starting panel is chosen from connectivity: the loading panel when online, the retry
        // panel when offline.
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
        // BOTH allows pull-down and pull-up; the first successful response narrows this based on
        // mCount.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The labels are set again here because a pull-up may have replaced them with the
                // no-more-data text.
                mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
                if (NetworkUtils.isNetworkAvailable(MyGiftActivity.this)) {
                    mPage = 1;
                    getMyGiftList(mPage,PAGE_SIZE);
                } else {
                    Toast.makeText(MyGiftActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    // With no network nothing is fetched, but MyTask still runs so the header
                    // stops spinning.
                    new MyTask().execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(MyGiftActivity.this)) {
                    // Example: with mPage 2 and mCount 25, 20 < 25, so page 3 is requested. With
                    // mCount 20, 20 < 20 is false and the no-more-data labels are shown instead.
                    if (mPage * PAGE_SIZE < mCount) {
                        mPage = mPage + 1;
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                        mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.icon_loading));
                        getMyGiftList(mPage, PAGE_SIZE);
                    } else {
                        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("没有更多数据了");
                        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多数据了");
                        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("没有更多数据了");
                        // There is nothing to load, but the pull-up state must still be ended
                        // through MyTask.
                        new MyTask().execute();
                    }
                } else {
                    Toast.makeText(MyGiftActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    new MyTask().execute();
                }
            }
        });
        // Row clicks have no action; the only row action is delete, which comes through the
        // adapter's listener.
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    protected void initAfterData() {
        // First request, using the current mPage, which is 1 unless it has already been changed.
        getMyGiftList(mPage,PAGE_SIZE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.refresh_ll:
                mLoading.setVisibility(View.VISIBLE);
                mRefresh.setVisibility(View.GONE);
                // Retries with the current mPage; only a page-1 request clears mGiftList before
                // loading.
                getMyGiftList(mPage,PAGE_SIZE);
                break;
            default:
                break;
        }
    }

    private void getMyGiftList(int pageindex,int pagesize) {
        // A page-1 request is a fresh load: the old rows are cleared and the adapter notified
        // before the request, so stale rows vanish at once and the response is not appended to
        // them.
        if ((mGiftList != null) && (pageindex == 1)) {
            mGiftList.clear();
            if (mMyGiftListAdapter != null) {
                mMyGiftListAdapter.notifyDataSetChanged();
            }
        }
        String url = ApiUrlConfig.getMyGiftList(this);
        RequestParams params = new RequestParams();
        // Both paging values are sent as strings.
        params.put("pageindex", pageindex + "");
        params.put("pagesize", pagesize + "");
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    if ((responseBody != null) && (responseBody.length > 0)) {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        // The "Status" field in the body decides the outcome, not the HTTP code:
                        // 200 is data, 551 is not logged in, 552 is an expired login, and any
                        // other value is a failure.
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            mLoading.setVisibility(View.GONE);
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            // Count arrives as a string. A NumberFormatException lands in the
                            // catch block, which shows the retry panel.
                            mCount = Integer.parseInt(jsonObjectSon.getString("Count"));
                            JSONArray jsonArray = jsonObjectSon.getJSONArray("List");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // opt returns an untyped value; a non-object element makes this
                                // cast throw, and the exception is caught below.
                                JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
                                GameGiftItem gameGiftItem = new GameGiftItem();
                                gameGiftItem.setGameGiftId(jsonObjectSonSon.getString("Id"));
                                gameGiftItem.setName(jsonObjectSonSon.getString("Name"));
                                gameGiftItem.setGameId(jsonObjectSonSon.getString("GameId"));
                                gameGiftItem.setGameIcon(jsonObjectSonSon.getString("GameIcon"));
                                gameGiftItem.setUseStartTime(jsonObjectSonSon.getString("UseStartTime"));
                                gameGiftItem.setUseEndTime(jsonObjectSonSon.getString("UseEndTime"));
                                gameGiftItem.setPackageCode(jsonObjectSonSon.getString("Code"));
                                mGiftList.add(gameGiftItem);

                                // A count of 10 or fewer disables pull-up. This runs inside the
                                // loop, so a response with an empty List leaves the mode
                                // unchanged.
                                if (mCount > 10) {
                                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                // Page 1 attaches a new adapter built on mGiftList. Later pages
                                // notify the existing adapter and scroll. Example: with mPage 3,
                                // the selection is (3 - 1) * 10 + 1 = 21.
                                if (pageindex == 1) {
                                    mMyGiftListAdapter = new MyGiftListAdapter(MyGiftActivity.this, mInflater, mGiftList);
                                    mPullRefreshListView.setAdapter(mMyGiftListAdapter);
                                } else {
                                    mMyGiftListAdapter.notifyDataSetChanged();
                                    mPullRefreshListView.getRefreshableView().setSelection((mPage - 1) * PAGE_SIZE + 1);
                                }
                                // The listener type comes from GetGiftListAdapter; it passes the
                                // clicked row position to the dialog.
                                mMyGiftListAdapter.setDelGiftClickListener(new GetGiftListAdapter.DelGiftClickListener() {

                                    @Override
                                    public void onDelGiftClick(int position) {
                                        initDialogDelGift(position);
                                        showDialogDelGift();
                                    }
                                });
                                new MyTask().execute();
                            }

                            // The empty state is based on the whole accumulated list, not on this
                            // page alone.
                            if (mGiftList.size() < 1) {
                                mNoData.setVisibility(View.VISIBLE);
                            } else {
                                mNoData.setVisibility(View.GONE);
                            }

                        } else if (status == 551) {
                            // Clears the shared Global login flag before showing the message and
                            // the retry panel.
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
                    // Runs whatever branch was taken above, so the refresh header is always closed
                    // after a response.
                    new MyTask().execute();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure leaves the list as it is and offers a retry.
                mLoading.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                new MyTask().execute();
            }
        });
    }

    /**
     * 在主线程结束列表的刷新状态
     */
    class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // doInBackground does nothing, so the task only moves onRefreshComplete to
            // onPostExecute on the main thread, after the current callback has returned.
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Builds a new dialog each time. The position is captured now and used on confirm to find the
     * gift in mGiftList.
     */
    private void initDialogDelGift(final int position) {
        View dialogView = mInflater.inflate(R.layout.dialog_del_gift, null, false);
        mDialogDelGift = new Dialog(this, R.style.custom_dialog_style);
        mDialogDelGift.setContentView(dialogView);

        Button btnCancel = (Button) mDialogDelGift.findViewById(R.id.cancel_btn);
        Button btnConfirm = (Button) mDialogDelGift.findViewById(R.id.confirm_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogDelGift();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameGiftItem gameGiftItem = mGiftList.get(position);
                // Sends the server id of the chosen row; the row itself is removed below.
                getDelGiftInfo(gameGiftItem.getGameGiftId());
                // The row is dropped locally as soon as the request is sent; a failed delete is
                // reported by a toast and the list is reloaded from page 1.
                mGiftList.remove(position);
                mMyGiftListAdapter.notifyDataSetChanged();
                closeDialogDelGift();
            }
        });
    }

    public void showDialogDelGift() {
        // Shows the dialog only if it has been built and is not already showing, so repeated
        // clicks do not stack show calls.
        if ((mDialogDelGift != null) && (!mDialogDelGift.isShowing())) {
            mDialogDelGift.show();
        }
    }

    public void closeDialogDelGift() {
        if (mDialogDelGift != null) {
            // The dialog is dismissed but the object is kept until the next delete rebuilds it.
            mDialogDelGift.dismiss();
        }
    }

    /**
     * Asks the server to remove one received gift by its id and maps each status code to a
     * message; a transport failure shows the failure message too.
     */
    private void getDelGiftInfo(String packageid) {
        String url = ApiUrlConfig.removePackage(this);
        RequestParams params = new RequestParams();
        // The gift is identified to the server only by its package id.
        params.put("packageid", packageid);
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    if ((responseBody != null) && (responseBody.length > 0)) {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int status = jsonObject.getInt("Status");
                        // Each status code maps to its own toast. 551 and 552 also clear the
                        // shared login flag.
                        if (status == 200) {
                            showShortToast("删除礼包成功");
                        } else if (status == 201) {
                            showShortToast("参数错误");
                        } else if (status == 202) {
                            showShortToast("未领取过礼包");
                        } else if (status == 203) {
                            showShortToast("礼包状态错误");
                        } else if (status == 204) {
                            showShortToast("操作失败");
                        } else if (status == 551) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        } else {
                            showShortToast("删除礼包失败");
                        }
                        // Any non-200 status reloads from page 1, so a row removed locally comes
                        // back if the server still has it.
                        if (status != 200) {
                            mPage = 1;
                            getMyGiftList(mPage, PAGE_SIZE);
                        }
                    } else {
                        // An empty body is treated as a failed delete, including the reload.
                        showShortToast("删除礼包失败");
                        mPage = 1;
                        getMyGiftList(mPage, PAGE_SIZE);
                    }
                } catch (Exception e) {
                    // A parse failure is only logged: there is no toast and no reload, so the
                    // locally removed row stays hidden.
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure is handled like a non-200 status: failure toast and a reload
                // from page 1.
                showShortToast("删除礼包失败");
                mPage = 1;
                getMyGiftList(mPage, PAGE_SIZE);
            }
        });
    }
}
