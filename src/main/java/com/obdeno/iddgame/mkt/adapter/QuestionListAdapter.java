/*
 * Feeds a list of FAQ entries from a list the caller owns. Each row shows the item's title. It
 * shows the item's content only while the item's expand flag is set, so flipping the flag and
 * refreshing the adapter opens or closes that answer.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.entity.QuestionItem;

import java.util.ArrayList;

/**
 * 常见问题列表：每行显示问题，展开时再显示答案
 */
public class QuestionListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list show up once the
     * adapter is told the data changed.
     */
    private ArrayList<QuestionItem> mList;

    public QuestionListAdapter(Context context, LayoutInflater inflater, ArrayList<QuestionItem> list) {
        mInflater = inflater;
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
        // Row ids are plain positions, so an id follows the slot and not the entry when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when ListView has none to recycle; the holder stored in the tag
        // saves the findViewById lookups on later binds.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.question_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title_tv);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        QuestionItem item = mList.get(position);
        viewHolder.title.setText(item.getTitle());
        viewHolder.content.setText(item.getContent());
        // GONE rather than INVISIBLE, so a collapsed row takes no height. This is set on every
        // bind because a recycled row keeps the visibility it had for its last item.
        viewHolder.content.setVisibility(item.getExpand() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public class ViewHolder {
        public TextView title;
        public TextView content;
    }
}
