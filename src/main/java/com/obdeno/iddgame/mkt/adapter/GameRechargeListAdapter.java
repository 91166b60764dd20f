/*
 * Fills a list of recharge records, each row showing the game icon, game name, week, date, amount
 * and payment type from a GameRechargeItem. Rows are recycled: a view and ViewHolder are built
 * only when convertView is null, and otherwise the holder stored in the view's tag is reused and
 * rebound. Icons load through the shared ImageLoader with caching and rounded corners.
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
import com.obdeno.iddgame.mkt.entity.GameRechargeItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class GameRechargeListAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private List<GameRechargeItem> mList;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public GameRechargeListAdapter(Context context,LayoutInflater layoutInflater,List<GameRechargeItem> list) {
        mInflater = layoutInflater;
        mList = list;
        mImageLoader = ImageLoader.getInstance();
        // Same image options as the game list: stub, empty and error drawables, memory and disk
        // cache, and 20 px corners.
        mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_stub) 
            .showImageForEmptyUri(R.drawable.ic_empty) 
            .showImageOnFail(R.drawable.ic_error)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(20))//设置成圆角图片
            .build();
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
        // The id is the position itself.
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled view already carries its ViewHolder in its tag, so the view lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.game_recharge_list_item, null);
            holder =new ViewHolder();
            
            holder.week = (TextView)convertView.findViewById(R.id.week_tv);
            holder.time = (TextView)convertView.findViewById(R.id.time_tv);
            holder.icon = (ImageView)convertView.findViewById(R.id.icon_iv);
            holder.money = (TextView)convertView.findViewById(R.id.money_tv);
            holder.name = (TextView)convertView.findViewById(R.id.name_tv);
            holder.paytypename = (TextView)convertView.findViewById(R.id.paytypename_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, so a recycled row keeps nothing from its previous item;
        // the time view is given getDate.
        mImageLoader.displayImage(mList.get(position).getIcon(), holder.icon, mOptions);
        holder.week.setText(mList.get(position).getWeek());
        holder.time.setText(mList.get(position).getDate());
        holder.money.setText(mList.get(position).getPayMoney());
        holder.paytypename.setText(mList.get(position).getPayType());
        holder.name.setText(mList.get(position).getGameName());
        return convertView;
    }
    /**
     * Views of one recharge row, kept as the row view's tag.
     */
    public class ViewHolder{
    	
		public ImageView icon;
		public TextView  money;
		public TextView  time;
		public TextView  week;
		public TextView  paytypename;
		public TextView  name;
	}
}
