/*
 * Callback that receives a download size value through onDownloadSize.
 */
package com.obdeno.iddgame.mkt.download;

/**
 * <li>类功能描述：下载进度片段监听
 */
public interface DownloadProgressListener
{
    public void onDownloadSize(int size);
}
