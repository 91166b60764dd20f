/*
 * Lists messages, one row per MessageItem showing its title and time. Rows are recycled through a
 * ViewHolder stored in the row's tag.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.entity.MessageItem;

import java.util.ArrayList;

/**
 * 消息列表：每行显示标题与发送时间
 */
public class MessageListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<MessageItem> mList;

    public MessageListAdapter(Context context, LayoutInflater inflater, ArrayList<MessageItem> list) {
        mInflater = inflater;
        // The list is kept by reference, so the caller notifies the adapter after changing it.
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
            convertView = mInflater.inflate(R.layout.message_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title_tv);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time_tv);
            convertView.setTag(viewHolder);
        } else {
            // A reused row returns its holder, and both texts are overwritten below.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(mList.get(position).getTitle());
        viewHolder.time.setText(mList.get(position).getTime());
        return convertView;
    }

    public class ViewHolder {
        public TextView title;
        public TextView time;
    }
}
