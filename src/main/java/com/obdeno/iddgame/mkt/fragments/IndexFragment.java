/*
 * Builds the home screen of the game store: a search bar over a scroll view holding an ad banner,
 * a scrolling notice, shortcut icons and four game sections filled from the server. onCreateView
 * runs three steps in order: initBeforeData sets up image options, broadcast receivers and the
 * download manager; initEvents binds the views and their listeners; initAfterData starts the
 * network requests 500 ms later. Each request callback fills its own lists, builds an adapter and
 * reports to countLoaded, which decides when the loading overlay goes away. Two receivers keep the
 * games' installed flags and the download badge current. onClick and onItemClick route taps to
 * activities, login dialogs or server calls.
 */
package com.obdeno.iddgame.mkt.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.activity.DownloadActivity;
import com.obdeno.iddgame.mkt.activity.GameDetailActivity;
import com.obdeno.iddgame.mkt.activity.GameSearchActivity;
import com.obdeno.iddgame.mkt.activity.LeaderboardActivity;
import com.obdeno.iddgame.mkt.activity.MainActivity;
import com.obdeno.iddgame.mkt.activity.MyGameActivity;
import com.obdeno.iddgame.mkt.activity.PopularGameListActivity;
import com.obdeno.iddgame.mkt.activity.SpikeActivity;
import com.obdeno.iddgame.mkt.activity.ThematicActivity;
import com.obdeno.iddgame.mkt.activity.WebViewActivity;
import com.obdeno.iddgame.mkt.adapter.GalleryAdapter;
import com.obdeno.iddgame.mkt.adapter.GameListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.download.xutils.DownloadInfo;
import com.obdeno.iddgame.mkt.download.xutils.DownloadManager;
import com.obdeno.iddgame.mkt.download.xutils.DownloadService;
import com.obdeno.iddgame.mkt.entity.ADItem;
import com.obdeno.iddgame.mkt.entity.GameItem;
import com.obdeno.iddgame.mkt.entity.NoticeItem;
import com.obdeno.iddgame.mkt.utils.APPUtil;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.DialogUtils;
import com.obdeno.iddgame.mkt.utils.QQUtil;
import com.obdeno.iddgame.mkt.view.AutoScrollTextView;
import com.obdeno.iddgame.mkt.view.NetworkImageHolderView;
import com.obdeno.iddgame.mkt.view.NotificationButton;
import com.obdeno.iddgame.mkt.view.ObservableScrollView;
import com.obdeno.iddgame.mkt.view.OnScrollChangedCallback;
import com.obdeno.iddgame.mkt.view.OnScrollDown;
import com.obdeno.iddgame.mkt.view.OnScrollUp;
import com.obdeno.iddgame.mkt.view.ScrollViewListView;
import com.lidroid.xutils.http.HttpHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance handles every tap: it is the click listener for the shortcut, link and button
 * views, and the banner's item listener. The fields below belong to the view built in
 * onCreateView, and mLoading is reset there.
 */
public class IndexFragment extends Fragment implements View.OnClickListener, OnItemClickListener {
	private View mRootView;
	/**
	 * Kept from onCreateView for inflating recommend tiles, building adapters and creating the
	 * login dialogs in onClick.
	 */
	private LayoutInflater mInflater;
	private LinearLayout mLoadingLL;
	private ConvenientBanner mAdCB;
    private ObservableScrollView mScrollView;
    private LinearLayout mSearchBar;
	private ImageButton mUserIB;
    private NotificationButton mDownloadNB;
	private EditText mSearchET;
    private ImageView mQQIV;
    private ImageView mMyGameIV;
    private ImageView mWelfareIV;
    private ImageView mLeaderboardIV;
    private ImageView mThematicActivitiesIV;
    private ImageView mMakeMoneyIV;
    private ImageView mSignUpIV;
    private ImageView mLotteryIV;

    /**
     * Stays hidden until a notice response with status 200 makes it visible.
     */
    private LinearLayout mNoticeLL;
    private AutoScrollTextView mNoticeTV;

    private LinearLayout mRecommendGallery;
    private int[] mImgId;

    private TextView mMoreTV;

    private ScrollViewListView mPopularListView;

    private ScrollViewListView mDownLoadTopListView;
    private GridView mDownLoadTopGalleryView;
    private ImageView mADIV;

    private ScrollViewListView mNewTopListView;
    private GridView mNewTopGalleryView;

    /**
     * Number of answered section requests, reset to 0 in initBeforeData; countLoaded compares it
     * with 5.
     */
    private int mLoading = 0;

    /**
     * Banner ads in the same order as the banner pages, so the position passed to onItemClick
     * indexes this list directly. getADInfo clears and refills it.
     */
    private ArrayList<ADItem> mInfos = new ArrayList<>();

    private ArrayList<NoticeItem> mNoticeInfos = new ArrayList<>();

    /**
     * Title and link of the first notice only, read by the notice_tv click case; both stay null
     * until a notice loads, and the tap then does nothing.
     */
    private String mNoticeTitle;
    private String mNoticeLink;


    private ArrayList<GameItem> mRecommendInfos = new ArrayList<>();

    private ArrayList<GameItem> mPopularInfos = new ArrayList<>();

    /**
     * All download-top games as received. The two lists below split it at index 8, the first for
     * the gallery and the second for the list.
     */
    private ArrayList<GameItem> mDwonloadTopInfos = new ArrayList<>();
    private ArrayList<GameItem> mDwonloadTopGalleryInfos = new ArrayList<>();
    private ArrayList<GameItem> mDwonloadTopListInfos = new ArrayList<>();

    /**
     * Replaced by a new adapter on each successful flag 3 load and null before the first one,
     * which onResume and the refresh receiver check.
     */
    private GalleryAdapter mDownLoadTopGalleryAdapter;
    private GameListAdapter mDownLoadTopGameListAdapter;

    /**
     * Same three-list split as the download-top section, filled by flag 4.
     */
    private ArrayList<GameItem> mNewTopInfos = new ArrayList<>();
    private ArrayList<GameItem> mNewTopGalleryInfos = new ArrayList<>();
    private ArrayList<GameItem> mNewTopListInfos = new ArrayList<>();

    private GalleryAdapter mNewTopGalleryAdapter;
    private GameListAdapter mNewTopGameListAdapter;

    private GameListAdapter mPopularGameListAdapter;

    private ImageLoader mImageLoader;

    private DisplayImageOptions mOptions;

    /**
     * Set from getADImage's response and read when ad_iv is tapped.
     */
    private String mADTitle;
    private String mADLink;

