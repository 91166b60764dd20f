/*
 * Shows one game's detail page, its download control and its gift lists, for the game id passed in
 * the launching intent. initBeforeData reads the extras, builds the image options, gets the shared
 * download manager and registers a broadcast receiver; it must run before initEvents, which shows
 * mTitle and binds every view that later code touches. getGameInfo posts the id, fills the views
 * and both gift lists from the reply, looks up this game's download record and registers a Watcher
 * on DataChanger that keeps the label and bar current. The download button pauses, resumes,
 * installs, opens or starts a download depending on that record. Favoring, sharing and gift
 * deletion go through separate requests whose replies update mHasFavored, toasts and the lists.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.GameDetailGiftListAdapter;
import com.obdeno.iddgame.mkt.adapter.GetGiftListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.download.xutils.DataChanger;
import com.obdeno.iddgame.mkt.download.xutils.DownloadInfo;
import com.obdeno.iddgame.mkt.download.xutils.DownloadManager;
import com.obdeno.iddgame.mkt.download.xutils.DownloadRequestCallBack;
import com.obdeno.iddgame.mkt.download.xutils.DownloadService;
import com.obdeno.iddgame.mkt.download.xutils.Watcher;
import com.obdeno.iddgame.mkt.entity.GameGiftItem;
import com.obdeno.iddgame.mkt.utils.APPUtil;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.Cn2SpellUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.DialogUtils;
import com.obdeno.iddgame.mkt.utils.DisplayUtil;
import com.obdeno.iddgame.mkt.utils.FileUtil;
import com.obdeno.iddgame.mkt.utils.InstallAPKUtil;
import com.obdeno.iddgame.mkt.utils.NetworkUtils;
import com.obdeno.iddgame.mkt.utils.PhoneInfoUtil;
import com.obdeno.iddgame.mkt.utils.ShareSDKUtil;
import com.obdeno.iddgame.mkt.view.NotificationButton;
import com.obdeno.iddgame.mkt.view.ScrollViewListView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 游戏详情Activity
 */
public class GameDetailActivity extends BaseActivity implements View.OnClickListener {

	/** 显示图片选项 */
	private DisplayImageOptions mOptions;

	/** 显示圆角图片选项 */
	private DisplayImageOptions mOptionsRounde;

	/** 显示图片画框 */
	private ImageLoader mImageLoader;

	/** 用户领取礼包List */
	private ArrayList<GameGiftItem> mGetGiftList = new ArrayList<GameGiftItem>();

	/** 游戏礼包List */
	private ArrayList<GameGiftItem> mGiftList = new ArrayList<GameGiftItem>();

	/** 返回 */
	private ImageView mBack;

	/** 下载 */
	private NotificationButton mDownload;

	/** 刷新 */
	private LinearLayout mRefresh;

	/** Loading */
	private LinearLayout mLoading;

	/** 游戏标题 */
	private TextView mTitleTV;

	/** 游戏Icon */
	private ImageView mGameIcomIV;

	/** 游戏标题 */
	private TextView mGameTitleTV;

	/** 游戏星级 */
	private LinearLayout mMagnitudeStarLL;

	/** 游戏大小 */
	private TextView mGameSizeTV;

	/** 下载 */
	private TextView mDownloadTV;

	/** 下载进度 */
	private ProgressBar mDownloadPB;

	/** 下载次数 */
	private TextView mGameCountTV;

	/** 游戏介绍 */
	private TextView mIntroductionTV;

	/** 游戏介绍指示线 */
	private View mIntroductionV;

	/** 游戏礼包 */
	private TextView mGiftTV;

	/** 游戏礼包指示线 */
	private View mGiftV;

	/** 游戏介绍图片LL */
	private LinearLayout mIntroductionPictureLL;

	/** 游戏介绍内容 */
	private TextView mIntroductionContentTV;

	/** 游戏介绍内容LL */
	private LinearLayout mIntroductionContentLL;

	/** 游戏礼包内容LL */
	private LinearLayout mGiftContentLL;

	/** 已领取 */
	private Button mGiftGetBtn;

	/** 没有领取 */
	private Button mGiftGetNoBtn;

	/** 已领取礼包内容LL */
	private LinearLayout mGiftGetLL;

	/** 没有领取礼包内容LL */
	private LinearLayout mGiftGetNoLL;

	/** 无已领取礼包时的提示LL */
	private LinearLayout mNoGiftGetLL;

	/** 无未领取礼包时的提示LL */
	private LinearLayout mNoGiftGetNoLL;

	/** 用户已有礼包列表 */
	private ScrollViewListView mGiftGetList;

	/** 游戏礼包列表 */
	private ScrollViewListView mGiftGetNoList;

	/** 已领取礼包适配器 */
	private GetGiftListAdapter mGetGiftListAdapter;

	/** 未领取礼包适配器 */
	private GameDetailGiftListAdapter mGiftListAdapter;

	/** 收藏 */
	private Button mFavoredBtn;

	/** 分享 */
	private Button mShareBtn;

	/**
	 * Shared manager from DownloadService; while it is null, initAfterData and onResume return
	 * early and no info request is made.
	 */
	private DownloadManager mDownloadManager;

	/**
	 * This game's download record, looked up by mFileId; null until a download exists. onResume,
	 * getGameInfo and the watcher each refresh it, and the download-button handler acts on its
	 * state.
	 */
	private DownloadInfo mDownloadInfo;

	/**
	 * Finished downloads (state SUCCESS), rebuilt from mDownloadInfoList by initData.
	 */
	private List<DownloadInfo> mDownloadFinishInfos = new ArrayList<DownloadInfo>();

	/**
	 * Downloads in any other state; initData shows their count as the badge on mDownload.
	 */
	private List<DownloadInfo> mDownloadingInfos = new ArrayList<DownloadInfo>();

	/** 下载信息 */
	private List<DownloadInfo> mDownloadInfoList = new ArrayList<DownloadInfo>();

	/** 是否已经下载 */
	private boolean mIsDownload;

	/** 等待框 */
	private ProgressDialog mProgressDialog;

	/** 删除礼包对话框 */
	private Dialog mDialogDelGift;

	/** 游戏ID */
	private String mGameId;

	/** 游戏IDFileId */
	private String mFileId;

	/** 游戏大小 */
	private String mSize;

