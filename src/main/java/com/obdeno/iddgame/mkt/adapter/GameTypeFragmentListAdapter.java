/*
 * Adapts a list of game categories into rows, each showing the category's icon and name plus up to
 * five game tiles taken from one flat game list. The flat list holds games category by category,
 * and each category contributes at most five of them. So getView and myOnClick both rebuild a
 * row's starting offset by summing min(count, 5) over the earlier categories, reading each count
 * through typeCount. Only the first mPage times PAGE_SIZE categories are exposed. Tapping a tile
 * opens that game's detail screen, while the fifth slot of a category with more than five games
 * opens the category's full list instead.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.activity.GameDetailActivity;
import com.obdeno.iddgame.mkt.activity.TypeGameListActivity;
import com.obdeno.iddgame.mkt.entity.GameItem;
import com.obdeno.iddgame.mkt.entity.GameTypeItem;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class GameTypeFragmentListAdapter extends BaseAdapter {

    private Context mContext;
    private List<GameTypeItem> mTypeList;
    /**
     * Flat game list indexed by row offset plus slot; it is expected to hold each category's first
     * min(count, 5) games in one run, in the same order as mTypeList.
     */
    private List<GameItem> mList;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private LayoutInflater mInflater;
    public class ViewHolder {
        public ImageView typeIcom;
        public TextView typeTitle;
        public ImageView icon1;
        public TextView title1;
        public ImageView icon2;
        public TextView title2;
        public ImageView icon3;
        public TextView title3;
        public ImageView icon4;
        public TextView title4;
        public ImageView icon5;
        public TextView title5;
    }
    /**
     * Scratch value rewritten by every getView call; afterwards it holds the offset of the row
     * drawn last, not a total, which is why click handling recomputes its own.
     */
    private int mCount; //记录游戏个数
    /**
     * Public and mutable; a new value only shows once the list asks getCount again, such as after
     * the data set is reported changed.
     */
    public  int mPage = 1;
    public final int PAGE_SIZE = 10;

    public GameTypeFragmentListAdapter(Context context , LayoutInflater inflater ,List<GameTypeItem> typeList ,List<GameItem> list) {
        mContext = context;
        mInflater = inflater;
        mTypeList = typeList;
        mList = list;
        mImageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
                .build();
    }

    @Override
    public int getCount() {
        // With 25 categories, mPage 2 gives 20; mPage 3 gives 30, which exceeds 25, so 25 rows.
        return (mPage*PAGE_SIZE<=mTypeList.size()?mPage*PAGE_SIZE:mTypeList.size());
    }

    @Override
    public Object getItem(int position) {
        // Indexes mTypeList, so a position names a category, not a game in mList.
        return mTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is ignored and a fresh row is inflated each call, so slots hidden for one
        // category never stay hidden for another.
        View view = mInflater.inflate(R.layout.game_type_list_item, null);

        ViewHolder holder = new ViewHolder();
        holder.typeIcom = (ImageView) view.findViewById(R.id.title_type_icon_iv);
        holder.typeTitle = (TextView) view.findViewById(R.id.title_type_tv);
        holder.icon1 = (ImageView) view.findViewById(R.id.icon1_iv);
        holder.title1 = (TextView) view.findViewById(R.id.title1_tv);
        holder.icon2 = (ImageView) view.findViewById(R.id.icon2_iv);
        holder.title2 = (TextView) view.findViewById(R.id.title2_tv);
        holder.icon3 = (ImageView) view.findViewById(R.id.icon3_iv);
        holder.title3 = (TextView) view.findViewById(R.id.title3_tv);
        holder.icon4 = (ImageView) view.findViewById(R.id.icon4_iv);
        holder.title4 = (TextView) view.findViewById(R.id.title4_tv);
        holder.icon5 = (ImageView) view.findViewById(R.id.icon5_iv);
        holder.title5 = (TextView) view.findViewById(R.id.title5_tv);
        view.setTag(holder);

        mImageLoader.displayImage(mTypeList.get(position).getIcon(), holder.typeIcom,mOptions);
        holder.typeTitle.setText(mTypeList.get(position).getName());

        // Game count of this row; a count that fails to parse counts as 0.
        final int gameCount = typeCount(position);

        // Offset of this row's first game in mList; every earlier row contributes at most 5 games.
        // Counts 3, 7 and 2 put row 2 at 3 + 5 = 8. Earlier rows' counts are read from mTypeList,
        // so they need not have been drawn.
        mCount = 0;
        // Recomputed on every call, so drawing row n parses n earlier counts.
        for(int i=0;i<position;i++){
            int c = typeCount(i);
            if(c > 5)
                mCount += 5;
            else
                mCount += c;
        }

        // Slot 1 is filled with no count check, so mList must hold an entry at this offset even
        // when this category's count is 0 or unparsable.
        mImageLoader.displayImage(mList.get(mCount).getIcon(), holder.icon1,mOptions);
        holder.title1.setText(mList.get(mCount).getName());

        // Slots 2 to 4 show game offset+k when the count exceeds k and are hidden otherwise; a
        // count of 3 shows slots 1 to 3 and hides slots 4 and 5.
        if(gameCount > 1){
            mImageLoader.displayImage(mList.get(mCount+1).getIcon(), holder.icon2,mOptions);
            holder.title2.setText(mList.get(mCount+1).getName());
        }else{
            holder.icon2.setVisibility(View.GONE);
            holder.title2.setVisibility(View.GONE);
        }
        if(gameCount > 2){
            mImageLoader.displayImage(mList.get(mCount+2).getIcon(), holder.icon3,mOptions);
            holder.title3.setText(mList.get(mCount+2).getName());
        }else{
            holder.icon3.setVisibility(View.GONE);
            holder.title3.setVisibility(View.GONE);
        }
        if(gameCount > 3){
            mImageLoader.displayImage(mList.get(mCount+3).getIcon(), holder.icon4,mOptions);
            holder.title4.setText(mList.get(mCount+3).getName());
        }else{
            holder.icon4.setVisibility(View.GONE);
            holder.title4.setVisibility(View.GONE);
        }

        // A count of exactly 5 fills the fifth slot, and below 5 hides it. Above 5 the slot stays
        // visible with the layout's own content, and its click opens the category list.
        if(gameCount == 5){
            mImageLoader.displayImage(mList.get(mCount+4).getIcon(), holder.icon5,mOptions);
            holder.title5.setText(mList.get(mCount+4).getName());
        }else if(gameCount < 5){
            holder.icon5.setVisibility(View.GONE);
            holder.title5.setVisibility(View.GONE);
        }

        // Each listener captures the final position and a slot index from 0 to 4; myOnClick turns
        // them into an mList index only when clicked.
        holder.icon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDLog.Log("position="+position);
                myOnClick(position,0);
            }
        });
        holder.title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDLog.Log("position="+position);
                myOnClick(position,0);
            }
        });
        holder.icon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                myOnClick(position,1);
            }
        });
        holder.title2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnClick(position,1);
            }
        });
        holder.icon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnClick(position,2);
            }
        });
        holder.title3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnClick(position,2);
            }
        });
        holder.icon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnClick(position,3);
            }
        });
        holder.title4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnClick(position,3);
            }
        });
        // Because the slot is hidden for counts under 5, the else branch is reached only for
        // counts above 5.
        holder.icon5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gameCount == 5)
                    myOnClick(position,4);
                else {
                    // The category screen receives the category name under title and its id under
                    // typeid.
                    Intent intentTypeGameListActivity = new Intent(mContext, TypeGameListActivity.class);
                    Bundle bundleTypeGameListActivity = new Bundle();
                    bundleTypeGameListActivity.putString("title",mTypeList.get(position).getName());
                    bundleTypeGameListActivity.putString("typeid",mTypeList.get(position).getTypeId());
                    intentTypeGameListActivity.putExtras(bundleTypeGameListActivity);
                    mContext.startActivity(intentTypeGameListActivity);
                }
            }
        });
        holder.title5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gameCount == 5)
                    myOnClick(position,4);
                else {
                    Intent intentTypeGameListActivity = new Intent(mContext, TypeGameListActivity.class);
                    Bundle bundleTypeGameListActivity = new Bundle();
                    bundleTypeGameListActivity.putString("title",mTypeList.get(position).getName());
                    bundleTypeGameListActivity.putString("typeid",mTypeList.get(position).getTypeId());
                    intentTypeGameListActivity.putExtras(bundleTypeGameListActivity);
                    mContext.startActivity(intentTypeGameListActivity);
                }
            }
        });

        return view;
    }

    /**
     * Opens the detail page for game num (0 to 4) of the row at position. The offset is recomputed
     * from mTypeList at click time, because mCount only holds the row drawn last.
     */
    private void myOnClick(int position,int num)
    {
        // Same min(count, 5) sum as in getView: counts 6 and 4 give position 2 an offset of 5 + 4
        // = 9, so num 1 selects mList index 10.
        int count=0;
        for(int i=0;i<position;i++){
            int c = typeCount(i);
            if(c > 5)
                count += 5;
            else
                count += c;
        }
        GameItem item = mList.get(count + num);
        // The detail screen receives only the game's name under title and its id under gameid.
        Intent intentGameDetailActivity = new Intent(mContext,GameDetailActivity.class);
        Bundle bundleGameDetailActivity = new Bundle();
        bundleGameDetailActivity.putString("title", item.getName());
        bundleGameDetailActivity.putString("gameid",item.getGameId());
        intentGameDetailActivity.putExtras(bundleGameDetailActivity);
        mContext.startActivity(intentGameDetailActivity);
    }

    /**
     * Parses a category's game count, which is held as a string. Any exception from the lookup or
     * the parse, such as non-numeric text, is logged and yields 0, so that category adds nothing
     * to later offsets and shows only slot 1.
     */
    private int typeCount(int i)
    {
        try{
            return Integer.parseInt(mTypeList.get(i).getGameCount());
        }catch (Exception e){
            DDLog.Log(e.toString());
            return 0;
        }
    }
}
