package com.obdeno.iddgame.mkt.view.wheelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * wheel view adapter
 *
 *
 */
public interface WheelViewAdapter {

    /**
     * 获取项目的数量
     *
     * @return 项目的数量
     */
    int getItemsCount();

    /**
     * 获取给定索引的项目的视图
     *
     * @param index       项目号
     * @param convertView 可重用的已存在视图
     * @param parent      父级
     * @return 项目的视图
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取一个空项目视图
     *
     * @param convertView 可重用的已存在视图
     * @param parent      父级
     * @return 空项目的视图
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册数据事件的观察者
     *
     * @param observer 通知的观察者
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册数据观察者
     *
     * @param observer 已被通知的观察者
     */
    void unregisterDataSetObserver(DataSetObserver observer);

}
