/*
 * Vertical picker. rebuild fills the layout with five rows from the adapter: the current item and
 * two on each side, with empty rows past the ends unless the wheel is cyclic. setCurrentItem is
 * the one path that changes the selection: it wraps or rejects the index, rebuilds the rows and
 * notifies listeners. Row clicks and vertical drags both go through it.
 */
package com.obdeno.iddgame.mkt.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.view.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示当前项及上下各两项，上下拖动或点击某项即选中
 */
public class WheelView extends LinearLayout {

    /**
     * Rows shown on each side of the current one; the wheel holds 2 * HALF_VISIBLE + 1 children.
     */
    private static final int HALF_VISIBLE = 2;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private float mLastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        // Clamps the old selection into the new range; an empty adapter gives min(x, -1) and then
        // max(0, -1), which is 0.
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, adapter.getItemsCount() - 1));
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * 选中某项；超出范围时循环模式下回绕，否则不变
     */
    public void setCurrentItem(int index) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (mCyclic) {
            // The double modulo keeps negative indexes in range: -1 with 10 items gives 9.
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        // Choosing the same index does nothing; otherwise listeners run after the rebuild and get
        // the old and new indexes.
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            rebuild();
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, mCurrentItem);
            }
        }
    }

    private void rebuild() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getItemsCount();
        for (int i = mCurrentItem - HALF_VISIBLE; i <= mCurrentItem + HALF_VISIBLE; i++) {
            int index = mCyclic && count > 0 ? (i % count + count) % count : i;
            View item;
            if (index >= 0 && index < count) {
                item = mAdapter.getItem(index, null, this);
                // The click target keeps the unwrapped position, and setCurrentItem wraps it in
                // cyclic mode.
                final int target = i;
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCurrentItem(target);
                    }
                });
            } else {
                item = mAdapter.getEmptyItem(null, this);
            }
            if (i == mCurrentItem) {
                item.setBackgroundResource(R.color.color_shallow_gray);
            }
            addView(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = event.getY();
        }
        // Intercepts only moves past the touch slop, so taps still reach the row click listeners.
        return event.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - mLastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
            // Row height is the view height split across the children; max(1, …) avoids dividing
            // by zero.
            int itemHeight = Math.max(1, getHeight() / getChildCount());
            // Dragging up gives positive steps. A height of 250 with 5 rows gives rows of 50, so
            // moving from y 300 to 180 gives 2 steps and leaves mLastY at 200, which carries the
            // rest into the next move.
            int steps = (int) ((mLastY - event.getY()) / itemHeight);
            if (steps != 0) {
                mLastY -= steps * itemHeight;
                setCurrentItem(mCurrentItem + steps);
            }
        }
        return true;
    }
}
