/*
 * Hands out one shared DownloadManager, created lazily on the first request from the caller's
 * application context rather than from the caller itself.
 */
package com.obdeno.iddgame.mkt.download.xutils;

import android.content.Context;

/**
 * 全应用共用一个下载任务管理者。
 */
public class DownloadService {
	private static DownloadManager DOWNLOAD_MANAGER;

	public static DownloadManager getDownloadManager(Context context) {
		if (DOWNLOAD_MANAGER == null) {
			DOWNLOAD_MANAGER = new DownloadManager(context.getApplicationContext());
		}
		return DOWNLOAD_MANAGER;
	}
}
