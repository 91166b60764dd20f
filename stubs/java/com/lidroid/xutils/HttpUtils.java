/*
 * Stand-in for xUtils (com.lidroid.xutils): starts downloads, at most three at a time; the others
 * wait in the WAITING state.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

    /**
     * Downloads url into the file target. With autoResume it goes on from the bytes already in the
     * file. autoRename would take a file name that the reply names; no server here names one.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, callback);
        POOL.execute(handler);
        return handler;
    }
}
