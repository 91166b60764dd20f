/*
 * Portrait form of the classic share platform page. It requests portrait orientation before the
 * base page runs its own creation, and builds its list adapter in the portrait form.
 */
package com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic.port;

import com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {
	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	@Override
	public void onCreate() {
		// The request comes before super.onCreate(), so the base page's creation runs only after
		// the orientation has been asked for.
		requestPortraitOrientation();
		super.onCreate();
	}

	/**
	 * Wraps the given visible blocks in a portrait adapter and passes this page to it.
	 */
	protected PlatformPageAdapter newAdapter(ArrayList<Object> visibleBlocks) {
		return new PlatformPageAdapterPort(this, visibleBlocks);
	}
}
