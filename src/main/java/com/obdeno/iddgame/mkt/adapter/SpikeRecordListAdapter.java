/*
 * Binds purchase records to rows that show weekday, date, coin amount, shop type, paid amount,
 * order time and a status label. Rows are reused through a ViewHolder kept as the view's tag.
 * Tapping the status label of an order awaiting payment opens PayActivity for that order when the
 * user is logged in, or a login dialog otherwise.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.activity.PayActivity;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.entity.SpikeRecordItem;
import com.obdeno.iddgame.mkt.utils.DialogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class SpikeRecordListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<SpikeRecordItem> mList;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public SpikeRecordListAdapter(Context context, LayoutInflater inflater, List<SpikeRecordItem> list) {
        mContext = context;
        mInflater = inflater;
        mList = list;
        mImageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20)).build();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up only when a row is first inflated. A recycled row gets its holder
        // back from the tag, so every field below is set again on each call.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spike_record_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.week = (TextView) convertView.findViewById(R.id.week_tv);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time_tv);
            viewHolder.platformcoin = (TextView) convertView.findViewById(R.id.platformcoin_tv);
            viewHolder.shoptypename = (TextView) convertView.findViewById(R.id.shoptypename_tv);
            viewHolder.money = (TextView) convertView.findViewById(R.id.money_tv);
            viewHolder.ordertime = (TextView) convertView.findViewById(R.id.order_time_tv);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.week.setText(mList.get(position).getWeek());
        viewHolder.time.setText(mList.get(position).getDate());
        viewHolder.platformcoin.setText(mList.get(position).getCoin());
        viewHolder.shoptypename.setText(mList.get(position).getShopTypeName());
        viewHolder.money.setText(mList.get(position).getPayMoney() + "元");
        // Keeps the text after the first space of the creation time, which is the time of day for
        // a value shaped like "yyyy-MM-dd HH:mm:ss".
        viewHolder.ordertime.setText(mList.get(position).getCreateTime().split(" ")[1]);
        // Status "-1" is expired, "0" awaiting payment, "1" paid and "2" cancelled. Only "0"
        // leaves the label enabled, and a disabled view delivers no clicks, so only unpaid orders
        // react to the listener below.
        if (mList.get(position).getStatus().equals("-1")) {
            viewHolder.status.setText("订单过期");
            viewHolder.status.setEnabled(false);
        } else if (mList.get(position).getStatus().equals("0")) {
            viewHolder.status.setText("等待支付");
            viewHolder.status.setEnabled(true);
        } else if (mList.get(position).getStatus().equals("1")) {
            viewHolder.status.setText("完成支付");
            viewHolder.status.setEnabled(false);
        } else if (mList.get(position).getStatus().equals("2")) {
            viewHolder.status.setText("取消支付");
            viewHolder.status.setEnabled(false);
        }

        // A new listener is set on every bind, so a recycled row always acts on its current
        // position.
        viewHolder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Global.mIsLoginSuccess) {
                    Intent intent = new Intent(mContext, PayActivity.class);
                    Bundle bundle = new Bundle();
                    // payMode 1 pays an existing order: id is "0" and orderId carries the record's
                    // order. This is the reverse of the flash-sale adapter's payMode 0, which
                    // sends an item id with orderId "0".
                    bundle.putInt("payMode", 1);
                    bundle.putString("id", "0");
                    bundle.putString("orderId", mList.get(position).getOrderId());
                    bundle.putString("platformCoin", mList.get(position).getCoin());
                    bundle.putString("money", mList.get(position).getPayMoney());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {
                    // The login fallback is the same as in SpikeListAdapter: the auto-login dialog
                    // appears only with auto-login on and a stored auth value, otherwise the plain
                    // login dialog.
                    if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
                        DialogUtils.initDialogAutoLogin(mContext, mInflater);
                        DialogUtils.showDialogAutoLogin(mContext);
                    } else {
                        DialogUtils.initDialogLogin(mContext, mInflater);
                        DialogUtils.showDialogLogin();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's text views so recycled rows skip findViewById; it is stored with setTag
     * when the row is first inflated.
     */
    public class ViewHolder {
        public TextView week;
        public TextView time;
        public TextView platformcoin;
        public TextView shoptypename;
        public TextView money;
        public TextView ordertime;
        public TextView status;
    }
}
