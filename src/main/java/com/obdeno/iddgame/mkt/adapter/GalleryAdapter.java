/*
 * Fills a gallery of games: each cell has an icon, a name and one action button whose label and
 * click action come from the game's DownloadInfo in the shared DownloadManager. It works like the
 * row adapter but has no progress bar or size text. The holder's refresh calls
 * notifyDataSetChanged itself, and the mBinding flag stops that while getView is binding. Each
 * action-button click also sends a broadcast with DOWNLOADACTION after notifying the adapter.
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

public class GalleryAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	private List<GameItem> mList;
	private DownloadManager mDownloadManager;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * True only while getView runs holder.refresh. Without it, each bind would request a full
	 * rebind, which calls getView again.
	 */
	private boolean mBinding;
	/**
	 * Action of the broadcast sent after every action-button click, whatever branch the click
	 * took.
	 */
	private final String DOWNLOADACTION = "com.obdeno.iddgame.mkt.activity.Download.SENDBROADCAST";
	
	public GalleryAdapter(Context context, LayoutInflater inflater, List<GameItem> itemlist) {
		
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
		// Always true in the constructor, so the manager is always fetched from DownloadService
		// with the application context.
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
		
		// A fresh cell is inflated on each call and convertView is ignored, so each holder belongs
		// to exactly one inflated cell.
		View view = mInflater.inflate(R.layout.gallery_item, null);
		
		final ViewHolder holder;
		if (info != null) {
			holder = new ViewHolder(info);
		} else {
			holder = new ViewHolder();
		}
		holder.icon = (ImageView) view.findViewById(R.id.icon_iv);
		holder.title = (TextView) view.findViewById(R.id.title_tv);
		holder.download = (Button) view.findViewById(R.id.download_btn);
		
		view.setTag(holder);

		// The flag brackets refresh so the state label is set without triggering
		// notifyDataSetChanged from inside getView.
		mBinding = true;
		holder.refresh();
		mBinding = false;
		
		mImageLoader.displayImage(mList.get(position).getIcon(), holder.icon, mOptions);
		
		holder.title.setText(mList.get(position).getName());
		
		
		// An installed item reads 打开. For a partial download, both CANCELLED and FAILURE read 继续
		// here, and a complete file, where progress equals fileLength, reads 安装.
		if (mList.get(position).getIsDownload() == 1) {
			holder.download.setText("打开");
		} else {
			if ((info != null) && (info.getProgress() > 0)) {
				if (info.getProgress() == info.getFileLength()) {
					holder.download.setText("安装");
				} else {
					if ((info.getState() == State.CANCELLED) || (info.getState() == State.FAILURE)) {
						holder.download.setText("继续");
					} else if ((info.getState() == State.LOADING) || (info.getState() == State.WAITING) || (info.getState() == State.STARTED)) {
						holder.download.setText("暂停");
					}
				}
			}
		}
		
		// Icon and title both open GameDetailActivity with this position's "title" and "gameid"
		// extras.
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
		
		holder.download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 根据当前的下载状态执行暂停、继续、打开或安装等操作
				 */
				HttpHandler.State state;
				
				// A known download of an item that is not installed is routed by its state.
				// Otherwise the item is launched if flagged installed, or a new download is
				// started.
				if (info != null && mList.get(position).getIsDownload() != 1) {
					state = info.getState();
					switch (state) {
					// CANCELLED and FAILURE share the resume path, and WAITING, STARTED and
					// LOADING share the stop path through fallthrough. DbExceptions are logged or
					// printed and never rethrown.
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
					// SUCCESS launches by package if the info is flagged installed, installs the
					// file if it still exists, or resumes the download to fetch it again.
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
					// The file name is the millisecond time followed by
					// Cn2SpellUtil.getPinYinHeadChar of the name and ".apk", under the game
					// download directory. The time keeps repeated downloads apart.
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
				notifyDataSetChanged();
				// The broadcast goes out even when the download call above threw and was caught.
				Intent intent = new Intent();
				intent.setAction(DOWNLOADACTION);
				mContext.sendBroadcast(intent);
			}
		});
		
		if (info != null) {
			HttpHandler<File> handler = info.getHandler();
			if (handler != null) {
				// Assumes the request callback is a ManagerCallBack and gives it a
				// DownloadRequestCallBack if it has none. The weak tag lets the cell's holder be
				// collected while the download continues.
				DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) handler.getRequestCallBack();
				if (managerCallBack.getBaseCallBack() == null) {
					managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
				}
				managerCallBack.setUserTag(new WeakReference<ViewHolder>(holder));
			}
		}
		
		return view;
	}

	
	public class ViewHolder extends BaseDownloadHolder {

		public ImageView icon;
		public TextView title;
		public Button download;

		public ViewHolder(DownloadInfo info) {
			super(info);
		}

		public ViewHolder() {
			super();
		}
		
		/**
		 * Only the button label is touched. With no info the label keeps whatever getView set.
		 */
		@Override
		public void refresh() {
			if (downloadInfo != null) {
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
				// Outside a bind, for example when refresh is called from the download side, the
				// whole gallery is rebound so labels set in getView follow the new state.
				if (!mBinding) {
					notifyDataSetChanged();
				}
			}
		}
	}

}
