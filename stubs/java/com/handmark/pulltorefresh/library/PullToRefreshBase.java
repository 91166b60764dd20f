/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), not the real library: written from
 * the app's calls only. A vertical layout of a label row, the wrapped list and a label row. Pulling the list
 * down at its top, or up at its end, past a threshold and letting go calls {@link #pullReleased(boolean)},
 * which shows the refreshing label and calls the listener; {@link #onRefreshComplete()} hides the label.
 * It adds no rows to the wrapped list.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allows(boolean fromStart) {
            return this == BOTH || this == (fromStart ? PULL_FROM_START : PULL_FROM_END);
        }
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The labels and icon shown by both label rows. */
    public class LoadingLayoutProxy {
        private CharSequence mPull = "", mRelease = "", mRefreshing = "";

        public void setPullLabel(CharSequence label) {
            mPull = label;
        }

        public void setReleaseLabel(CharSequence label) {
            mRelease = label;
        }

        public void setRefreshingLabel(CharSequence label) {
            mRefreshing = label;
            if (mRefreshingNow) {
                mActive.setText(label);
            }
        }

        public void setLoadingDrawable(Drawable drawable) {
            mHeader.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            mFooter.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    private final T mRefreshableView;
    private final TextView mHeader, mFooter;
    private final LoadingLayoutProxy mProxy = new LoadingLayoutProxy();
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private TextView mActive;
    private boolean mRefreshingNow;
    private float mDownY;
    private int mPulling; // 1 down from the start, -1 up from the end, 0 none

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = label(context);
        mRefreshableView = createRefreshableView(context, attrs); // gets the layout's list attributes
        mRefreshableView.setId(android.R.id.list); // the layout's id and visibility are this view's
        mRefreshableView.setVisibility(VISIBLE);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mFooter = label(context);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private TextView label(Context context) {
        TextView v = new TextView(context);
        v.setGravity(android.view.Gravity.CENTER);
        v.setVisibility(GONE);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return v;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return mProxy;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /**
     * A pull from the start (down) or the end (up) was let go past the threshold: unless the mode forbids that
     * end or a refresh is still running, show the refreshing label there and call the listener.
     */
    public final void pullReleased(boolean fromStart) {
        if (mRefreshingNow || !mMode.allows(fromStart)) {
            return;
        }
        mRefreshingNow = true;
        show(fromStart, mProxy.mRefreshing);
        if (mListener != null) {
            if (fromStart) {
                mListener.onPullDownToRefresh(this);
            } else {
                mListener.onPullUpToRefresh(this);
            }
        }
    }

    public final void onRefreshComplete() {
        mRefreshingNow = false;
        show(true, null);
    }

    private void show(boolean fromStart, CharSequence label) {
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
        mActive = fromStart ? mHeader : mFooter;
        if (label != null) {
            mActive.setText(label);
            mActive.setVisibility(VISIBLE);
        }
    }

    private boolean pastThreshold(float dy) {
        return Math.abs(dy) > 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = e.getY();
            mPulling = 0;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshingNow) {
            float dy = e.getY() - mDownY;
            if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                boolean down = dy > 0;
                if (mMode.allows(down) && !mRefreshableView.canScrollVertically(down ? -1 : 1)) {
                    mPulling = down ? 1 : -1;
                }
            }
        }
        return mPulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dy = e.getY() - mDownY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: // reached only when the list did not take the touch
                onInterceptTouchEvent(e);
                return mMode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == 0) {
                    onInterceptTouchEvent(e);
                } else if (!mRefreshingNow) {
                    show(mPulling > 0, pastThreshold(dy) ? mProxy.mRelease : mProxy.mPull);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling != 0 && !mRefreshingNow) {
                    show(true, null);
                    if (e.getActionMasked() == MotionEvent.ACTION_UP && pastThreshold(dy)) {
                        pullReleased(mPulling > 0);
                    }
                }
                mPulling = 0;
                return true;
        }
        return super.onTouchEvent(e);
    }
}
