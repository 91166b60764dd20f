/*
 * Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), not the real library: it sends nothing,
 * and only logs its calls when LOG_ON is set.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

    public static boolean LOG_ON = false;

    public static void init(Context context, String appId, String channelId) {
        log("init " + appId + " " + channelId);
    }

    public static void setReportUncaughtExceptions(boolean report) {
        log("setReportUncaughtExceptions " + report);
    }

    private static void log(String msg) {
        if (LOG_ON) {
            Log.d("TCAgent", msg);
        }
    }
}
