/*
 * Turns on WebView cookie acceptance and syncs the cookie store, with private helpers that set a
 * cookie string for a URL, optionally marked httpOnly.
 */
package com.obdeno.iddgame.mkt.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieUtil {
	private CookieUtil() {
	}

	/**
	 * 开启并同步WebView的cookie
	 */
	public static void syncWebviewCookie(@NonNull Context cxt) {
		String uuid = PhoneInfoUtil.md5Uuid(cxt);
		String[] domains = new String[] { "cookiehost.example", ".cookiehost.example", "cookiehost2.example",
				".cookiehost2.example" };
		// createInstance has to run before CookieSyncManager.getInstance, which throws otherwise;
		// sync then pushes the current cookie state to storage.
		CookieSyncManager.createInstance(cxt);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		CookieSyncManager.getInstance().sync();
	}

	private static void addCookie(@NonNull CookieManager cookieManager, String url, String value) {
		addCookie(cookieManager, url, value, false);
	}

	private static void addCookie(@NonNull CookieManager cookieManager, String url, String value, boolean httpOnly) {
		// For example, value "a=1" with httpOnly true is stored as "a=1;httpOnly".
		cookieManager.setCookie(url, value + (httpOnly ? ";httpOnly" : ""));
	}
}
