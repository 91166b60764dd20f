/*
 * Drives the dropdown of saved accounts under the login box. Each row shows a saved user name and
 * a delete icon. Taps on the row and taps on the icon are reported by position to the single
 * ItemClickListener given to setItemClickListener. The caller looks that position up in the same
 * list it passed in.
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
import com.obdeno.iddgame.mkt.entity.LoginUserInfoData;

import java.util.ArrayList;

/**
 * 登录框中已保存账号的下拉列表
 */
public class UserInfoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<LoginUserInfoData> mList;
	private ItemClickListener mListener;

	public UserInfoAdapter(Context context, LayoutInflater inflater, ArrayList<LoginUserInfoData> list) {
		this.mInflater = inflater;
		this.mList = list;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the row root's XML layout
			// params.
			convertView = mInflater.inflate(R.layout.user_info_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name_tv);
			viewHolder.del = (ImageView) convertView.findViewById(R.id.del_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// UserName is read straight from the entry's field; the row shows whatever it holds.
		viewHolder.name.setText(mList.get(position).UserName);
		// Both listeners are replaced on every bind, not only at inflation, because a recycled row
		// must report its new position; the final position parameter is what each listener
		// captures.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a listener set after the rows were
				// drawn still gets clicks; with none set, a tap does nothing.
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		viewHolder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDeleteClick(position);
				}
			}
		});
		return convertView;
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * Callbacks get the adapter position of the tapped row; onDeleteClick fires for the delete
	 * icon and onItemClick fires for the rest of the row.
	 */
	public interface ItemClickListener {
		void onItemClick(int position);

		void onDeleteClick(int position);
	}

	public class ViewHolder {
		public TextView name;
		public ImageView del;
	}
}
