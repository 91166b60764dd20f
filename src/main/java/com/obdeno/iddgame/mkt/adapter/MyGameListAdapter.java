/*
 * Lists the user's games ten at a time, where the owner raises mPage and calls
 * notifyDataSetChanged to show more. Each row shows the icon, name, size and a button. A game with
 * getIsDownload() == 1 is launched by package name through APPUtil; any other game opens
 * GameDetailActivity with its name and id so it can be fetched there.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.activity.GameDetailActivity;
import com.obdeno.iddgame.mkt.entity.GameItem;
import com.obdeno.iddgame.mkt.utils.APPUtil;

import java.util.ArrayList;

/**
 * 我的游戏：每页 10 个，按 mPage 逐页显示。已安装的游戏点按钮打开，未安装的打开游戏详情去下载
 */
public class MyGameListAdapter extends BaseAdapter {

    /**
     * This context is used at click time to launch apps and start activities.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<GameItem> mList;
    /**
     * The number of ten-item pages shown, starting at 1.
     */
    public int mPage = 1;

    public MyGameListAdapter(Context context, LayoutInflater inflater, ArrayList<GameItem> list) {
        mContext = context;
        mInflater = inflater;
        mList = list;
    }

    @Override
    public int getCount() {
        // For 15 games: mPage 1 shows 10 and mPage 2 shows 15. An empty list shows 0.
        return Math.min(mPage * 10, mList.size());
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
            convertView = mInflater.inflate(R.layout.my_game_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title_tv);
            viewHolder.size = (TextView) convertView.findViewById(R.id.size_tv);
            viewHolder.open = (Button) convertView.findViewById(R.id.open_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final GameItem item = mList.get(position);
        ImageLoader.getInstance().displayImage(item.getIcon(), viewHolder.icon);
        viewHolder.title.setText(item.getName());
        // For example, a size of "45" shows as "大小：45M".
        viewHolder.size.setText("大小：" + item.getSize() + "M");
        // Only the value 1 counts as installed; 0 or any other value labels the button for
        // download.
        viewHolder.open.setText(item.getIsDownload() == 1 ? "打开" : "下载");
        // A new listener replaces the one on a recycled button. It captures this row's final item
        // and re-checks getIsDownload when clicked.
        viewHolder.open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getIsDownload() == 1) {
                    // The package name from the item is what identifies the app to launch.
                    APPUtil.startAPPFromPackageName(mContext, item.getPackageName());
                } else {
                    Intent intent = new Intent(mContext, GameDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // GameDetailActivity gets the game's name under "title" and its id under
                    // "gameid".
                    bundle.putString("title", item.getName());
                    bundle.putString("gameid", item.getGameId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView size;
        public Button open;
    }
}
