/*
 * Marquee text: init makes it one line, caps its width at the display width and sets endless
 * repeats (-1); startScroll sets selected, since a marquee moves only when the view is selected or
 * focused.
 */
package com.obdeno.iddgame.mkt.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 自动横向滚动的公告文字（跑马灯）
 */
public class AutoScrollTextView extends TextView {

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 按窗口宽度准备滚动：文字单行，超出窗口宽度的部分循环滚动
     */
    public void init(WindowManager windowManager) {
        setSingleLine(true);
        setMaxWidth(windowManager.getDefaultDisplay().getWidth());
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /**
     * 开始滚动
     */
    public void startScroll() {
        setSelected(true);
    }
}
