/*
 * Callback that receives a platform with its share parameters, so a caller can change what gets
 * shared on that platform.
 */
package com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 自定义图文分享内容回调 */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams sp);
}
