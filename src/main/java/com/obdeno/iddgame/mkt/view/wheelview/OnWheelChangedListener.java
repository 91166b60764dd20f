package com.obdeno.iddgame.mkt.view.wheelview;

/**
 * 选择器当前item改变的监听器
 */
public interface OnWheelChangedListener {
    /**
     * 当前item的改变事件
     * @param wheel 通知的选择器
     * @param oldValue 之前的值
     * @param newValue 新的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
