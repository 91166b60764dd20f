/*
 * Lists withdrawal records. Each row shows the week, the date, the amount in yuan and a status
 * label derived from the item's status code. The list is held by reference, and rows are reused
 * through a holder stored in the view tag.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.entity.WithdrawItem;

import java.util.List;

/**
 * 提现记录列表，Status 0:审核中 1:提现成功 2:提现失败
 */
public class WithdrawListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<WithdrawItem> mList;

    public WithdrawListAdapter(Context context, LayoutInflater inflater, List<WithdrawItem> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.withdraw_list_item, null);
            holder = new ViewHolder();
            holder.week = (TextView) convertView.findViewById(R.id.week_tv);
            holder.time = (TextView) convertView.findViewById(R.id.time_tv);
            holder.money = (TextView) convertView.findViewById(R.id.money_tv);
            holder.status = (TextView) convertView.findViewById(R.id.status_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // One lookup per bind; every field below is read from this entry.
        WithdrawItem item = mList.get(position);
        holder.week.setText(item.getWeek());
        holder.time.setText(item.getDate());
        // The amount is appended as-is with the yuan suffix; for example, 50 shows as 50元.
        holder.money.setText(item.getMoney() + "元");
        // Status is compared as a string and must not be null. "1" shows success, "2" shows
        // failure, and any other value, "0" or an unknown code alike, falls through to under
        // review.
        if (item.getStatus().equals("1")) {
            holder.status.setText("提现成功");
        } else if (item.getStatus().equals("2")) {
            holder.status.setText("提现失败");
        } else {
            holder.status.setText("审核中");
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView week;
        public TextView time;
        public TextView money;
        public TextView status;
    }
}
