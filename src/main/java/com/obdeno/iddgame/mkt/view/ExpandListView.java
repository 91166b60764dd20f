/*
 * Uses the same full-height measuring as ScrollViewListView, so every row shows and the outer
 * container scrolls.
 */
package com.obdeno.iddgame.mkt.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 展开全部条目的下拉列表（不自带滚动），量高方式同 ScrollViewListView
 */
public class ExpandListView extends ScrollViewListView {

    public ExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
