/*
 * Helpers for other installed packages and for this app's cache: checking presence by package
 * name, launching through the launch intent, and measuring or emptying the internal and external
 * cache directories through the recursive getFolderSize and deleteDir.
 */
package com.obdeno.iddgame.mkt.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用工具：是否已安装、启动应用、缓存大小与清除缓存
 */
public class APPUtil {

	/** 包名为 packageName 的应用是否已安装 */
	public static boolean isAppAvailable(Context context, String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			// A package counts as present when the package manager knows its name;
			// NameNotFoundException maps to false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 启动包名为 packageName 的应用（没有启动界面时不做什么） */
	public static void startAPPFromPackageName(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			// Needed when context is not an Activity, which cannot otherwise start an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 内部与外部缓存目录的总大小，如 "1.25MB" */
	public static String getTotalCacheSize(Context context) throws Exception {
		// getExternalCacheDir may return null; getFolderSize treats null as 0 bytes.
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		DecimalFormat df = new DecimalFormat("0.00");
		// Sizes below 1 MiB are shown in KB: 512000 bytes gives "500.00KB", and 2621440 gives
		// "2.50MB".
		if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		}
		return df.format(size / 1024.0 / 1024.0) + "MB";
	}

	/** 清空内部与外部缓存目录 */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		deleteDir(context.getExternalCacheDir());
	}

	private static long getFolderSize(File dir) {
		long size = 0;
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getFolderSize(file) : file.length();
			}
		}
		return size;
	}

	private static void deleteDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Recursing first empties a subdirectory before File.delete, which fails on a
				// non-empty directory; the two cache roots themselves are kept.
				deleteDir(file);
				file.delete();
			}
		}
	}
}
