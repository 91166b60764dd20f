/*
 * Grid adapter for the landscape platform page. It passes a fixed width of six columns; cells and
 * tap handling come from the base adapter.
 */
package com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic.land;

import com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 横屏：每行 6 个平台 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {
	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> cells) {
		super(page, cells, 6);
	}
}
