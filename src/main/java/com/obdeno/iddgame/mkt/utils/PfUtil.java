/*
 * Single shared wrapper around one SharedPreferences file. init must run before any put or get,
 * because mSp is null until then; a later init call switches to another file.
 */
package com.obdeno.iddgame.mkt.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具（单例）
 */
public class PfUtil {
    private static PfUtil mInstance = new PfUtil();
    private SharedPreferences mSp;

    public static PfUtil getInstance() {
        return mInstance;
    }

    public void init(Context context, String pfName) {
        mSp = context.getApplicationContext().getSharedPreferences(pfName, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // commit writes synchronously, so the value is stored when the call returns; its boolean
        // result is ignored.
        mSp.edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        mSp.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }
}
