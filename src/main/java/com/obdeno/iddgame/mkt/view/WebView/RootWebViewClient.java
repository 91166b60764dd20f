/*
 * Plain WebViewClient; the activity argument is neither stored nor used.
 */
package com.obdeno.iddgame.mkt.view.WebView;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * 应用内网页的 WebViewClient，页面在当前 WebView 中打开
 */
public class RootWebViewClient extends WebViewClient {

	public RootWebViewClient(Activity activity) {
	}
}
