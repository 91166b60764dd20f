/*
 * Landscape form of the classic share platform page. It requests landscape orientation before the
 * base page runs its own creation, and builds its list adapter in the landscape form.
 */
package com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic.land;

import com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {
	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	@Override
	public void onCreate() {
		// The request comes before super.onCreate(), so the base page's creation runs only after
		// the orientation has been asked for.
		requestLandscapeOrientation();
		super.onCreate();
	}

	/**
	 * Wraps the given visible blocks in a landscape adapter and passes this page to it.
	 */
	protected PlatformPageAdapter newAdapter(ArrayList<Object> visibleBlocks) {
		return new PlatformPageAdapterLand(this, visibleBlocks);
	}
}
