/*
 * Shows a web page given by the launching intent's "url" extra, with a header title from the
 * "title" extra or from the page. initBeforeData reads the extras, syncs cookies through
 * CookieUtil and registers a receiver for a restart action. initEvents wires the WebView clients,
 * exposes this activity to page script as "ddgame" and schedules the load. The load runs 200 ms
 * later with AUTH, DEVICEID and APPID headers, and mHasDestroyed stops it after onDestroy. Page
 * script can open sharing, a login dialog or RechargeActivity, or set mMoneyUrl, which changes
 * what the header back button does.
 */
package com.obdeno.iddgame.mkt.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.utils.CookieUtil;
import com.obdeno.iddgame.mkt.utils.DialogUtils;
import com.obdeno.iddgame.mkt.utils.PhoneInfoUtil;
import com.obdeno.iddgame.mkt.utils.ShareSDKUtil;
import com.obdeno.iddgame.mkt.view.WebView.RootWebChromeClient;
import com.obdeno.iddgame.mkt.view.WebView.RootWebView;
import com.obdeno.iddgame.mkt.view.WebView.RootWebViewClient;

import java.util.HashMap;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	public static final String SHARE_JS_INTERFACE = "ddgame";

	private LayoutInflater mInflater;
	private String mUrl;
	private String mTitle;
	/**
	 * Set only by page script through goBack(String); while non-empty, the header back button
	 * relaunches this activity on the invite-detail page instead of stepping back in history.
	 */
	private String mMoneyUrl;
	private ImageView mBack;
	private TextView mTitleTV;

	private RootWebView mWebView;
	private RootWebChromeClient mWebChromeClient;
	/**
	 * Set on a load error and reset when the next page starts; while it is true,
	 * onReceivedWebTitle leaves the header unchanged.
	 */
	private boolean mIsPageErrored;
	private boolean mIsPageFinished;
	/**
	 * Set in onDestroy and checked by startLoadUrl and the load runnable, so a delayed load never
	 * reaches a destroyed WebView.
	 */
	private boolean mHasDestroyed;

	/**
	 * On the restart broadcast, finishes and restarts with the same intent, so the same extras
	 * load a fresh page.
	 */
	private BroadcastReceiver mMyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent intent1 = getIntent();
			finish();
			startActivity(intent1);
		}
	};

	private Runnable mLoadUrlRunnable = new Runnable() {
		@Override
		public void run() {
			// The post is delayed, so it may fire after destruction; an absent "url" extra also
			// skips loading.
			if (!hasDestroyed() && !TextUtils.isEmpty(mUrl)) {
				// Clearing history keeps the back key from returning to pages seen before this
				// load.
				mWebView.clearHistory();
				HashMap<String, String> extraHeaders = new HashMap<String, String>();
				// These headers go only with this top-level request, not with later links the page
				// follows.
				extraHeaders.put("AUTH", Config.PF.getAuth());
				extraHeaders.put("DEVICEID", PhoneInfoUtil.md5Uuid(WebViewActivity.this));
				extraHeaders.put("APPID", Config.PF.getAPPID());
				mWebView.loadUrl(mUrl, extraHeaders);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}

	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_webview);
	}

	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}

	@Override
	protected void initBeforeData() {
		mInflater = getLayoutInflater();
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras there is nothing to load; nulling the receiver makes onDestroy skip
		// unregistering one never registered, and mUrl stays null so the load runnable does
		// nothing.
		if (bundle == null) {
			finish();
			mMyReceiver = null;
		} else {
			mUrl = bundle.getString("url");
			mTitle = bundle.getString("title");

			// 同步前端H5的cookie
			CookieUtil.syncWebviewCookie(this);

			// 注册广播
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.obdeno.iddgame.mkt.activity.Web.RESTART");
			// Paired with unregisterReceiver in onDestroy.
			registerReceiver(mMyReceiver, intentFilter);
		}
	}

	@SuppressLint("AddJavascriptInterface")
	@Override
	protected void initEvents() {

		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitleTV = (TextView) findViewById(R.id.title);
		// The intent title shows at once; page titles may replace it later through
		// onReceivedWebTitle.
		if (!TextUtils.isEmpty(mTitle)) {
			mTitleTV.setText(mTitle);
		}

		// webView
		mWebView = (RootWebView) findViewById(R.id.webView);
		mWebView.setWebViewClient(new RootWebViewClient(this) {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				onWebPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				onWebPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// super is not called; the error is only recorded in the flag.
				onWebReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 页面的 ddgame 接口只给打开的站点用，其他站点的链接交给浏览器
				Uri uri = Uri.parse(url);
				// Only hosts are compared, so a link on the same host with another scheme stays in
				// the WebView. A link to another host is handed to an external app, and returning
				// true keeps the WebView from loading it.
				if (TextUtils.equals(uri.getHost(), Uri.parse(mUrl).getHost())) {
					return false;
				}
				try {
					// If no app can open the link, the exception is swallowed and nothing opens.
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}

		});
		mWebChromeClient = new RootWebChromeClient(this) {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// true forces the title reported by the page to replace the header title.
				onReceivedWebTitle(title, true);
			}

		};
		mWebView.setWebChromeClient(mWebChromeClient);

		// js
		mWebView.addJavascriptInterface(this, SHARE_JS_INTERFACE);
		// url
		startLoadUrl();

		// Handles back while the WebView has key focus; onKeyDown covers the other case, and both
		// step back in history before leaving.
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
						mWebView.goBack();
						return true;
					}
				}
				return false;
			}
		});

	}

	protected void startLoadUrl() {
		// Removing first means calls made within 200 ms of each other collapse into one load.
		mWebView.removeCallbacks(mLoadUrlRunnable);
		if (!hasDestroyed()) {
			mWebView.postDelayed(mLoadUrlRunnable, 200);
		}
	}

	@Override
	protected void initAfterData() {
	}

	public boolean hasDestroyed() {
		return mHasDestroyed;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	@TargetApi(11)
	protected void onStart() {
		super.onStart();
		mWebView.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	protected void onPause() {
		super.onPause();
		// Closes any custom view the chrome client is showing when the activity pauses.
		if (mWebChromeClient.isCustomViewShowing()) {
			mWebChromeClient.onHideCustomView();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mMyReceiver != null) {
			unregisterReceiver(mMyReceiver);
		}
		// Set before removing callbacks so later startLoadUrl calls post nothing; the WebView is
		// destroyed last.
		mHasDestroyed = true;
		mWebView.removeCallbacks(mLoadUrlRunnable);
		mWebView.destroy();
	}

	// view click listener
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// No history finishes the activity; history with mMoneyUrl set restarts on the invite
			// page; history alone steps back one page.
			if (mWebView.canGoBack()) {
				if (!TextUtils.isEmpty(mMoneyUrl)) {
					// Reuses the launching intent, so other extras carry over; putExtras replaces
					// only "title" and "url".
					Intent intent = getIntent();
					finish();
					Bundle bundle = new Bundle();
					bundle.putString("title", "赚点零花钱");
					bundle.putString("url", "http://m.portal.example/app.php?do=inviteDetail");
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					mWebView.goBack();
				}
			} else {
				finish();
			}
			break;
		}
	}

	// WebView Listener
	// PageStarted
	protected void onWebPageStarted(WebView view, String url, Bitmap favicon) {
		// Flags are per page and reset on each navigation.
		mIsPageFinished = false;
		mIsPageErrored = false;
	}

	// PageFinished
	protected void onWebPageFinished(WebView view, String url) {
		// The title read here is not forced, so it fills the header only when no title exists yet.
		mIsPageFinished = true;
		String title = view.getTitle();
		if (title != null) {
			onReceivedWebTitle(title, false);
		}
	}

	// PageError
	protected void onWebReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		mIsPageErrored = true;
	}

	// 动态设置标题
	protected void onReceivedWebTitle(String title, boolean isforce) {
		// For example, intent title A, then the page reports B, so the header shows B;
		// onPageFinished then finds C, and the header stays B because mTitle is no longer empty.
		String oldTitle = mTitle;
		if (!mIsPageErrored && !TextUtils.isEmpty(title)) {
			if (isforce) {
				mTitle = title;
			} else {
				if (TextUtils.isEmpty(oldTitle)) {
					mTitle = title;
				}
			}
			mTitleTV.setText(mTitle);
		}
	}

	// JS Listener
	@JavascriptInterface
	public void showShare(String title, String url, String text, String imageUrl) {
		ShareSDKUtil.showShare(WebViewActivity.this, title, url, text, imageUrl);
	}

	@JavascriptInterface
	public void login() {
		// The auto-login dialog is used only when auto login is on and a stored auth value exists;
		// otherwise the normal login dialog is shown.
		if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
			DialogUtils.initDialogAutoLogin(WebViewActivity.this, mInflater);
			DialogUtils.showDialogAutoLogin(WebViewActivity.this);
		} else {
			DialogUtils.initDialogLogin(WebViewActivity.this, mInflater);
			DialogUtils.showDialogLogin();
		}
	}
	
	@JavascriptInterface
	public void goBack(String moneyUrl) {
		// Any non-empty value turns on the header back button's restart; null or empty turns it
		// off.
		mMoneyUrl = moneyUrl;
	}
	
	@JavascriptInterface
	public void goRecharge() {
		// Opens RechargeActivity on top, leaving this page in the back stack.
		Intent activity = new Intent(WebViewActivity.this, RechargeActivity.class);
		startActivity(activity);
	}
}
