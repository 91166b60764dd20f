/*
 * Lists hot search keywords, one row per GameItem showing the game's icon and name. Row views are
 * recycled through a ViewHolder kept in the row's tag.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.entity.GameItem;

import java.util.ArrayList;

/**
 * 热门搜索关键字列表：每行显示游戏图标和名称
 */
public class KeyListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<GameItem> mList;

    public KeyListAdapter(Context context, LayoutInflater inflater, ArrayList<GameItem> list) {
        mInflater = inflater;
        // The list is kept by reference, so changes need notifyDataSetChanged to show.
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
            // Inflating with the parent but without attaching keeps the row root's layout params.
            convertView = mInflater.inflate(R.layout.key_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // No DisplayImageOptions are passed, so the loader's global defaults apply to these icons.
        ImageLoader.getInstance().displayImage(mList.get(position).getIcon(), viewHolder.icon);
        viewHolder.name.setText(mList.get(position).getName());
        return convertView;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView name;
    }
}
