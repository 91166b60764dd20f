/*
 * Holds one download task. Its fields are package-private, so classes in this package such as
 * DownloadManager write them directly while other code reads them through getters. DownloadManager
 * persists every field except isDownload and handler, so those two start empty after a restart.
 */
package com.obdeno.iddgame.mkt.download.xutils;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一个下载任务：游戏（或第三方包）的下载地址、保存位置、状态和进度。
 * fileId 是游戏的 GameId，第三方下载从 100001 起。
 */
public class DownloadInfo {
	String fileId;
	String downloadUrl;
	String fileName;
	String fileIcon;
	String packageName;
	String fileSavePath;
	boolean autoResume;
	boolean autoRename;
	HttpHandler.State state;
	/**
	 * progress and fileLength are byte counts taken from the latest onLoading event.
	 */
	long progress;
	long fileLength;
	// 1：已安装（界面根据安装状态设置）
	int isDownload;
	// 正在运行或最近一次运行的下载，应用重启后为 null
	HttpHandler<File> handler;

	public String getFileId() {
		return fileId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileIcon() {
		return fileIcon;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public long getProgress() {
		return progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public int getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}
}
