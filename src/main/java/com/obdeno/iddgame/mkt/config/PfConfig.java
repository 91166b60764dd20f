/*
 * Passes the fixed name PF_CONFIG_FILENAME to BasePfConfig and keeps the application context
 * rather than the caller's context.
 */
package com.obdeno.iddgame.mkt.config;

import android.content.Context;
import android.support.annotation.NonNull;

public class PfConfig extends BasePfConfig {

    public static final String PF_CONFIG_FILENAME = "iddgamemtksp";

    private Context mContext;

    public PfConfig(@NonNull Context context) {
        super(context, PF_CONFIG_FILENAME);
        mContext = context.getApplicationContext();
    }

}
