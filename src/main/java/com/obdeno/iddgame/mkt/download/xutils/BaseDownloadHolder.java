/*
 * Base for a list row that shows one download task; update() swaps in a new DownloadInfo and
 * redraws at once through the subclass's refresh().
 */
package com.obdeno.iddgame.mkt.download.xutils;

/**
 * 显示一个下载任务的列表条目；下载回调通过 refresh() 刷新它。
 */
public abstract class BaseDownloadHolder {
	protected DownloadInfo downloadInfo;

	public BaseDownloadHolder() {
	}

	public BaseDownloadHolder(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	public void update(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
		refresh();
	}

	public abstract void refresh();
}
