/*
 * Returns the app's folder under external storage and calls mkdirs each time; the File comes back
 * even if creation fails.
 */
package com.obdeno.iddgame.mkt.utils;

import android.os.Environment;

import com.obdeno.iddgame.mkt.config.Const;

import java.io.File;

/**
 * SD 卡工具
 */
public class SDcardUtil {

    /**
     * 应用在 SD 卡上的缓存根目录
     */
    public static File getRoot() {
        File root = new File(Environment.getExternalStorageDirectory(), Const.CACHE_ROOT_PATH);
        root.mkdirs();
        return root;
    }
}
