/*
 * Lists coins earned from check-ins, one row per BillingRecordItem with the amount and its date.
 * Rows are recycled: a ViewHolder holding the two TextViews is stored in each row's tag, so
 * findViewById runs only once per inflated row.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.entity.BillingRecordItem;

import java.util.List;

/**
 * 签到所得平台币记录列表
 */
public class BillingRecordListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<BillingRecordItem> mList;

    public BillingRecordListAdapter(Context context, LayoutInflater inflater, List<BillingRecordItem> list) {
        // The caller's list is kept by reference, so later changes appear after
        // notifyDataSetChanged.
        mInflater = inflater;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.billing_record_list_item, null);
            holder = new ViewHolder();
            holder.coin = (TextView) convertView.findViewById(R.id.coin_tv);
            holder.time = (TextView) convertView.findViewById(R.id.time_tv);
            convertView.setTag(holder);
        } else {
            // A recycled row brings its holder back through the tag, and both texts are reset
            // below, so no stale values remain.
            holder = (ViewHolder) convertView.getTag();
        }
        // For example, a coin value of 5 shows as "+5平台币".
        holder.coin.setText("+" + mList.get(position).getCoin() + "平台币");
        holder.time.setText(mList.get(position).getDate());
        return convertView;
    }

    public class ViewHolder {
        public TextView coin;
        public TextView time;
    }
}
