/*
 * Binds themed campaign entries to rows with a thumbnail, a state label, a colored icon and
 * divider, and the campaign's date range. The numeric state picks the styling. States 0 and 1 use
 * the blue icon, blue divider and a full-color thumbnail; state 2 uses gray versions and a
 * grayscale thumbnail. Rows are recycled through a ViewHolder kept as the view's tag, so each bind
 * resets all of these.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.entity.ThematicActivityItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ThematicActivityAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ThematicActivityItem> mList;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public ThematicActivityAdapter(Context context, LayoutInflater inflater, List<ThematicActivityItem> list) {
        mInflater = inflater;
        mList = list;
        mImageLoader = ImageLoader.getInstance();
        // Same placeholders and two-level caching as the spike adapters, but with no
        // rounded-corner displayer.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true).cacheOnDisk(true).build();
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
        // Views are looked up only on first inflation; a recycled row gets its holder back from
        // the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.thematic_activity_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            viewHolder.line = convertView.findViewById(R.id.line);
            viewHolder.state = (TextView) convertView.findViewById(R.id.state_tv);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time_tv);
            viewHolder.thumb = (ImageView) convertView.findViewById(R.id.thumb_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        mImageLoader.displayImage(mList.get(position).getThumb(), viewHolder.thumb, mOptions);
        // State 0 means not started, 1 running and 2 ended. The first two differ only in label
        // text.
        if (mList.get(position).getState() == 0) {
            viewHolder.state.setText("活动未开始");
            viewHolder.icon.setBackgroundResource(R.drawable.thematic_activity_blue);
            viewHolder.line.setBackgroundColor(Color.parseColor("#13c4ff"));
            viewHolder.state.setBackgroundResource(R.drawable.thematic_activity_state_bg);
            // Saturation 1 leaves colors unchanged. It must still be set, because it replaces a
            // grayscale filter left on a recycled row that last showed an ended campaign.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1.0F);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            viewHolder.thumb.setColorFilter(filter);
        } else if (mList.get(position).getState() == 1) {
            viewHolder.state.setText("活动进行中");
            viewHolder.icon.setBackgroundResource(R.drawable.thematic_activity_blue);
            viewHolder.line.setBackgroundColor(Color.parseColor("#13c4ff"));
            viewHolder.state.setBackgroundResource(R.drawable.thematic_activity_state_bg);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1.0F);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            viewHolder.thumb.setColorFilter(filter);
        } else if (mList.get(position).getState() == 2) {
            viewHolder.state.setText("活动已结束");
            viewHolder.icon.setBackgroundResource(R.drawable.thematic_activity_gray);
            viewHolder.line.setBackgroundColor(Color.parseColor("#cacaca"));
            viewHolder.state.setBackgroundResource(R.drawable.thematic_activity_state_gray_bg);
            // Saturation 0 reduces every pixel to its gray level, so an ended campaign's thumbnail
            // appears in black and white.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0f);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            viewHolder.thumb.setColorFilter(filter);
        }
        // Keeps only the part before the first space of each timestamp. Start and end values
        // shaped like "yyyy-MM-dd HH:mm:ss" become "yyyy-MM-dd~yyyy-MM-dd".
        viewHolder.time.setText(mList.get(position).getStartTime().split(" ")[0] + "~" + mList.get(position).getEndTime().split(" ")[0]);
        return convertView;
    }

    /**
     * Holds the row's icon, divider, state label, date label and thumbnail, attached as the row's
     * tag on first inflation.
     */
    public class ViewHolder {
        public ImageView icon;
        public View line;
        public TextView state;
        public TextView time;
        public ImageView thumb;
    }
}
