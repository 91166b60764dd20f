/*
 * Lists games that have gifts, one row per HasGIftGameItem with a rounded icon, the game name, the
 * newest gift's description and the gift count. A single ImageLoader and one shared set of display
 * options serve every row, and row views are recycled through a ViewHolder in the tag.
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
import com.obdeno.iddgame.mkt.entity.HasGIftGameItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 有礼包的游戏列表：图标、名称、礼包数与最新礼包
 */
public class GiftFragmentListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<HasGIftGameItem> mList;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public GiftFragmentListAdapter(Context context, LayoutInflater inflater, List<HasGIftGameItem> list) {
        mInflater = inflater;
        mList = list;
        mImageLoader = ImageLoader.getInstance();
        // While loading the options show ic_stub, ic_empty for an empty URI and ic_error on
        // failure. Images are cached in memory and on disk and drawn with corners rounded to
        // radius 20. They are built once and reused for every row.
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
            // A new row gets its holder filled once, and later binds reuse it from the tag.
            convertView = mInflater.inflate(R.layout.gift_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content_tv);
            viewHolder.count = (TextView) convertView.findViewById(R.id.count_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HasGIftGameItem item = mList.get(position);
        // The loading stub replaces whatever icon a recycled row still showed until the new image
        // arrives.
        mImageLoader.displayImage(item.getGameIcon(), viewHolder.icon, mOptions);
        viewHolder.name.setText(item.getGameName());
        viewHolder.content.setText(item.getNewestPackageDescription());
        // For example, a count of 3 shows as "3个礼包".
        viewHolder.count.setText(item.getPackageCount() + "个礼包");
        return convertView;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView content;
        public TextView count;
    }
}
