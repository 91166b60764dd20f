/*
 * Shows ShareSDK's platform list as a grid inside a dialog and turns a tap into a share.
 * onCreate() builds the grid with the subclass's newAdapter(). A cell tap calls onPlatformClick(),
 * which dismisses the dialog and passes the platform to the OnekeyShareThemeImpl. Subclasses may
 * lock the activity's orientation; the orientation requested before is remembered and restored
 * when the dialog is dismissed.
 */
package com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;
import java.util.Arrays;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/** 分享平台页：列出 ShareSDK 的平台，点选后分享；显示期间固定屏幕方向 */
public abstract class PlatformPage {
	private final OnekeyShareThemeImpl impl;
	private Dialog mDialog;
	/**
	 * Integer rather than int, so null means no orientation was locked and the dismiss listener
	 * leaves the activity alone.
	 */
	private Integer mOldOrientation;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	public void onCreate() {
		Context context = impl.getContext();
		// The platform array is copied into a new list of Object, so the adapter owns a list it
		// can change.
		PlatformPageAdapter adapter = newAdapter(new ArrayList<Object>(Arrays.asList(ShareSDK.getPlatformList())));
		View page = LayoutInflater.from(context).inflate(R.layout.share_platform_page, null);
		GridView grid = (GridView) page.findViewById(R.id.share_grid);
		// The column count comes from the subclass's adapter: 4 for the portrait one and 6 for the
		// landscape one.
		grid.setNumColumns(adapter.getColumns());
		grid.setAdapter(adapter);
		page.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDialog = new Dialog(context, R.style.custom_dialog_style);
		mDialog.setContentView(page);
		// Restoring in the dismiss listener covers every way the dialog closes, including a back
		// press, not just finish().
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mOldOrientation != null) {
					((Activity) impl.getContext()).setRequestedOrientation(mOldOrientation);
				}
			}
		});
		mDialog.show();
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> cells);

	protected void requestPortraitOrientation() {
		requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void requestLandscapeOrientation() {
		requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void requestOrientation(int orientation) {
		if (impl.getContext() instanceof Activity) {
			Activity activity = (Activity) impl.getContext();
			// The current request is saved just before it is replaced, so that dismissal can put
			// it back.
			mOldOrientation = activity.getRequestedOrientation();
			activity.setRequestedOrientation(orientation);
		}
	}

	/** 点选平台：关闭本页并分享 */
	public void onPlatformClick(Platform platform) {
		// The dialog closes first, so the page is already gone when the platform's own share flow
		// or the result toast appears.
		finish();
		impl.share(platform);
	}

	/**
	 * mDialog is only assigned in onCreate(), so finish() must not run before it.
	 */
	public void finish() {
		mDialog.dismiss();
	}
}