    /**
     * Fetched in initBeforeData. The three lists below hold the manager's list and its split by
     * state, which initData builds.
     */
    private DownloadManager mDownloadManager;
    private List<DownloadInfo> mDownloadFinishInfos = new ArrayList<>();
    private List<DownloadInfo> mDownloadingInfos = new ArrayList<>();
    private List<DownloadInfo> mDownloadInfoList = new ArrayList<>();

	/**
	 * Casts the host to MainActivity, so this fragment only works inside that activity. The order
	 * matters: initBeforeData supplies mImageLoader, mOptions and mDownloadManager, and initEvents
	 * binds the views that the delayed requests and initData write to.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.setLinearBarShow(false);
		mInflater = inflater;
		// 获取Fragment所需要显示的布局
		mRootView = inflater.inflate(R.layout.index_fragment, container, false);
		// 初始化数据源
		initBeforeData();
        // 初始化布局
        initEvents();
        // 加载数据
        initAfterData();
		return mRootView;
	}

	/**
	 * Prepares state that is not tied to views: the image loader and its options, both broadcast
	 * receivers, the download manager and the load counter. Both receivers are registered on the
	 * activity and stay registered until onDestroy unregisters them.
	 */
	protected void initBeforeData() {
        mImageLoader = ImageLoader.getInstance();
        // 显示图片的配置
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();

        // App broadcasts for mRefreshReceiver: the refresh action redraws the section adapters and
        // the Download action re-reads the download list for the badge.
        IntentFilter filterRefresh = new IntentFilter();
        filterRefresh.addAction("com.obdeno.iddgame.mkt.activity.PageChangeUser.SENDBROADCAST");
        filterRefresh.addAction("com.obdeno.iddgame.mkt.adapter.gamelistadapter.refresh");
        filterRefresh.addAction("com.obdeno.iddgame.mkt.activity.Download.SENDBROADCAST");
        getActivity().registerReceiver(mRefreshReceiver, filterRefresh);

        // Package broadcasts carry a package: URI, so the filter has to declare the package data
        // scheme; without it these system intents would not match.
        IntentFilter filter = new IntentFilter();
        filter.addDataScheme("package");
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        getActivity().registerReceiver(mMyReceiver, filter);

        // The null check keeps an existing manager if this method runs again.
        if (mDownloadManager == null) {
            mDownloadManager = DownloadService.getDownloadManager(getActivity());
        }
        // Resetting the counter makes a newly created view count its own answers from zero.
        // Without it, counts left from an earlier view could hide the new overlay too early.
        mLoading = 0;

	}

    /**
     * Splits mDownloadInfoList by state and sets the download badge. Any state other than SUCCESS
     * counts as downloading. add(0, ...) reverses the order: [A done, B running, C stopped] gives
     * finished [A], downloading [C, B], and a badge of 2. Callers assign mDownloadInfoList from
     * the manager first, and the method needs mDownloadNB, so it can only run after initEvents.
     */
    public void initData() {
        mDownloadFinishInfos.clear();
        mDownloadingInfos.clear();
        for (final DownloadInfo downloadInfo : mDownloadInfoList) {
            if (downloadInfo.getState() == HttpHandler.State.SUCCESS) {
                mDownloadFinishInfos.add(0, downloadInfo);
            } else {
                mDownloadingInfos.add(0, downloadInfo);
            }
        }
        mDownloadNB.setNotificationNumber(mDownloadingInfos.size());
    }

	/**
	 * Binds every view from mRootView, sends taps to this fragment's onClick, and installs the
	 * scroll callbacks that fade the search bar and slide the floating mQQIV button. No data is
	 * set here; the sections stay empty until the requests started by initAfterData answer.
	 */
	protected void initEvents() {
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.setLinearBarShow(false);

        mLoadingLL = (LinearLayout) mRootView.findViewById(R.id.loading_ll);
        // The overlay starts visible and gets a click listener that reaches only onClick's empty
        // default case. Because it is clickable, it takes taps meant for the views under it until
        // countLoaded hides it.
        mLoadingLL.setVisibility(View.VISIBLE);
        mLoadingLL.setOnClickListener(this);

        mAdCB = (ConvenientBanner) mRootView.findViewById(R.id.ad_cb);
        mAdCB.setOnItemClickListener(this);

        // UNSPECIFIED specs of size 0 let measure report the button's natural size before layout
        // has run; the search bar height below depends on that size.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        mScrollView = (ObservableScrollView) mRootView.findViewById(R.id.scrollview);
        mScrollView.smoothScrollTo(0, 0);

        mSearchBar = (LinearLayout) mRootView.findViewById(R.id.searchbar);

        mUserIB = (ImageButton) mRootView.findViewById(R.id.user);
        mUserIB.setOnClickListener(this);
        mUserIB.measure(w, h);
        int height = mUserIB.getMeasuredHeight();
        int width = mUserIB.getMeasuredWidth();

        mDownloadNB = (NotificationButton) mRootView.findViewById(R.id.download);
        mDownloadNB.setOnClickListener(this);
        // mDownloadingInfos is still empty at this point, so the badge shows 0 until initData runs
        // from onResume or from the delayed load.
        mDownloadNB.setNotificationNumber(mDownloadingInfos.size());


        // From KITKAT on, the bar height is the status bar height plus the measured user button
        // height plus 35 px, with top padding equal to the status bar height, so its contents sit
        // below the status bar. Example: a 50 px status bar and a 96 px button give a 181 px bar
        // with 50 px of top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//KIKAT = 19
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight() + height + 35);
            mSearchBar.setLayoutParams(layoutParams);
            mSearchBar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        // The bar starts fully transparent; the scroll callback raises its alpha as the page
        // scrolls.
        mSearchBar.getBackground().setAlpha(0);

        mSearchET = (EditText) mRootView.findViewById(R.id.searchtext);
        mSearchET.setOnClickListener(this);

        mMyGameIV = (ImageView) mRootView.findViewById(R.id.mygame_iv);
        mMyGameIV.setOnClickListener(this);

        mWelfareIV = (ImageView) mRootView.findViewById(R.id.welfare_iv);
        mWelfareIV.setOnClickListener(this);

        mLeaderboardIV = (ImageView) mRootView.findViewById(R.id.leaderboard_iv);
        mLeaderboardIV.setOnClickListener(this);

        mThematicActivitiesIV = (ImageView) mRootView.findViewById(R.id.thematic_activities_iv);
        mThematicActivitiesIV.setOnClickListener(this);

        mMakeMoneyIV = (ImageView) mRootView.findViewById(R.id.make_money_iv);
        mMakeMoneyIV.setOnClickListener(this);

        mSignUpIV = (ImageView) mRootView.findViewById(R.id.sign_up_iv);
        mSignUpIV.setOnClickListener(this);

