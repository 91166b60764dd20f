/*
 * Fills a list with downloaded or downloadable games: each row shows the icon, name, size and
 * platform-coin text, plus a progress bar and one action button driven by the game's DownloadInfo,
 * which is looked up by game id in the shared DownloadManager. getView builds a ViewHolder around
 * that info and lets refresh set the visibility and progress. It then overrides the button label
 * from the item and info state and wires the click handlers. Last, it attaches the holder, through
 * a WeakReference, as the user tag of the running download's ManagerCallBack. The action button
 * resumes, stops, opens, installs or starts a download, then calls notifyDataSetChanged so every
 * row is rebuilt from the manager's current state.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lidroid.xutils.http.HttpHandler.State;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 已下载列表
 */
public class DownloadRedListAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<GameItem> mList;
	/**
	 * Taken from DownloadService with the application context, so the manager is not tied to the
	 * context this adapter was given.
	 */
	private DownloadManager mDownloadManager;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	
	public DownloadRedListAdapter(Context context, LayoutInflater inflater, List<GameItem> itemlist) {
		
		this.mContext = context;
		this.mInflater = inflater;
		this.mList = itemlist;
		
		mImageLoader = ImageLoader.getInstance();
		
		mOptions = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.ic_stub)
										.showImageForEmptyUri(R.drawable.ic_empty)
										.showImageOnFail(R.drawable.ic_error)
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.displayer(new RoundedBitmapDisplayer(20))
										.build();
		// The field is always null at this point in the constructor, so the manager is always
		// fetched here.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final GameItem item = mList.get(position);
		
		final DownloadInfo info = mDownloadManager.getDownloadInfo(item.getGameId());
		
		// A new row is inflated on every call and convertView is ignored, so a holder never
		// carries state from another position.
		View view = mInflater.inflate(R.layout.downloadred_list_item, null);
		
		final ViewHolder holder;
		// The constructor choice decides refresh's branch: with info the progress bar is shown,
		// without it the size and coin text are shown.
		if (info != null) {
			holder = new ViewHolder(info);
		} else {
			holder = new ViewHolder();
		}
		holder.icon = (ImageView) view.findViewById(R.id.thumbImage);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.size = (TextView) view.findViewById(R.id.size);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.progressbar = (ProgressBar) view.findViewById(R.id.download_pb);
		holder.download = (Button) view.findViewById(R.id.download_btn);
		
		view.setTag(holder);

		// Must run after all holder views are assigned, because refresh touches progressbar, size,
		// content and download.
		holder.refresh();
		
		mImageLoader.displayImage(mList.get(position).getIcon(), holder.icon, mOptions);
		
		holder.title.setText(mList.get(position).getName());
		holder.size.setText("大小："+mList.get(position).getSize()+"M");
		holder.content.setText("下载送平台币："+mList.get(position).getPlatformCoin());
		
		// An item flagged 1 is treated as already installed and labelled 打开 (open). Otherwise the
		// label set by refresh stays unless the download has progress above 0.
		if (mList.get(position).getIsDownload() == 1) {
			holder.download.setText("打开");
		} else {
			if ((info != null) && (info.getProgress() > 0)) {
				// When the whole file has arrived, for example progress 5000000 of fileLength
				// 5000000, the row shows 安装 (install) and switches back to size and coin text
				// instead of the bar.
				if (info.getProgress() == info.getFileLength()) {
					holder.download.setText("安装");
					holder.progressbar.setVisibility(View.GONE);
					holder.size.setVisibility(View.VISIBLE);
					holder.content.setVisibility(View.VISIBLE);
				} else {
					// Paused and failed downloads both read 继续 (continue) here, overriding
					// refresh's 重试 for FAILURE. A SUCCESS state with partial progress keeps
					// refresh's label.
					if ((info.getState() == State.CANCELLED) || (info.getState() == State.FAILURE)) {
						holder.download.setText("继续");
						holder.progressbar.setVisibility(View.VISIBLE);
						holder.size.setVisibility(View.GONE);
						holder.content.setVisibility(View.GONE);
					} else if ((info.getState() == State.LOADING) || (info.getState() == State.WAITING) || (info.getState() == State.STARTED)) {
						holder.download.setText("暂停");
						holder.progressbar.setVisibility(View.VISIBLE);
						holder.size.setVisibility(View.GONE);
						holder.content.setVisibility(View.GONE);
					}
				}
			}
		}
		
		// Icon, title, size and content each open GameDetailActivity with the "title" and "gameid"
		// extras of this position.
		holder.icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GameDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", mList.get(position).getName());
				bundle.putString("gameid", mList.get(position).getGameId());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		holder.title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GameDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", mList.get(position).getName());
				bundle.putString("gameid", mList.get(position).getGameId());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		holder.size.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GameDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", mList.get(position).getName());
				bundle.putString("gameid", mList.get(position).getGameId());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		holder.content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GameDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", mList.get(position).getName());
				bundle.putString("gameid", mList.get(position).getGameId());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		holder.download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 根据当前的下载状态执行暂停、继续、打开或安装等操作
				 */
				HttpHandler.State state;
				
				// Download state is consulted only when info exists and the item is not flagged as
				// installed. The later branches handle an installed item or a game with no
				// download record yet.
				if (info != null && mList.get(position).getIsDownload() != 1) {
					state = info.getState();
					switch (state) {
					// CANCELLED falls through to FAILURE: both resume the same DownloadInfo with a
					// fresh DownloadRequestCallBack, and a DbException is only logged.
					case CANCELLED:
						/**
						 * 已经暂停下载的
						 */
					case FAILURE:
						/**
						 * 下载失败的
						 */
						/**
						 * 更新数据库的状态
						 */
						try {
							mDownloadManager.resumeDownload(info, new DownloadRequestCallBack());
						} catch (DbException e) {
							DDLog.Log(e.toString());
						}
						notifyDataSetChanged();
						break;
					// WAITING and STARTED fall through to LOADING, so any active or queued
					// download is stopped by the same call.
					case WAITING:
						/**
						 * 等待下载的
						 */
					case STARTED:
						/**
						 * 开始下载的了
						 */
					case LOADING:
						/**
						 * 正在下载的
						 */
						/**
						 * 更新数据库的状态
						 */
						try {
							mDownloadManager.stopDownload(info);
						} catch (DbException e) {
							DDLog.Log(e.toString());
						}
						break;
					// On SUCCESS the info's own flag decides between launching by package name and
					// installing. If the saved file is missing, the download is resumed to fetch
					// it again.
					case SUCCESS:
						if (info.getIsDownload() == 1) {
							APPUtil.startAPPFromPackageName(mContext, info.getPackageName());
						} else {
							if (FileUtil.fileIsExists(info.getFileSavePath())) {
								InstallAPKUtil.installAPK(mContext, info.getFileSavePath());
							} else {
								try {
									mDownloadManager.resumeDownload(info, new DownloadRequestCallBack());
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}
						break;
					}
				} else if (mList.get(position).getIsDownload() == 1) {
					APPUtil.startAPPFromPackageName(mContext, mList.get(position).getPackageName());
				} else {
					// The path is the game download directory, "/", the current millisecond time,
					// then Cn2SpellUtil.getPinYinHeadChar of the name, then ".apk". The time
					// prefix keeps two downloads of the same game from sharing a path.
					String target = Config.getGameDownloadPath()+"/"+System.currentTimeMillis()+Cn2SpellUtil.getPinYinHeadChar(mList.get(position).getName())+".apk";
					try {
						mDownloadManager.addNewDownload(mList.get(position).getGameId(), 
								mList.get(position).getDownload(), 
								mList.get(position).getName(), 
								mList.get(position).getIcon(), 
								mList.get(position).getPackageName(), 
								target, 
								true, 
								true, 
								new DownloadRequestCallBack());
						notifyDataSetChanged();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				// Runs after every branch, so the list re-reads each DownloadInfo. The resume and
				// new-download paths end up notifying twice.
				notifyDataSetChanged();
			}
		});
		
		if (info != null) {
			HttpHandler<File> handler = info.getHandler();
			if (handler != null) {
				// Assumes the handler's request callback is a ManagerCallBack. If none has been
				// set, it supplies a DownloadRequestCallBack.
				DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) handler.getRequestCallBack();
				if (managerCallBack.getBaseCallBack() == null) {
					managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
				}
				// Held weakly so a discarded row's holder can still be garbage-collected while the
				// download keeps running.
				managerCallBack.setUserTag(new WeakReference<ViewHolder>(holder));
			}
		}
		return view;
	}
	
	
	/**
	 * Row views plus the downloadInfo inherited from BaseDownloadHolder; refresh redraws the row
	 * from that info.
	 */
	public class ViewHolder extends BaseDownloadHolder {

		public ImageView icon;
		public TextView title;
		public TextView size;
		public TextView content;
		public ProgressBar progressbar;
		public Button download;

		public ViewHolder(DownloadInfo info) {
			super(info);
		}

		public ViewHolder() {
			super();
		}
		
		@Override
		public void refresh() {
			if (downloadInfo == null) {
				progressbar.setVisibility(View.GONE);
				size.setVisibility(View.VISIBLE);
				content.setVisibility(View.VISIBLE);
			} else {
				progressbar.setVisibility(View.VISIBLE);
				size.setVisibility(View.GONE);
				content.setVisibility(View.GONE);
				// Guards against dividing by zero. For example, progress 2500000 of 10000000 gives
				// 2500000*100/10000000 = 25. Multiplying first keeps small fractions from
				// truncating to 0, and any exception is logged so the row still renders.
				if (downloadInfo.getFileLength() > 0) {
					try {
						progressbar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
					} catch (Exception e) {
						DDLog.Log(e.toString());
					}
				} else {
					progressbar.setProgress(0);
				}
				// Labels follow the state alone: active states read 暂停 (pause), CANCELLED 继续,
				// FAILURE 重试 (retry), SUCCESS 安装.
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
