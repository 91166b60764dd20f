/*
 * Adapts an array of any element type to a wheel: each item is a centred TextView showing the
 * element's toString(). Views are reused when the recycled one is already a TextView. Observers
 * are only held in a DataSetObservable, and nothing here notifies them, so the item list is
 * whatever array was passed in.
 */
package com.obdeno.iddgame.mkt.view.wheelview.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组滚轮适配器：每项显示元素的文字
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private Context mContext;
    private T[] mItems;
    private DataSetObservable mObservable = new DataSetObservable();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView tv = (TextView) getEmptyItem(convertView, parent);
        // index must lie in 0..length-1, and the element must be non-null, since toString() is
        // called on it.
        tv.setText(mItems[index].toString());
        return tv;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Any recycled view that is not a TextView is dropped for a new one. The text is cleared
        // so a reused view never shows a stale item.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 12, 0, 12);
        tv.setText("");
        return tv;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
