/*
 * Lets a scrolling view take a callback that it notifies whenever its scroll position changes.
 */
package com.obdeno.iddgame.mkt.view;

/**
 * 自定义滚动视图的视图接口
 * 
 */
public interface ObservableScrollable {

	public void setOnScrollChangedCallback(OnScrollChangedCallback listener);

}
