/*
 * Serializable startup data with public fields. Unset ints read 0, unset strings read null, and
 * isLoadSuccess stays false until code sets it.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>启动初始化返回的数据
 * 
 */
@SuppressWarnings("serial")
public class StartData implements Serializable {
    public String SplashImg;//启动图
    public String SplashUrl;//点击闪图之后的跳转链接
    public String Kefu;     //客服
    public int IsStoped;    //是否暂停
    public int NowVersion;
    public String StopReason;
    
    // APP下载相关
    public String Domain;       
    public String PackageUrl;   
    public String PackageHash;  
    /**
     * PackageSize is an int, so it cannot exceed Integer.MAX_VALUE.
     */
    public int PackageSize;    
    
    public int DiskId;
    
    //是否下载成功,下载成功后改成true
	public boolean isLoadSuccess;

		
}
