/*
 * Shows an about screen with the app version, a logo fetched from the server, a link to the
 * service screen, and a version check that can download and install a newer APK. Tapping the
 * version row shows a progress dialog and calls get(), which compares the server version with the
 * installed one, checks the download folder for cached APKs and builds the upgrade dialog either
 * as an upgrade prompt or as ready to install. The upgrade button picks a file name through
 * getFileName and runs DownloadTask on a background thread. Its listener posts PROCESSING messages
 * to UIHandler, which updates the progress bar, renames the finished file to .apk and enables the
 * install button; errors post FAILURE. get() must set mNowVersion before getFileName uses it, and
 * mFileName is shared by the dialog, the handler and the install button.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.download.DownloadProgressListener;
import com.obdeno.iddgame.mkt.download.FileDownloader;
import com.obdeno.iddgame.mkt.entity.StartData;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.FileUtil;
import com.obdeno.iddgame.mkt.utils.NetUtil;
import com.obdeno.iddgame.mkt.utils.StrUtil;
import com.obdeno.iddgame.mkt.utils.VersionManagementUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * FileName: AboutActivity
 * <br>Description: 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBack;
	private LinearLayout mVersionLL;
	private TextView mVersionTV;
	private ImageView mLogo;

	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private LinearLayout mServiceLL;

	/**
	 * List of APK names in the download folder, filled by FileUtil.getListAPK; only its returned
	 * value is used afterwards.
	 */
	private List<String> mList = new ArrayList<>();
	/**
	 * Server version parsed in get(). It is compared with the number before the first underscore
	 * in a cached APK name, and it becomes the first part of a new download file name.
	 */
	private int mNowVersion;

    /* 下载进度更新 */
    private static final int PROCESSING = 1;
    /* 下载失败 */
    private static final int FAILURE = -1;
    /**
     * Created only when the upgrade button is pressed, before download() starts. The download
     * listener and the failure paths send their messages here.
     */
    private Handler mHandler;
    private DownloadTask mTask;
    private ProgressDialog mProgressDialog;

    /**
     * Makes the "network unavailable" toast appear once per outage. It is reset when the network
     * is back and when a download starts.
     */
    private boolean mIsShowNetworkUnAvailable;
    /**
     * Set by getFileName. True means a new file name was made, so DownloadTask clears the loader's
     * previous state once before downloading.
     */
    private boolean mIsClear;

    /**
     * Name of the file being downloaded or already cached. The install button turns it into the
     * .apk path.
     */
    private String mFileName;
	private Dialog mDialogUpgrade;
	private ProgressBar mProgressBar;
	private TextView mProgresstv;
	private Button mInstallBtn;

	/**
	 * Returns true for back-key events that are not auto-repeats. This consumes them, so the back
	 * key does not close the upgrade dialog.
	 */
	private static DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
			return (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide(); // 隐藏actionbar
	}
	
	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}
	
	@Override
	protected void initBeforeData() {
		mInflater = getLayoutInflater();
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	@Override
	protected void initEvents() {
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mLogo = (ImageView) findViewById(R.id.logo);
		mVersionTV = (TextView) findViewById(R.id.version_tv);

		// The version label adds ".0.0" to the value from Config.PF.getCPVer(), so a value of 3
		// shows as "东东手游V3.0.0".
		mVersionTV.setText("东东手游V" + Config.PF.getCPVer() + ".0.0");

		mVersionLL = (LinearLayout) findViewById(R.id.version_ll);
		mVersionLL.setOnClickListener(this);
		mServiceLL = (LinearLayout) findViewById(R.id.service_ll);
		mServiceLL.setOnClickListener(this);
	}

	@Override
	protected void initAfterData() {
		getLogo();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.version_ll:

			// Indeterminate, cancelable dialog. Both callbacks of get() dismiss it.
			mProgressDialog = ProgressDialog.show(AboutActivity.this, "",
					"正在请求中", true, true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			get();
			
			break;
		case R.id.service_ll:
			Intent intent = new Intent(this, ServiceActivity.class);
			startActivity(intent);

			break;
		default:
			break;
		}
	}

	/**
	 * Asks the config endpoint with keys=log. Status 200 loads Result.log as a rounded image into
	 * mLogo. 551 and 552 clear the global login flag, and only 551 shows a toast. Other statuses,
	 * parse errors and network failures leave the logo as it is.
	 */
	private void getLogo() {
		String url = ApiUrlConfig.get(this);
		RequestParams params = new RequestParams();
		params.put("keys", "log");

		AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {
					
					if (responseBody != null && responseBody.length > 0) {
						String responseString = new String(responseBody);
						JSONObject jsonObject = new JSONObject(responseString);

						int Status = jsonObject.getInt("Status");

						if (Status == 200) {

							JSONObject jsonObjectResult = jsonObject
									.getJSONObject("Result");

							String logo = jsonObjectResult.getString("log");

							mImageLoader.displayImage(logo, mLogo, mOptions);

						} else if (Status == 551) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
						}else if(Status == 552){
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

	/**
	 * Asks the config endpoint with keys=version. Every outcome dismisses the progress dialog
	 * first. Only status 200 with a newer server version leads to the upgrade dialog; other
	 * statuses show a toast.
	 */
	private void get() {
		String url = ApiUrlConfig.get(this);
		
		RequestParams params = new RequestParams();
		params.put("keys", "version");

		AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				try {
					
					if (responseBody != null && responseBody.length > 0) {
						String responseString = new String(responseBody);
						JSONObject jsonObject = new JSONObject(responseString);

						int Status = jsonObject.getInt("Status");

						if (Status == 200) {
							
							JSONObject jsonObjectResult = jsonObject
									.getJSONObject("Result");

							String version = jsonObjectResult.getString("version");

							// A non-numeric version throws NumberFormatException. The catch below
							// handles it and shows the fetch-failure toast.
							mNowVersion = Integer.parseInt(version);
							String versionServer = "" + mNowVersion;

							String currentVersion = VersionManagementUtil.getVersion(AboutActivity.this);//得到当前版本号

							DDLog.Log("versionServer=" + versionServer);
							DDLog.Log("currentVersion=" + currentVersion);

								if(!TextUtils.isEmpty(versionServer)){
									// Only a return value of 1 counts as a newer server version.
									// Any other value shows the "already latest" toast.
									if (VersionManagementUtil.VersionComparison(versionServer, currentVersion) == 1) {

										mList = FileUtil.getListAPK(Config.getDownloadPath(), mList);
										// Several cached APKs are all deleted, so the download
										// starts fresh.
										if (mList.size() > 1) { // 大于1个压缩包直接删除所有并重新下载
											FileUtil.clearDir(Config.getDownloadPath());
											initDialogUpgrade(AboutActivity.this, mInflater, false);
											showDialogUpgrade();
										} else if(mList.size() == 1){

											mFileName = mList.get(0);
											// Reads the version from the cached name. For example,
											// "12_ddgame_app_123.apk" gives 12. If that equals
											// mNowVersion, the dialog opens ready to install;
											// otherwise the folder is cleared.
											String tempStr = mFileName.split("_")[0];
											int tempNum = StrUtil.str2Int(tempStr);

											if(mNowVersion == tempNum){
												initDialogUpgrade(AboutActivity.this,mInflater,true);
												showDialogUpgrade();
											}else{
												FileUtil.clearDir(Config.getDownloadPath());
												initDialogUpgrade(AboutActivity.this,mInflater,false);
												showDialogUpgrade();
											}
										}else if(mList.size() < 1){
											// No cached APK, so the folder is cleared and the
											// dialog opens in upgrade mode.
											FileUtil.clearDir(Config.getDownloadPath());
											initDialogUpgrade(AboutActivity.this,mInflater,false);
											showDialogUpgrade();
										}

									} else {
										showShortToast("当前已经是最新版本了");
									}
								}

						} else if (Status == 551) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        }else if (Status == 552) {
                            Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						}else{

							showShortToast("获取数据失败！");
						}
					}else{

						showShortToast("获取数据失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
					showShortToast("获取数据失败！");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				showShortToast("获取数据失败！");
			}
		});
	}


	/**
	 * 这个 Dialog 布局中包含 升级 和 正在升级 两个部分
	 * @param context
	 * @param inflater
	 * @param isDownloaded 安装包是否已下载完成
	 */
	private void initDialogUpgrade(Context context, LayoutInflater inflater, final boolean isDownloaded) {

		// Each call builds a new dialog. It replaces mDialogUpgrade, mProgressBar, mProgresstv and
		// mInstallBtn, which UIHandler later writes to.
		View dialogView = inflater.inflate(R.layout.dialog_upgrade, null,false);
		mDialogUpgrade = new Dialog(context, R.style.custom_dialog_style);
		mDialogUpgrade.setContentView(dialogView);
		mDialogUpgrade.setCanceledOnTouchOutside(false);
		mDialogUpgrade.setOnKeyListener(mOnKeyListener);

		ImageView ivClose = (ImageView) mDialogUpgrade.findViewById(R.id.close);
		TextView tvMessage = (TextView) mDialogUpgrade
				.findViewById(R.id.message_update_tv);
		final LinearLayout llUpdate = (LinearLayout) mDialogUpgrade.findViewById(R.id.update_layout);
		final LinearLayout llUpdating = (LinearLayout) mDialogUpgrade.findViewById(R.id.updating_layout);
		mProgressBar = (ProgressBar) mDialogUpgrade.findViewById(R.id.progressbar);
		mProgresstv = (TextView) mDialogUpgrade.findViewById(R.id.progress_tv);
		Button btnLeft = (Button) mDialogUpgrade.findViewById(R.id.left_update_bt);
		Button btnRight = (Button) mDialogUpgrade.findViewById(R.id.right_update_bt);
		mInstallBtn = (Button) mDialogUpgrade.findViewById(R.id.middle_update_bt);

		// A cached APK that matches opens the "upgrading" panel at 100% with install enabled.
		// Otherwise the prompt panel shows and install stays disabled until a download finishes.
		if(isDownloaded){
			llUpdate.setVisibility(View.GONE);
			llUpdating.setVisibility(View.VISIBLE);

			// 把进度条与文字显示为100%
			mProgressBar.setProgress(100);
			mProgresstv.setText("100%");
			// 显示安装按钮，可用
			mInstallBtn.setClickable(true);
			mInstallBtn.setBackgroundResource(R.drawable.short_btn_bg);
		}else{
			llUpdate.setVisibility(View.VISIBLE);
			llUpdating.setVisibility(View.GONE);

			// 安装按钮不可用
			mInstallBtn.setClickable(false);
			mInstallBtn.setBackgroundResource(R.drawable.short_btn_gray_bg);
		}


		// The message shows NowVersion from Global.mStartData, not mNowVersion. mStartData must be
		// non-null here, because it is dereferenced directly.
		final StartData startData = Global.mStartData;
		tvMessage.setText("新版本：V" + startData.NowVersion);

		ivClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeDialogUpgrade();
			}
		});

		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeDialogUpgrade();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 显示 正在升级 界面
				llUpdate.setVisibility(View.GONE);
				llUpdating.setVisibility(View.VISIBLE);

				// 安装按钮不可用
				mInstallBtn.setClickable(false);
				mInstallBtn.setBackgroundResource(R.drawable.short_btn_gray_bg);

				// The download URL comes from the start data. The handler is created before
				// download() so the listener's messages have a target.
				String downloadPath = startData.PackageUrl;
				mHandler = new UIHandler();

				// May reuse a partial .download file instead of making a new name.
				mFileName = getFileName(downloadPath);
				download(downloadPath, new File(Config.getDownloadPath()),mFileName);

			}
		});

		mInstallBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				DDLog.Log("--->>mFileName="+mFileName);
				DDLog.Log("--->>mFileName.split(\"\\\\.\")[0] + \".apk\"="+mFileName.split("\\.")[0] + ".apk");
				// The file name is cut at its first dot and ".apk" is added. For example,
				// "12_ddgame_app_123.download" becomes "12_ddgame_app_123.apk", the same name
				// UIHandler gives on rename.
				intent.setDataAndType(Uri.fromFile(new File(Config.getDownloadPath(), mFileName.split("\\.")[0] + ".apk")),"application/vnd.android.package-archive");
				startActivity(intent);
			}
		});

	}

	private void showDialogUpgrade() {
		if (mDialogUpgrade != null && !mDialogUpgrade.isShowing()) {
			mDialogUpgrade.show();
		}
	}

	/**
	 * Stops a running download through the loader, then dismisses the dialog. It is used by the
	 * close, cancel and onDestroy paths.
	 */
	private void closeDialogUpgrade() {
		if (mTask != null) {
			mTask.exit();
		}
		if (mDialogUpgrade != null) {
			mDialogUpgrade.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		closeDialogUpgrade();
		super.onDestroy();
	}

	/**
	 * 获取文件名称
	 */
	private String getFileName(String downloadPath) {

		// With exactly one unfinished download in the folder, its name is reused and mIsClear
		// stays false, so the download resumes. Otherwise, more than one unfinished download
		// clears the folder, and a new name such as "12_ddgame_app_123.download" is made. Its
		// number is the version that get() later compares.
		DDLog.Log("--->>url=" + downloadPath);

        List<String> listD = new ArrayList<>();
		listD = FileUtil.getListDownload(Config.getDownloadPath(), listD);


		String tempFileName;

        if(listD != null && listD.size() == 1){

            mIsClear = false;

            /* 已存在一个未完成的下载文件，继续使用它 */
            tempFileName = listD.get(0);
        }else{

            if(listD != null && listD.size() > 1){

                FileUtil.clearDir(Config.getDownloadPath());
            }

            mIsClear = true;

            tempFileName = mNowVersion + "_ddgame_app_" + System.currentTimeMillis() + ".download";
        }

		return tempFileName;
	}

	/**
	 * 下载应用
	 */
	private void download(String path, File savDir, String fileName) {

		// The download runs on its own thread. mTask is kept so closeDialogUpgrade can stop it.
		mTask = new DownloadTask(path, fileName, savDir);
		new Thread(mTask).start();
	}

	/**
	 * UI控件画面的重绘（更新）是由主线程负责处理的，如果在子线程中更新UI控件的值，更新后的值不会重绘到屏幕上
	 * 一定要在主线程里更新UI控件的值，这样才能在屏幕上显示出来，不能在子线程中更新UI控件的值
	 */
	private final class UIHandler extends Handler {

		/**
		 * Runs on the thread that created the handler, so UI updates from download progress happen
		 * there.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
				/**
				 * 更新进度条
				 */
				case PROCESSING:
					DDLog.Log("--->>PROCESSING");

					// Checks connectivity on every progress message. The toast appears only on the
					// first message after the network becomes unavailable.
					if (!NetUtil.isNetworkAvailable(AboutActivity.this)) {

						if (!mIsShowNetworkUnAvailable) {

							mIsShowNetworkUnAvailable = true;

							if(this != null){

								showShortToast("网络不可用，请检查网络！");
							}
						}
					}else{

						mIsShowNetworkUnAvailable = false;
					}

					if(AboutActivity.this != null && !AboutActivity.this.isFinishing()){

						// 更新进度
						mProgressBar.setProgress(msg.getData().getInt("size"));

						// Percent of progress over maximum. For example, 512 of 2048 gives 0.25,
						// shown as "25%".
						float num = (float)mProgressBar.getProgress() / (float)mProgressBar.getMax();
						int result = (int)(num * 100);

						mProgresstv.setText(result + "%");

						// Progress equal to the maximum means the download is complete. The
						// .download file is then renamed by swapping everything after the first
						// dot for "apk".
						if (mProgressBar.getProgress() == mProgressBar.getMax()) {
							/* 下载完毕后，将下载文件重命名为 .apk */

							File filePath = new File(Config.getDownloadPath(),mFileName);
							boolean isSuccess = FileUtil.renameFile(Config.getDownloadPath(), filePath.getName(), filePath.getName().split("\\.")[0] + ".apk");

							if(isSuccess){

								// 使安装按钮可点击
								mInstallBtn.setClickable(true);
								// 显示可用状态的按钮背景
								mInstallBtn.setBackgroundResource(R.drawable.short_btn_bg);
							}else{

								// A failed rename is reported as FAILURE, which shows the
								// "download failed" toast.
								mHandler.sendMessage(mHandler.obtainMessage(FAILURE));
							}
						}
					}
					break;

				case FAILURE:
					showShortToast("下载失败！");
					break;
			}
		}
	}


	/**
	 * 子线程，用以下载文件
	 */
	private final class DownloadTask implements Runnable {
		private String path;
		private File saveDir;
		private FileDownloader loader;
		private String fileName;

		/**
		 * 监听下载数量的变化，并把进度发送给 UIHandler
		 */
		DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
			public void onDownloadSize(int size) {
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

		/**
		 * 退出下载
		 */
		public void exit() {
			// loader stays null until run() creates it, so calling exit earlier does nothing.
			if (loader != null)
				loader.exit();
		}

		@Override
		public void run() {
			try {

				// 参数：上下文，下载地址，存储目录，文件名，线程数量
				loader = new FileDownloader(getApplicationContext(), path,saveDir, fileName, 1);

				// Only a new file name clears the loader's saved state. The flag is reset so the
				// clear happens once.
				if (mIsClear) {

					loader.clear();

					mIsClear = false;
				}

				// 得到文件的大小
				mProgressBar.setMax(loader.getFileSize());


				mIsShowNetworkUnAvailable = false;

				// Blocks this thread while reporting progress through the listener. Any exception
				// here or above is sent to UIHandler as FAILURE.
				loader.download(downloadProgressListener);

			} catch (Exception e) {

				e.printStackTrace();
				DDLog.Log("--->>DownloadTask e=" + e.toString());
				mHandler.sendMessage(mHandler.obtainMessage(FAILURE));
			}
		}
	}

}