	/** 分享标题 */
	private String mSpreadTitle;

	/** 分享内容 */
	private String mSpreadContent;

	/** 分享跳转URL */
	private String mSpreadUrl;

	/** 分享图标Url */
	private String mSpreadImg;

	/** 游戏PackageName */
	private String mPackageName;

	/** 游戏Name */
	private String mName;

	/** 游戏Icon */
	private String mIcon;

	/** 填充内容 */
	private LayoutInflater mInflater;

	/** 观察者 */
	private Watcher mWatcher;

	/** 游戏下载地址 */
	private String mDownloadUrl;

	/** 游戏标题 */
	private String mTitle;

	/** 点击下载 */
	private boolean mIsClickDownload;

	/** 是否收藏 */
	private int mHasFavored;

	/**
	 * Hides the support action bar after the base setup has run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}

	@Override
	protected void setMainLayout() {
		// Every view id that initEvents looks up comes from this layout.
		setContentView(R.layout.activity_game_detail);
	}

	@Override
	protected void initLinearBar() {
		// Stores the id of the layout's linearbar view in the inherited mLinearBarId field.
		mLinearBarId = R.id.linearbar;
	}

	@Override
	protected void initBeforeData() {
		// 填充内容
		mInflater = getLayoutInflater();

		// 得到传过来的值
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, or without a non-empty "gameid", the activity finishes and registers no
		// receiver; onDestroy relies on this by unregistering only when mGameId is non-empty.
		if (bundle == null) {
			finish();
		} else {
			mGameId = bundle.getString("gameid");
			if (TextUtils.isEmpty(mGameId)) {
				finish();
			} else {
				// The title may be absent; initEvents shows it only when non-empty, before any
				// network reply arrives.
				mTitle = bundle.getString("title");
				// 获得显示图片类
				mImageLoader = ImageLoader.getInstance();

				// 显示圆角图片选项
				mOptionsRounde = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
						.showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true)
						.displayer(new RoundedBitmapDisplayer(20))// RoundedBitmapDisplayer：圆角
						.build();
				// 显示图片选项
				mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
						.showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true).build();
				// The manager is fetched once; a later call leaves an existing one in place.
				if (mDownloadManager == null) {
					mDownloadManager = DownloadService.getDownloadManager(this);
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.obdeno.iddgame.mkt.activity.Download.SENDBROADCAST");
				// Registered only on this valid-id path, matching the condition in onDestroy that
				// unregisters it.
				registerReceiver(mMyReceiver, filter);
				// Starts true so the first info reply sets the button label from the stored
				// download state.
				mIsClickDownload = true;
			}
		}
	}

	/** 创建广播接受重新刷新 */
	private BroadcastReceiver mMyReceiver = new BroadcastReceiver() {
		// Any broadcast of this action, including the one this activity sends after each
		// download-button click, reloads the download list and recounts the badge.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mDownloadInfoList != null && mDownloadManager != null) {
				mDownloadInfoList = mDownloadManager.getDownloadInfoList();
				initData();
			}
		}
	};

	/**
	 * Splits mDownloadInfoList by state: SUCCESS goes to the finished list, anything else to the
	 * unfinished list. Inserting at index 0 reverses order; for [A success, B loading, C
	 * cancelled] the finished list is [A], the unfinished list is [C, B] and the badge shows 2.
	 * Needs mDownload to be bound, so it must run after initEvents.
	 */
	public void initData() {
		// Clearing first keeps repeated calls from adding the same records twice.
		mDownloadFinishInfos.clear();
		mDownloadingInfos.clear();
		for (DownloadInfo downloadInfo : mDownloadInfoList) {
			if (downloadInfo.getState() == HttpHandler.State.SUCCESS) {
				mDownloadFinishInfos.add(0, downloadInfo);
			} else {
				mDownloadingInfos.add(0, downloadInfo);
			}
		}
		mDownload.setNotificationNumber(mDownloadingInfos.size());
	}

	/**
	 * Binds the views and listeners and sets the start state: introduction tab shown, gift tab
	 * hidden, received-gift panel selected, both gift lists hidden behind their empty hints until
	 * a gift tab is clicked.
	 */
	@Override
	protected void initEvents() {
		// 返回
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);

		// 下载
		mDownload = (NotificationButton) findViewById(R.id.download);
		mDownload.setOnClickListener(this);
		// Shows the count held so far, which stays zero until initData has run.
		mDownload.setNotificationNumber(mDownloadingInfos.size());

		mLoading = (LinearLayout) findViewById(R.id.loading_ll);
		mRefresh = (LinearLayout) findViewById(R.id.refresh_ll);
		mRefresh.setOnClickListener(this);
		// Offline, the refresh panel shows instead of the loading panel; the info request
		// callbacks switch them again later.
		if (NetworkUtils.isNetworkAvailable(this)) {
			mLoading.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		} else {
			mLoading.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
		}

		// 下载
		mDownloadPB = (ProgressBar) findViewById(R.id.download_pb);
		mDownloadTV = (TextView) findViewById(R.id.download_tv);
		mDownloadTV.setOnClickListener(this);

		mTitleTV = (TextView) findViewById(R.id.title);
		if (!TextUtils.isEmpty(mTitle)) {
			mTitleTV.setText(mTitle);
		}
		mGameIcomIV = (ImageView) findViewById(R.id.icon_iv);

		mGameTitleTV = (TextView) findViewById(R.id.title_tv);

		mMagnitudeStarLL = (LinearLayout) findViewById(R.id.magnitude_star_ll);

		mGameSizeTV = (TextView) findViewById(R.id.size_tv);

		mGameCountTV = (TextView) findViewById(R.id.count_tv);

		mIntroductionTV = (TextView) findViewById(R.id.introduction_tv);
		mIntroductionTV.setOnClickListener(this);

		mGiftTV = (TextView) findViewById(R.id.gift_tv);
		mGiftTV.setOnClickListener(this);

		mIntroductionV = findViewById(R.id.indicator_introduction_v);

		mGiftV = findViewById(R.id.indicator_gift_v);

		mIntroductionPictureLL = (LinearLayout) findViewById(R.id.introduction_picture_ll);

		mIntroductionContentTV = (TextView) findViewById(R.id.introduction_content_tv);

		// 游戏介绍
		mIntroductionContentLL = (LinearLayout) findViewById(R.id.introduction_content_ll);
		mIntroductionContentLL.setVisibility(View.VISIBLE);

		// 游戏礼包
		mGiftContentLL = (LinearLayout) findViewById(R.id.gift_content_ll);
		mGiftContentLL.setVisibility(View.GONE);

		// 已领取
		mGiftGetBtn = (Button) findViewById(R.id.get_gift_btn);
		mGiftGetBtn.setOnClickListener(this);

		// 没有领取
		mGiftGetNoBtn = (Button) findViewById(R.id.unget_gift_btn);
		mGiftGetNoBtn.setOnClickListener(this);

		// 已领取礼包内容LL
		mGiftGetLL = (LinearLayout) findViewById(R.id.get_gift_ll);
		mGiftGetLL.setVisibility(View.VISIBLE);

		// 没有领取礼包内容LL
		mGiftGetNoLL = (LinearLayout) findViewById(R.id.unget_gift_ll);
		mGiftGetNoLL.setVisibility(View.GONE);

		// 用户已有礼包列表
		mGiftGetList = (ScrollViewListView) findViewById(R.id.get_gift_list);
		mGiftGetList.setVisibility(View.GONE);

		// 游戏礼包列表
		mGiftGetNoList = (ScrollViewListView) findViewById(R.id.unget_gift_list);
		mGiftGetNoList.setVisibility(View.GONE);

		// The adapter built in getGameInfo wraps this same mGiftList, so the clicked position
		// indexes the matching item.
		mGiftGetNoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 打开礼包详情
				GameGiftItem gameGiftItem = mGiftList.get(position);

				Intent intentGiftDetailActivity = new Intent(GameDetailActivity.this, GiftDetailActivity.class);
				Bundle bundle = new Bundle();
				// The gift detail screen receives the gift id and name under the keys "id" and
				// "name".
				bundle.putString("id", gameGiftItem.getGameGiftId());
				bundle.putString("name", gameGiftItem.getName());
				intentGiftDetailActivity.putExtras(bundle);
				startActivity(intentGiftDetailActivity);
			}
		});

		// Both empty hints start visible; the gift tab handlers hide them once their list has
		// entries.
		mNoGiftGetLL = (LinearLayout) findViewById(R.id.no_get_gift_ll);
		mNoGiftGetLL.setVisibility(View.VISIBLE);

		mNoGiftGetNoLL = (LinearLayout) findViewById(R.id.no_unget_gift_ll);
		mNoGiftGetNoLL.setVisibility(View.VISIBLE);
		// 收藏
		mFavoredBtn = (Button) findViewById(R.id.favored_btn);
		mFavoredBtn.setOnClickListener(this);

		mShareBtn = (Button) findViewById(R.id.share_btn);
		mShareBtn.setOnClickListener(this);

	}

	/**
	 * Starts the info request and loads the download list; skipped when no manager was obtained,
	 * e.g. after finishing on missing extras.
	 */
	@Override
	protected void initAfterData() {
		if (mDownloadManager == null) {
			return;
		}
		// 详细
		getGameInfo();
		// The request is asynchronous, so this list and badge are set before the game info reply
		// arrives.
		mDownloadInfoList = mDownloadManager.getDownloadInfoList();
		initData();
	}

	/**
	 * Recomputes the download label on each return to the screen, so a game installed meanwhile
	 * reads as "打开". Exceptions from the lookup and labels are logged, and the badge refresh below
	 * still runs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mDownloadManager == null) {
			return;
		}
		try {
			mDownloadInfo = mDownloadManager.getDownloadInfo(mFileId);
			// No record yet: the bar resets to 0 and the label offers a download with the last
			// known size.
			if (mDownloadInfo == null) {
				mDownloadPB.setProgress(0);
				mDownloadTV.setText("下载（" + mSize + "M）");
			}
			// An installed package overrides any download state with "打开" and a full bar.
			if (APPUtil.isAppAvailable(this, mPackageName)) {
				mDownloadTV.setText("打开");
				mDownloadPB.setProgress(100);
			} else {
				// Progress equal to file length means complete, so "安装"; partial progress means
				// "继续". Example: 5,000,000 of 10,000,000 bytes gives "继续".
				if (mDownloadInfo != null && mDownloadInfo.getProgress() > 0) {
					if (mDownloadInfo.getProgress() == mDownloadInfo.getFileLength()) {
						mDownloadTV.setText("安装");
					} else {
						mDownloadTV.setText("继续");
					}
				} else {
					mDownloadTV.setText("下载（" + mSize + "M）");
				}
			}
		} catch (Exception e) {
			DDLog.Log(e.toString());
		}
		// The badge is refreshed each time the screen resumes.
		mDownloadInfoList = mDownloadManager.getDownloadInfoList();
		initData();
	}

	@Override
	protected void onDestroy() {
		// The watcher is removed from the shared DataChanger so it stops updating this activity's
		// views after destruction.
		super.onDestroy();
		if (!TextUtils.isEmpty(mGameId)) {
			unregisterReceiver(mMyReceiver);
		}
		if (mWatcher != null) {
			DataChanger.getInstance().deleteObserver(mWatcher);
		}
	}

	/**
	 * Dispatches every click this activity registered in initEvents by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 返回
			finish();
			break;
		case R.id.refresh_ll:
			// Retry repeats initAfterData's steps after switching back to the loading panel.
			mLoading.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
			// 详细
			getGameInfo();
			mDownloadInfoList = mDownloadManager.getDownloadInfoList();
			initData();
			break;
		case R.id.download:
			// Opens DownloadActivity through the inherited startActivity(Class) overload.
			startActivity(DownloadActivity.class);
			break;

		// 游戏介绍
		case R.id.introduction_tv:
			// Each tab indicator takes half the screen width; the selected one is 5 px tall and
			// blue, the other 1 px and shallow gray. On a 1080 px wide screen both are 540 px.
			DisplayMetrics displayMetrics = PhoneInfoUtil.getScreenPix(this);
			ViewGroup.LayoutParams paramsIntroduction = mIntroductionV.getLayoutParams();
			paramsIntroduction.width = displayMetrics.widthPixels / 2;
			paramsIntroduction.height = 5;
			mIntroductionV.setLayoutParams(paramsIntroduction);

			ViewGroup.LayoutParams paramsGift = mGiftV.getLayoutParams();
			paramsGift.width = displayMetrics.widthPixels / 2;
			paramsGift.height = 1;
			mGiftV.setLayoutParams(paramsGift);

			mIntroductionTV.setTextColor(getResources().getColor(R.color.color_blue));
			mGiftTV.setTextColor(getResources().getColor(R.color.color_gray));

			mIntroductionV.setBackgroundColor(getResources().getColor(R.color.color_blue));
			mGiftV.setBackgroundColor(getResources().getColor(R.color.color_shallow_gray));

			mIntroductionContentLL.setVisibility(View.VISIBLE);
			mGiftContentLL.setVisibility(View.GONE);
			mIntroductionPictureLL.setVisibility(View.VISIBLE);
			break;

		// 游戏礼包
		case R.id.gift_tv:
			// Mirror of the introduction case with the gift tab selected.
			DisplayMetrics displayMetrics1 = PhoneInfoUtil.getScreenPix(this);
			ViewGroup.LayoutParams paramsIntroduction1 = mIntroductionV.getLayoutParams();
			paramsIntroduction1.width = displayMetrics1.widthPixels / 2;
			paramsIntroduction1.height = 1;
			mIntroductionV.setLayoutParams(paramsIntroduction1);

			ViewGroup.LayoutParams paramsGift1 = mGiftV.getLayoutParams();
			paramsGift1.width = displayMetrics1.widthPixels / 2;
			paramsGift1.height = 5;
			mGiftV.setLayoutParams(paramsGift1);

			mIntroductionTV.setTextColor(getResources().getColor(R.color.color_gray));
			mGiftTV.setTextColor(getResources().getColor(R.color.color_blue));

			mIntroductionV.setBackgroundColor(getResources().getColor(R.color.color_shallow_gray));
			mGiftV.setBackgroundColor(getResources().getColor(R.color.color_blue));

			mIntroductionContentLL.setVisibility(View.GONE);
			mGiftContentLL.setVisibility(View.VISIBLE);
			mIntroductionPictureLL.setVisibility(View.GONE);

			// Entering the gift tab decides only the received list's visibility: an empty list
			// shows its hint. The unreceived list is decided by its own button.
			if (mGetGiftList != null && mGetGiftList.size() <= 0) {
				mGiftGetList.setVisibility(View.GONE);
				mNoGiftGetLL.setVisibility(View.VISIBLE);
			} else {
				mGiftGetList.setVisibility(View.VISIBLE);
				mNoGiftGetLL.setVisibility(View.GONE);
			}
			break;

		// 已领取
		case R.id.get_gift_btn:
			// Selected button gets the focus background and white text, the other the normal
			// background and blue text.
			mGiftGetBtn.setBackgroundResource(R.drawable.pwd_login_btn_focus);
			mGiftGetBtn.setTextColor(getResources().getColor(R.color.color_white));
			mGiftGetNoBtn.setBackgroundResource(R.drawable.code_login_btn_normal);
			mGiftGetNoBtn.setTextColor(getResources().getColor(R.color.color_blue));
			mGiftGetLL.setVisibility(View.VISIBLE);
			mGiftGetNoLL.setVisibility(View.GONE);

			// Same empty-list rule as on entering the gift tab.
			if (mGetGiftList != null && mGetGiftList.size() <= 0) {
				mGiftGetList.setVisibility(View.GONE);
				mNoGiftGetLL.setVisibility(View.VISIBLE);
			} else {
				mGiftGetList.setVisibility(View.VISIBLE);
				mNoGiftGetLL.setVisibility(View.GONE);
			}
			break;

		// 没有领取
		case R.id.unget_gift_btn:
			mGiftGetBtn.setBackgroundResource(R.drawable.pwd_login_btn_normal);
			mGiftGetBtn.setTextColor(getResources().getColor(R.color.color_blue));
			mGiftGetNoBtn.setBackgroundResource(R.drawable.code_login_btn_focus);
			mGiftGetNoBtn.setTextColor(getResources().getColor(R.color.color_white));
			mGiftGetLL.setVisibility(View.GONE);
			mGiftGetNoLL.setVisibility(View.VISIBLE);

			// An empty unreceived list shows its hint instead of the list.
			if (mGiftList != null && mGiftList.size() <= 0) {
				mGiftGetNoList.setVisibility(View.GONE);
				mNoGiftGetNoLL.setVisibility(View.VISIBLE);
			} else {
				mGiftGetNoList.setVisibility(View.VISIBLE);
				mNoGiftGetNoLL.setVisibility(View.GONE);
			}
			break;
		/** 收藏 */
		case R.id.favored_btn:
			// Logged in: a cancelable wait dialog that ignores outside touches is shown and the
			// favor toggle is sent; addFavor's callbacks dismiss it.
			if (Global.mIsLoginSuccess) {
				mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
				// 设置点击屏幕Dialog不消失
				mProgressDialog.setCanceledOnTouchOutside(false);
				addFavor(mGameId);
			} else {
				// Not logged in: with auto-login on and a stored non-empty auth, the auto-login
				// dialog is shown, otherwise the normal login dialog; no request is sent.
				if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
					DialogUtils.initDialogAutoLogin(this, mInflater);
					DialogUtils.showDialogAutoLogin(this);
				} else {
					DialogUtils.initDialogLogin(this, mInflater);
					DialogUtils.showDialogLogin();
				}
			}
			break;
		case R.id.download_tv:
			// mIsDownload is set by getGameInfo when the package is installed, and then the click
			// launches the game.
			if (mIsDownload) {
				APPUtil.startAPPFromPackageName(this, mPackageName);
			} else {
				if (mDownloadInfo != null) {
					HttpHandler.State state = mDownloadInfo.getState();
					switch (state) {
					// An active download is stopped and the label reads "继续"; mIsClickDownload
					// becomes true so a reload labels from the stored state.
					case WAITING:
					case STARTED:
					case LOADING:
						try {
							mDownloadManager.stopDownload(mDownloadInfo);
						} catch (DbException e) {
							DDLog.Log(e.toString());
						}
						mDownloadTV.setText("继续");
						mIsClickDownload = true;
						break;
					// A cancelled download resumes with a new callback; mIsClickDownload becomes
					// false, leaving later labels to the watcher.
					case CANCELLED:
						try {
							mDownloadManager.resumeDownload(mDownloadInfo, new DownloadRequestCallBack());
						} catch (DbException e) {
							DDLog.Log(e.toString());
						}
						mDownloadTV.setText("暂停");
						mIsClickDownload = false;
						break;
					// A failed download resumes the same way as a cancelled one.
					case FAILURE:
						try {
							mDownloadManager.resumeDownload(mDownloadInfo, new DownloadRequestCallBack());
						} catch (DbException e) {
							DDLog.Log(e.toString());
						}
						mDownloadTV.setText("暂停");
						mIsClickDownload = false;
						break;
					case SUCCESS:
						// A finished record with getIsDownload() == 1 launches its package;
						// otherwise the saved file is installed if present, or downloaded again if
						// it is gone. The label reads "安装" in each case.
						if (mDownloadInfo.getIsDownload() == 1) {
							APPUtil.startAPPFromPackageName(this, mDownloadInfo.getPackageName());
						} else {
							if (FileUtil.fileIsExists(mDownloadInfo.getFileSavePath())) {
								InstallAPKUtil.installAPK(this, mDownloadInfo.getFileSavePath());
							} else {
								try {
									mDownloadManager.resumeDownload(mDownloadInfo, new DownloadRequestCallBack());
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}
						mDownloadTV.setText("安装");
						mIsClickDownload = false;
						break;
					}
				} else {
					// New download path: download directory, "/", current milliseconds, the value
					// of Cn2SpellUtil.getPinYinHeadChar(mName), then ".apk". The time prefix keeps
					// two downloads of the same name apart.
					String target = Config.getGameDownloadPath() + "/" + System.currentTimeMillis()
							+ Cn2SpellUtil.getPinYinHeadChar(mName) + ".apk";
					try {
						// The record is keyed by mGameId while later lookups use mFileId from the
						// reply's GameId, so they find it when the server echoes the same id. The
						// reload then binds mDownloadInfo and a new watcher.
						mDownloadManager.addNewDownload("" + mGameId, mDownloadUrl, mName, mIcon, mPackageName, target,
								true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
								true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
								new DownloadRequestCallBack());
						// 详细
						getGameInfo();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
			// Sent after every download-button click; this activity's own receiver also gets it
			// and recounts the badge.
			Intent intent = new Intent();
			intent.setAction("com.obdeno.iddgame.mkt.activity.Download.SENDBROADCAST");
			sendBroadcast(intent);
			break;
		// 分享
		case R.id.share_btn:
			// Sharing needs all four share fields non-empty, which only a successful info reply
			// fills; otherwise the click does nothing.
			if (!TextUtils.isEmpty(mSpreadTitle) && !TextUtils.isEmpty(mSpreadContent)
					&& !TextUtils.isEmpty(mSpreadUrl) && !TextUtils.isEmpty(mSpreadImg)) {
				// Logged in shares; otherwise the same login dialogs as the favor button are
				// shown.
				if (Global.mIsLoginSuccess) {
					ShareSDKUtil.showShare(this, mSpreadTitle, mSpreadUrl, mSpreadContent, mSpreadImg);
				} else {
					if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
						DialogUtils.initDialogAutoLogin(this, mInflater);
						DialogUtils.showDialogAutoLogin(this);
					} else {
						DialogUtils.initDialogLogin(this, mInflater);
						DialogUtils.showDialogLogin();
					}
				}
			}
			break;
		}
	}

	/** 获取游戏信息 */
	private void getGameInfo() {
		// Both gift lists are emptied and their adapters notified before the request, so a reload
		// does not append to old entries; the reply rebuilds both adapters.
		if (mGetGiftList != null) {
			mGetGiftList.clear();
			if (mGetGiftListAdapter != null) {
				mGetGiftListAdapter.notifyDataSetChanged();
			}
		}
		if (mGiftList != null) {
			mGiftList.clear();
			if (mGiftListAdapter != null) {
				mGiftListAdapter.notifyDataSetChanged();
			}
		}
		// Posts the game id; every view update happens in the callbacks below.
		String url = ApiUrlConfig.getInfo(this);
		RequestParams params = new RequestParams();
		params.put("id", mGameId);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				try {
					// An empty body falls through to the refresh panel.
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						// Status 200 fills the page; 201, 551, 552 and any other code show the
						// refresh panel, with 551 and 552 also clearing the global login flag.
						if (status == 200) {
							mLoading.setVisibility(View.GONE);

							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							// Kept locally and stored into mFileId after the gift lists are built.
							String GameId = jsonObjectSon.getString("GameId");
							mIcon = jsonObjectSon.getString("Icon");
							mName = jsonObjectSon.getString("Name");
							mSize = jsonObjectSon.getString("Size");
							// 分享标题
							mSpreadTitle = jsonObjectSon.getString("SpreadTitle");
							// 分享内容
							mSpreadContent = jsonObjectSon.getString("SpreadContent");
							// 分享跳转URL
							mSpreadUrl = jsonObjectSon.getString("SpreadUrl");
							// 分享图标Url
							mSpreadImg = jsonObjectSon.getString("SpreadImg");

							// 是否收藏 0否 1是
							mHasFavored = jsonObjectSon.getInt("HasFavored");
							// The favor icon mirrors the server flag; addFavor flips both after a
							// successful toggle.
							if (mHasFavored == 1) {
								mFavoredBtn.setBackgroundResource(R.drawable.collected_icon);
							} else {
								mFavoredBtn.setBackgroundResource(R.drawable.collection_icon);
							}

							// 游戏缩略图
							jsonObjectSon.getString("Thumb");

							// 标题
							mGameTitleTV.setText(mName);
							// 大小
							mGameSizeTV.setText("大小：" + mSize + "M");
							// 下载
							mDownloadTV.setText("下载（" + mSize + "M）");
							// Icon
							mImageLoader.displayImage(mIcon, mGameIcomIV, mOptionsRounde);

							// 截图数组
							final JSONArray jsonArrayScreenshot = jsonObjectSon.getJSONArray("Screenshot");
							// Old screenshots are removed so a reload does not duplicate them.
							mIntroductionPictureLL.removeAllViews();
							for (int i = 0; i < jsonArrayScreenshot.length(); i++) {
								View view = mInflater.inflate(R.layout.game_detail_gallery, mIntroductionPictureLL,
										false);
								ImageView img = (ImageView) view.findViewById(R.id.recommend_gallery_image);
								// 显示截图
								mImageLoader.displayImage(((String) jsonArrayScreenshot.get(i)), img, mOptions);
								// 填充view
								view.setId(i);
								// Each screenshot view carries its index as id and the whole array
								// as tag; its click listener reads both back to open the gallery
								// at that index.
								view.setTag(jsonArrayScreenshot);
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Ids run 0 to n-1, so exactly one loop pass matches.
										// Clicking the third screenshot (id 2) passes index "2".
										int id = v.getId();
										JSONArray array = (JSONArray) v.getTag();
										for (int i = 0; i < jsonArrayScreenshot.length(); i++) {
											if (i == id) {
												try {
													Intent intent = new Intent(GameDetailActivity.this,
															ImageGalleryActivity.class);
													Bundle bundle = new Bundle();
													bundle.putString("index", "" + i);
													// Up to the first four screenshots are passed as
													// image0 to image3, missing ones as null. Any
													// exception from starting the activity is only logged.
													bundle.putString("image0", (String) array.get(0));
													bundle.putString("image1", (String) array.opt(1));
													bundle.putString("image2", (String) array.opt(2));
													bundle.putString("image3", (String) array.opt(3));
													intent.putExtras(bundle);
													startActivity(intent);
												} catch (Exception e) {
													e.printStackTrace();
													DDLog.Log(e.toString());
												}
											}
										}
									}
								});
								mIntroductionPictureLL.addView(view);
							}

							// 描述
							String Description = jsonObjectSon.getString("Description");
							// 下载数
							String Click = jsonObjectSon.getString("Click");
							// 星级
							String Star = jsonObjectSon.getString("Star");
							// 游戏下载地址
							mDownloadUrl = jsonObjectSon.getString("Download");
							// 创建时间
							jsonObjectSon.getString("CreateTime");
							// 更新时间
							jsonObjectSon.getString("UpTime");
							// The package name drives the installed checks here, in onResume and
							// in the watcher.
							mPackageName = jsonObjectSon.getString("PackageName");

							if (APPUtil.isAppAvailable(GameDetailActivity.this, mPackageName)) {
								// Lets a download-button click launch the game directly.
								mIsDownload = true;
							} else {
								mIsDownload = false;
							}
							// 已经下载
							if (APPUtil.isAppAvailable(GameDetailActivity.this, mPackageName)) {
								mDownloadTV.setText("打开");
								mDownloadPB.setProgress(100);
							} else {
								// Uses the record from an earlier lookup, since this reply's own
								// lookup happens further down.
								if (mDownloadInfo != null && mDownloadInfo.getProgress() > 0) {
									if (mDownloadInfo.getProgress() == mDownloadInfo.getFileLength()) {
										mDownloadTV.setText("安装");
									} else {
										mDownloadTV.setText("继续");
									}
								}
							}
							// 星级
							int magnitude = Integer.parseInt(Star);
							// Draws Star orange stars followed by 5 - Star gray ones; Star "3"
							// gives 3 orange and 2 gray, and above 5 gives no gray stars. A
							// non-numeric Star throws into the outer catch, which shows refresh
							// and skips the gift lists and download binding.
							mMagnitudeStarLL.removeAllViews();
							for (int i = 0; i < magnitude; i++) {
								ImageView starOrange = new ImageView(GameDetailActivity.this);
								starOrange.setBackgroundResource(R.drawable.star_orange);
								// Top padding of 12 dp, converted to pixels for this screen.
								starOrange.setPadding(0, DisplayUtil.dip2px(GameDetailActivity.this, 12), 0, 0);
								mMagnitudeStarLL.addView(starOrange);
							}
							for (int i = 0; i < (5 - magnitude); i++) {
								ImageView starGray = new ImageView(GameDetailActivity.this);
								starGray.setBackgroundResource(R.drawable.star_gray);
								starGray.setPadding(0, DisplayUtil.dip2px(GameDetailActivity.this, 12), 0, 0);
								mMagnitudeStarLL.addView(starGray);
							}
							// 下载数
							mGameCountTV.setText("下载：" + Click + "万次");
							// 描述
							mIntroductionContentTV.setText(Description);

							// 未领取的礼包
							JSONArray jsonArrayPackageUnreceived = jsonObjectSon
									.getJSONArray("PackageUnreceived");
							// Unreceived gifts carry server fields up to UseEndTime; code,
							// received time and validity are set empty because the user has not
							// claimed them.
							for (int i = 0; i < jsonArrayPackageUnreceived.length(); i++) {
								JSONObject jsonObjectSonSon = (JSONObject) jsonArrayPackageUnreceived.opt(i);
								GameGiftItem gameGiftItem = new GameGiftItem();
								gameGiftItem.setGameGiftId(jsonObjectSonSon.getString("Id"));
								// 标题
								gameGiftItem.setName(jsonObjectSonSon.getString("Name"));
								// 缩略图
								gameGiftItem.setThumb(jsonObjectSonSon.getString("Thumb"));
								// 内容描述
								gameGiftItem.setDescription(jsonObjectSonSon.getString("Description"));
								// 总次数
								gameGiftItem.setTotal(jsonObjectSonSon.getString("Total"));
								// 已领取
								gameGiftItem.setUse(jsonObjectSonSon.getString("Use"));
								// 生效时间
								gameGiftItem.setStartTime(jsonObjectSonSon.getString("StartTime"));
								// 结束时间
								gameGiftItem.setEndTime(jsonObjectSonSon.getString("EndTime"));
								// 使用开始时间
								gameGiftItem.setUseStartTime(jsonObjectSonSon.getString("UseStartTime"));
								// 使用结束时间
								gameGiftItem.setUseEndTime(jsonObjectSonSon.getString("UseEndTime"));
								// 礼包码
								gameGiftItem.setPackageCode("");
								// 领取时间
								gameGiftItem.setReceivedTime("");
								// 可用标识
								gameGiftItem.setIsValid("");

								// 数据添加
								mGiftList.add(gameGiftItem);
							}
							// 未领取礼包适配器
							mGiftListAdapter = new GameDetailGiftListAdapter(GameDetailActivity.this, mInflater,
									mGiftList);
							// A fresh adapter wraps the shared mGiftList, keeping item-click
							// positions in step.
							mGiftGetNoList.setAdapter(mGiftListAdapter);

							// 用户已经领取的礼包
							JSONArray jsonArrayPackageReceived = jsonObjectSon
									.getJSONArray("PackageReceived");
							// Received gifts also carry PackageCode, ReceivedTime and IsValid from
							// the server.
							for (int i = 0; i < jsonArrayPackageReceived.length(); i++) {
								JSONObject jsonObjectSonSon = (JSONObject) jsonArrayPackageReceived.opt(i);
								GameGiftItem gameGiftItem = new GameGiftItem();
								gameGiftItem.setGameGiftId(jsonObjectSonSon.getString("Id"));
								// 标题
								gameGiftItem.setName(jsonObjectSonSon.getString("Name"));
								// 缩略图
								gameGiftItem.setThumb(jsonObjectSonSon.getString("Thumb"));
								// 内容描述
								gameGiftItem.setDescription(jsonObjectSonSon.getString("Description"));
								// 总次数
								gameGiftItem.setTotal(jsonObjectSonSon.getString("Total"));
								// 已领取
								gameGiftItem.setUse(jsonObjectSonSon.getString("Use"));
								// 生效时间
								gameGiftItem.setStartTime(jsonObjectSonSon.getString("StartTime"));
								// 结束时间
								gameGiftItem.setEndTime(jsonObjectSonSon.getString("EndTime"));
								// 使用开始时间
								gameGiftItem.setUseStartTime(jsonObjectSonSon.getString("UseStartTime"));
								// 使用结束时间
								gameGiftItem.setUseEndTime(jsonObjectSonSon.getString("UseEndTime"));
								// 礼包码
								gameGiftItem.setPackageCode(jsonObjectSonSon.getString("PackageCode"));
								// 领取时间
								gameGiftItem.setReceivedTime(jsonObjectSonSon.getString("ReceivedTime"));
								// 可用标识
								gameGiftItem.setIsValid(jsonObjectSonSon.getString("IsValid"));

								// 数据添加
								mGetGiftList.add(gameGiftItem);
							}
							// 已领取礼包适配器
							mGetGiftListAdapter = new GetGiftListAdapter(GameDetailActivity.this, mInflater,
									mGetGiftList);

							// 添加删除礼包按钮事件
							mGetGiftListAdapter.setDelGiftClickListener(new GetGiftListAdapter.DelGiftClickListener() {
								// Each delete click builds a new dialog bound to that position and
								// then shows it.
								@Override
								public void onDelGiftClick(int position) {
									initDialogDelGift(position);
									showDialogDelGift();
								}
							});
							// The received list is bound here; the gift tab handlers decide
							// whether it is visible.
							mGiftGetList.setAdapter(mGetGiftListAdapter);

							// From here on, onResume and the watcher look up the download record
							// by this id.
							mFileId = GameId;

							DDLog.Log("mFileId=" + mFileId);
							mDownloadInfo = mDownloadManager.getDownloadInfo(mFileId);
							DDLog.Log("mDownloadInfo=" + (mDownloadInfo != null ? mDownloadInfo.getState().name() : null));
							if (mDownloadTV != null) {
								if (mDownloadInfo != null) {
									// Labels come from the stored state only while
									// mIsClickDownload is true (at start or after a pause).
									// CANCELLED gives "继续", active states "暂停", FAILURE "重试", and
									// SUCCESS gives "打开" if installed, otherwise "安装".
									if (mIsClickDownload) {
										if (mDownloadInfo.getState() == HttpHandler.State.CANCELLED) {
											mDownloadTV.setText("继续");
										} else if (mDownloadInfo.getState() == HttpHandler.State.LOADING
												|| mDownloadInfo.getState() == HttpHandler.State.WAITING
												|| mDownloadInfo.getState() == HttpHandler.State.STARTED) {
											mDownloadTV.setText("暂停");
										} else if (mDownloadInfo.getState() == HttpHandler.State.FAILURE) {
											mDownloadTV.setText("重试");
										} else if (mDownloadInfo.getState() == HttpHandler.State.SUCCESS) {
											if (APPUtil.isAppAvailable(GameDetailActivity.this, mPackageName)) {
												mDownloadTV.setText("打开");
											} else {
												mDownloadTV.setText("安装");
											}
										}
									}
								}
							}
							if (mDownloadPB != null) {
								if (mDownloadInfo != null) {
									try {
										// Percent of bytes received, with a zero length giving 0.
										// Example: 2,500,000 of 10,000,000 bytes gives 25.
										mDownloadPB.setProgress((int) (mDownloadInfo.getFileLength() == 0 ? 0
												: mDownloadInfo.getProgress() * 100 / mDownloadInfo.getFileLength()));
									} catch (Exception e) {
										DDLog.Log(e.toString());
									}
								}
							}
							// Removing the previous watcher keeps one observer per activity across
							// reloads.
							if (mWatcher != null) {
								DataChanger.getInstance().deleteObserver(mWatcher);
							}
							mWatcher = new Watcher() {
								// Runs on each DataChanger notification: re-reads the record, then
								// updates the label and bar from its state.
								@Override
								public void ontifyDownloadDataChange() {
									mDownloadInfo = mDownloadManager.getDownloadInfo(mFileId);
									if (mDownloadTV != null) {
										if (mDownloadInfo != null) {
											// Here both CANCELLED and FAILURE read "继续", unlike
											// "重试" for FAILURE in the first binding.
											if (mDownloadInfo.getState() == HttpHandler.State.CANCELLED
													|| mDownloadInfo.getState() == HttpHandler.State.FAILURE) {
												mDownloadTV.setText("继续");
											} else if (mDownloadInfo.getState() == HttpHandler.State.LOADING
													|| mDownloadInfo.getState() == HttpHandler.State.WAITING
													|| mDownloadInfo.getState() == HttpHandler.State.STARTED) {
												// 下载中的文字由下方的进度显示
											} else if (mDownloadInfo.getState() == HttpHandler.State.SUCCESS) {
												if (APPUtil.isAppAvailable(GameDetailActivity.this, mPackageName)) {
													mDownloadTV.setText("打开");
												} else {
													mDownloadTV.setText("安装");
												}
											}
										}
									}
									if (mDownloadPB != null) {
										if (mDownloadInfo != null) {
											try {
												// During active states the label shows the same
												// percent as the bar, e.g. 4,200,000 of 8,400,000
												// bytes gives "50%". Any exception here is logged
												// and the views keep their previous values.
												mDownloadPB.setProgress((int) (mDownloadInfo.getProgress() * 100
														/ mDownloadInfo.getFileLength()));
												if (mDownloadInfo.getState() == HttpHandler.State.LOADING
														|| mDownloadInfo.getState() == HttpHandler.State.WAITING
														|| mDownloadInfo.getState() == HttpHandler.State.STARTED) {
													mDownloadTV.setText((int) (mDownloadInfo.getProgress() * 100
															/ mDownloadInfo.getFileLength()) + "%");
												}
											} catch (Exception e) {
												DDLog.Log(e.toString());
											}
										}
									}
								}
							};
							// This registers with the shared DataChanger, replacing the watcher
							// of any earlier load.
							DataChanger.getInstance().addObserver(mWatcher);
						} else if (status == 201) {
							// Status 201 leaves the page unfilled and offers a retry.
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						} else if (status == 551) {
							// Clearing the flag makes the next favor or share click show a login
							// dialog.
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
					// A missing key or wrong type ends parsing here; views already updated keep
					// their new values and the refresh panel is offered.
					e.printStackTrace();
					DDLog.Log(e.toString());
					mLoading.setVisibility(View.GONE);
					mRefresh.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				// A network failure offers the retry panel.
				mLoading.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
			}
		});
	}

	/***
	 * 初始化删除礼包对话框
	 */
	private void initDialogDelGift(final int position) {
		// Builds a new dialog on each call, replacing the field, with the gift position fixed in
		// the confirm listener.
		View view = mInflater.inflate(R.layout.dialog_del_gift, null, false);
		mDialogDelGift = new Dialog(GameDetailActivity.this, R.style.custom_dialog_style);
		mDialogDelGift.setContentView(view);

		// 取消 / 确认
		Button cancel = (Button) mDialogDelGift.findViewById(R.id.cancel_btn);
		Button confirm = (Button) mDialogDelGift.findViewById(R.id.confirm_btn);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialogDelGift();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 待删除的项目
				GameGiftItem gameGiftItem = mGetGiftList.get(position);
				getDelGiftInfo(gameGiftItem.getGameGiftId());
				mGetGiftList.remove(position);
				// 重新显示已领取游戏礼包
				mGetGiftListAdapter = new GetGiftListAdapter(GameDetailActivity.this, mInflater, mGetGiftList);
				mGiftGetList.setAdapter(mGetGiftListAdapter);
				closeDialogDelGift();
			}
		});
	}

	public void showDialogDelGift() {
		if (mDialogDelGift != null) {
			// Shows the dialog only when it is not already on screen, so a repeated click does not
			// show it twice.
			if (!mDialogDelGift.isShowing()) {
				mDialogDelGift.show();
			}
		}
	}

	public void closeDialogDelGift() {
		if (mDialogDelGift != null) {
			// Dismisses the dialog if one has been built; used by both cancel and confirm.
			mDialogDelGift.dismiss();
		}
	}

	/** 删除礼包 */
	private void getDelGiftInfo(String packageid) {
		String url = ApiUrlConfig.removePackage(this);
		RequestParams params = new RequestParams();
		// Sends the gift's id as "packageid"; success only shows a toast, since the item was
		// already removed locally.
		params.put("packageid", packageid);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				try {
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						// Each known status maps to its own toast; any other code gets the generic
						// failure toast.
						if (status == 200) {
							showShortToast("删除礼包成功！");
						} else if (status == 201) {
							showShortToast("参数错误！");
						} else if (status == 202) {
							showShortToast("未领取过礼包！");
						} else if (status == 203) {
							showShortToast("礼包状态错误！");
						} else if (status == 204) {
							showShortToast("操作失败！");
						} else if (status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							showShortToast("删除礼包失败！");
						}
						// Every non-200 status reloads the page from the server, restoring the
						// locally removed gift.
						if (status != 200) {
							getGameInfo();
						}
					} else {
						showShortToast("删除礼包失败！");
						getGameInfo();
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			// Network failures are reported, and the list is reloaded from the server.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showShortToast("删除礼包失败！");
				getGameInfo();
			}
		});
	}

	/** 点赞OR取消点赞收藏 */
	private void addFavor(String gameId) {
		// Posts the same request to favor and to unfavor; the client flips mHasFavored only when
		// the reply is 200. Example: flag 1 and status 200 give the empty icon and flag 0.
		String url = ApiUrlConfig.addFavor(this);
		RequestParams params = new RequestParams();
		params.put("id", gameId);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				// The wait dialog is dismissed once the request completes, here or on failure.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				try {
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						if (status == 200) {
							// 是否收藏 0否 1是
							if (mHasFavored == 1) {
								// Previously favored: the toggle removed the favor.
								mFavoredBtn.setBackgroundResource(R.drawable.collection_icon);
								mHasFavored = 0;
								showShortToast("取消点赞成功！");
							} else {
								mFavoredBtn.setBackgroundResource(R.drawable.collected_icon);
								mHasFavored = 1;
								showShortToast("点赞成功！");
							}
						} else if (status == 201) {
							showShortToast("参数错误！");
						} else if (status == 202) {
							showShortToast("游戏不存在！");
						} else if (status == 203) {
							showShortToast("操作失败！");
						} else if (status == 551) {
							// 551 and 552 clear the login flag and ask the user to log in again;
							// the favor flag stays unchanged.
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							showFavorFailed();
						}
					} else {
						showFavorFailed();
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
					// A parse error in the reply reports failure with the flag unchanged.
					showFavorFailed();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				showFavorFailed();
			}
		});
	}

	private void showFavorFailed() {
		// The flag is unchanged on failure, so 1 means unfavoring failed and 0 means favoring
		// failed.
		if (mHasFavored == 1) {
			showShortToast("取消点赞失败！");
		} else {
			showShortToast("点赞失败！");
		}
	}
}
