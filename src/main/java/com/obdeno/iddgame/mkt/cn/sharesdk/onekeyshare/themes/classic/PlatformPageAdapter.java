/*
 * Backs the platform grid. Each cell is a TextView showing a platform's name, and a tap on it
 * calls the owning PlatformPage's onPlatformClick with that platform. The column count is fixed at
 * construction, and the page reads it to size the grid.
 */
package com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/** 分享平台页的格子，每格一个平台 */
public class PlatformPageAdapter extends BaseAdapter {
	private final PlatformPage page;
	private final ArrayList<Object> cells;
	private final int columns;

	public PlatformPageAdapter(PlatformPage page, ArrayList<Object> cells, int columns) {
		this.page = page;
		this.cells = cells;
		this.columns = columns;
	}

	public int getColumns() {
		return columns;
	}

	@Override
	public int getCount() {
		return cells.size();
	}

	@Override
	public Object getItem(int position) {
		return cells.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The item layout's root must itself be a TextView, because the recycled view is cast
			// to one directly.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_platform_item, parent, false);
		}
		// Cells are stored as Object, so every entry must be a Platform or this cast throws.
		final Platform platform = (Platform) cells.get(position);
		((TextView) convertView).setText(platform.getName());
		// The listener is replaced on each bind, so a recycled cell shares the platform it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page.onPlatformClick(platform);
			}
		});
		return convertView;
	}
}
