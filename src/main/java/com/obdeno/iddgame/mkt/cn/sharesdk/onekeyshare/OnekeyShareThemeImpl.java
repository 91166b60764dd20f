/*
 * Runs one-key sharing of a fixed set of share parameters. show() opens the platform page that
 * fits the current screen orientation, and the page calls share() with the platform the user
 * picked. This object is then that platform's action listener and shows a short toast for success
 * or failure. The context and params are fixed at construction, and the pages reach the context
 * through getContext().
 */
package com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic.land.PlatformPageLand;
import com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic.port.PlatformPagePort;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/** 一键分享：按屏幕方向显示平台页，把内容交给选中的平台并提示结果 */
public class OnekeyShareThemeImpl implements PlatformActionListener {
	private final Context context;
	private final Platform.ShareParams params;

	public OnekeyShareThemeImpl(Context context, Platform.ShareParams params) {
		this.context = context;
		this.params = params;
	}

	public Context getContext() {
		return context;
	}

	/** 显示平台页 */
	public void show() {
		PlatformPage page;
		// The orientation is read from the current configuration when show() runs. Any value other
		// than landscape, including undefined, gets the portrait page.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			page = new PlatformPageLand(this);
		} else {
			page = new PlatformPagePort(this);
		}
		// The page is not kept; it lives on through its own dialog and calls back into this
		// object.
		page.onCreate();
	}

	/** 分享到选中的平台 */
	public void share(Platform platform) {
		// The listener is attached before share() starts, so this share's result comes back to
		// onComplete or onError here.
		platform.setPlatformActionListener(this);
		platform.share(params);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	}
}
