/*
 * Feeds a list of GameItem rows, each with icon, name, description, three flag badges, a progress
 * bar and one action button whose label and action follow the game's install flag and its download
 * record from the shared DownloadManager. getView looks up that record by game id, builds a
 * ViewHolder, lets refresh draw the percent and a state label, then overrides the label from the
 * item and record. Touching the icon, name, description or progress bar opens GameDetailActivity
 * for the item. The button pauses, resumes, installs, launches or starts a download, then
 * broadcasts DOWNLOADACTION. The holder is stored as a weak user tag on the download's manager
 * callback, and mIsClick, set while a finger is down on a row view, stops refresh from calling
 * notifyDataSetChanged.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class GameListAdapter extends BaseAdapter{
    /**
     * Action string of the broadcast sent at the end of every download-button click.
     */
    private final String DOWNLOADACTION = "com.obdeno.iddgame.mkt.activity.Download.SENDBROADCAST";
    
    private Context mContext;
    private LayoutInflater mInflater;
    private List<GameItem> mList;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    
    /**下载管理者**/
    private DownloadManager mDownloadManager;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL on the icon, title, description or
     * progress bar of any row; one flag is shared by all rows, and refresh skips
     * notifyDataSetChanged while it is set.
     */
    private boolean mIsClick;

    public GameListAdapter(Context context,LayoutInflater layoutInflater,List<GameItem> list) {
        mContext = context;
        mInflater = layoutInflater;
        mList = list;
        mImageLoader = ImageLoader.getInstance();
        // Images show a stub while loading and fallback drawables for an empty URI or a failure,
        // are cached in memory and on disk, and get 20 px corners.
        mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_stub) 
            .showImageForEmptyUri(R.drawable.ic_empty) 
            .showImageOnFail(R.drawable.ic_error)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(20))//设置成圆角图片
            .build();
        if(mDownloadManager == null){
            // The shared manager is fetched from DownloadService with the application context
            // rather than the context given to the adapter.
            mDownloadManager = DownloadService.getDownloadManager(context.getApplicationContext());
        }
        mIsClick = false;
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
        // The row id is the position itself, so ids follow list order rather than the game.
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final GameItem gameItem = mList.get(position);
		// Null when the manager has no record for this game id; that choice picks the holder
		// constructor, the label branch below and what the button does.
		final DownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(gameItem.getGameId());
    	// Each call inflates a new row and builds a new holder, so every row gets its own
    	// listeners and its own holder.
    	View view = mInflater.inflate(R.layout.game_list_item, null);
    	ViewHolder holder = null;
    	if(downloadInfo != null){
    		holder = new ViewHolder(downloadInfo);
    	}else{
    		holder =  new ViewHolder();
    	}
		holder.icon = (ImageView)view.findViewById(R.id.thumbImage);
		holder.title = (TextView)view.findViewById(R.id.title_tv);
		holder.gift = (ImageView)view.findViewById(R.id.gift_iv);
		holder.zhuli = (ImageView)view.findViewById(R.id.zhuli_iv);
		holder.spread = (ImageView)view.findViewById(R.id.spread_iv);
		holder.content = (TextView)view.findViewById(R.id.content);
		holder.progressbar = (ProgressBar)view.findViewById(R.id.download_pb);
		holder.download = (Button)view.findViewById(R.id.btn_download);
		view.setTag(holder);
		// refresh runs once the views are found, drawing the percent and a state label; the branch
		// below then overwrites the label for installed or partly downloaded games.
		holder.refresh();
		mImageLoader.displayImage(mList.get(position).getIcon(), holder.icon, mOptions);
		holder.title.setText(mList.get(position).getName());
		holder.content.setText(mList.get(position).getDescription());
		// Each badge shows only when its flag equals 1; any other value hides it.
		if(mList.get(position).getIsGift() == 1){
			holder.gift.setVisibility(View.VISIBLE);
		}else{
			holder.gift.setVisibility(View.GONE);
		}
		if(mList.get(position).getIsZhuLi() == 1){
			holder.zhuli.setVisibility(View.VISIBLE);
		}else{
			holder.zhuli.setVisibility(View.GONE);
		}
		if(mList.get(position).getIsIsSpread() == 1){
			holder.spread.setVisibility(View.VISIBLE);
		}else{
			holder.spread.setVisibility(View.GONE);
		}
		// An installed game (flag 1) shows Open with no bar. Otherwise only a record with progress
		// above 0 changes the row: progress equal to file length, e.g. 2048 of 2048, shows Install
		// with a full bar; a cancelled or failed record shows Continue; a waiting, started or
		// loading one shows Pause; any other state hides the bar. With no record, or progress 0,
		// the label left by refresh or the layout stays.
		if(mList.get(position).getIsDownload() == 1){
			holder.download.setText("打开");
			holder.progressbar.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
		}else{
			if(downloadInfo != null && downloadInfo.getProgress() > 0){
				if(downloadInfo.getProgress() == downloadInfo.getFileLength()){
					holder.download.setText("安装");
					holder.progressbar.setVisibility(View.VISIBLE);
					holder.progressbar.setProgress(100);
					holder.content.setVisibility(View.GONE);
				}else{
					if(downloadInfo.getState() == HttpHandler.State.CANCELLED || downloadInfo.getState() == HttpHandler.State.FAILURE){
						holder.download.setText("继续");
						 holder.progressbar.setVisibility(View.VISIBLE);
						 holder.content.setVisibility(View.GONE);
					}else if(downloadInfo.getState() == HttpHandler.State.LOADING || downloadInfo.getState() == HttpHandler.State.WAITING || downloadInfo.getState() == HttpHandler.State.STARTED){
						holder.download.setText("暂停");
						holder.progressbar.setVisibility(View.VISIBLE);
						holder.content.setVisibility(View.GONE);
					}else{
				        holder.progressbar.setVisibility(View.GONE);
				        holder.content.setVisibility(View.VISIBLE);
					}
				}
			}
			
		}
		// Every event is consumed by returning true; DOWN sets mIsClick, CANCEL clears it, and UP
		// clears it and opens GameDetailActivity with the item's name as title and its game id as
		// gameid.
		holder.icon.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
					mIsClick = false;
					break;
				case MotionEvent.ACTION_DOWN:
					mIsClick = true;
					break;
				case MotionEvent.ACTION_UP: 
				{
					mIsClick = false;
				    Intent intent = new Intent(mContext, GameDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", mList.get(position).getName());
					bundle.putString("gameid", mList.get(position).getGameId());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
					break;

				default:
					break;
				}
				return true;
			}
		});
		// Same touch handling as the icon, for the name text.
		holder.title.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
					mIsClick = false;
					break;
				case MotionEvent.ACTION_DOWN:
					mIsClick = true;
					break;
				case MotionEvent.ACTION_UP: 
				{
					mIsClick = false;
				    Intent intent = new Intent(mContext, GameDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", mList.get(position).getName());
					bundle.putString("gameid", mList.get(position).getGameId());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
					break;

				default:
					break;
				}
				return true;
			}
		});
		// Same touch handling as the icon, for the description text.
		holder.content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
					mIsClick = false;
					break;
				case MotionEvent.ACTION_DOWN:
					mIsClick = true;
					break;
				case MotionEvent.ACTION_UP: 
				{
					mIsClick = false;
				    Intent intent = new Intent(mContext, GameDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", mList.get(position).getName());
					bundle.putString("gameid", mList.get(position).getGameId());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
					break;

				default:
					break;
				}
				return true;
			}
		});
		// Same touch handling as the icon, for the progress bar.
		holder.progressbar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
					mIsClick = false;
					break;
				case MotionEvent.ACTION_DOWN:
					mIsClick = true;
					break;
				case MotionEvent.ACTION_UP: 
				{
					mIsClick = false;
				    Intent intent = new Intent(mContext, GameDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", mList.get(position).getName());
					bundle.putString("gameid", mList.get(position).getGameId());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
					break;

				default:
					break;
				}
				return true;
			}
		});
		// An installed game is only opened. Otherwise the button acts on the download record's state
		// first, and the steps after the switch add a new download only when no record exists.
		holder.download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(downloadInfo != null && mList.get(position).getIsDownload() != 1){
					HttpHandler.State state = downloadInfo.getState();
					switch (state) {
						case WAITING:
						case STARTED:
						case LOADING:
							try {
								// A DbException from stopping is only logged; the list is still
								// redrawn at the end of the click.
								mDownloadManager.stopDownload(downloadInfo);
							} catch (DbException e) {
								DDLog.Log(e.toString());
							}
							break;
						case CANCELLED:
						case FAILURE:	
							// 再次下载
							try {
								// Resumes the same record with a fresh DownloadRequestCallBack; a
								// DbException is only logged.
								mDownloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
							} catch (DbException e) {
								DDLog.Log(e.toString());
							}			
							notifyDataSetChanged();
							break;
						case SUCCESS:
							// 下载完成，就安装或者使用应用
							if (downloadInfo.getIsDownload() == 1){
								APPUtil.startAPPFromPackageName(mContext, downloadInfo.getPackageName());
								
							}else  {
								if (FileUtil.fileIsExists(downloadInfo.getFileSavePath())){
									InstallAPKUtil.installAPK(mContext, downloadInfo.getFileSavePath());		
								}else{
									try {
										mDownloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
								
							}
							break;
				
						default:
							break;
					}
				}
				
				// Runs after the switch for every click: an installed game launches by package
				// name, and a game with no record gets a new download.
				if(mList.get(position).getIsDownload() == 1){
					APPUtil.startAPPFromPackageName(mContext, mList.get(position).getPackageName());
				}else if(downloadInfo == null){
					// The target is the game download directory, then the current time in
					// milliseconds and Cn2SpellUtil.getPinYinHeadChar of the name, e.g.
					// <dir>/<millis><chars>.apk, so two downloads of the same game get different
					// file names.
					String target = Config.getGameDownloadPath()+"/"+System.currentTimeMillis() + Cn2SpellUtil.getPinYinHeadChar(mList.get(position).getName()) + ".apk";
		            try {
		                // Passes the game id, the URL from getDownload, name, icon, package name,
		                // the target path, two true flags and a new callback.
		                mDownloadManager.addNewDownload(mList.get(position).getGameId(), mList.get(position).getDownload(), 
		                				                                               mList.get(position).getName(), 
		                		                                                       mList.get(position).getIcon(), 
		                		                                                       mList.get(position).getPackageName(),
		                                                                               target, true, true, 
		                                                                               new DownloadRequestCallBack());
		                notifyDataSetChanged();
		            } catch (DbException e) {
		            	e.printStackTrace();
		            }
				}
				// Whichever branch ran, the click ends by redrawing the list and sending the
				// DOWNLOADACTION broadcast.
				notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setAction(DOWNLOADACTION);
				mContext.sendBroadcast(intent);
			}
		});
		
		// With a live handler, the holder goes onto the handler's ManagerCallBack as a
		// WeakReference user tag, so the callback can reach this row without keeping it alive; a
		// base callback is attached first if none is set.
		if (downloadInfo != null) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                // The cast assumes the handler's request callback is a
                // DownloadManager.ManagerCallBack.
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
     * Holds one row's views; the downloadInfo read by refresh is inherited from BaseDownloadHolder
     * and given through the one-argument constructor.
     */
    public class ViewHolder extends BaseDownloadHolder{
    	
		public ImageView icon;
		public ImageView gift;
		public ImageView zhuli;
		public ImageView spread;
		public TextView title;
		public TextView content;
		public Button download;
		public ProgressBar progressbar;
		
		public ViewHolder(){
		
		}

		public ViewHolder(DownloadInfo downloadInfo){
			super(downloadInfo);
		}
		@Override
		public void refresh(){
            // Without a record the bar is hidden and the description shown; the button text is
            // left as it is.
            if(downloadInfo == null){
                progressbar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
            }else{
                progressbar.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                // The percent is progress times 100 divided by length, e.g. 512 of 2048 gives 25;
                // a length of 0 or less sets 0 so nothing is divided by zero.
                if(downloadInfo.getFileLength() > 0){
                	try{
                		progressbar.setProgress((int)(downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
                	}catch(Exception e){
                		DDLog.Log(e.toString());
                	}
                }else{
                	progressbar.setProgress(0);
                }
            	HttpHandler.State state = downloadInfo.getState();
            	// Waiting, started and loading show Pause, cancelled shows Continue, failure shows
            	// Retry, success shows Install; any other state keeps the current text.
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
		
					default:
						break;
            	}
            	// Since getView inflates new rows, redrawing while a finger is down would replace
            	// the touched view; mIsClick holds the redraw back.
            	if(!mIsClick){
            		notifyDataSetChanged();
            	}
            }
        }
	}
}
