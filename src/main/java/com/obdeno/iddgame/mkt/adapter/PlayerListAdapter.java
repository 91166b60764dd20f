/*
 * Lists the spending ranking from fourth place down, one row per PlayerItem with rank, avatar,
 * nickname and amount spent. The rank comes from the position, and the avatar from the Face string
 * used as an index into Const.avatar. Rows are recycled through a ViewHolder in the tag.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.config.Const;
import com.obdeno.iddgame.mkt.entity.PlayerItem;
import com.obdeno.iddgame.mkt.utils.DDLog;

import java.util.List;

/**
 * 玩家排行（第 4 名起）：名次、头像、昵称和消费
 */
public class PlayerListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<PlayerItem> mList;

    public PlayerListAdapter(Context context, LayoutInflater inflater, List<PlayerItem> list) {
        mInflater = inflater;
        // The list is kept by reference and should hold the players after the top three, in rank
        // order.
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
            convertView = mInflater.inflate(R.layout.player_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.number = (TextView) convertView.findViewById(R.id.number_tv);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
            viewHolder.nick = (TextView) convertView.findViewById(R.id.nick_tv);
            viewHolder.consume = (TextView) convertView.findViewById(R.id.consume_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PlayerItem item = mList.get(position);
        // 表头是前三名，列表从第 4 名开始
        viewHolder.number.setText("" + (position + 4));
        // A null or non-numeric Face throws NumberFormatException, and one outside the table
        // throws ArrayIndexOutOfBoundsException. Both are logged and the avatar is cleared so a
        // recycled row does not keep the previous player's picture. For example, Face "2" uses
        // Const.avatar[2].
        try {
            // Face 是头像表的下标
            viewHolder.avatar.setImageResource(Const.avatar[Integer.parseInt(item.getFace())]);
        } catch (Exception e) {
            DDLog.Log(e.toString());
            viewHolder.avatar.setImageDrawable(null);
        }
        viewHolder.nick.setText(item.getNickName());
        // The amount spent is shown as the raw string from the item, with no unit added.
        viewHolder.consume.setText(item.getConsume());
        return convertView;
    }

    public class ViewHolder {
        public TextView number;
        public ImageView avatar;
        public TextView nick;
        public TextView consume;
    }
}
