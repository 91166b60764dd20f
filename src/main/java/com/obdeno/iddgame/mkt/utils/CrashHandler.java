/*
 * Process-wide uncaught exception handler, kept as one eager instance. init installs it once and
 * remembers the previous default handler; on a crash, the stack trace goes to a file and then that
 * previous handler runs.
 */
package com.obdeno.iddgame.mkt.utils;

import android.content.Context;

import com.obdeno.iddgame.mkt.config.Config;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 程序崩溃时把异常写入崩溃日志目录，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler mInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        // Skipping when already installed keeps mDefaultHandler from pointing at this object,
        // which would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file name is Config's crash log path plus the current time in milliseconds plus
        // ".log".
        try (PrintWriter pw = new PrintWriter(new FileWriter(Config.getCarshLogPath() + System.currentTimeMillis() + ".log"))) {
            ex.printStackTrace(pw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
