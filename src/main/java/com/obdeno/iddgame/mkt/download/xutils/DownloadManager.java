/*
 * Keeps the download tasks in a list in memory and mirrors them to a private SQLite table, so they
 * survive restarts. The constructor loads the rows in insertion order. addNewDownload inserts and
 * starts a task, resumeDownload starts an existing one again, stopDownload cancels it and
 * removeDownload deletes it. Every run goes through xUtils HttpUtils with a ManagerCallBack, which
 * records state and progress, saves on state changes, notifies DataChanger and then passes the
 * event on to the UI callback. The list and the table are read and changed without locking.
 */
package com.obdeno.iddgame.mkt.download.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务管理者：任务列表存在应用自己的数据库（download.db 的 download_info 表）里，应用重启后还在；
 * 重启前没下完的任务显示为暂停，继续时接着文件里已有的部分下载。同一个 fileId 只排一次。
 */
public class DownloadManager {
	private static final String TABLE = "download_info";

	/**
	 * Order follows rowid at load and append order afterwards. getDownloadInfoList hands out this
	 * same instance.
	 */
	private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	private final SQLiteDatabase db;
	private final HttpUtils http = new HttpUtils();

	DownloadManager(Context appContext) {
		// Created on first use with CREATE TABLE IF NOT EXISTS, so no schema version is tracked.
		// The fileId primary key keeps one row per task.
		db = appContext.openOrCreateDatabase("download.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (fileId TEXT PRIMARY KEY, downloadUrl TEXT, fileName TEXT, "
				+ "fileIcon TEXT, packageName TEXT, fileSavePath TEXT, autoResume INTEGER, autoRename INTEGER, "
				+ "state TEXT, progress INTEGER, fileLength INTEGER)");
		Cursor cursor = db.rawQuery("SELECT fileId, downloadUrl, fileName, fileIcon, packageName, fileSavePath, autoResume, "
				+ "autoRename, state, progress, fileLength FROM " + TABLE + " ORDER BY rowid", null);
		try {
			while (cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.fileId = cursor.getString(0);
				info.downloadUrl = cursor.getString(1);
				info.fileName = cursor.getString(2);
				info.fileIcon = cursor.getString(3);
				info.packageName = cursor.getString(4);
				info.fileSavePath = cursor.getString(5);
				info.autoResume = cursor.getInt(6) == 1;
				info.autoRename = cursor.getInt(7) == 1;
				// The stored name must be a State constant, or valueOf throws and the constructor
				// fails.
				HttpHandler.State state = HttpHandler.State.valueOf(cursor.getString(8));
				// Only SUCCESS and FAILURE survive a restart. WAITING, STARTED and LOADING become
				// CANCELLED because no handler exists any more, so such a task shows as paused
				// until resumeDownload starts it again.
				info.state = state == HttpHandler.State.SUCCESS || state == HttpHandler.State.FAILURE ? state
						: HttpHandler.State.CANCELLED;
				// This is the last saved progress, which can trail the bytes on disk because
				// LOADING updates are not written to the table.
				info.progress = cursor.getLong(9);
				info.fileLength = cursor.getLong(10);
				downloadInfoList.add(info);
			}
		} finally {
			cursor.close();
		}
	}

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	/** 任务列表本身（按加入顺序），增删任务后调用者持有的引用随之变化。 */
	public List<DownloadInfo> getDownloadInfoList() {
		return downloadInfoList;
	}

	/** @return fileId 的任务，没有时为 null */
	public DownloadInfo getDownloadInfo(String fileId) {
		for (DownloadInfo info : downloadInfoList) {
			// Linear scan comparing stored ids with equals, so the id passed in may be null but
			// the stored ids may not.
			if (info.fileId.equals(fileId)) {
				return info;
			}
		}
		return null;
	}

	/** 新建并开始一个下载任务；fileId 已在列表里时什么也不做。 */
	public void addNewDownload(String fileId, String url, String fileName, String fileIcon, String packageName,
			String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callback) throws DbException {
		// Duplicate guard: a second call with the same fileId keeps the existing task untouched,
		// even if the url differs, and starts nothing.
		if (getDownloadInfo(fileId) != null) {
			return;
		}
		DownloadInfo info = new DownloadInfo();
		info.fileId = fileId;
		info.downloadUrl = url;
		info.fileName = fileName;
		info.fileIcon = fileIcon;
		info.packageName = packageName;
		info.fileSavePath = target;
		info.autoResume = autoResume;
		info.autoRename = autoRename;
		info.state = HttpHandler.State.WAITING;
		try {
			// The row is inserted before the task joins the list, so a failed insert leaves
			// neither. It also means save() inside start() finds a row to update.
			db.insertOrThrow(TABLE, null, values(info));
		} catch (SQLException e) {
			throw new DbException(e);
		}
		downloadInfoList.add(info);
		start(info, callback);
	}

