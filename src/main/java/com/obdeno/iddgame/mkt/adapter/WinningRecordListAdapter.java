/*
 * Lists prize-winning records, one row per item showing its name, time and ip text. The rows are
 * bound straight from the caller's list, which is held by reference. Rows are inflated once and
 * reused through a holder stored in the view tag.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.entity.WinningRecordItem;

import java.util.List;

/**
 * 中奖记录列表
 */
public class WinningRecordListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<WinningRecordItem> mList;

    public WinningRecordListAdapter(Context context, LayoutInflater inflater, List<WinningRecordItem> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A null parent means the row root's XML layout params are not applied at inflation.
            convertView = mInflater.inflate(R.layout.winning_record_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time_tv);
            viewHolder.ip = (TextView) convertView.findViewById(R.id.ip_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All three fields are set on every bind, because a recycled row would otherwise still
        // show the previous record's text.
        viewHolder.name.setText(mList.get(position).getName());
        viewHolder.time.setText(mList.get(position).getTime());
        viewHolder.ip.setText(mList.get(position).getIp());
        return convertView;
    }

    public class ViewHolder {
        public TextView name;
        public TextView time;
        public TextView ip;
    }
}
