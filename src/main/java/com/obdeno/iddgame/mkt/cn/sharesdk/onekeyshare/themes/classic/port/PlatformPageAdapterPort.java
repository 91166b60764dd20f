/*
 * Grid adapter for the portrait platform page. It passes a fixed width of four columns; cells and
 * tap handling come from the base adapter.
 */
package com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic.port;

import com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 竖屏：每行 4 个平台 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {
	public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> cells) {
		super(page, cells, 4);
	}
}