	public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
		// A new xUtils download is started for the same task. The saved autoResume flag lets
		// HttpUtils continue from the bytes already at fileSavePath.
		start(downloadInfo, callback);
	}

	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		// handler is null for a task loaded at startup that was never restarted. Such a task is
		// still marked CANCELLED and saved.
		if (downloadInfo.handler != null) {
			downloadInfo.handler.cancel();
		}
		downloadInfo.state = HttpHandler.State.CANCELLED;
		save(downloadInfo);
		// Observers are told here because a task that had no handler gets no callback event.
		DataChanger.getInstance().notifyDataChange();
	}

	/** 停止并删除任务（已下载的文件由调用者处理）。 */
	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		if (downloadInfo.handler != null) {
			downloadInfo.handler.cancel();
		}
		try {
			// The table row goes first, so a database failure throws before the task leaves the
			// list.
			db.delete(TABLE, "fileId=?", new String[] { downloadInfo.fileId });
		} catch (SQLException e) {
			throw new DbException(e);
		}
		downloadInfoList.remove(downloadInfo);
	}

	private void start(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
		// http.download returns at once and runs in the background. The handler is kept so stop
		// and remove can cancel it and the callback can read its state.
		info.handler = http.download(info.downloadUrl, info.fileSavePath, info.autoResume, info.autoRename,
				new ManagerCallBack(info, callback));
		// The handler's initial state is copied and saved, so the row reflects the new run before
		// any event arrives.
		info.state = info.handler.getState();
		save(info);
	}

	private void save(DownloadInfo info) throws DbException {
		try {
			// Update, not insert: the row must already exist, from addNewDownload or from the
			// load. For a missing row this changes nothing and throws nothing.
			db.update(TABLE, values(info), "fileId=?", new String[] { info.fileId });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/**
	 * Booleans are stored as 1 or 0, matching the == 1 test on load, and state is stored by its
	 * enum name for valueOf.
	 */
	private static ContentValues values(DownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("fileId", info.fileId);
		values.put("downloadUrl", info.downloadUrl);
		values.put("fileName", info.fileName);
		values.put("fileIcon", info.fileIcon);
		values.put("packageName", info.packageName);
		values.put("fileSavePath", info.fileSavePath);
		values.put("autoResume", info.autoResume ? 1 : 0);
		values.put("autoRename", info.autoRename ? 1 : 0);
		values.put("state", info.state.name());
		values.put("progress", info.progress);
		values.put("fileLength", info.fileLength);
		return values;
	}

	/**
	 * 每个下载的回调：记下任务的状态和进度，通知 DataChanger，再转给界面的回调（baseCallBack）。
	 * 界面把显示条目放在 userTag 里，它存在 baseCallBack 上。
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private final DownloadInfo downloadInfo;
		/**
		 * Not final, so the UI callback can be swapped while the download runs; events after the
		 * swap go to the new callback.
		 */
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public Object getUserTag() {
			// The tag lives on the UI callback, so swapping baseCallBack swaps the tag too. With
			// no UI callback, the tag reads as null and setUserTag is dropped.
			return baseCallBack == null ? null : baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack != null) {
				baseCallBack.setUserTag(userTag);
			}
		}

		@Override
		public void onStart() {
			changed();
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// The new byte counts are stored in the task before observers are notified, so
			// anything reading the task sees the fresh progress.
			downloadInfo.fileLength = total;
			downloadInfo.progress = current;
			changed();
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// In every event changed() runs before the UI callback, so the task's state is already
			// current when the UI reads it.
			changed();
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			changed();
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		private void changed() {
			// handler is set, because events only come from a run that start() created.
			downloadInfo.state = downloadInfo.handler.getState();
			// 进度只在状态变化时写入数据库
			if (downloadInfo.state != HttpHandler.State.LOADING) {
				try {
					save(downloadInfo);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			// Observers are notified on every event, each LOADING tick included, so they refresh
			// at the rate progress arrives.
			DataChanger.getInstance().notifyDataChange();
		}
	}
}
