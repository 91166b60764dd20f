package com.obdeno.iddgame.mkt.view;

/**
 * 滚动监听器接口
 *
 *
 */
public interface OnScrollChangedCallback {

	/**
	 * 用于对滚动事件的回调
	 * 
	 * @param l
	 *            水平滚动的X坐标
	 * @param t
	 *            竖直滚动的Y坐标
	 */
    void onScroll(int l, int t);

}
