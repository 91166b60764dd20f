/*
 * Parameterless scroll callback that, like its counterpart, passes the listener no position data.
 */
package com.obdeno.iddgame.mkt.view;

/**
 *下拉回调
 */
public interface OnScrollUp {
    void onScroll();
}
