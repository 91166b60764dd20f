/*
 * Adapts a ranked game list into rows with a rank badge, icon, name, type, description and a
 * download button driven by the game's download record. For each row getView looks the game up in
 * the DownloadManager by game id and wraps that record in a ViewHolder. It lets refresh set the
 * bar and label, then overrides the label from the installed flag and the progress. The button
 * stops, resumes or starts downloads, installs a finished package or launches an installed game,
 * then calls notifyDataSetChanged so the rows are rebuilt. Only mPage times PAGE_SIZE rows are
 * exposed.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.activity.GameDetailActivity;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.download.xutils.BaseDownloadHolder;
import com.obdeno.iddgame.mkt.download.xutils.DownloadInfo;
import com.obdeno.iddgame.mkt.download.xutils.DownloadManager;
import com.obdeno.iddgame.mkt.download.xutils.DownloadRequestCallBack;
import com.obdeno.iddgame.mkt.download.xutils.DownloadService;
import com.obdeno.iddgame.mkt.entity.GameItem;
import com.obdeno.iddgame.mkt.utils.APPUtil;
import com.obdeno.iddgame.mkt.utils.Cn2SpellUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.FileUtil;
import com.obdeno.iddgame.mkt.utils.InstallAPKUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class LeaderboardListAdapter extends BaseAdapter {
    private Context mContext;
    private List<GameItem> mList;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private LayoutInflater mInflater;

    /**
     * Download manager from DownloadService; getView reads each game's record from it, and the
     * button calls stop, resume and add on it.
     */
    private DownloadManager mDownloadManager;

    public  int mPage = 1;
    /**
     * Twenty rows per page; getCount returns min(mPage * 20, list size), so 45 games with mPage 3
     * give 45.
     */
    public final int PAGE_SIZE = 20;

    public LeaderboardListAdapter(Context context , LayoutInflater inflater ,List<GameItem> list) {
        mContext = context;
        mInflater = inflater;
        mList = list;
        mImageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
                .build();

        // Fetched with the application context rather than the context passed in.
        if (mDownloadManager == null) {
            mDownloadManager = DownloadService.getDownloadManager(context.getApplicationContext());
        }
    }

    @Override
    public int getCount() {
        return (mPage*PAGE_SIZE<=mList.size()?mPage*PAGE_SIZE:mList.size());
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rank badges number_4 through number_20, 17 entries. The row at position p gets entry p, so
     * position 0 shows number_4 and position 16 shows number_20, while rows from position 17 on
     * keep the layout's own image.
     */
    private int[] mNumber = {
         R.drawable.number_4,   R.drawable.number_5,
         R.drawable.number_6,   R.drawable.number_7,
         R.drawable.number_8,   R.drawable.number_9,
        R.drawable.number_10,  R.drawable.number_11,
        R.drawable.number_12,  R.drawable.number_13,
        R.drawable.number_14,  R.drawable.number_15,
        R.drawable.number_16,  R.drawable.number_17,
        R.drawable.number_18,  R.drawable.number_19,
        R.drawable.number_20
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null record means the manager holds nothing for this game id.
        final GameItem item = mList.get(position);
        final DownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(item.getGameId());

        // convertView is ignored, so each row starts from layout defaults before refresh and the
        // label logic below adjust it.
        View view = mInflater.inflate(R.layout.leaderboard_list_item, null);

        ViewHolder holder;

        // The holder carries the record so that refresh, and the download callback it is later
        // attached to, can read progress and state.
        if (downloadInfo != null) {
            holder = new ViewHolder(downloadInfo);
        } else {
            holder = new ViewHolder();
        }

        holder.number = (ImageView) view.findViewById(R.id.number);
        holder.icon = (ImageView) view.findViewById(R.id.thumbImage);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.type = (TextView) view.findViewById(R.id.type);
        holder.content = (TextView) view.findViewById(R.id.content);
        holder.progressbar = (ProgressBar) view.findViewById(R.id.download_pb);
        holder.download = (Button) view.findViewById(R.id.download);
        view.setTag(holder);

        // Must run after every view field is bound, since refresh sets visibility and text on
        // them; any earlier and those fields would still be null.
        holder.refresh();

        if (position < mNumber.length) {
            holder.number.setImageResource(mNumber[position]);
        }
        mImageLoader.displayImage(mList.get(position).getIcon(), holder.icon,mOptions);

        holder.title.setText(mList.get(position).getName());
        holder.type.setText("游戏类型："+mList.get(position).getGameType());
        holder.content.setText(mList.get(position).getDescription());
        // Label precedence: the game's own installed flag comes first, then a record with progress
        // above 0; a record with zero progress keeps the label refresh gave it.
        if(mList.get(position).getIsDownload() == 1){
            holder.download.setText("打开");
        }else if(downloadInfo != null && downloadInfo.getProgress() > 0){
            // Progress equal to file length counts as complete whatever the state, so the bar is
            // forced to 100 and the label becomes 安装.
            if(downloadInfo.getProgress() == downloadInfo.getFileLength()){
                holder.download.setText("安装");
                holder.progressbar.setVisibility(View.VISIBLE);
                holder.progressbar.setProgress(100);

                holder.type.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
            }else if(downloadInfo.getState() == HttpHandler.State.CANCELLED ||
                downloadInfo.getState() == HttpHandler.State.FAILURE){
                // Cancelled and failed both read 继续 here, replacing the 重试 that refresh gives a
                // failure.
                holder.download.setText("继续");
                holder.progressbar.setVisibility(View.VISIBLE);

                holder.content.setVisibility(View.GONE);
            }else if(downloadInfo.getState() == HttpHandler.State.LOADING ||
                    downloadInfo.getState() == HttpHandler.State.WAITING  ||
                    downloadInfo.getState() == HttpHandler.State.STARTED){
                holder.download.setText("暂停");
                holder.progressbar.setVisibility(View.VISIBLE);

                holder.type.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
            }else{
                // Any other state with some progress hides the bar and shows type and description
                // again.
                holder.progressbar.setVisibility(View.GONE);

                holder.type.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.VISIBLE);
            }
        }

        // Icon, title, type and description each open the detail screen with this game's name and
        // id.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentGameDetailActivity = new Intent(mContext,GameDetailActivity.class);
                Bundle bundleGameDetailActivity = new Bundle();
                bundleGameDetailActivity.putString("title",mList.get(position).getName());
                bundleGameDetailActivity.putString("gameid",mList.get(position).getGameId());
                intentGameDetailActivity.putExtras(bundleGameDetailActivity);
                mContext.startActivity(intentGameDetailActivity);
            }
        });
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentGameDetailActivity = new Intent(mContext,GameDetailActivity.class);
                Bundle bundleGameDetailActivity = new Bundle();
                bundleGameDetailActivity.putString("title",mList.get(position).getName());
                bundleGameDetailActivity.putString("gameid",mList.get(position).getGameId());
                intentGameDetailActivity.putExtras(bundleGameDetailActivity);
                mContext.startActivity(intentGameDetailActivity);
            }
        });
        holder.type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentGameDetailActivity = new Intent(mContext,GameDetailActivity.class);
                Bundle bundleGameDetailActivity = new Bundle();
                bundleGameDetailActivity.putString("title",mList.get(position).getName());
                bundleGameDetailActivity.putString("gameid",mList.get(position).getGameId());
                intentGameDetailActivity.putExtras(bundleGameDetailActivity);
                mContext.startActivity(intentGameDetailActivity);
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentGameDetailActivity = new Intent(mContext,GameDetailActivity.class);
                Bundle bundleGameDetailActivity = new Bundle();
                bundleGameDetailActivity.putString("title",mList.get(position).getName());
                bundleGameDetailActivity.putString("gameid",mList.get(position).getGameId());
                intentGameDetailActivity.putExtras(bundleGameDetailActivity);
                mContext.startActivity(intentGameDetailActivity);
            }
        });
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record decides the action unless the game's own flag marks it installed, in
                // which case the code below launches it.
                if (downloadInfo != null && mList.get(position).getIsDownload() != 1) {
                    HttpHandler.State state = downloadInfo.getState();
                    switch (state) {
                        // An active download is stopped; a DbException is only logged.
                        case WAITING:
                        case STARTED:
                        case LOADING:
                            try {
                                mDownloadManager.stopDownload(downloadInfo);
                            } catch (DbException e) {
                                DDLog.Log(e.toString());
                            }break;
                        // A cancelled or failed download is resumed with a new
                        // DownloadRequestCallBack.
                        case CANCELLED:
                        case FAILURE:
                            try {
                                mDownloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                            } catch (DbException e) {
                                DDLog.Log(e.toString());
                            }
                            notifyDataSetChanged();
                            break;
                        // For a finished download: launch if the record marks it installed,
                        // install the file if it still exists on disk, otherwise resume so the
                        // file is fetched again.
                        case SUCCESS:
                            if(downloadInfo.getIsDownload() == 1){
                                APPUtil.startAPPFromPackageName(mContext,downloadInfo.getPackageName());
                            }else{
                                if(FileUtil.fileIsExists(downloadInfo.getFileSavePath())) {
                                    InstallAPKUtil.installAPK(mContext,downloadInfo.getFileSavePath());
                                }else{
                                    try {
                                        mDownloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                                    }catch (DbException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                    }
                    // Every action ends by rebuilding all rows so labels match the new state;
                    // return keeps the new-download path below from running too.
                    notifyDataSetChanged();
                    return;
                }

                // Runs when the game is installed or has no download record.
                GameItem current = mList.get(position);
                // Installed games are launched by package name.
                if(current.getIsDownload() == 1){
                    APPUtil.startAPPFromPackageName(mContext,current.getPackageName());
                }else{
                    // Path is the game download folder plus the current time in milliseconds and
                    // the name's pinyin initials, so repeated downloads of one game get distinct
                    // file names.
                    String fileSavePath = Config.getGameDownloadPath() + "/" + System.currentTimeMillis() + Cn2SpellUtil.getPinYinHeadChar(current.getName()) + ".apk";
                    try {
                        // On DbException the trace is printed and the refresh inside the try is
                        // skipped, though the one after the else still runs.
                        mDownloadManager.addNewDownload(current.getGameId(), current.getDownload(), current.getName(), current.getIcon(), current.getPackageName(), fileSavePath,
                                true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                                true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                                new DownloadRequestCallBack());
                        notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

                notifyDataSetChanged();
            }
        });
        // Only a record with a running handler is wired up. Its request callback must be a
        // DownloadManager.ManagerCallBack or the cast throws ClassCastException. A base callback
        // is set if none is present, and the holder goes in as a weak reference so the callback's
        // tag does not keep a discarded row alive.
        if (downloadInfo != null) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) handler.getRequestCallBack();
                if (managerCallBack.getBaseCallBack() == null) {
                    managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                }
                managerCallBack.setUserTag(new WeakReference<ViewHolder>(holder));
            }
        }
        return view;
    }

    /**
     * Row views plus the download record inherited from BaseDownloadHolder; refresh recomputes the
     * bar and label from that record.
     */
    public class ViewHolder extends BaseDownloadHolder {
        public ImageView number;
        public ImageView icon;
        public TextView title;
        public TextView type;
        public TextView content;
        public ProgressBar progressbar;
        public Button download;

        /**
         * Holder with no record; refresh then hides the bar and shows type and description.
         */
        public ViewHolder() {
        }

        public ViewHolder(DownloadInfo downloadInfo) {
            super(downloadInfo);
        }

        @Override
        public void refresh() {
            if(downloadInfo == null){
                progressbar.setVisibility(View.GONE);
                type.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
            }else{
                progressbar.setVisibility(View.VISIBLE);
                type.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                // Percent is progress * 100 / fileLength, so 512 of 2048 gives 25; a length of 0
                // or less shows 0 instead of dividing, and any exception is logged and leaves the
                // bar as it was.
                if(downloadInfo.getFileLength()>0){
                    try {
                        progressbar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
                    }catch (Exception e){
                        DDLog.Log(e.toString());
                    }
                }else{
                    progressbar.setProgress(0);
                }

                HttpHandler.State state = downloadInfo.getState();
                // FAILURE reads 重试 while CANCELLED reads 继续; a state not listed leaves the button
                // text unchanged.
                switch (state) {
                    case WAITING:
                    case STARTED:
                    case LOADING:
                        download.setText("暂停");
                        break;
                    case CANCELLED:
                        download.setText("继续");
                        break;
                    case FAILURE:
                        download.setText("重试");
                        break;
                    case SUCCESS:
                        download.setText("安装");
                        break;
                }
            }
        }
    }
}
