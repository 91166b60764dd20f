package com.obdeno.iddgame.mkt.view.wheelview;

/**
 *
 * 选择器的适配器
 *
 */
public interface WheelAdapter {
    /**
     * @return 项目的数量
     */
    int getItemsCount();

    /**
     * 检索选项数据
     * @param index 项目号
     * @return 项目的数据
     */
    String getItem(int index);

    /**
     * @return 最长item的长度
     */
    int getMaximumLength();
}
