/*
 * Backs a list of games whose rows show an icon, badges, stats and a single button that moves each
 * game through download, pause, resume, install and open. getView looks up each game's download
 * record by game id in the shared DownloadManager, so the row's labels come from both the GameItem
 * flags and that record's state. The button's click handler drives the manager (start, stop or
 * resume) and then broadcasts an intent. When the record has a live handler, the row's ViewHolder
 * is attached to the handler's callback through a WeakReference. Progress updates can then reach
 * the row without the callback keeping the view alive.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;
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
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class TypeGameListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<GameItem> mList;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    private DownloadManager mDownloadManager;

    public TypeGameListAdapter(Context context, LayoutInflater inflater, List<GameItem> list) {
        this.mContext = context;
        this.mInflater = inflater;
        this.mList = list;
        mImageLoader = ImageLoader.getInstance();
        // Shows placeholder drawables while loading, for an empty URI and on failure, caches in
        // memory and on disk, and rounds corners with a 20-pixel radius.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
                .showImageOnFail(R.drawable.ic_error) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();

        // Fetched with the application context rather than the passed one, and shared by every row
        // of this adapter.
        if (mDownloadManager == null) {
            mDownloadManager = DownloadService.getDownloadManager(context.getApplicationContext());
        }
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        GameItem gameItem = mList.get(position);
        // Null when the game has never been queued; every later branch and the click handler test
        // this one captured record.
        final DownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(gameItem.getGameId());
        // A new row is inflated on every call and convertView is ignored, so each row gets its own
        // holder bound to this position's record.
        convertView = mInflater.inflate(R.layout.game_type_fragment_list_item, null);
        ViewHolder viewHolder = null;
        if (downloadInfo != null) {
            viewHolder = new ViewHolder(downloadInfo);
        } else {
            viewHolder = new ViewHolder();
        }
        viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
        viewHolder.title = (TextView) convertView.findViewById(R.id.title_tv);
        viewHolder.gift = (ImageView) convertView.findViewById(R.id.gift_iv);
        viewHolder.zhuli = (ImageView) convertView.findViewById(R.id.zhuli_iv);
        viewHolder.spread = (ImageView) convertView.findViewById(R.id.spread_iv);
        viewHolder.count = (TextView) convertView.findViewById(R.id.count_tv);
        viewHolder.size = (TextView) convertView.findViewById(R.id.size_tv);
        viewHolder.content = (TextView) convertView.findViewById(R.id.content_tv);
        viewHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.download_pb);
        viewHolder.download = (Button) convertView.findViewById(R.id.download_btn);
        convertView.setTag(viewHolder);
        // Runs before the lines below, which overwrite the button text and visibilities it sets.
        // Only its progress value survives for rows whose branch below sets none.
        viewHolder.refresh();
        mImageLoader.displayImage(mList.get(position).getIcon(), viewHolder.icon, mOptions);
        viewHolder.title.setText(mList.get(position).getName());
        if (mList.get(position).getIsGift() == 1) {
            viewHolder.gift.setVisibility(View.VISIBLE);
        } else {
            viewHolder.gift.setVisibility(View.GONE);
        }
        if (mList.get(position).getIsZhuLi() == 1) {
            viewHolder.zhuli.setVisibility(View.VISIBLE);
        } else {
            viewHolder.zhuli.setVisibility(View.GONE);
        }
        if (mList.get(position).getIsIsSpread() == 1) {
            viewHolder.spread.setVisibility(View.VISIBLE);
        } else {
            viewHolder.spread.setVisibility(View.GONE);
        }
        viewHolder.count.setText("下载：" + mList.get(position).getClick() + "万次");
        viewHolder.size.setText("大小：" + mList.get(position).getSize() + "M");
        viewHolder.content.setText(mList.get(position).getDescription());
        viewHolder.download.setText("下载");
        // An installed game wins over any record. Otherwise a record with no progress keeps the
        // plain download label.
        if(mList.get(position).getIsDownload() == 1){
            viewHolder.download.setText("打开");
            viewHolder.progressbar.setVisibility(View.GONE);
            viewHolder.content.setVisibility(View.VISIBLE);
        }else if(downloadInfo != null && downloadInfo.getProgress() > 0){
            // A finished transfer is detected by bytes equal to length, for example 2048 of 2048,
            // not by state, so it shows install with a full bar.
            if(downloadInfo.getProgress()==downloadInfo.getFileLength()){
                viewHolder.download.setText("安装");
                viewHolder.progressbar.setVisibility(View.VISIBLE);
                viewHolder.progressbar.setProgress(100);
                viewHolder.content.setVisibility(View.GONE);
            }else if(downloadInfo.getState() == HttpHandler.State.CANCELLED || downloadInfo.getState() == HttpHandler.State.FAILURE){
                viewHolder.download.setText("继续");
                viewHolder.progressbar.setVisibility(View.VISIBLE);
                viewHolder.content.setVisibility(View.GONE);
            }else if(downloadInfo.getState() == HttpHandler.State.LOADING || downloadInfo.getState() == HttpHandler.State.WAITING || downloadInfo.getState() == HttpHandler.State.STARTED){
                viewHolder.download.setText("暂停");
                viewHolder.progressbar.setVisibility(View.VISIBLE);
                viewHolder.content.setVisibility(View.GONE);
            }else{
                viewHolder.progressbar.setVisibility(View.GONE);
                viewHolder.content.setVisibility(View.VISIBLE);
            }
        }
        // 添加点击事件
        viewHolder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch acts only on an existing record of a game not installed. The
                // new-download step below runs only when there is no record.
                if (downloadInfo != null && mList.get(position).getIsDownload() != 1) {
                    HttpHandler.State state = downloadInfo.getState();
                    switch (state) {
                        case WAITING:
                        case STARTED:
                        case LOADING:
                            try {
                                // Pausing does not refresh the list here, so the label changes
                                // only when the row is rebuilt or refreshed through its callback.
                                mDownloadManager.stopDownload(downloadInfo);
                            } catch (DbException e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                            break;
                        case CANCELLED:
                        case FAILURE:
                            try {
                                mDownloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                            } catch (DbException e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                            // Rebuilds all rows so this row's label reflects the resumed state at
                            // once.
                            notifyDataSetChanged();
                            break;
                        case SUCCESS:
                            // A completed record is opened if it is marked installed, installed
                            // from its saved file if that file still exists, or otherwise
                            // downloaded again into the same record.
                            if(downloadInfo.getIsDownload() == 1){
                                APPUtil.startAPPFromPackageName(mContext, downloadInfo.getPackageName());
                                break;
                            }
                            if(FileUtil.fileIsExists(downloadInfo.getFileSavePath())){
                                InstallAPKUtil.installAPK(mContext, downloadInfo.getFileSavePath());
                            }else{
                                try {
                                    mDownloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // These checks read the item and the record captured at bind time, so a click that
                // only acted on an existing record falls through both.
                if(mList.get(position).getIsDownload() == 1){
                    APPUtil.startAPPFromPackageName(mContext, mList.get(position).getPackageName());
                }else if(downloadInfo == null){
                    // The target file name is the download directory, the current millisecond
                    // time, the pinyin initials of the game name and ".apk". The time prefix keeps
                    // repeated downloads of the same game from sharing a file.
                    String target = Config.getGameDownloadPath() + "/" + System.currentTimeMillis()
                            + Cn2SpellUtil.getPinYinHeadChar(mList.get(position)
                            .getName()) + ".apk";
                    // start download
                    try {
                        mDownloadManager.addNewDownload(mList.get(position).getGameId(),mList.get(position).getDownload(), mList.get(position).getName(), mList.get(position).getIcon(), mList.get(position).getPackageName(),
                                target, true, true, new DownloadRequestCallBack());
                        notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // Sent after every click, whatever branch ran, including a launch of an installed
                // game.
                Intent intent=new Intent();
                intent.setAction("com.obdeno.iddgame.mkt.activity.Download.SENDBROADCAST");
                mContext.sendBroadcast(intent);
            }
        });
        if (downloadInfo != null) {
            // The handler is present only while the manager holds an active or resumable request
            // for this record. Without it, the row is not linked to progress updates.
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                // The handler's request callback must be a DownloadManager.ManagerCallBack, or
                // this cast throws.
                DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) handler.getRequestCallBack();
                // Installs a default callback only when none is set, so one set earlier is kept
                // when the row is rebuilt.
                if (managerCallBack.getBaseCallBack() == null) {
                    managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                }
                // Replaces any earlier row's holder for this download, so updates go to the newest
                // row. The weak reference lets discarded rows be collected.
                managerCallBack.setUserTag(new WeakReference<ViewHolder>(viewHolder));
            }
        }
        return convertView;
    }

    /**
     * Holds one row's views plus the download record passed to the base class. The no-argument
     * form is used when the game has no record.
     */
    public class ViewHolder extends BaseDownloadHolder{
        public ImageView icon;
        public TextView title;
        public ImageView gift;
        public ImageView zhuli;
        public ImageView spread;
        public TextView count;
        public TextView size;
        public TextView content;
        public ProgressBar progressbar;
        public Button download;

        public ViewHolder() {
        }

        public ViewHolder(DownloadInfo downloadInfo) {
            super(downloadInfo);
        }

        /**
         * Sets the bar and button label from the attached record. getView calls it once per bind
         * and may then overwrite the label.
         */
        @Override
        public void refresh() {
            if(downloadInfo == null){
                progressbar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
            }else{
                progressbar.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                // Percent is progress times 100 divided by length in integer arithmetic, for
                // example 512 of 2048 gives 25. A zero or negative length shows 0 instead of
                // dividing.
                if (downloadInfo.getFileLength() > 0) {
                    try{
                        progressbar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
                    }catch (Exception e){
                        DDLog.Log(e.toString());
                    }
                } else {
                    progressbar.setProgress(0);
                }
                HttpHandler.State state = downloadInfo.getState();
                switch (state) {
                    case WAITING:
                    case STARTED:
                    case LOADING:
                        download.setText("暂停");
                        break;
                    case CANCELLED:
                        download.setText("继续");
                        break;
                    // FAILURE shows retry here, but getView relabels failed rows with progress to
                    // continue.
                    case FAILURE:
                        download.setText("重试");
                        break;
                    case SUCCESS:
                        download.setText("安装");
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
