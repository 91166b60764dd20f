/*
 * ScrollView that forwards scroll changes to up to three optional listeners: each change reports
 * the new x and y to OnScrollChangedCallback, and the vertical direction picks OnScrollUp or
 * OnScrollDown.
 */
package com.obdeno.iddgame.mkt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动的 ScrollView：报告滚动位置；内容向上滚（往下看）时回调 OnScrollUp，向下滚（回到顶部方向）时回调 OnScrollDown
 */
public class ObservableScrollView extends ScrollView implements ObservableScrollable {

    private OnScrollChangedCallback mOnScrollChangedCallback;
    private OnScrollUp mOnScrollUp;
    private OnScrollDown mOnScrollDown;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnScrollChangedCallback(OnScrollChangedCallback listener) {
        mOnScrollChangedCallback = listener;
    }

    public void setOnScrollUp(OnScrollUp listener) {
        mOnScrollUp = listener;
    }

    public void setOnScrollDown(OnScrollDown listener) {
        mOnScrollDown = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t);
        }
        // A t above oldt means the content moved toward its end and fires OnScrollUp; a smaller t
        // fires OnScrollDown; an unchanged t, as in a horizontal-only change, fires neither.
        if (t > oldt && mOnScrollUp != null) {
            mOnScrollUp.onScroll();
        } else if (t < oldt && mOnScrollDown != null) {
            mOnScrollDown.onScroll();
        }
    }
}
