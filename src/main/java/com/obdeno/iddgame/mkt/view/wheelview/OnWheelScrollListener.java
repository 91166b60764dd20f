package com.obdeno.iddgame.mkt.view.wheelview;

/**
 *  选择选项器的监听事件
 *
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始回调事件
     * @param wheel 滚动的轮
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束回调事件
     * @param wheel 滚动的轮
     */
    void onScrollingFinished(WheelView wheel);
}
