/*
 * Base UI callback that redraws the row showing a task on every download event. The row is reached
 * through a weak reference in the user tag, so a row that has already been collected is simply
 * skipped.
 */
package com.obdeno.iddgame.mkt.download.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 界面的下载回调：userTag 是显示该任务的条目（WeakReference&lt;BaseDownloadHolder&gt;），每次回调都刷新它。
 */
public class DownloadRequestCallBack extends RequestCallBack<File> {

	@SuppressWarnings("unchecked")
	private void refreshListItem() {
		if (getUserTag() == null) {
			return;
		}
		// The tag must be a WeakReference to a BaseDownloadHolder, or this cast throws; being
		// weak, it never keeps a row alive.
		BaseDownloadHolder holder = ((WeakReference<BaseDownloadHolder>) getUserTag()).get();
		if (holder != null) {
			holder.refresh();
		}
	}

	@Override
	public void onStart() {
		refreshListItem();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		refreshListItem();
	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		refreshListItem();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		refreshListItem();
	}
}
