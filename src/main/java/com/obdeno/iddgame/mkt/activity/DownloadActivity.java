/*
 * Lists downloads from the DownloadManager returned by DownloadService and opens a game's detail
 * screen when its row is tapped. The manager is fetched in initBeforeData and passed to
 * DownloadAdapter in initEvents, so the adapter receives whatever mDownloadManager holds at that
 * point. onResume asks the adapter to redraw, so states that changed while the screen was hidden
 * are shown. A tap rebuilds the split into unfinished and finished downloads from the manager's
 * current list and maps the list position back into one of those two lists.
 */
package com.obdeno.iddgame.mkt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.DownloadAdapter;
import com.obdeno.iddgame.mkt.download.xutils.DownloadInfo;
import com.obdeno.iddgame.mkt.download.xutils.DownloadManager;
import com.obdeno.iddgame.mkt.download.xutils.DownloadService;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.StrUtil;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBack;
	private LayoutInflater mInflater;
	private DownloadManager mDownloadManager;
	private ListView mDownloadList;
	private DownloadAdapter mDownloadAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}

	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_download);
	}

	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}

	@Override
	protected void initBeforeData() {
		mInflater = this.getLayoutInflater();

		// The null check keeps the first manager fetched for the rest of this activity instance's
		// life.
		if (mDownloadManager == null) {
			mDownloadManager = DownloadService.getDownloadManager(this);
		}
	}

	@Override
	protected void initEvents() {
		mBack = (ImageView) this.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mDownloadList = (ListView) this.findViewById(R.id.listview);
		mDownloadAdapter = new DownloadAdapter(this, mInflater, mDownloadManager);
		mDownloadList.setAdapter(mDownloadAdapter);
		mDownloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					List<DownloadInfo> downloadFinishInfos = new ArrayList<DownloadInfo>();
					List<DownloadInfo> downloadingInfos = new ArrayList<DownloadInfo>();
					List<DownloadInfo> downloadInfoList = mDownloadManager.getDownloadInfoList();

					for (DownloadInfo downloadInfo : downloadInfoList) {
						// Each list is built with add(0, ...), so its order is the reverse of the
						// manager's order. SUCCESS goes to the finished list and every other state
						// goes to the unfinished one.
						if (downloadInfo.getState() == HttpHandler.State.SUCCESS) {
							downloadFinishInfos.add(0, downloadInfo);
						} else {
							downloadingInfos.add(0, downloadInfo);
						}
					}

					// List positions include a header row before each section
					int index;
					DownloadInfo downloadInfo;

					// With 3 unfinished items, positions 1 to 3 map to indexes 0 to 2, and
					// position 5 maps to finished index 0. The header positions 0 and 4 give index
					// -1, so get throws and the catch below logs it.
					if (position <= downloadingInfos.size()) {
						index = position - 1;
						DDLog.Log("index=" + index);
						downloadInfo = downloadingInfos.get(index);
					} else {
						index = position - downloadingInfos.size() - 2;
						downloadInfo = downloadFinishInfos.get(index);
					}

					// Only file ids that parse below 100000 open GameDetailActivity, with the file
					// name as title and the id as gameid; other rows do nothing when tapped.
					if (StrUtil.str2Int(downloadInfo.getFileId()) < 100000) {
						Intent intentGameDetailActivity = new Intent(DownloadActivity.this, GameDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("title", downloadInfo.getFileName());
						bundle.putString("gameid", downloadInfo.getFileId());
						intentGameDetailActivity.putExtras(bundle);
						startActivity(intentGameDetailActivity);
					}
				} catch (Exception e) {
					DDLog.Log(e.toString());
				}
			}
		});
	}

	@Override
	protected void initAfterData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		mDownloadAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
}
