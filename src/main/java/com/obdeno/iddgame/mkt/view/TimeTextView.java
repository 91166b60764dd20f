/*
 * Countdown label. setTimes loads days, hours, minutes and seconds and shows them; run starts a
 * one-second tick on the view's handler; each tick decrements with borrow until all four reach
 * zero. Ticks stop while the view is detached and resume on reattach, so detached time is not
 * counted.
 */
package com.obdeno.iddgame.mkt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时的TextView：显示“天时分秒”，每秒减一，到零为止
 */
public class TimeTextView extends TextView implements Runnable {

    private long mDay, mHour, mMin, mSecond;
    private boolean run = false;

    public TimeTextView(Context context) {
        super(context);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param times {天, 时, 分, 秒}
     */
    public void setTimes(long[] times) {
        // times must hold at least four entries, in the order days, hours, minutes, seconds.
        mDay = times[0];
        mHour = times[1];
        mMin = times[2];
        mSecond = times[3];
        show();
    }

    public boolean isRun() {
        return run;
    }

    /**
     * 开始倒计时
     */
    @Override
    public void run() {
        // Removing any pending tick first keeps repeated run calls from stacking ticks that would
        // count down faster.
        removeCallbacks(mTick);
        run = true;
        postDelayed(mTick, 1000);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mDay + mHour + mMin + mSecond > 0) {
                tick();
            }
            // Once all four parts reach zero, run turns false and no further tick is posted.
            run = mDay + mHour + mMin + mSecond > 0;
            if (run) {
                postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (run) {
            removeCallbacks(mTick);
            postDelayed(mTick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    private void tick() {
        // Borrow example: {0,1,0,0} becomes {0,0,59,59}.
        if (--mSecond < 0) {
            mSecond = 59;
            if (--mMin < 0) {
                mMin = 59;
                if (--mHour < 0) {
                    mHour = 23;
                    mDay--;
                }
            }
        }
        show();
    }

    private void show() {
        setText(mDay + "天" + mHour + "时" + mMin + "分" + mSecond + "秒");
    }
}
