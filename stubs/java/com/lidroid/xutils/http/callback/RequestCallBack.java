/*
 * Stand-in for xUtils (com.lidroid.xutils): the callback of a request. HttpHandler calls it on the
 * main thread; the user tag is free for the caller (the app keeps a list row there).
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    private Object userTag;

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public void onStart() {
    }

    /** total: the whole length in bytes (-1 when unknown); current: the bytes there so far. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
