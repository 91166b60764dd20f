/*
 * Reads channel data from marker entries packed into the installed APK's META-INF directory and
 * stores it in Config.PF. init first parses the channel, sub-channel and version from an entry's
 * name. Then, unless the stored download URL equals the key itself, it reads a third-party
 * download URL from a second entry's content. The static mChannel caches the channel so later init
 * calls skip both scans.
 */
package com.obdeno.iddgame.mkt.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.config.PfConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
	private static final String CHANNEL_KEY = "ddgame";
	private static final String DOWNLOAD_KEY = "ddurl";

	/**
	 * Set only when a well-formed channel entry is found, so after a fallback to defaults init
	 * scans the APK again on its next call.
	 */
	private static String mChannel;

	public static void init(Context context) {
		if (TextUtils.isEmpty(mChannel)) {
			getChannelFromApk(context, CHANNEL_KEY);
			if (!Config.PF.getThirdPartyDownloadURL().equals(DOWNLOAD_KEY)) {
				getDownloadFromApk(context, DOWNLOAD_KEY);
			}
		}
	}

	/**
	 * 获取第三方渠道的apk下载地址url
	 */
	private static void getDownloadFromApk(Context context, String DOWNLOAD_KEY) {
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		String key = "META-INF/" + DOWNLOAD_KEY;
		String ret = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				// The first entry whose name starts with the key wins; its content is read line by
				// line and only the last line is kept, so a file of several lines yields its final
				// line.
				if (entryName.startsWith(key)) {
					BufferedReader br = new BufferedReader(new InputStreamReader(zipfile.getInputStream(entry)));
					String readLine;
					while ((readLine = br.readLine()) != null) {
						ret = readLine;
					}
					br.close();
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// When no entry matches or reading fails, ret stays an empty string and the stored URL is
		// set to that empty string.
		if (ret != null) {
			Config.PF.setThirdPartyDownloadURL(ret);
		} else {
			Config.PF.setThirdPartyDownloadURL("");
		}
	}

	/**
	 * 从apk中获取渠道信息
	 */
	private static void getChannelFromApk(Context context, String CHANNEL_KEY) {
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		String key = "META-INF/" + CHANNEL_KEY;
		String ret = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				// Only the entry's name carries the data here; its content is never read.
				if (entryName.startsWith(key)) {
					ret = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// An entry named "META-INF/ddgame_12_3_5" splits into four parts, giving channel 12,
		// sub-channel 3 and version 5, and parts past the fourth are ignored; with no match ret is
		// empty, the split yields one part, and the defaults 0, 1 and 1 are stored instead.
		String[] split = ret.split("_");
		if (split == null || split.length < 4) {
			Config.PF.setChannel("0");
			Config.PF.setSChannel("1");
			Config.PF.setCPVer("1");
		} else {
			mChannel = split[1];
			Config.PF.setChannel(split[1]);
			Config.PF.setSChannel(split[2]);
			Config.PF.setCPVer(split[3]);
		}
	}

	/**
	 * Creates Config.PF from the context if it does not exist yet, so the write below has a config
	 * object to go to.
	 */
	private static void saveChannelBySharedPreferences(Context context, String channel) {
		if (Config.PF == null) {
			Config.PF = new PfConfig(context);
		}
		Config.PF.setChannel(channel);
	}

	private static String getChannelBySharedPreferences() {
		return Config.PF.getChannel();
	}

	private static int getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		// Stays -1 when the package manager cannot find this package.
		int versionCode = -1;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
