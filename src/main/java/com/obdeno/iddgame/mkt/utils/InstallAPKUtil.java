/*
 * Opens the system installer for an apk through a file Uri; FLAG_ACTIVITY_NEW_TASK lets callers
 * pass a non-Activity context.
 */
package com.obdeno.iddgame.mkt.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 安装 apk：交给系统的安装界面
 */
public class InstallAPKUtil {

	public static void installAPK(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
