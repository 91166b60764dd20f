/*
 * WebView that turns on JavaScript in its constructor, so every instance inflated from a layout
 * runs page scripts.
 */
package com.obdeno.iddgame.mkt.view.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 应用内网页：开启 JavaScript，页面通过 JS 接口调用应用
 */
public class RootWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public RootWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}
}