        mLotteryIV = (ImageView) mRootView.findViewById(R.id.lottery_iv);
        mLotteryIV.setOnClickListener(this);

        mNoticeLL = (LinearLayout) mRootView.findViewById(R.id.notice_ll);
        mNoticeLL.setVisibility(View.GONE);

        mNoticeTV = (AutoScrollTextView) mRootView.findViewById(R.id.notice_tv);
        // init receives the window manager before startScroll. getNoticeInfo runs init again after
        // it sets new text.
        mNoticeTV.init(getActivity().getWindowManager());
        mNoticeTV.startScroll();
        mNoticeTV.setOnClickListener(this);

        // Maps the scroll offset dy linearly onto the background alpha over 2000 px. dy 500 gives
        // 0.25 and alpha 63; dy 1000 gives 127; from dy 2000 on, the cap keeps alpha at 255, fully
        // opaque.
        mScrollView.setOnScrollChangedCallback(new OnScrollChangedCallback() {
            @Override
            public void onScroll(int dx, int dy) {
                float alphaf = (float) dy / 2000.0f;
                int alpha = (int) (255 * alphaf);
                if (alpha > 255) {
                    alpha = 255;
                }
                mSearchBar.getBackground().setAlpha(alpha);
            }
        });

        // Scrolling up hides the floating button with the slide-down animation, and scrolling down
        // brings it back with the reverse slide. The visibility checks start the animation only on
        // the first change, not on every scroll event.
        mScrollView.setOnScrollUp(new OnScrollUp() {
            @Override
            public void onScroll() {
                if (mQQIV.getVisibility() == View.VISIBLE) {
                    mQQIV.setVisibility(View.GONE);
                    mQQIV.setAnimation(moveToViewBottom());
                }
            }
        });

        mScrollView.setOnScrollDown(new OnScrollDown() {
            @Override
            public void onScroll() {
                if (mQQIV.getVisibility() == View.GONE) {
                    mQQIV.setVisibility(View.VISIBLE);
                    mQQIV.setAnimation(moveToViewLocation());
                }
            }
        });

        mRecommendGallery = (LinearLayout) mRootView.findViewById(R.id.recommend_ll);
        mImgId = new int[] {
                R.drawable.recommend_game, R.drawable.recommend_game, R.drawable.recommend_game,
                R.drawable.recommend_game, R.drawable.recommend_game, R.drawable.recommend_game
        };

        mMoreTV = (TextView) mRootView.findViewById(R.id.more_tv);
        mMoreTV.setOnClickListener(this);

        // The nested lists and grids are made non-focusable so that filling them later does not
        // move focus to them, which could scroll the outer view away from the top set above.
        mPopularListView = (ScrollViewListView) mRootView.findViewById(R.id.popular_listview);
        mPopularListView.setFocusable(false);

        mDownLoadTopGalleryView = (GridView) mRootView.findViewById(R.id.dwonload_top_gallery);
        mDownLoadTopGalleryView.setFocusable(false);
        // Eight columns match the at most eight items that getFlagList puts in this gallery, so it
        // fills a single row.
        mDownLoadTopGalleryView.setNumColumns(8);

        mDownLoadTopListView = (ScrollViewListView) mRootView.findViewById(R.id.dwonload_listview);
        mDownLoadTopListView.setFocusable(false);

        mADIV = (ImageView) mRootView.findViewById(R.id.ad_iv);
        mADIV.setOnClickListener(this);

        mNewTopGalleryView = (GridView) mRootView.findViewById(R.id.new_top_gallery);
        mNewTopGalleryView.setFocusable(false);
        // Same eight-column single row as the download-top gallery.
        mNewTopGalleryView.setNumColumns(8);

        mNewTopListView = (ScrollViewListView) mRootView.findViewById(R.id.new_top_listview);
        mNewTopListView.setFocusable(false);

