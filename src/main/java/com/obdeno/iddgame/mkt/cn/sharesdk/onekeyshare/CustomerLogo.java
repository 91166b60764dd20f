package com.obdeno.iddgame.mkt.cn.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/** 自定义供分享的平台logo和点击监听器 */
public class CustomerLogo {
	/** 平台logo */
	public Bitmap logo;
	/** 平台名称label，也可以是ui中需要显示的文字 */
	public String label;
	/** 执行操作的监听器 */
	public View.OnClickListener listener;
}
