/*
 * Serializable game record with twelve string fields and five int flag fields, each with a setter
 * and getter that store or return the value unchanged. The int flags read 0 until set, while unset
 * string fields stay null.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * 游戏项
 * 
 *
 */
@SuppressWarnings("serial")
public class GameItem implements Serializable
{
	String GameId;
	String Name;
	String Icon;
	String GameType;
	String  Description;
	/**
	 * Download, Click, Star and Size are kept as strings, so callers parse them before any numeric
	 * use.
	 */
	String Download;
	String Click;
	String Star;
	String PackageName;
	String Size;
	/**
	 * Flags are ints rather than booleans, so any value can be stored; they mean only what callers
	 * compare them against.
	 */
	int IsGift;
	int IsZhuLi;
	int IsSpread;
	int IsFirstCharge;
	int IsDownload;
	String Thumb;
	/**
	 * PlatformCoin is a string, like the other count and amount fields.
	 */
	String PlatformCoin;
	
	public void setGameId(String attr)
	{
		GameId = attr;
	}
	public String getGameId()
	{
		return GameId;
	}
	
	public void setName(String attr)
	{
		Name = attr;
	}
	public String getName()
	{
		return Name;
	}
	
	public void setIcon(String attr)
	{
		Icon = attr;
	}
	public String getIcon()
	{
		return Icon;
	}
	
	public void setGameType(String attr)
	{
		GameType = attr;
	}
	public String getGameType()
	{
		return GameType;
	}
	
	public void setDescription(String attr)
	{
		Description = attr;
	}
	public String getDescription()
	{
		return Description;
	}
	
	public void setDownload(String attr)
	{
		Download = attr;
	}
	public String getDownload()
	{
		return Download;
	}
	
	public void setClick(String attr)
	{
		Click = attr;
	}
	public String getClick()
	{
		return Click;
	}
	
	public void setStar(String attr)
	{
		Star = attr;
	}
	public String getStar() 
	{
		return Star;
	}
	public void setPackageName(String attr)
	{
		PackageName = attr;
	}
	public String getPackageName() 
	{
		return PackageName;
	}
	public void  setSize(String attr)
	{
		Size = attr;
	}
	public String getSize()
	{
		return Size;
	}
	
	public void setIsGift(int attr)
	{
		IsGift = attr;
	}
	public int getIsGift()
	{
		return IsGift;
	}
	public void setIsZhuLi(int attr)
	{
		IsZhuLi = attr;
	}
	public int getIsZhuLi()
	{
		return IsZhuLi;
	}
	
	public void setIsSpread(int attr)
	{
		IsSpread = attr;
	}
	/**
	 * Getter for IsSpread, named getIsIsSpread; callers must use this name, because no getIsSpread
	 * method exists here.
	 */
	public int getIsIsSpread()
	{
		return IsSpread;
	}
	
	public void  setIsFirstCharge(int attr)
	{
		IsFirstCharge = attr;
	}
	public int getIsFirstCharge()
	{
		return IsFirstCharge;
	}
	
	public void  setIsDownload(int attr)
	{
		IsDownload = attr;
	}
	public int getIsDownload()
	{
		return IsDownload;
	}
	
	public void setThumb(String attr)
	{
		Thumb = attr;
	}
	public String getThumb() 
	{
		return Thumb;
	}
	
	public void setPlatformCoin(String attr)
	{
		PlatformCoin = attr;
	}
	public String getPlatformCoin() 
	{
		return PlatformCoin;
	}
}