        // Bound last, after the scroll callbacks that use it. Those callbacks run on later scroll
        // events on the main thread, so they cannot fire before this line.
        mQQIV = (ImageView) mRootView.findViewById(R.id.qq_iv);
        mQQIV.setOnClickListener(this);

	}

    /**
     * Posts the loading work to run 500 ms later. The Handler is created in onCreateView on the
     * main thread, so the work runs there. Requests go out in this order: banner, notice,
     * recommend (6), popular (3), download top (12), ad image, new top (12). Responses may come
     * back in any order, and each one writes only its own section. The badge is then refreshed
     * from the download manager.
     */
    protected void initAfterData() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 从网络获取数据
                getADInfo();
                getNoticeInfo();
                getFlagList(1, 6);
                getFlagList(2, 3);
                getFlagList(3, 12);

                // 广告位图片
                getADImage();

                getFlagList(4, 12);

                mDownloadInfoList = mDownloadManager.getDownloadInfoList();
                initData();

            }

        }, 500);
    }

    /**
     * Reads the status_bar_height dimension id from the internal R$dimen class by reflection and
     * converts it to pixels. Any failure, such as a missing class or field, is printed and leaves
     * the result at 0, so the search bar then gets no extra height or padding for the status bar.
     */
    protected int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            // The static field holds the resource id; toString followed by parseInt turns the
            // boxed value into an int.
            int id = Integer.parseInt(field.get(object).toString());
            statusBarHeight = getResources().getDimensionPixelSize(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

	/**
	 * Routes each tap by view id. The views that need an account (my games, lottery, sign-up,
	 * user) share one rule: if logged in, run the action; otherwise show the auto-login dialog
	 * when auto-login is on and an auth value is stored, else show the plain login dialog. Tapped
	 * links follow the same prefix rules as onItemClick.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.download:
            Intent download = new Intent(getActivity(), DownloadActivity.class);
            startActivity(download);
            break;
        case R.id.searchtext:
            Intent search = new Intent(getActivity(), GameSearchActivity.class);
            startActivity(search);
            break;
        case R.id.mygame_iv:
            // Global.mIsLoginSuccess is the shared login flag. Server statuses 551 and 552 in the
            // callbacks below clear it, so the next tap here leads to a dialog.
            if (Global.mIsLoginSuccess) {
                Intent mygame = new Intent(getActivity(), MyGameActivity.class);
                startActivity(mygame);
            } else {
                // Auto-login is offered only when the preference is on and an auth value is
                // stored; an empty auth value falls through to the full login dialog.
                if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
                    DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
                    DialogUtils.showDialogAutoLogin(getActivity());
                } else {
                    DialogUtils.initDialogLogin(getActivity(), mInflater);
                    DialogUtils.showDialogLogin();
                }
            }
            break;
        case R.id.welfare_iv: {
            MainActivity mainActivity = (MainActivity) getActivity();
            // Switches MainActivity's tab instead of starting an activity.
            mainActivity.stTabWelfare();
        }
            break;
        case R.id.leaderboard_iv:
            Intent leaderboard = new Intent(getActivity(), LeaderboardActivity.class);
            startActivity(leaderboard);
            break;
        case R.id.thematic_activities_iv:
            Intent subject = new Intent(getActivity(), ThematicActivity.class);
            startActivity(subject);
            break;
        case R.id.make_money_iv: {
            // Opens a fixed page with a fixed title in WebViewActivity; this case makes no login
            // check.
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "赚点零花钱");
            bundle.putString("url", "http://m.gamehub.example/app.php?do=inviteDetail");
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
            break;
        }
        case R.id.lottery_iv:
            if (Global.mIsLoginSuccess) {
                lottery();
            } else {
                if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
                    DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
                    DialogUtils.showDialogAutoLogin(getActivity());
                } else {
                    DialogUtils.initDialogLogin(getActivity(), mInflater);
                    DialogUtils.showDialogLogin();
                }
            }
            break;
        case R.id.sign_up_iv:
            if (Global.mIsLoginSuccess) {
                signUp();
            } else {
                if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
                    DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
                    DialogUtils.showDialogAutoLogin(getActivity());
                } else {
                    DialogUtils.initDialogLogin(getActivity(), mInflater);
                    DialogUtils.showDialogLogin();
                }
            }
            break;
        case R.id.notice_tv:
            // Link rules: a link starting with http (so also https) opens in WebViewActivity.
            // game:<id> opens GameDetailActivity with the text after the first colon, up to any
            // second one, so game:123 passes 123. seckill opens SpikeActivity. Any other prefix
            // does nothing, and so does a tap before a notice has loaded.
            if (!TextUtils.isEmpty(mNoticeLink)) {
                if (mNoticeLink.startsWith("http")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", mNoticeTitle);
                    bundle.putString("url", mNoticeLink);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else if (mNoticeLink.startsWith("game")) {
                    try {
                        // A game link without a colon yields a one-element array, so href[1]
                        // throws; the catch logs it and nothing opens.
                        String[] href = mNoticeLink.split(":");
                        Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", mNoticeTitle);
                        bundle.putString("gameid", href[1]);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DDLog.Log(e.toString());
                    }
                } else if (mNoticeLink.startsWith("seckill")) {
                    try {
                        Intent intent = new Intent(getActivity(), SpikeActivity.class);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DDLog.Log(e.toString());
                    }
                }

            }

            break;
        case R.id.more_tv: {
            Intent intent = new Intent(getActivity(), PopularGameListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "热门游戏列表");
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        }
        case R.id.ad_iv:
            // Same link rules as the notice, using the title and link stored by getADImage. Until
            // that request succeeds mADLink is null and the tap does nothing.
            if (!TextUtils.isEmpty(mADLink)) {
                if (mADLink.startsWith("http")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", mADTitle);
                    bundle.putString("url", mADLink);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else if (mADLink.startsWith("game")) {

                    try {
                        String[] href = mADLink.split(":");
                        Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", mADTitle);
                        bundle.putString("gameid", href[1]);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DDLog.Log(e.toString());
                    }
                } else if (mADLink.startsWith("seckill")) {
                    try {
                        Intent intent = new Intent(getActivity(), SpikeActivity.class);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DDLog.Log(e.toString());
                    }
                }

            }
            break;
        case R.id.user:
            if (Global.mIsLoginSuccess) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.stTabUser();
            } else {
                if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
                    DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
                    DialogUtils.showDialogAutoLogin(getActivity());
                } else {
                    DialogUtils.initDialogLogin(getActivity(), mInflater);
                    DialogUtils.showDialogLogin();
                }
            }
            break;
        case R.id.qq_iv:
            // Reads Kefu from Global.mStartData with no null check here, so that object has to be
            // set before this tap.
            QQUtil.startQQchat(getActivity(), Global.mStartData.Kefu);
            break;

		default:
			break;
		}
	}

    /**
     * Loads the home banner by posting pagecode=home. On status 200 each item goes into mInfos and
     * its Image into the page URL list in the same loop step, so page i and mInfos.get(i) describe
     * the same ad. Auto-turning every 3000 ms starts only with two or more ads; a single ad stops
     * it. A missing key makes getString throw mid-loop; the catch logs it, setPages is skipped,
     * and mInfos keeps only the items read so far.
     */
    private void getADInfo() {
        if (mInfos != null) {
            mInfos.clear();
        }
        String url = ApiUrlConfig.getAdverList(getActivity());
        RequestParams params = new RequestParams();
        params.put("pagecode", "home");
        // loopj's AsyncHttpResponseHandler delivers its callbacks on the looper of the thread that
        // created it, here the main thread, which is why these callbacks can update views
        // directly.
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int code, Header[] heads, byte[] response) {
                try {
                    if (response != null && response.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        int status = jsonObject.getInt("Status");
                        switch (status) {
                        case 200:
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            JSONArray jsonArray = jsonObjectSon.getJSONArray("List");
                            List<String> images = new ArrayList<String>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
                                ADItem adItem = new ADItem();
                                adItem.setName(jsonObjectSonSon.getString("Name"));
                                adItem.setHref(jsonObjectSonSon.getString("Href"));
                                adItem.setImage(jsonObjectSonSon.getString("Image"));

                                images.add(jsonObjectSonSon.getString("Image"));
                                mInfos.add(adItem);
                            }
                            // NetworkImageHolderView builds each page from one URL of the list,
                            // and setManualPageable(true) keeps swiping enabled alongside
                            // auto-turning.
                            mAdCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                                @Override
                                public NetworkImageHolderView createHolder() {
                                    return new NetworkImageHolderView();
                                }
                            }, images).setPointViewVisible(false)
                                    .setPageIndicator(new int[] { R.drawable.page_indicator_focused, R.drawable.page_indicator_unfocused })
                                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                                    .setManualPageable(true);
                            if (mInfos != null && mInfos.size() > 1) {
                                // A banner that is already turning keeps its running timer instead
                                // of being started again.
                                if (!mAdCB.isTurning()) {
                                    mAdCB.startTurning(3000);
                                }
                            } else {
                                mAdCB.stopTurning();
                            }
                            break;
                        case 201:

                            break;
                        // Statuses 551 and 552 only clear the shared login flag here; signUp and
                        // lottery also show them to the user as "not logged in" and "login
                        // expired".
                        case 551:
                            Global.mIsLoginSuccess = false;
                            break;
                        case 552:
                            Global.mIsLoginSuccess = false;
                            break;
                        default:
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int code, Header[] heads, byte[] body, Throwable error) {
            }
        });
    }

    /**
     * Sends the daily sign-up request and reports the result by toast: 200 shows the PlatformCoin
     * amount from Result, 201 means the user has already signed today, and 551 and 552 clear the
     * login flag. A failed request or any other status shows nothing. Only onClick calls it, and
     * only while logged in.
     */
    private void signUp() {
        String url = ApiUrlConfig.signUp(getActivity());
        AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] heads, byte[] response) {
                try {
                    if (response != null && response.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        int status = jsonObject.getInt("Status");
                        switch (status) {
                        case 200:
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            String iddcoin = jsonObjectSon.getString("PlatformCoin");
                            Toast.makeText(getActivity(), "恭喜获得平台币" + iddcoin, Toast.LENGTH_LONG).show();
                            break;
                        case 201:
                            Toast.makeText(getActivity(), "大人您已签过，明日请早哟！", Toast.LENGTH_SHORT).show();
                            break;
                        case 551:
                            Global.mIsLoginSuccess = false;
                            Toast.makeText(getActivity(), "未登录, 请重新登录后再试！", Toast.LENGTH_SHORT).show();
                            break;
                        case 552:
                            Global.mIsLoginSuccess = false;
                            Toast.makeText(getActivity(), "登录已经失效, 请重新登录！", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int code, Header[] heads, byte[] body, Throwable error) {
            }
        });
    }

    /**
     * Same flow as signUp, for the daily draw: 200 shows Result's PrizeName, 201 means today's
     * chance is used, and 551 and 552 clear the login flag; failed requests stay silent.
     */
    private void lottery() {
        String url = ApiUrlConfig.lottery(getActivity());
        AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] heads, byte[] response) {
                try {
                    if (response != null && response.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        int status = jsonObject.getInt("Status");
                        switch (status) {
                        case 200:
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            String gift = jsonObjectSon.getString("PrizeName");
                            Toast.makeText(getActivity(), "恭喜获得" + gift, Toast.LENGTH_LONG).show();
                            break;
                        case 201:
                            Toast.makeText(getActivity(), "机会天天有，今天已用过！", Toast.LENGTH_SHORT).show();
                            break;
                        case 551:
                            Global.mIsLoginSuccess = false;
                            Toast.makeText(getActivity(), "未登录, 请重新登录后再试！", Toast.LENGTH_SHORT).show();
                            break;
                        case 552:
                            Global.mIsLoginSuccess = false;
                            Toast.makeText(getActivity(), "登录已经失效, 请重新登录！", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int code, Header[] heads, byte[] body, Throwable error) {
            }
        });
    }

    /**
     * The adapters are re-notified only when all five exist, which means the popular, download-top
     * and new-top sections have each loaded at least once; their rows are then redrawn from the
     * current item data. The download list and badge are re-read on every resume, and the banner
     * resumes turning only with more than one ad, the same rule getADInfo uses.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mPopularGameListAdapter != null && mDownLoadTopGalleryAdapter != null && mDownLoadTopGameListAdapter != null &&
                mNewTopGalleryAdapter != null && mNewTopGameListAdapter != null) {
            mPopularGameListAdapter.notifyDataSetChanged();
            mDownLoadTopGalleryAdapter.notifyDataSetChanged();
            mDownLoadTopGameListAdapter.notifyDataSetChanged();
            mNewTopGalleryAdapter.notifyDataSetChanged();
            mNewTopGameListAdapter.notifyDataSetChanged();
        }

        // mDownloadManager was set in initBeforeData, which runs during onCreateView and so before
        // the first onResume.
        mDownloadInfoList = mDownloadManager.getDownloadInfoList();
        initData();

        if (mInfos != null && mInfos.size() > 1 && !mAdCB.isTurning()) {
            mAdCB.startTurning(3000);
        }
    }

    // 当前Fragment不可见的时候，停止轮播
    @Override
    public void onPause() {
        // The banner is stopped while the fragment is not visible. onResume restarts it when two
        // or more ads are loaded.
        super.onPause();
        mAdCB.stopTurning();
    }

    /**
     * Stops the banner timer and unregisters the receivers that initBeforeData registered on the
     * activity. getActivity() still returns the host during onDestroy, so the unregister calls
     * reach the same activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdCB.stopTurning();
        if (mRefreshReceiver != null) {
            getActivity().unregisterReceiver(mRefreshReceiver);
        }
        if (mMyReceiver != null) {
            getActivity().unregisterReceiver(mMyReceiver);
        }
    }

    /**
     * Loads the single ad image shown below the sections by posting flag=1 to the basic-info
     * endpoint. On 200 it stores Title and Link for the ad_iv click case and loads Image with
     * options that omit the rounded corners of mOptions.
     */
    private void getADImage() {
        String url = ApiUrlConfig.getBasicInfo(getActivity());
        RequestParams params = new RequestParams();
        params.put("flag", "1");
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int code, Header[] heads, byte[] response) {
                try {
                    if (response != null && response.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        int status = jsonObject.getInt("Status");
                        switch (status) {
                        case 200:
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            mADTitle = jsonObjectSon.getString("Title");
                            String image = jsonObjectSon.getString("Image");
                            mADLink = jsonObjectSon.getString("Link");
                            String description = jsonObjectSon.getString("Description");

                            DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                                    .showImageOnLoading(R.drawable.ic_stub)
                                    .showImageForEmptyUri(R.drawable.ic_empty)
                                    .showImageOnFail(R.drawable.ic_error)
                                    .cacheInMemory(true)
                                    .cacheOnDisk(true)
                                    .build();//构建完成

                            mImageLoader.displayImage(image, mADIV, imageOptions);

                            // The loading overlay hides once five successful sections have been
                            // counted. getADImage, getNoticeInfo and each of the four getFlagList
                            // calls can add one, so six increments are possible and the overlay
                            // goes after any five of them. The banner request never counts. A
                            // status other than 200 or a parse exception adds nothing, and a failed
                            // request adds one, so with fewer than five counted responses the
                            // overlay stays up.
                            countLoaded();

                            break;
                        case 201:

                            break;
                        case 551:
                            Global.mIsLoginSuccess = false;
                            break;
                        case 552:
                            Global.mIsLoginSuccess = false;
                            break;
                        default:
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int code, Header[] heads, byte[] body, Throwable error) {
                countLoaded();
            }
        });
    }

    /**
     * Loads the home notices with pagecode=home but shows only the first one: its title and
     * description, joined by a space, become the scrolling text, and its title and link drive the
     * notice tap. Every status other than 200, and an empty body, hide the bar. In this method
     * only the 200 path and onFailure call countLoaded.
     */
    private void getNoticeInfo() {
        if (mNoticeInfos != null) {
            mNoticeInfos.clear();
        }
        String url = ApiUrlConfig.getNoticeList(getActivity());
        RequestParams params = new RequestParams();
        params.put("pagecode", "home");
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] heads, byte[] response) {
                try {
                    if (response != null && response.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        int status = jsonObject.getInt("Status");
                        switch (status) {
                        case 200: {
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            JSONArray jsonArray = jsonObjectSon.getJSONArray("List");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
                                NoticeItem noticeItem = new NoticeItem();
                                noticeItem.setTitle(jsonObjectSonSon.getString("Title"));
                                noticeItem.setDescription(jsonObjectSonSon.getString("Description"));
                                noticeItem.setLink(jsonObjectSonSon.getString("Link"));

                                mNoticeInfos.add(noticeItem);
                            }
                            StringBuffer notice = new StringBuffer();
                            // With an empty List, get(0) throws; the catch below logs it, and
                            // neither the bar nor the counter changes.
                            mNoticeTitle = mNoticeInfos.get(0).getTitle();
                            mNoticeLink = mNoticeInfos.get(0).getLink();
                            notice.append(mNoticeTitle);
                            notice.append(" ");
                            notice.append(mNoticeInfos.get(0).getDescription());
                            if (TextUtils.isEmpty(notice)) {
                                mNoticeLL.setVisibility(View.GONE);
                            } else {
                                mNoticeLL.setVisibility(View.VISIBLE);
                                mNoticeTV.setText(notice);
                                // init runs again once the text has changed, as initEvents ran it
                                // before scrolling began.
                                mNoticeTV.init(getActivity().getWindowManager());
                            }
                            countLoaded();
                        }
                            break;
                        case 201:
                            mNoticeLL.setVisibility(View.GONE);
                            break;
                        case 551:
                            Global.mIsLoginSuccess = false;
                            mNoticeLL.setVisibility(View.GONE);
                            break;
                        case 552:
                            Global.mIsLoginSuccess = false;
                            mNoticeLL.setVisibility(View.GONE);
                            break;
                        default:
                            mNoticeLL.setVisibility(View.GONE);
                            break;
                        }
                    } else {
                        mNoticeLL.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int code, Header[] heads, byte[] body, Throwable error) {
                countLoaded();
            }
        });
    }

    /**
     * Loads one game section, chosen by flag, and asks for num items: 1 fills the recommend tiles,
     * 2 the popular list, and 3 and 4 the download-top and new-top gallery plus list. Each branch
     * clears its item lists before refilling them and then builds a new adapter or new tiles. A
     * 200 response counts once toward the overlay whatever the flag, and onFailure counts too.
     */
    private void getFlagList(final int flag, final int num) {
        String url = ApiUrlConfig.getFlagList(getActivity());
        RequestParams params = new RequestParams();
        // Both values are sent as strings, for example flag=3 and num=12 for the download-top
        // request.
        params.put("flag", flag + "");
        params.put("num", num + "");
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int code, Header[] heads, byte[] response) {
                try {
                    if (response != null && response.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        int status = jsonObject.getInt("Status");
                        switch (status) {
                        case 200: {
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            JSONArray jsonArray = jsonObjectSon.getJSONArray("List");
                            if (flag == 1) {
                                if (mRecommendInfos != null) {
                                    mRecommendInfos.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
                                    GameItem gameItem = new GameItem();
                                    // Every key read with getString or getInt must be present. A
                                    // missing key throws, which aborts the branch; the catch logs
                                    // it and no count is made.
                                    gameItem.setGameId(jsonObjectSonSon.getString("GameId"));
                                    gameItem.setIcon(jsonObjectSonSon.getString("Icon"));
                                    gameItem.setThumb(jsonObjectSonSon.getString("Thumb"));
                                    gameItem.setName(jsonObjectSonSon.getString("Name"));
                                    gameItem.setDownload(jsonObjectSonSon.getString("Download"));
                                    gameItem.setDescription(jsonObjectSonSon.getString("Description"));
                                    // Flag 1 items never read a PackageName, so their installed
                                    // state is never set, and mMyReceiver does not scan this list.
                                    gameItem.setIsGift(jsonObjectSonSon.getInt("PackageFlag"));
                                    gameItem.setIsZhuLi(jsonObjectSonSon.getInt("ZhuLiFlag"));
                                    gameItem.setIsSpread(jsonObjectSonSon.getInt("SpreadFlag"));
                                    gameItem.setIsFirstCharge(jsonObjectSonSon.getInt("FirstChargeFlag"));

                                    mRecommendInfos.add(gameItem);
                                }

                                // Each tile gets its list index as view id and its GameItem as
                                // tag; the click handler opens GameDetailActivity with the tagged
                                // item's name and game id.
                                for (int i = 0; i < mRecommendInfos.size(); i++) {
                                    View view = mInflater.inflate(R.layout.recommend_gallery, mRecommendGallery, false);
                                    ImageView img = (ImageView) view.findViewById(R.id.recommend_gallery_image);
                                    // Tiles show Thumb rather than Icon, drawn with the rounded
                                    // mOptions.
                                    mImageLoader.displayImage(mRecommendInfos.get(i).getThumb(), img, mOptions);
                                    view.setId(i);
                                    view.setTag(mRecommendInfos.get(i));
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            int id = v.getId();
                                            GameItem gameItem = (GameItem) v.getTag();
                                            for (int i = 0; i < mRecommendInfos.size(); i++) {
                                                if (i == id) {
                                                    Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("title", gameItem.getName());
                                                    bundle.putString("gameid", gameItem.getGameId());
                                                    intent.putExtras(bundle);
                                                    getActivity().startActivity(intent);
                                                }
                                            }
                                        }
                                    });
                                    mRecommendGallery.addView(view);
                                }

                            } else if (flag == 2) {
                                if (mPopularInfos != null) {
                                    mPopularInfos.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
                                    GameItem gameItem = new GameItem();
                                    gameItem.setGameId(jsonObjectSonSon.getString("GameId"));
                                    gameItem.setIcon(jsonObjectSonSon.getString("Icon"));
                                    gameItem.setThumb(jsonObjectSonSon.getString("Thumb"));
                                    gameItem.setName(jsonObjectSonSon.getString("Name"));
                                    gameItem.setDownload(jsonObjectSonSon.getString("Download"));
                                    gameItem.setDescription(jsonObjectSonSon.getString("Description"));
                                    gameItem.setIsGift(jsonObjectSonSon.getInt("PackageFlag"));
                                    gameItem.setIsZhuLi(jsonObjectSonSon.getInt("ZhuLiFlag"));
                                    gameItem.setIsSpread(jsonObjectSonSon.getInt("SpreadFlag"));
                                    gameItem.setIsFirstCharge(jsonObjectSonSon.getInt("FirstChargeFlag"));
                                    String packageName = jsonObjectSonSon.getString("PackageName");
                                    gameItem.setPackageName(packageName);
                                    // The flag is 1 when APPUtil reports the package available on
                                    // the device and 0 otherwise; mMyReceiver later changes it on
                                    // install and removal.
                                    if (APPUtil.isAppAvailable(getActivity(), packageName)) {
                                        gameItem.setIsDownload(1);
                                    } else {
                                        gameItem.setIsDownload(0);
                                    }
                                    mPopularInfos.add(gameItem);
                                }

                                // Each load installs a new adapter; onResume and both receivers
                                // use whichever adapter was set last.
                                mPopularGameListAdapter = new GameListAdapter(getActivity(), mInflater, mPopularInfos);
                                mPopularListView.setAdapter(mPopularGameListAdapter);
                            } else if (flag == 3) {
                                if (mDwonloadTopInfos != null) {
                                    mDwonloadTopInfos.clear();
                                }
                                if (mDwonloadTopGalleryInfos != null) {
                                    mDwonloadTopGalleryInfos.clear();
                                }
                                if (mDwonloadTopListInfos != null) {
                                    mDwonloadTopListInfos.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
                                    GameItem gameItem = new GameItem();
                                    gameItem.setGameId(jsonObjectSonSon.getString("GameId"));
                                    gameItem.setIcon(jsonObjectSonSon.getString("Icon"));
                                    gameItem.setThumb(jsonObjectSonSon.getString("Thumb"));
                                    gameItem.setName(jsonObjectSonSon.getString("Name"));
                                    gameItem.setDownload(jsonObjectSonSon.getString("Download"));
                                    gameItem.setDescription(jsonObjectSonSon.getString("Description"));
                                    gameItem.setIsGift(jsonObjectSonSon.getInt("PackageFlag"));
                                    gameItem.setIsZhuLi(jsonObjectSonSon.getInt("ZhuLiFlag"));
                                    gameItem.setIsSpread(jsonObjectSonSon.getInt("SpreadFlag"));
                                    gameItem.setIsFirstCharge(jsonObjectSonSon.getInt("FirstChargeFlag"));
                                    String packageName = jsonObjectSonSon.getString("PackageName");
                                    gameItem.setPackageName(packageName);
                                    if (APPUtil.isAppAvailable(getActivity(), packageName)) {
                                        gameItem.setIsDownload(1);
                                    } else {
                                        gameItem.setIsDownload(0);
                                    }
                                    mDwonloadTopInfos.add(gameItem);
                                }
                                // the first 8 entries go to the gallery, the rest to the list
                                for (int i = 0; i < 8 && i < mDwonloadTopInfos.size(); i++) {
                                    mDwonloadTopGalleryInfos.add(mDwonloadTopInfos.get(i));
                                }
                                mDownLoadTopGalleryAdapter = new GalleryAdapter(getActivity(), mInflater, mDwonloadTopGalleryInfos);
                                mDownLoadTopGalleryView.setAdapter(mDownLoadTopGalleryAdapter);

                                // With num 12 and a full response, indexes 0 to 7 fill the gallery
                                // and 8 to 11 the list. With 5 items the gallery holds 5 and the
                                // list stays empty, but its adapter is still created.
                                for (int i = 8; i < mDwonloadTopInfos.size(); i++) {
                                    mDwonloadTopListInfos.add(mDwonloadTopInfos.get(i));
                                }
                                mDownLoadTopGameListAdapter = new GameListAdapter(getActivity(), mInflater, mDwonloadTopListInfos);
                                mDownLoadTopListView.setAdapter(mDownLoadTopGameListAdapter);

                            } else if (flag == 4) {
                                if (mNewTopInfos != null) {
                                    mNewTopInfos.clear();
                                }
                                if (mNewTopGalleryInfos != null) {
                                    mNewTopGalleryInfos.clear();
                                }
                                if (mNewTopListInfos != null) {
                                    mNewTopListInfos.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
                                    GameItem gameItem = new GameItem();
                                    gameItem.setGameId(jsonObjectSonSon.getString("GameId"));
                                    gameItem.setIcon(jsonObjectSonSon.getString("Icon"));
                                    gameItem.setThumb(jsonObjectSonSon.getString("Thumb"));
                                    gameItem.setName(jsonObjectSonSon.getString("Name"));
                                    gameItem.setDownload(jsonObjectSonSon.getString("Download"));
                                    gameItem.setDescription(jsonObjectSonSon.getString("Description"));
                                    gameItem.setIsGift(jsonObjectSonSon.getInt("PackageFlag"));
                                    gameItem.setIsZhuLi(jsonObjectSonSon.getInt("ZhuLiFlag"));
                                    gameItem.setIsSpread(jsonObjectSonSon.getInt("SpreadFlag"));
                                    gameItem.setIsFirstCharge(jsonObjectSonSon.getInt("FirstChargeFlag"));
                                    String packageName = jsonObjectSonSon.getString("PackageName");
                                    gameItem.setPackageName(packageName);
                                    if (APPUtil.isAppAvailable(getActivity(), packageName)) {
                                        gameItem.setIsDownload(1);
                                    } else {
                                        gameItem.setIsDownload(0);
                                    }
                                    mNewTopInfos.add(gameItem);
                                }
                                // Same split at 8 as the download-top branch: 12 items give 8
                                // gallery entries and 4 list rows.
                                for (int i = 0; i < 8 && i < mNewTopInfos.size(); i++) {
                                    mNewTopGalleryInfos.add(mNewTopInfos.get(i));
                                }
                                mNewTopGalleryAdapter = new GalleryAdapter(getActivity(), mInflater, mNewTopGalleryInfos);
                                mNewTopGalleryView.setAdapter(mNewTopGalleryAdapter);

                                for (int i = 8; i < mNewTopInfos.size(); i++) {
                                    mNewTopListInfos.add(mNewTopInfos.get(i));
                                }
                                mNewTopGameListAdapter = new GameListAdapter(getActivity(), mInflater, mNewTopListInfos);
                                mNewTopListView.setAdapter(mNewTopGameListAdapter);

                            }

                            // Reached after whichever branch ran, so each of the four getFlagList
                            // calls adds one on success.
                            countLoaded();

                        }
                            break;
                        case 201:
                            break;
                        case 551:
                            Global.mIsLoginSuccess = false;
                            break;
                        case 552:
                            Global.mIsLoginSuccess = false;
                            break;
                        default:
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }

            }

            @Override
            public void onFailure(int code, Header[] heads, byte[] body, Throwable error) {
                countLoaded();
            }
        });

    }

    /**
     * Opens the tapped banner ad by its Href, using the same prefixes as the notice and the ad
     * image: http opens a web page titled with the ad's Name, game:<id> opens that game's detail
     * page, seckill opens SpikeActivity, and any other prefix does nothing. position indexes
     * mInfos, which getADInfo fills in page order.
     */
    @Override
    public void onItemClick(int position) {
        if (mInfos.get(position).getHref().startsWith("http")) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", mInfos.get(position).getName());
            bundle.putString("url", mInfos.get(position).getHref());
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } else if (mInfos.get(position).getHref().startsWith("game")) {

            try {
                // game:42 splits into [game, 42], so 42 is passed as the game id; a link without a
                // colon throws here and is only logged.
                String[] href = mInfos.get(position).getHref().split(":");
                Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", mInfos.get(position).getName());
                bundle.putString("gameid", href[1]);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                DDLog.Log(e.toString());
            }
        } else if (mInfos.get(position).getHref().startsWith("seckill")) {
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
     * Acts on the adapter refresh action, which redraws the five section adapters, and on the
     * Download action, which re-reads the download list and updates the badge. Each branch catches
     * its own exceptions, so a failure is logged rather than thrown out of onReceive.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obdeno.iddgame.mkt.adapter.gamelistadapter.refresh")) {
                try {
                    // An adapter is still null if its section has not loaded, so each adapter is
                    // refreshed only once it exists.
                    if (mPopularGameListAdapter != null) mPopularGameListAdapter.notifyDataSetChanged();
                    if (mDownLoadTopGalleryAdapter != null) mDownLoadTopGalleryAdapter.notifyDataSetChanged();
                    if (mDownLoadTopGameListAdapter != null) mDownLoadTopGameListAdapter.notifyDataSetChanged();
                    if (mNewTopGalleryAdapter != null) mNewTopGalleryAdapter.notifyDataSetChanged();
                    if (mNewTopGameListAdapter != null) mNewTopGameListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    DDLog.Log(e.toString());
                }
            }
            if (intent.getAction().equals("com.obdeno.iddgame.mkt.activity.Download.SENDBROADCAST")) {
                try {
                    // Both must be set before initData can rebuild the split and the badge.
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
     * Keeps the installed flags current. On PACKAGE_ADDED the first item with a matching package
     * in each section list gets 1; on PACKAGE_REMOVED it gets 0. Only the adapters of lists that
     * matched are notified. The break stops at the first match in each list, so a game listed
     * twice in one list has only its first entry changed.
     */
    private BroadcastReceiver mMyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                try {
                    // The data string has the form package:<name>, so the element after the colon
                    // is the package name; package:a.b.c gives a.b.c.
                    String packageName = intent.getDataString().split(":")[1];
                    DDLog.Log("PACKAGE_ADDED=" + packageName);
                    for (int i = 0; i < mPopularInfos.size(); i++) {
                        if (packageName.equals(mPopularInfos.get(i).getPackageName())) {
                            mPopularInfos.get(i).setIsDownload(1);
                            // The adapter exists once its list has items, because getFlagList
                            // fills each list just before building its adapter.
                            mPopularGameListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    for (int i = 0; i < mDwonloadTopGalleryInfos.size(); i++) {
                        if (packageName.equals(mDwonloadTopGalleryInfos.get(i).getPackageName())) {
                            mDwonloadTopGalleryInfos.get(i).setIsDownload(1);
                            mDownLoadTopGalleryAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    for (int i = 0; i < mDwonloadTopListInfos.size(); i++) {
                        if (packageName.equals(mDwonloadTopListInfos.get(i).getPackageName())) {
                            mDwonloadTopListInfos.get(i).setIsDownload(1);
                            mDownLoadTopGameListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    for (int i = 0; i < mNewTopGalleryInfos.size(); i++) {
                        if (packageName.equals(mNewTopGalleryInfos.get(i).getPackageName())) {
                            mNewTopGalleryInfos.get(i).setIsDownload(1);
                            mNewTopGalleryAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    for (int i = 0; i < mNewTopListInfos.size(); i++) {
                        if (packageName.equals(mNewTopListInfos.get(i).getPackageName())) {
                            mNewTopListInfos.get(i).setIsDownload(1);
                            mNewTopGameListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } catch (Exception e) {
                    DDLog.Log(e.toString());
                }
            }
            if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                try {
                    // Mirrors the added branch but writes 0; the catch also covers a data string
                    // without a colon.
                    String packageName = intent.getDataString().split(":")[1];
                    DDLog.Log("PACKAGE_REMOVED=" + packageName);
                    for (int i = 0; i < mPopularInfos.size(); i++) {
                        if (packageName.equals(mPopularInfos.get(i).getPackageName())) {
                            mPopularInfos.get(i).setIsDownload(0);
                            mPopularGameListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    for (int i = 0; i < mDwonloadTopGalleryInfos.size(); i++) {
                        if (packageName.equals(mDwonloadTopGalleryInfos.get(i).getPackageName())) {
                            mDwonloadTopGalleryInfos.get(i).setIsDownload(0);
                            mDownLoadTopGalleryAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    for (int i = 0; i < mDwonloadTopListInfos.size(); i++) {
                        if (packageName.equals(mDwonloadTopListInfos.get(i).getPackageName())) {
                            mDwonloadTopListInfos.get(i).setIsDownload(0);
                            mDownLoadTopGameListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    for (int i = 0; i < mNewTopGalleryInfos.size(); i++) {
                        if (packageName.equals(mNewTopGalleryInfos.get(i).getPackageName())) {
                            mNewTopGalleryInfos.get(i).setIsDownload(0);
                            mNewTopGalleryAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    for (int i = 0; i < mNewTopListInfos.size(); i++) {
                        if (packageName.equals(mNewTopListInfos.get(i).getPackageName())) {
                            mNewTopListInfos.get(i).setIsDownload(0);
                            mNewTopGameListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } catch (Exception e) {
                    DDLog.Log(e.toString());
                }
            }
        }
    };

    /**
     * Builds a 500 ms slide from the view's resting place down by its own full height (Y from 0 to
     * 1.0 of itself, X unchanged); used when the floating button hides on scroll up.
     */
    public TranslateAnimation moveToViewBottom() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    /**
     * Builds the reverse slide, from one own height below back to the resting place, over 500 ms;
     * used when the button reappears on scroll down.
     */
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    /** Counts one answered request; the loading overlay goes once five have answered. */
    private void countLoaded() {
        mLoading++;
        // With >=, any answer after the fifth just sets GONE again, so extra answers keep the
        // overlay hidden.
        if (mLoading >= 5) {
            mLoadingLL.setVisibility(View.GONE);
        }
    }
}
