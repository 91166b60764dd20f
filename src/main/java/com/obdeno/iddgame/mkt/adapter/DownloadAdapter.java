/*
 * A ListView adapter that lists download tasks from a DownloadManager in two sections: a header
 * with the in-progress count, the unfinished tasks, a header with the finished count and a clean
 * button, then the finished tasks. initData splits the manager's list by state, and getCount
 * reruns it before each layout so that getItemViewType and getView index into a fresh split. Each
 * task row binds buttons that pause, resume, install, open or remove its task. Each task row also
 * hooks its holder into the task's HttpHandler callback, so progress can redraw it through
 * refresh. Any action that changes a task re-splits the lists and calls notifyDataSetChanged.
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
import com.obdeno.iddgame.mkt.download.xutils.BaseDownloadHolder;
import com.obdeno.iddgame.mkt.download.xutils.DownloadInfo;
import com.obdeno.iddgame.mkt.download.xutils.DownloadManager;
import com.obdeno.iddgame.mkt.download.xutils.DownloadRequestCallBack;
import com.obdeno.iddgame.mkt.utils.APPUtil;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {
    /**
     * Rebuilt by initData from mDownloadInfoList and holding only SUCCESS tasks, newest first.
     */
    private List<DownloadInfo> mDownloadFinishInfos = new ArrayList<>();// 已下载的数据
    /**
     * Holds every task whose state is not SUCCESS, which includes paused and failed ones.
     */
    private List<DownloadInfo> mDownloadingInfos = new ArrayList<>();// 下载中的数据
    /**
     * Replaced in the constructor by getDownloadInfoList's result and never reassigned, so
     * initData always splits that list.
     */
    private List<DownloadInfo> mDownloadInfoList = new ArrayList<>();
    private final String DOWNLOADACTION;
    private Context mContext; // 上下文
    private LayoutInflater mInflater; // 布局加载器
    private ImageLoader mImageLoader; // 图片显示类
    private DisplayImageOptions mOptions; // 图片显示设置
    private DownloadManager mDownloadManager; // 下载任务管理者
    /**
     * View type ids must stay within 0..getViewTypeCount()-1 for ListView recycling: 0 is the
     * in-progress header, 1 is the finished header, 2 is a task row.
     */
    private final static int KEY_1 = 0;
    private final static int KEY_2 = 1;
    private final static int KEY_3 = 2;

    public DownloadAdapter(Context context, LayoutInflater inflater, DownloadManager downloadManager) {
        DOWNLOADACTION = "com.obdeno.iddgame.mkt.activity.Download.SENDBROADCAST";
        mContext = context;
        mInflater = inflater;
        // 1.创建ImageLoader对象
        mImageLoader = ImageLoader.getInstance();
        // 2.创建DisplayImageOptons对象
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub) // 下载中的显示的图片
                .showImageForEmptyUri(R.drawable.ic_empty) // 如果用户传递进来的url是null的话
                .showImageOnFail(R.drawable.ic_error) // 当图片下载失败的话，显示该图片
                .cacheInMemory(true) // 是否将下载过得图片缓存到内存中
                .cacheOnDisk(true) // 是否将下载过得图片缓存到sd卡上
                .displayer(new RoundedBitmapDisplayer(20))// 圆角设置
                .build();
        // 记住下载任务管理者
        mDownloadManager = downloadManager;
        // The split is built here so that the lists are filled before the first getCount.
        mDownloadInfoList = mDownloadManager.getDownloadInfoList();
        initData();
    }

    /**
     * add(0, …) reverses order, so a manager list [A, B, C] of unfinished tasks becomes [C, B, A];
     * calling this twice gives the same result because both lists are cleared first.
     */
    public void initData() {
        mDownloadFinishInfos.clear();
        mDownloadingInfos.clear();
        for (DownloadInfo downloadInfo : mDownloadInfoList) {
            if (downloadInfo.getState() == HttpHandler.State.SUCCESS) {
                mDownloadFinishInfos.add(0, downloadInfo);
            } else {
                mDownloadingInfos.add(0, downloadInfo);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct KEY values returned by getItemViewType.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 tasks in progress and 3 finished: position 0 is header one, 1–2 are
        // in-progress rows, 3 is header two (2 + 1), 4–6 are finished rows, and getCount gives 5 +
        // 2 = 7.
        if (position == 0) {
            return KEY_1;
        } else if (position == mDownloadingInfos.size() + 1) {
            return KEY_2;
        }
        return KEY_3;
    }

    @Override
    public int getCount() {
        // This is the two header rows plus one row per task. The ListView asks for it before each
        // layout, so the split is brought up to date there: a task that finished while its row was
        // not shown would otherwise move sections inside getView, under a view of the other type.
        initData();
        // The position math assumes this manager count equals the two list sizes added together.
        return mDownloadManager.getDownloadInfoListCount() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Rows are resolved by position inside getView, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 拖到ListView中显示的item条目的个数(3种类型)
    // 1.text1 : 下载中
    // 2.下载中任务的个数
    // 3.text2 : 下载完成
    // 4.下载完成中任务的个数
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type picks both the layout and the holder class; ListView only hands back a
        // convertView of the same type, which makes the casts below match.
        int type = getItemViewType(position);
        BaseDownloadHolder hodler = null;
        if (convertView == null) {
            switch (type) {
                case KEY_1:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_downloadlist_downloadingtab, null);
                    hodler = new Hodler1();
                    ((Hodler1) hodler).act_downloadlist_tv_ing = (TextView) convertView.findViewById(R.id.act_downloadlist_tv_ing);
                    break;
                case KEY_2:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_downloadlist_downloadfinishtab, null);
                    hodler = new Hodler2();
                    ((Hodler2) hodler).act_download_tv_finish = (TextView) convertView.findViewById(R.id.act_download_tv_finish);
                    ((Hodler2) hodler).act_download_tv_clean = (TextView) convertView.findViewById(R.id.act_download_tv_clean);
                    // Visibility is also set again in the bind step below, so a recycled header
                    // follows the current finished count.
                    if (mDownloadFinishInfos.size() > 0) {
                        ((Hodler2) hodler).act_download_tv_clean.setVisibility(View.VISIBLE);
                    } else {
                        ((Hodler2) hodler).act_download_tv_clean.setVisibility(View.GONE);
                    }
                    ((Hodler2) hodler).act_download_tv_clean.setOnClickListener(new BtnListener(((Hodler2) hodler).act_download_tv_clean));
                    break;
                case KEY_3:
                    convertView = View.inflate(mContext, R.layout.activity_list_view_item, null);
                    hodler = new Hodler3();
                    ((Hodler3) hodler).download_thumbimage = (ImageView) convertView.findViewById(R.id.thumb_image);
                    ((Hodler3) hodler).download_title = (TextView) convertView.findViewById(R.id.title);
                    ((Hodler3) hodler).download_detail = (TextView) convertView.findViewById(R.id.download_detail);
                    ((Hodler3) hodler).download_state = (TextView) convertView.findViewById(R.id.download_state);
                    ((Hodler3) hodler).download_pb = (ProgressBar) convertView.findViewById(R.id.download_pb);
                    ((Hodler3) hodler).download_remove_btn = (Button) convertView.findViewById(R.id.download_remove_btn);
                    ((Hodler3) hodler).download_btn = (Button) convertView.findViewById(R.id.download_btn);
                    break;
            }
            // The holder is stored on the view so that recycled views skip the findViewById calls.
            convertView.setTag(hodler);
        } else {
            switch (type) {
                case KEY_1:
                    hodler = (Hodler1) convertView.getTag();
                    break;
                case KEY_2:
                    hodler = (Hodler2) convertView.getTag();
                    break;
                case KEY_3:
                    hodler = (Hodler3) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case KEY_1:
                ((Hodler1) hodler).act_downloadlist_tv_ing.setText("进行中(" + mDownloadingInfos.size() + ")");
                break;
            case KEY_2:
                ((Hodler2) hodler).act_download_tv_finish.setText("已完成(" + mDownloadFinishInfos.size() + ")");
                if (mDownloadFinishInfos.size() > 0) {
                    ((Hodler2) hodler).act_download_tv_clean.setVisibility(View.VISIBLE);
                } else {
                    ((Hodler2) hodler).act_download_tv_clean.setVisibility(View.GONE);
                }
                break;
            case KEY_3:
                try {
                    // An in-progress row at position p maps to index p - 1, skipping header one;
                    // with 2 in progress, position 2 maps to index 1.
                    if (position < mDownloadingInfos.size() + 1) {
                        DownloadInfo downloadInfo = mDownloadingInfos.get(position - 1);// 当前条目里对应的下载任务
                        // 刷新ViewHodler
                        hodler.update(downloadInfo);
                        setHolderData((Hodler3) hodler, downloadInfo, mDownloadManager);
                    } else if (position >= mDownloadingInfos.size() + 1 + 1) {
                        DownloadInfo downloadInfo = mDownloadFinishInfos.get(position - mDownloadingInfos.size() - 1 - 1);// 当前条目里对应的下载任务
                        // 刷新ViewHodler
                        hodler.update(downloadInfo);
                        setHolderData((Hodler3) hodler, downloadInfo, mDownloadManager);
                    }
                } catch (Exception e) {
                    DDLog.Log(e.toString());
                }
                break;
        }
        return convertView;
    }

    class BtnListener implements View.OnClickListener {
        private TextView btn;

        public BtnListener(TextView btn) {
            this.btn = btn;
        }

        @Override
        public void onClick(View view) {
            // Walking from the end keeps index i - 1 on the same task after each rebuild below,
            // whether or not the task at i was removed.
            int size = mDownloadFinishInfos.size();
            for (int i = size - 1; i >= 0; i--) {
                DownloadInfo delInfo = mDownloadFinishInfos.get(i);
                String fileSavePath = delInfo.getFileSavePath();
                // The record is removed before the file. A DbException leaves both the record
                // and its file in place.
                try {
                    mDownloadManager.removeDownload(delInfo);
                    File file = new File(fileSavePath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
                // The split is rebuilt per task so the next get(i) reads the current list.
                initData();
                DownloadAdapter.this.notifyDataSetChanged();
            }
            // The clean button is hidden once the finished section is empty.
            if (mDownloadFinishInfos.isEmpty()) {
                btn.setVisibility(View.GONE);
            }
        }
    }

    private void setHolderData(final Hodler3 holder, final DownloadInfo downloadInfo, final DownloadManager downloadManager) {
        if (downloadInfo != null) {
            // The icon URL goes through the shared ImageLoader; a null URL shows ic_empty, a
            // failure shows ic_error, and the image is drawn with 20px rounded corners.
            mImageLoader.displayImage(downloadInfo.getFileIcon(), holder.download_thumbimage, mOptions);
            // 设置标题
            holder.download_title.setText(downloadInfo.getFileName());
            // Bytes are shown as megabytes with two decimals, for example progress 5242880 of
            // 10485760 gives "5.00M/10.00M".
            DecimalFormat df = new DecimalFormat("##0.00");
            holder.download_detail.setText(df.format((double) downloadInfo.getProgress() / 1024 / 1024) + "M/" + df.format((double) downloadInfo.getFileLength() / 1024 / 1024) + "M");
            // 显示下载状态
            if (downloadInfo.getState().name().equals("WAITING")) {
                holder.download_state.setText("等待");
            } else if (downloadInfo.getState().name().equals("STARTED")) {
                holder.download_state.setText("已开始");
            } else if (downloadInfo.getState().name().equals("LOADING")) {
                holder.download_state.setText("下载中");
            } else if (downloadInfo.getState().name().equals("FAILURE")) {
                holder.download_state.setText("下载失败");
            } else if (downloadInfo.getState().name().equals("CANCELLED")) {
                holder.download_state.setText("下载暂停");
            } else if (downloadInfo.getState().name().equals("SUCCESS")) {
                holder.download_state.setText("下载成功");
            }

            // For SUCCESS neither branch runs, so the label keeps what was set earlier, such as 打开
            // or 安装 from refresh.
            if (downloadInfo.getState() == HttpHandler.State.CANCELLED || downloadInfo.getState() == HttpHandler.State.FAILURE) {
                holder.download_btn.setText("继续");
            } else if (downloadInfo.getState() == HttpHandler.State.LOADING || downloadInfo.getState() == HttpHandler.State.WAITING || downloadInfo.getState() == HttpHandler.State.STARTED) {
                holder.download_btn.setText("暂停");
            }

            // 6.按钮的点击事件
            holder.download_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // The branch is chosen by the task's state at click time, not at bind
                        // time.
                        if (downloadInfo.getState() == HttpHandler.State.CANCELLED || downloadInfo.getState() == HttpHandler.State.FAILURE) {
                            holder.download_btn.setText("暂停");
                            // 如果任务的下载状态是暂停/失败，那么点击按钮就开始下载
                            downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                        } else if (downloadInfo.getState() == HttpHandler.State.LOADING || downloadInfo.getState() == HttpHandler.State.WAITING || downloadInfo.getState() == HttpHandler.State.STARTED) {
                            // 如果任务的下载状态是下载中，那么点击按钮就暂停下载
                            holder.download_btn.setText("继续");
                            downloadManager.stopDownload(downloadInfo);
                        } else if (downloadInfo.getState() == HttpHandler.State.SUCCESS) { // 下载成功，那么点击按钮就安装
                            // A value of 1 is set by refresh when the package is already
                            // installed, so the click launches the app instead of installing the
                            // APK.
                            if (downloadInfo.getIsDownload() == 1) {
                                APPUtil.startAPPFromPackageName(mContext, downloadInfo.getPackageName());
                            } else {
                                String fileSavePath = downloadInfo.getFileSavePath();
                                // If the saved APK is gone, the click starts the download again
                                // instead of installing.
                                boolean fileIsExists = FileUtil.fileIsExists(fileSavePath);
                                if (fileIsExists) {
                                    InstallAPKUtil.installAPK(mContext, downloadInfo.getFileSavePath());
                                } else {
                                    downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                                }
                            }
                        }
                        // This re-split moves a task to the other section when its state changed.
                        initData();
                        notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                        DDLog.Log(e.toString());
                    }
                }
            });

            holder.download_remove_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // The record is removed before the file; a DbException skips the file
                        // deletion, the list refresh and the broadcast.
                        downloadManager.removeDownload(downloadInfo);
                        File file = new File(downloadInfo.getFileSavePath());
                        if (file.exists()) {
                            file.delete();
                        }
                        initData();
                        notifyDataSetChanged();

                        Intent intent = new Intent();
                        // An ordered broadcast with this action is sent with no receiver
                        // permission once the task is gone.
                        intent.setAction("com.obdeno.iddgame.mkt.adapter.gamelistadapter.refresh");
                        mContext.sendOrderedBroadcast(intent, null);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // 7.每一个任务的下载，都有对应的HttpHandler ---> 可以取消某个任务的下载
        HttpHandler<File> handler = downloadInfo.getHandler();
        // Only a task with a live handler gets the holder hooked in; otherwise its row changes
        // only when getView binds it again.
        if (handler != null) {
            // 给handler的回调绑定一个holder，指定是哪个holder下载的。
            DownloadManager.ManagerCallBack requestCallBack = (DownloadManager.ManagerCallBack) handler.getRequestCallBack();
            // 先判断当前界面的handler的回调是否为空
            if (requestCallBack.getBaseCallBack() == null) {
                // 重新赋值给它一个对象。
                requestCallBack.setBaseCallBack(new DownloadRequestCallBack());
            }
            // Each bind re-tags the callback, so progress reaches whichever holder shows this task
            // now; the weak reference does not keep a dropped row alive.
            requestCallBack.setUserTag(new WeakReference<>(holder));
        }
    }

    // 下载的正式数据（itemholder的抽取）
    private class Hodler3 extends BaseDownloadHolder {
        public ImageView download_thumbimage;
        public TextView download_title;
        public TextView download_detail;
        public TextView download_state;
        public ProgressBar download_pb;
        public Button download_btn;
        public Button download_remove_btn;

        // 处理界面刷新的方法
        @Override
        public void refresh() {
            // downloadInfo is the task last handed to this holder.
            if (downloadInfo != null) {
                // A length of 0 or less is not divided by; the bar just shows 0.
                if (downloadInfo.getFileLength() > 0) {
                    DecimalFormat df = new DecimalFormat("##0.00");
                    download_detail.setText(df.format((double) downloadInfo.getProgress() / 1024 / 1024) + "M/" + df.format((double) downloadInfo.getFileLength() / 1024 / 1024) + "M");
                    // 设置进度
                    int prosress = (int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength());
                    // At 100% or more, the label depends on whether the package is already
                    // installed.
                    if (prosress >= 100) {
                        download_pb.setProgress(100);
                        if (APPUtil.isAppAvailable(mContext, downloadInfo.getPackageName())) {
                            download_btn.setText("打开");
                            downloadInfo.setIsDownload(1);
                        } else {
                            download_btn.setText("安装");
                            downloadInfo.setIsDownload(0);
                        }
                        // The row moves to the finished section only once the task's state is
                        // SUCCESS, because initData splits by state, not by progress.
                        initData();
                        notifyDataSetChanged();
                    } else {
                        download_pb.setProgress(prosress);
                        // 显示下载状态
                        String s = downloadInfo.getState() + "";// WAITING,STARTED,LOADING,CANCELLED,SUCCESS,FAILURE
                        if (s.equals("WAITING")) {
                            download_state.setText("等待");
                        } else if (downloadInfo.getState().name().equals("STARTED")) {
                            download_state.setText("已开始");
                        } else if (downloadInfo.getState().name().equals("LOADING")) {
                            download_state.setText("下载中");
                        } else if (downloadInfo.getState().name().equals("FAILURE")) {
                            download_state.setText("下载失败");
                        } else if (downloadInfo.getState().name().equals("CANCELLED")) {
                            download_state.setText("下载暂停");
                        } else if (downloadInfo.getState().name().equals("SUCCESS")) {
                            download_state.setText("下载成功");
                        }
                    }
                } else {
                    download_pb.setProgress(0);
                }
            }
        }
    }

    // 下载中的类型item（itemholder的抽取）
    private class Hodler1 extends BaseDownloadHolder {
        /**
         * Header one holds only the count label, which getView sets.
         */
        TextView act_downloadlist_tv_ing;

        // 用不到
        @Override
        public void refresh() {

        }


    }

    // 下载完成的类型item（itemholder的抽取）
    private class Hodler2 extends BaseDownloadHolder {
        /**
         * The finished-count label and the clean button whose BtnListener deletes every finished
         * task.
         */
        TextView act_download_tv_finish, act_download_tv_clean;

        // 同样用不到
        @Override
        public void refresh() {

        }

    }
}
