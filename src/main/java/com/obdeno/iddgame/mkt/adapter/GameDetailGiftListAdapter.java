/*
 * Lists unclaimed gifts on a game's detail screen, one row per GameGiftItem showing its name and
 * description. Row views are recycled through a ViewHolder kept in the row's tag.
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
 * 游戏详情中未领取的礼包列表：名称和内容
 */
public class GameDetailGiftListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<GameGiftItem> mList;

    public GameDetailGiftListAdapter(Context context, LayoutInflater inflater, ArrayList<GameGiftItem> list) {
        mInflater = inflater;
        // The list is held by reference, so the caller must call notifyDataSetChanged after
        // changing it.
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
            // Inflating against the parent with attachToRoot false keeps the root's layout params,
            // and the ListView attaches the row itself.
            convertView = mInflater.inflate(R.layout.game_detail_gift_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content_tv);
            convertView.setTag(viewHolder);
        } else {
            // A reused row already carries its holder, and both fields are overwritten below for
            // the new position.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GameGiftItem item = mList.get(position);
        viewHolder.name.setText(item.getName());
        // The content column shows the gift's description.
        viewHolder.content.setText(item.getDescription());
        return convertView;
    }

    public class ViewHolder {
        public TextView name;
        public TextView content;
    }
}
