/*
 * Lists platform-coin top-ups, one row per PlatformCoinRechargeItem with weekday, date, coins
 * bought, amount paid and a payment status. Rows are recycled through a ViewHolder stored in the
 * row's tag, and every field is rewritten on each bind.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.entity.PlatformCoinRechargeItem;

import java.util.List;

/**
 * 平台币充值记录列表，Type 0:等待支付 1:完成支付 2:取消支付
 */
public class PlatformCoinRechargeListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<PlatformCoinRechargeItem> mList;

    public PlatformCoinRechargeListAdapter(Context context, LayoutInflater inflater, List<PlatformCoinRechargeItem> list) {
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
            convertView = mInflater.inflate(R.layout.platform_coin_recharge_list_item, null);
            holder = new ViewHolder();
            holder.week = (TextView) convertView.findViewById(R.id.week_tv);
            holder.time = (TextView) convertView.findViewById(R.id.time_tv);
            holder.platformcoin = (TextView) convertView.findViewById(R.id.platformcoin_tv);
            holder.money = (TextView) convertView.findViewById(R.id.money_tv);
            holder.status = (TextView) convertView.findViewById(R.id.status_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PlatformCoinRechargeItem item = mList.get(position);
        // The weekday and the date come as ready-made strings from the item.
        holder.week.setText(item.getWeek());
        holder.time.setText(item.getDate());
        // For example, 100 coins paid with 10 show as "100平台币" and "10元".
        holder.platformcoin.setText(item.getPlatformCoin() + "平台币");
        holder.money.setText(item.getPayMoney() + "元");
        // getType must not be null here. "1" shows completed and "2" cancelled, and "0" or any
        // other value falls through to waiting.
        if (item.getType().equals("1")) {
            holder.status.setText("完成支付");
        } else if (item.getType().equals("2")) {
            holder.status.setText("取消支付");
        } else {
            holder.status.setText("等待支付");
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView week;
        public TextView time;
        public TextView platformcoin;
        public TextView money;
        public TextView status;
    }
}
