/*
 * Supplies strings to a spinner, showing each in a TextView from verify_spinner_layout. It also
 * reports a tap on a row as its position to an optional ItemClickListener. Because BaseAdapter's
 * drop-down view delegates to getView, the same rows and click handling serve the drop-down list.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.utils.DDLog;

import java.util.ArrayList;

/**
 * 验证下拉列表的适配器
 */
public class VerifyAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context mContext;

    private ArrayList<String> mDataList;

    /**
     * Optional and read at click time, so it may be set or replaced after rows exist. Taps are
     * ignored while it is null.
     */
    private ItemClickListener mListener;

    public VerifyAdapter(Context context, ArrayList<String> mDataList) {
        this.mContext = context;
        this.mDataList = mDataList;
        // The list is not copied, and a null list fails here on toString.
        DDLog.Log("mDataList" + mDataList.toString());
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only new rows find the TextView; recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.verify_spinner_layout, parent, false);
            holder.contentTv = (TextView) convertView.findViewById(R.id.name_tv);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convertView.setTag(holder);
        DDLog.Log("mDataList===" + mDataList.get(position));

        holder.contentTv.setText(mDataList.get(position));

        // A new listener is set on each bind so the captured position matches the item now shown
        // in a recycled row. A row's own click listener may keep the spinner's default selection
        // handling from firing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mListener = listener;
    }


    private class ViewHolder {
        TextView contentTv;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

}
