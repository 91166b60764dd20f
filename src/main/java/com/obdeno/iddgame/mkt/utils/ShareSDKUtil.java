/*
 * Packs the title, link, text and image URL into one ShareParams and hands it to
 * OnekeyShareThemeImpl, whose show opens the share page.
 */
package com.obdeno.iddgame.mkt.utils;

import android.content.Context;

import com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;

import cn.sharesdk.framework.Platform;

/**
 * 分享：打开分享页，选中的平台得到标题、链接、文字和图片
 */
public class ShareSDKUtil {

	public static void showShare(Context context, String title, String url, String text, String imageUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setUrl(url);
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		new OnekeyShareThemeImpl(context, sp).show();
	}
}
