/*
 * Parameterless scroll callback that tells the listener only that the event happened, with no
 * coordinates.
 */
package com.obdeno.iddgame.mkt.view;

/**
 *上拉回调
 */
public interface OnScrollDown {
    void onScroll();
}
