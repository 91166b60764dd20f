/*
 * Passes the connectivity check straight to NetworkUtils.isNetworkAvailable.
 */
package com.obdeno.iddgame.mkt.utils;

import android.content.Context;

/**
 * 网络状态
 */
public class NetUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
