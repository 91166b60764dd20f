/*
 * Lists partner (promoted) games, one row per SpreadItem with a rounded icon, name, size and
 * promotion title. One ImageLoader and one options set serve all rows, and row views are recycled
 * through a ViewHolder in the tag.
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
import com.obdeno.iddgame.mkt.entity.SpreadItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 合作游戏（推广游戏）列表
 */
public class PartnerListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<SpreadItem> mList;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public PartnerListAdapter(Context context, LayoutInflater inflater, List<SpreadItem> list) {
        mInflater = inflater;
        mList = list;
        mImageLoader = ImageLoader.getInstance();
        // The stub shows while loading, ic_empty for an empty URI and ic_error on failure. Images
        // are cached in memory and on disk, corners are rounded to radius 20, and the options are
        // built once per adapter.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Only newly inflated rows look up their views, and recycled rows take the holder from
            // the tag.
            convertView = mInflater.inflate(R.layout.partner_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.size = (TextView) convertView.findViewById(R.id.size_tv);
            viewHolder.title = (TextView) convertView.findViewById(R.id.spread_title_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SpreadItem item = mList.get(position);
        // The loading stub clears any icon a recycled row still showed until this item's image
        // arrives.
        mImageLoader.displayImage(item.getIcon(), viewHolder.icon, mOptions);
        viewHolder.name.setText(item.getName());
        // For example, a size of "12.5" shows as "大小：12.5M".
        viewHolder.size.setText("大小：" + item.getSize() + "M");
        // The promotion title goes into spread_title_tv, separate from the game name.
        viewHolder.title.setText(item.getSpreadTitle());
        return convertView;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView size;
        public TextView title;
    }
}
