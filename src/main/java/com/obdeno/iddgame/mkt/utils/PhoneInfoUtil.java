/*
 * Device details: ANDROID_ID, a per-package hash of it, the http.agent user agent and the display
 * metrics; a missing id or agent becomes "".
 */
package com.obdeno.iddgame.mkt.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class PhoneInfoUtil {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 设备唯一标识的 MD5
     */
    public static String md5Uuid(Context context) {
        // Appending the package name makes the hash differ per app on one device; with no
        // ANDROID_ID, it hashes the package name alone.
        return Md5Util.MD5Encode(getDeviceId(context) + context.getPackageName());
    }

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    public static DisplayMetrics getScreenPix(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
