/*
 * Initializes the shared ImageLoader with default settings once; the isInited check skips repeat
 * calls, and the application context avoids holding a screen.
 */
package com.obdeno.iddgame.mkt.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Universal-Image-Loader 初始化
 */
public class ImageLoaderUtil {

    public static void configADImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }
}
