/*
 * Process-wide static state: a login flag and the start data that ApiManager fills.
 */
package com.obdeno.iddgame.mkt;

import com.obdeno.iddgame.mkt.entity.StartData;

public class Global {
    public static boolean mIsLoginSuccess = false;
    public static StartData mStartData;
}
