/*
 * Lists claimed gifts: each row shows the name, the gift code prefixed with "礼包码：", and a delete
 * button. The adapter does not remove anything itself; a delete click only reports the row
 * position to the DelGiftClickListener set by the owner, which must update mList and call
 * notifyDataSetChanged.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.entity.GameGiftItem;

import java.util.ArrayList;

/**
 * 已领取的礼包列表：名称、礼包码和删除按钮，删除交给 DelGiftClickListener
 */
public class GetGiftListAdapter extends BaseAdapter {

    /**
     * Receives the position of the row whose delete button was pressed, which is an index into the
     * adapter's list.
     */
    public interface DelGiftClickListener {
        void onDelGiftClick(int position);
    }

    private LayoutInflater mInflater;
    private ArrayList<GameGiftItem> mList;
    /**
     * It stays null until setDelGiftClickListener is called, and delete clicks do nothing until
     * then.
     */
    private DelGiftClickListener mDelGiftClickListener;

    public GetGiftListAdapter(Context context, LayoutInflater inflater, ArrayList<GameGiftItem> list) {
        mInflater = inflater;
        mList = list;
    }

    /**
     * The field is read at click time, so a listener set later also applies to rows already on
     * screen.
     */
    public void setDelGiftClickListener(DelGiftClickListener listener) {
        mDelGiftClickListener = listener;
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.get_gift_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.code = (TextView) convertView.findViewById(R.id.code_tv);
            viewHolder.del = convertView.findViewById(R.id.del_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GameGiftItem item = mList.get(position);
        viewHolder.name.setText(item.getName());
        viewHolder.code.setText("礼包码：" + item.getPackageCode());
        // A new listener is attached on every bind and replaces the one on a recycled button, so
        // the captured position always matches the row as shown now.
        viewHolder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes a click before any listener is registered a no-op.
                if (mDelGiftClickListener != null) {
                    mDelGiftClickListener.onDelGiftClick(position);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public TextView name;
        public TextView code;
        public View del;
    }
}
