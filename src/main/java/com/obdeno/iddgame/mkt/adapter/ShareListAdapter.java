/*
 * Binds profit-share records to list rows. Each row shows an item's week, date, game name and
 * profit, with the profit written as a gain in yuan. The list is held by reference, and rows are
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
import com.obdeno.iddgame.mkt.entity.ShareItem;

import java.util.List;

/**
 * 分成收益记录列表
 */
public class ShareListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ShareItem> mList;

    public ShareListAdapter(Context context, LayoutInflater inflater, List<ShareItem> list) {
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
            // Inflating with a null parent drops the root's XML layout params, so the row gets the
            // default params ListView gives its children.
            convertView = mInflater.inflate(R.layout.share_list_item, null);
            holder = new ViewHolder();
            holder.week = (TextView) convertView.findViewById(R.id.week_tv);
            holder.time = (TextView) convertView.findViewById(R.id.time_tv);
            holder.name = (TextView) convertView.findViewById(R.id.name_tv);
            holder.money = (TextView) convertView.findViewById(R.id.money_tv);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries the holder set when it was inflated, so the cast holds
            // for rows from this adapter.
            holder = (ViewHolder) convertView.getTag();
        }
        ShareItem item = mList.get(position);
        holder.week.setText(item.getWeek());
        holder.time.setText(item.getDate());
        holder.name.setText(item.getGameName());
        // The profit is joined as-is between a plus sign and the yuan suffix with no number
        // formatting; for example, a profit of 12.5 shows as +12.5元.
        holder.money.setText("+" + item.getProfit() + "元");
        return convertView;
    }

    public class ViewHolder {
        public TextView week;
        public TextView time;
        public TextView name;
        public TextView money;
    }
}
