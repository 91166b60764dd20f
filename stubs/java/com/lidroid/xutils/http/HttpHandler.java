/*
 * Stand-in for xUtils (com.lidroid.xutils): one download of a URL into a file, run on a background
 * thread. It goes on from the bytes already in the file (a Range request) when asked to resume,
 * reports its state and progress to its callback on the main thread, and stops on cancel().
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private final String url;
    private final File target;
    private final boolean autoResume;
    private final RequestCallBack<T> callBack;
    private final Handler main = new Handler(Looper.getMainLooper());
    // changed on the main thread only, read by the transfer too
    private volatile State state = State.WAITING;

    public HttpHandler(String url, String target, boolean autoResume, RequestCallBack<T> callBack) {
        this.url = url;
        this.target = new File(target);
        this.autoResume = autoResume;
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    /** Stops the transfer; the bytes on disk stay, and no more callbacks come. */
    public void cancel() {
        state = State.CANCELLED;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        report(State.STARTED, new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        // a resumed download of the same file waits here until the stopped one has let go of it
        synchronized (target.getAbsolutePath().intern()) {
            if (state == State.CANCELLED) {
                return;
            }
            try {
                long have = autoResume && target.exists() ? target.length() : 0;
                conn = (HttpURLConnection) new URL(url).openConnection();
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = conn.getResponseCode();
                if (code >= 300) {
                    throw new HttpException("HTTP " + code);
                }
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    have = 0;
                }
                long length = conn.getContentLength();
                long total = length < 0 ? -1 : have + length;
                target.getParentFile().mkdirs();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(target, have > 0);
                try {
                    long current = have;
                    loading(total, current);
                    byte[] buf = new byte[8192];
                    for (int n; state != State.CANCELLED && (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        current += n;
                        loading(total, current);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                final ResponseInfo<T> info = new ResponseInfo<T>((T) target);
                report(State.SUCCESS, new Runnable() {
                    public void run() {
                        callBack.onSuccess(info);
                    }
                });
            } catch (final Exception e) {
                report(State.FAILURE, new Runnable() {
                    public void run() {
                        callBack.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e), e.getMessage());
                    }
                });
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    private void loading(final long total, final long current) {
        report(State.LOADING, new Runnable() {
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void report(final State next, final Runnable call) {
        main.post(new Runnable() {
            public void run() {
                if (state != State.CANCELLED) {
                    state = next;
                    call.run();
                }
            }
        });
    }
}
