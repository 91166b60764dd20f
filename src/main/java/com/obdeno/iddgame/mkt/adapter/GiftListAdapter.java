/*
 * Lists gifts with an icon, name, description and remaining count, revealing them ten at a time.
 * The public mPage sets how many rows getCount exposes, so the owner raises it and calls
 * notifyDataSetChanged to show the next ten. Images use one shared loader and one set of cached,
 * rounded-corner options.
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
import com.obdeno.iddgame.mkt.entity.GameGiftItem;
import com.obdeno.iddgame.mkt.utils.StrUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 礼包列表：每页10条, 显示前 mPage 页
 */
public class GiftListAdapter extends BaseAdapter {

    /**
     * 已显示的页数, 从1开始
     */
    public int mPage = 1;
    /**
     * The list is kept by reference, and every page slices this same list.
     */
    private LayoutInflater mInflater;
    private List<GameGiftItem> mList;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public GiftListAdapter(Context context, LayoutInflater inflater, List<GameGiftItem> list) {
        mInflater = inflater;
        mList = list;
        mImageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20)).build();
    }

    @Override
    public int getCount() {
        // For 23 items: mPage 1 gives 10 rows, 2 gives 20, and 3 or more gives 23. An empty list
        // gives 0.
        return Math.min(mPage * 10, mList.size());
    }

    @Override
    public Object getItem(int position) {
        // Because getCount never exceeds mList.size(), every position the list asks for is a valid
        // index.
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
            convertView = mInflater.inflate(R.layout.gift_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content_tv);
            // The count_tv slot of the shared gift_list_item layout is used here for the remaining
            // count.
            viewHolder.surplus = (TextView) convertView.findViewById(R.id.count_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GameGiftItem item = mList.get(position);
        mImageLoader.displayImage(item.getThumb(), viewHolder.icon, mOptions);
        viewHolder.name.setText(item.getName());
        viewHolder.content.setText(item.getDescription());
        // Remaining is total minus used, both parsed by StrUtil.str2Int. For example, total "100"
        // and use "37" show "剩余63".
        viewHolder.surplus.setText("剩余" + (StrUtil.str2Int(item.getTotal()) - StrUtil.str2Int(item.getUse())));
        return convertView;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView content;
        public TextView surplus;
    }
}
