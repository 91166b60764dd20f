/*
 * Runs the main five-tab screen, queues game downloads, and checks for and installs app updates.
 * onCreate sets the static instance and installs the crash handler. It may queue a download for a
 * game id taken from a VIEW intent's data URI, or for a stored third-party URL, and then opens
 * DownloadActivity. Both initAfterData and the start-data broadcast receiver call checkInit once
 * Global.mStartData has loaded. checkInit shows either a maintenance dialog or an upgrade dialog,
 * whose download runs on a DownloadTask thread and reports progress to UIHandler through the
 * shared fields mHandler, mFileName, mIsClear and the progress views.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.MainFragmentPagerAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.download.DownloadProgressListener;
import com.obdeno.iddgame.mkt.download.FileDownloader;
import com.obdeno.iddgame.mkt.download.xutils.DownloadManager;
import com.obdeno.iddgame.mkt.download.xutils.DownloadRequestCallBack;
import com.obdeno.iddgame.mkt.download.xutils.DownloadService;
import com.obdeno.iddgame.mkt.entity.StartData;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.Cn2SpellUtil;
import com.obdeno.iddgame.mkt.utils.CrashHandler;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.DialogUtils;
import com.obdeno.iddgame.mkt.utils.FileUtil;
import com.obdeno.iddgame.mkt.utils.ImageLoaderUtil;
import com.obdeno.iddgame.mkt.utils.NetUtil;
import com.obdeno.iddgame.mkt.utils.QQUtil;
import com.obdeno.iddgame.mkt.utils.StrUtil;
import com.obdeno.iddgame.mkt.utils.VersionManagementUtil;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private TabLayout mTabLayout;
	private ViewPager mViewPager;

	/**
	 * Filled from tabs 0 to 4 in initViews; the stTab* methods select them, so they stay null
	 * until initViews has run.
	 */
	private TabLayout.Tab mIndex, mGift, mGame, mWelfare, mUser;
	private MainFragmentPagerAdapter mMainFragmentPagerAdapter;
	private LayoutInflater mInflater;
	/**
	 * Time of the last Back press, used by onKeyDown for the two-second double-press exit.
	 */
	private long currentTime;
	private StartData mStartData;
	private Dialog mDialogUpgrade;
	public Dialog mDialogStop;
	/**
	 * Makes UIHandler show the no-network toast once per outage; UIHandler clears it when the
	 * network returns, and DownloadTask.run clears it before downloading.
	 */
	private boolean mIsShowNetworkUnAvailable;// 网络不可用提示
	private ProgressBar mProgressBar;
	private TextView mProgresstv;

	/**
	 * When true, DownloadTask.run calls loader.clear() before downloading and then resets it;
	 * getFileName sets it false to resume a single existing partial download.
	 */
	private boolean mIsClear;// 是否清除
	/**
	 * Name of the package file in the download directory, set by checkInit from the one APK found
	 * or by getFileName; UIHandler renames it and the install button opens it.
	 */
	private String mFileName;
	private Button mInstallBtn;

	/**
	 * Created on the UI thread just before the download thread starts, so progress messages from
	 * that thread are handled by UIHandler there.
	 */
	private Handler mHandler;
	private DownloadTask mTask;

	public static MainActivity mInstance = null;
	/**
	 * Filled by FileUtil.getListAPK in checkInit; its size decides how the upgrade dialog starts.
	 */
	private List<String> mList = new ArrayList<String>();

	/**
	 * Message codes understood by UIHandler: progress updates and download failure.
	 */
	private static final int PROCESSING = 1;
	private static final int FAILURE = -1;

	/**
	 * Registered in initBeforeData and unregistered in onDestroy; it rereads Global.mStartData
	 * when the broadcast arrives, because the start data may load after this activity has set up.
	 */
	private BroadcastReceiver mMyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter registers only this action, so the check simply guards the branch.
			if (action.equals("com.obdeno.iddgame.mkt.activity.apistart.SENDBROADCAST")) {
				try {
					mStartData = Global.mStartData;
					if (mStartData != null) {
						if (mStartData.isLoadSuccess) {

							checkInit();
						}
					}
				} catch (Exception e) {
					DDLog.Log(e.toString());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInstance = this;

		// 程序崩溃时触发线程
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);

		Intent intentData = getIntent();
		String action = intentData.getAction();
		// Only a VIEW intent that carries a data URI queues a game; the gameid query parameter is
		// passed to getGameInfo as it is, and is null if the URI lacks it.
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intentData.getData();
			if (uri != null) {
				String gameid = uri.getQueryParameter("gameid");
				DDLog.Log("MainActivity gameid=" + gameid);

				// 根据游戏ID 获取游戏信息
				getGameInfo(gameid);

			}
		}

		// "ddurl" is the marker written after a successful queue, so the same third-party URL is
		// not queued again on a later create.
		final String url = Config.PF.getThirdPartyDownloadURL();
		// The last path segment is the display name and, through its pinyin initials, part of the
		// target file; e.g. ".../x/game.apk" gives "game.apk" and a target of download path + "/"
		// + current millis + initials + ".apk".
		final String[] urls = url.split("/");
		if (!TextUtils.isEmpty(url) && !url.equals("ddurl")) {

			DownloadManager downloadManager = DownloadService
					.getDownloadManager(this);// 此处MainActivity.this也可以替换成别的activity实例作为参数.
			final String target = Config.getGameDownloadPath() + "/" + System.currentTimeMillis()
					+ Cn2SpellUtil.getPinYinHeadChar(urls[urls.length - 1]) + ".apk";
			try {
				// The stored id is incremented to form a new download id; e.g. stored 5 queues id
				// "6" and then saves 6.
				int fileId = Config.PF.getThirdPartyDownloadFileId();
				fileId += 1;
				downloadManager.addNewDownload(fileId + "", url, urls[urls.length - 1], "http://img0.gamestore.example/logo-downing.png", "",
						target, true, true, new DownloadRequestCallBack());

				Intent intent = new Intent(this, DownloadActivity.class);
				startActivity(intent);

				// Reached only if addNewDownload did not throw; after a DbException the URL stays
				// stored and is tried again on the next create.
				Config.PF.setThirdPartyDownloadURL("ddurl");
				Config.PF.setThirdPartyDownloadFileId(fileId);

			} catch (DbException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}

	@Override
	protected void initBeforeData() {
		mInflater = this.getLayoutInflater();

		// 初始化广告参数
		ImageLoaderUtil.configADImageLoader(this);

		// getFileName overrides this default before each download starts.
		mIsClear = true;// apk安装包第一次需要先删除游戏包下载目录

		// 初始化数据
		mStartData = Global.mStartData;

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obdeno.iddgame.mkt.activity.apistart.SENDBROADCAST");

		// Unregistered in onDestroy; a broadcast received before initAfterData runs also leads to
		// checkInit.
		registerReceiver(mMyReceiver, filter);

	}

	@Override
	protected void initEvents() {
		initViews();
	}

	@Override
	protected void initAfterData() {
		if (mStartData != null) {
			if (mStartData.isLoadSuccess) {
				// Covers start data that had already loaded before the receiver was registered.
				checkInit();
			}
		}

	}

	public void setLinearBarShow(boolean isShow) {
		// Below API 19 the bar's visibility is left unchanged.
		if (Build.VERSION.SDK_INT >= 19) {
			if (isShow) {
				mLinearBar.setVisibility(View.VISIBLE);
			} else {
				mLinearBar.setVisibility(View.GONE);
			}
		}
	}

	private void initViews() {

		if (Build.VERSION.SDK_INT >= 19) {
			mLinearBar.setVisibility(View.GONE);
		}
		setLinearBarShow(false);

		// setupWithViewPager creates one tab per adapter page; the getTabAt calls below expect at
		// least five pages, otherwise a tab is null.
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mMainFragmentPagerAdapter = new MainFragmentPagerAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(mMainFragmentPagerAdapter);

		mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
		mTabLayout.setupWithViewPager(mViewPager);
		
		mIndex = mTabLayout.getTabAt(0);
		mGift = mTabLayout.getTabAt(1);
		mGame = mTabLayout.getTabAt(2);
		mWelfare = mTabLayout.getTabAt(3);
		mUser = mTabLayout.getTabAt(4);

		mIndex.setIcon(mTabIcons[0]);
		mGift.setIcon(mTabIcons[1]);
		mGame.setIcon(mTabIcons[2]);
		mWelfare.setIcon(mTabIcons[3]);
		mUser.setIcon(mTabIcons[4]);

		// The custom view shows the same selector drawable as its background, taken from
		// mTabIcons.
		mIndex.setCustomView(getTabView(0));
		mGift.setCustomView(getTabView(1));
		mGame.setCustomView(getTabView(2));
		mWelfare.setCustomView(getTabView(3));
		mUser.setCustomView(getTabView(4));

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// Selecting page 4 sends the PageChangeUser broadcast; dismissing the upgrade
				// dialog sends the same action.
				if (position == 4) {
					Intent intent = new Intent();
					intent.setAction("com.obdeno.iddgame.mkt.activity.PageChangeUser.SENDBROADCAST");
					MainActivity.this.sendBroadcast(intent);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * 标签图标资源ID
	 */
	private final int[] mTabIcons = {R.drawable.index_selector,
			R.drawable.gift_selector, R.drawable.game_selector,
			R.drawable.welfare_selector, R.drawable.user_selector};

	public View getTabView(int position) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
		ImageView tabIcon = (ImageView) view.findViewById(R.id.tab_icon);
		// position indexes mTabIcons, so it must be between 0 and 4.
		tabIcon.setBackgroundResource(mTabIcons[position]);
		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running FileDownloader; mTask stays null until the user starts an upgrade
		// download.
		if (mTask != null) {
			mTask.exit();
		}
		if (mMyReceiver != null) {
			unregisterReceiver(mMyReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A second Back within 2000 ms finishes and exits the process; e.g. presses at 10000
			// and 11500 ms exit, while 10000 and 13000 ms show the toast again. currentTime is
			// updated on every press, and other keys return false.
			if (System.currentTimeMillis() - currentTime < 2000) {
				finish();
				System.exit(0);
			} else {
				showShortToast("再按一次后退键退出应用程序!");
			}
			currentTime = System.currentTimeMillis();
			result =  true;
			break;
		}
		return result;

	}

	public void stTabIndex() {
		// Unlike stTabWelfare, this and stTabUser assume initViews has already set the tabs.
		mIndex.select();
	}

	public void stTabWelfare() {
		if (mWelfare != null) {
			mWelfare.select();
		}
	}
	
	public void stTabUser() {
		mUser.select();
	}

	/**
	 * 初始化检查版本更新
	 */
	private void checkInit() {
		// 1.检测游戏是否维护
		if (mStartData.IsStoped == 1) {

			// 初始化游戏维护对话框
			initDialogStop(this, mInflater);

			// 显示游戏维护对话框
			showDialogStop();

		} else {
			// When IsStoped is not 1, the server version is compared with the installed one, and
			// the APKs already in the download directory decide whether the dialog opens ready to
			// install or asks to download.
			try {
				// 2.检测游戏是否需要版本更新
				String versionServer = mStartData.NowVersion + "";

				String currentVersion = VersionManagementUtil
						.getVersion(MainActivity.this);
				DDLog.Log("versionServer=" + versionServer);
				DDLog.Log("currentVersion=" + currentVersion);

				// 如果有更新
				if (!TextUtils.isEmpty(versionServer)) {
					// Only a comparison result of 1 leads to the upgrade dialog; any other result
					// leaves the screen unchanged.
					if (VersionManagementUtil.VersionComparison(versionServer,
							currentVersion) == 1) {

						// 3.检测是否需要删除程序安装包
						// 遍历目录,保留最新版本游戏安装包、删除旧版非最新游戏安装包
						mList = FileUtil.getListAPK(Config.getDownloadPath(),
								mList);

						// More than one APK cannot be matched to a single version, so the
						// directory is cleared and a fresh download is offered.
						if (mList.size() > 1) {
							// 删除目录下面文件
							FileUtil.clearDir(Config.getDownloadPath());

							// 初始化升级对话框
							initDialogUpgrade(this, mInflater, false);
							// 显示升级对话框
							showDialogUpgrade();

						} else if (mList.size() == 1) {
							mFileName = mList.get(0);

							// The text before the first "_" is read as the package version,
							// matching getFileName's pattern; e.g. "12_ddgame_app_1700.apk" gives
							// 12, and if NowVersion is 12 the dialog opens ready to install.
							String fileVersionStr = mFileName.split("_")[0];
							int fileVersion = StrUtil.str2Int(fileVersionStr);
							if (mStartData.NowVersion == fileVersion) {
								// 初始化升级对话框
								initDialogUpgrade(this, mInflater, true);
								// 显示升级对话框
								showDialogUpgrade();

							} else {
								// 删除目录下面文件
								FileUtil.clearDir(Config.getDownloadPath());

								// 初始化升级对话框
								initDialogUpgrade(this, mInflater, false);
								// 显示升级对话框
								showDialogUpgrade();
							}

						} else if (mList.size() < 1) {
							// 删除目录下面文件
							FileUtil.clearDir(Config.getDownloadPath());

							// 初始化升级对话框
							initDialogUpgrade(this, mInflater, false);
							// 显示升级对话框
							showDialogUpgrade();
						}
					}
				}
			} catch (Exception e) {
				// Any failure during the check is only logged; no dialog is shown.
				DDLog.Log(e.toString());
			}
		}
	}

	/**
	 * 初始化游戏维护对话框
	 * 
	 * @param context
	 * @param inflater
	 */
	private void initDialogStop(Context context, LayoutInflater inflater) {
		// A new dialog is built on each call; Back is swallowed and outside touches are ignored,
		// so only the close and left buttons dismiss it, and both also finish the activity.
		View dialogView = inflater
				.inflate(R.layout.dialog_stop, null, false);
		mDialogStop = new Dialog(context, R.style.custom_dialog_style);
		mDialogStop.setContentView(dialogView);
		mDialogStop.setCanceledOnTouchOutside(false);
		mDialogStop.setOnKeyListener(mOnKeyListener);

		ImageView ivClose = (ImageView) mDialogStop.findViewById(R.id.close);
		TextView tvStop = (TextView) mDialogStop.findViewById(R.id.stop_tv);

		Button btnLeft = (Button) mDialogStop.findViewById(R.id.left_bt);
		Button btnRight = (Button) mDialogStop.findViewById(R.id.right_bt);

		// 设置对话框内容
		if (!TextUtils.isEmpty(mStartData.StopReason)) {
			// An empty StopReason keeps the layout's default text.
			tvStop.setText(mStartData.StopReason);
		}

		// 设置对话框事件
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialogStop();
				finish();
			}
		});

		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialogStop();
				finish();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a chat for mStartData.Kefu without closing the dialog.
				QQUtil.startQQchat(MainActivity.this, mStartData.Kefu);
			}
		});
	}

	/**
	 * 展示游戏维护对话框
	 */
	private void showDialogStop() {
		if (mDialogStop != null) {
			if (!mDialogStop.isShowing()) {
				mDialogStop.show();
			}
		}
	}

	/**
	 * 关闭游戏维护对话框
	 */
	private void closeDialogStop() {
		if (mDialogStop != null) {
			mDialogStop.dismiss();
		}
	}

	// 屏蔽对话框的返回键
	private static DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Back events with repeat count 0, both down and up, are consumed; held-key repeats
			// fall through.
			boolean result = false;
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				result = true;
			}
			return result;
		}
	};

	/**
	 * 初始化升级对话框
	 * 
	 * @param flag
	 */
	private void initDialogUpgrade(Context context, LayoutInflater inflater,
			boolean flag) {
		// flag true means the package for this version is already complete, so the dialog opens at
		// 100% with install enabled; false shows the update prompt with install disabled.
		View dialogView = inflater.inflate(R.layout.dialog_upgrade, null,
				false);
		mDialogUpgrade = new Dialog(context, R.style.custom_dialog_style);
		mDialogUpgrade.setContentView(dialogView);
		mDialogUpgrade.setCanceledOnTouchOutside(false);
		mDialogUpgrade.setOnKeyListener(mOnKeyListener);
		
		// Every dismissal, whether from the close button or the left button, sends the
		// PageChangeUser broadcast.
		mDialogUpgrade.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Intent intent = new Intent();
				intent.setAction("com.obdeno.iddgame.mkt.activity.PageChangeUser.SENDBROADCAST");
				MainActivity.this.sendBroadcast(intent);
			}
		});

		ImageView ivClose = (ImageView) mDialogUpgrade.findViewById(R.id.close);
		TextView tvMessage = (TextView) mDialogUpgrade
				.findViewById(R.id.message_update_tv);

		LinearLayout llUpdate = (LinearLayout) mDialogUpgrade
				.findViewById(R.id.update_layout);
		LinearLayout llUpdating = (LinearLayout) mDialogUpgrade
				.findViewById(R.id.updating_layout);

		mProgressBar = (ProgressBar) mDialogUpgrade
				.findViewById(R.id.progressbar);
		mProgresstv = (TextView) mDialogUpgrade.findViewById(R.id.progress_tv);
		Button btnLeft = (Button) mDialogUpgrade
				.findViewById(R.id.left_update_bt);
		Button btnRight = (Button) mDialogUpgrade
				.findViewById(R.id.right_update_bt);
		mInstallBtn = (Button) mDialogUpgrade
				.findViewById(R.id.middle_update_bt);

		// 切换对话框
		if (flag) {
			llUpdate.setVisibility(View.GONE);
			llUpdating.setVisibility(View.VISIBLE);
			// A ProgressBar's default max is 100, so this shows a full bar before any download has
			// set another max.
			mProgressBar.setProgress(100);
			mProgresstv.setText("100%");
			mInstallBtn.setClickable(true);
			mInstallBtn.setBackgroundResource(R.drawable.short_btn_bg);
		} else {
			llUpdate.setVisibility(View.VISIBLE);
			llUpdating.setVisibility(View.GONE);
			mInstallBtn.setClickable(false);
			mInstallBtn.setBackgroundResource(R.drawable.short_btn_gray_bg);
		}

		// 设置对话框内容
		StartData startData = Global.mStartData;
		// Reads Global.mStartData directly; the download button's listener also uses this local
		// for PackageUrl.
		tvMessage.setText("新版本：V" + startData.NowVersion);

		// 设置对话框事件
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialogUpgrade();
			}
		});

		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialogUpgrade();
			}
		});

		// Switches to the progress view and disables install until UIHandler sees completion;
		// getFileName both picks the name and sets mIsClear before the thread starts.
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 切换对话框
				llUpdate.setVisibility(View.GONE);
				llUpdating.setVisibility(View.VISIBLE);
				mInstallBtn.setClickable(false);
				mInstallBtn.setBackgroundResource(R.drawable.short_btn_gray_bg);

				final String url = startData.PackageUrl;

				// Must be created here on the UI thread, before download starts, because the
				// worker thread posts to it.
				mHandler = new UIHandler();

				mFileName = getFileName(url);

				download(url, new File(Config.getDownloadPath()), mFileName);

			}
		});

		mInstallBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 2、进入安装程序
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);

				DDLog.Log("--->>mFileName=" + mFileName);
				DDLog.Log("--->>mFileName.split(\"\\\\.\")[0] + \".apk\"="
						+ mFileName.split("\\.")[0] + ".apk");

				// The name up to its first "." plus ".apk", the same name UIHandler renames the
				// finished file to; e.g. "12_ddgame_app_1700.download" becomes
				// "12_ddgame_app_1700.apk".
				intent.setDataAndType(
						Uri.fromFile(new File(Config.getDownloadPath(),
								mFileName.split("\\.")[0] + ".apk")),
						"application/vnd.android.package-archive");
				startActivity(intent);

			}
		});
	}

	/**
	 * 展示升级对话框
	 */
	private void showDialogUpgrade() {
		// Showing again is skipped while the dialog is already visible.
		if (mDialogUpgrade != null) {
			if (!mDialogUpgrade.isShowing()) {
				mDialogUpgrade.show();
			}
		}
	}

	/**
	 * 关闭升级对话框
	 */
	private void closeDialogUpgrade() {
		if (mDialogUpgrade != null) {
			mDialogUpgrade.dismiss();
		}
	}

	/**
	 * 获取下载文件名称
	 * 
	 * @param url
	 * @return
	 */
	private String getFileName(String url) {
		// Exactly one entry from FileUtil.getListDownload is reused so the download resumes; any
		// other count starts a new name, after clearing the directory when there are several. E.g.
		// NowVersion 12 at millis 1700 gives "12_ddgame_app_1700.download".
		String filename;
		DDLog.Log("--->>url=" + url);

		List<String> list = new ArrayList<String>();
		list = FileUtil.getListDownload(Config.getDownloadPath(), list);

		if ((list != null) && (list.size() == 1)) {
			mIsClear = false;
			filename = list.get(0);

		} else {
			if ((list != null) && (list.size() > 1)) {
				// 删除目录下面文件
				FileUtil.clearDir(Config.getDownloadPath());
			}
			mIsClear = true;
			filename = mStartData.NowVersion + "_" + "ddgame_app" + "_"
					+ System.currentTimeMillis() + ".download";
		}

		return filename;
	}

	/**
	 * 下载文件
	 * 
	 * @param path
	 *            下载路径
	 * @param savDir
	 *            保存目录
	 */
	private void download(final String path, final File savDir,
			final String filename) {
		// mTask is kept so onDestroy can stop the download through exit.
		mTask = new DownloadTask(path, filename, savDir);
		new Thread(mTask).start();
	}

	// 下载处理线程
	private final class DownloadTask implements Runnable {

		private String path;
		private File saveDir;
		private FileDownloader loader;
		private String fileName;
		// 发送处理信息
		DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {

			@Override
			public void onDownloadSize(int size) {
				// Posts the reported size under "size"; UIHandler uses it as the progress value
				// against a max equal to the file size.
				Message msg = new Message();
				msg.what = PROCESSING;
				msg.getData().putInt("size", size);
				mHandler.sendMessage(msg);
			}
		};

		public DownloadTask(String path, String fileName, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
			this.fileName = fileName;
		}

		// 退出下载
		public void exit() {
			// loader is null until run creates it, so an early exit does nothing.
			if (loader != null) {
				loader.exit();
			}
		}

		@Override
		public void run() {
			try {
				// The last argument is the thread count, per the inline comment.
				loader = new FileDownloader(getApplicationContext(), path,
						saveDir, fileName, 1);// 线程池数量

				// 删除目录下面文件
				if (mIsClear) {
					// Reached after loader creation and before the download, so a fresh download
					// starts from an empty directory.
					loader.clear();
					mIsClear = false;
				}

				// The max is the full file size, and UIHandler treats progress equal to max as
				// completion.
				mProgressBar.setMax(loader.getFileSize());

				// Lets the no-network toast appear again for this download.
				mIsShowNetworkUnAvailable = false;
				// 下载
				loader.download(downloadProgressListener);
			} catch (Exception e) {
				e.printStackTrace();
				DDLog.Log("--->>DownloadTask e=" + e.toString());
				// Any exception from creation, clear or download shows the failure toast through
				// UIHandler.
				mHandler.sendMessage(mHandler.obtainMessage(FAILURE));
			}
		}
	}

	private final class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Handles PROCESSING from the download listener and FAILURE from DownloadTask or from
			// a failed rename below.
			switch (msg.what) {
			case PROCESSING: // 更新进度
				DDLog.Log("--->>PROCESSING");

				// 如果网络不可用，下载显示已停止外，还弹出提醒
				if (!NetUtil.isNetworkAvailable(MainActivity.this)) {

					// 显示网络不可用提示
					if (!mIsShowNetworkUnAvailable) {
						// The toast shows only on the first progress message after the network
						// drops.
						mIsShowNetworkUnAvailable = true;

						if (this != null) {
							showShortToast("网络不可用，请检查网络！");
						}
					}
				} else {
					mIsShowNetworkUnAvailable = false;
				}

				// Views are left untouched once the activity is finishing.
				if (MainActivity.this != null
						&& !MainActivity.this.isFinishing()) {
					// 更新进度条
					mProgressBar.setProgress(msg.getData().getInt("size"));

					// Percent is truncated; e.g. progress 2,500,000 of max 10,000,000 gives 0.25
					// and "25%".
					float num = (float) mProgressBar.getProgress()
							/ (float) mProgressBar.getMax();
					int result = (int) (num * 100);
					mProgresstv.setText(result + "%");

					if (mProgressBar.getProgress() == mProgressBar.getMax()) {

						// 将下载的文件改名

						File file = new File(Config.getDownloadPath(),
								mFileName);
						// Renames the finished file to its name up to the first "." plus ".apk",
						// the file the install button opens.
						boolean isSuccess = FileUtil
								.renameFile(Config.getDownloadPath(),
										file.getName(),
										file.getName().split("\\.")[0] + ".apk");

						if (isSuccess) {
							// 安装可用
							mInstallBtn.setClickable(true);
							mInstallBtn
									.setBackgroundResource(R.drawable.short_btn_bg);
						} else {
							// A failed rename leaves install disabled and shows the failure toast.
							mHandler.sendMessage(mHandler.obtainMessage(FAILURE));
						}
					}
				}
				break;
			case FAILURE: // 更新界面状态,下载失败
				showShortToast("下载失败！");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 根据游戏ID 获取游戏信息
	 * 
	 * @param gameid
	 */
	private void getGameInfo(final String gameid) {

		// Posts the game id; on Status 200 it reads Result, queues the game in DownloadManager and
		// opens DownloadActivity. 551 and 552 mark the user as logged out; 201, other codes and
		// network failures do nothing.
		String url = ApiUrlConfig.getInfo(this);

		RequestParams params = new RequestParams();
		params.put("id", gameid);// 游戏ID

		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {
					if ((responseBody != null) && (responseBody.length > 0)) {

						// Decoded with the platform default charset.
						String response = new String(responseBody);

						JSONObject jsonObject = new JSONObject(response);
						// A missing or non-integer Status throws JSONException, which the outer
						// catch logs.
						int status = jsonObject.getInt("Status");

						if (status == 200) {

							JSONObject jsonObjectSon = jsonObject
									.getJSONObject("Result");

							// Each getString throws if its key is missing, so a partial Result
							// queues nothing.
							String GameId = jsonObjectSon.getString("GameId");// 游戏ID
							String Icon = jsonObjectSon.getString("Icon"); // 游戏ICON
							String Name = jsonObjectSon.getString("Name"); // 游戏名称
							String Download = jsonObjectSon
									.getString("Download"); // 游戏下载地址
							String UpTime = jsonObjectSon.getString("UpTime"); // 更新时间
							String PackageName = jsonObjectSon
									.getString("PackageName"); // 游戏安装包包名

							DownloadManager downloadManager = DownloadService
									.getDownloadManager(MainActivity.this);

							// 下载路径

							final String target = Config.getGameDownloadPath()
									+ "/" + System.currentTimeMillis()
									+ Cn2SpellUtil.getPinYinHeadChar(Name)
									+ ".apk";

							try {
								// The target name joins current millis, the pinyin initials of
								// Name and ".apk", as onCreate does for third-party URLs.
								downloadManager.addNewDownload(GameId + "",
										Download, Name, Icon, PackageName,
										target, true, true,
										new DownloadRequestCallBack());

								Intent intent = new Intent(MainActivity.this,
										DownloadActivity.class);
								startActivity(intent);

							} catch (DbException e) {
								e.printStackTrace();
							}
						} else if (status == 201) {

						} else if (status == 551) {
							// 未登录
							Global.mIsLoginSuccess = false;
						} else if (status == 552) {
							// 登录已经失效
							Global.mIsLoginSuccess = false;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});

	}

	private void getUserInfo() {

		// GET request: Status 200 marks login as successful; 551 and 552 mark it failed and show a
		// toast, and 552 also opens the login dialog.
		String url = ApiUrlConfig.getUserInfo(this);

		AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {

					if ((responseBody != null) && (responseBody.length > 0)) {

						String response = new String(responseBody);

						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.getInt("Status");

						if (status == 200) {
							Global.mIsLoginSuccess = true;

						} else if (status == 551) {
							// 未登录
							Global.mIsLoginSuccess = false;

							showShortToast("未登录, 请重新登录后再试！");

						} else if (status == 552) {
							// 登录已经失效
							Global.mIsLoginSuccess = false;

							// The login dialog is built with this activity and mInflater, which
							// initBeforeData sets.
							showShortToast("登录已经失效, 请重新登录！");

							// 初始化登录提示框
							DialogUtils.initDialogLogin(MainActivity.this, mInflater);
							// 显示登录提示框
							DialogUtils.showDialogLogin();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}

}
