/* Stand-in for xUtils (com.lidroid.xutils): error logging to the Android log. */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void e(String msg, Throwable tr) {
        Log.e("xUtils", String.valueOf(msg), tr);
    }
}
