/*
 * Shares one DbHelper and its writable database among all instances, counting live instances in a
 * static counter under a class-wide lock, so the database and helper are closed only when the
 * count drops to zero.
 */
package com.obdeno.iddgame.mkt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库连接帮助类，公用的数据库创建和销毁
 *
 */
public class DBConnectHelper {

	private static DbHelper DB_HELPER;
	private static int OPEN_COUNT = 0;
	protected SQLiteDatabase db;
	private boolean closed = false;

	/**
	 * 创建或打开数据库
	 * @param context
	 */
	public DBConnectHelper(Context context) {
		synchronized (DBConnectHelper.class) {
			DB_HELPER = DbHelper.getInstance(context);
			db = DB_HELPER.getWritableDatabase();
			OPEN_COUNT++;
		}
	}
	
	/**
	 * 关闭数据库db，不再使用
	 */
	public void closeConnect() {
		synchronized (DBConnectHelper.class) {
			// Per-instance flag, so calling closeConnect again on the same object returns early
			// and does not decrement OPEN_COUNT twice.
			if (closed) {
				return;
			}
			closed = true;
			if (--OPEN_COUNT > 0) {
				return;
			}
			if(db != null && db.isOpen()){
				db.close();
			}
			if (null != DB_HELPER) {
				DB_HELPER.close();
				DB_HELPER = null;
			}
		}
	}
}
