/*
 * Converts dp to px, rounding to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5, which
 * becomes 5.
 */
package com.obdeno.iddgame.mkt.utils;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
