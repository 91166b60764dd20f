package com.obdeno.iddgame.mkt.view.wheelview;

/**
 * 每个item的点击器
 *
 *
 */
public interface OnWheelClickedListener {
    /**
     * 每个item的点击事件
     * @param wheel 点击的轮
     * @param itemIndex item的索引号
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
