/*
 * Shows a page's full-screen view by adding it to the activity's decor view and removes it on
 * hide, tracking one view at a time.
 */
package com.obdeno.iddgame.mkt.view.WebView;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * 应用内网页的 WebChromeClient：页面的全屏视图（如视频）盖在界面上，隐藏时移除
 */
public class RootWebChromeClient extends WebChromeClient {

	protected Activity mActivity;
	private View mCustomView;
	private CustomViewCallback mCustomViewCallback;

	public RootWebChromeClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// A second request while one view is showing is refused by telling its callback that its
		// view is already hidden.
		if (mCustomView != null) {
			callback.onCustomViewHidden();
			return;
		}
		mCustomView = view;
		mCustomViewCallback = callback;
		((ViewGroup) mActivity.getWindow().getDecorView()).addView(view);
	}

	@Override
	public void onHideCustomView() {
		if (mCustomView != null) {
			((ViewGroup) mActivity.getWindow().getDecorView()).removeView(mCustomView);
			mCustomView = null;
			// The stored callback tells the page the view is gone.
			mCustomViewCallback.onCustomViewHidden();
		}
	}

	public boolean isCustomViewShowing() {
		return mCustomView != null;
	}
}
