/*
 * One process-wide Observable that download code pokes after each task change; setChanged() must
 * come first, or notifyObservers() does nothing.
 */
package com.obdeno.iddgame.mkt.download.xutils;

import java.util.Observable;

/**
 * 下载数据变化的通知者：任务的状态或进度一变（在主线程上），就通知所有 Watcher。
 */
public class DataChanger extends Observable {
	private static final DataChanger mInstance = new DataChanger();

	public static DataChanger getInstance() {
		return mInstance;
	}

	public void notifyDataChange() {
		setChanged();
		notifyObservers();
	}
}
