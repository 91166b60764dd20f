/*
 * Serializable player record of seven string fields, each set and read unchanged through its
 * accessor pair.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>玩家项
 * 
 */
@SuppressWarnings("serial")
public class PlayerItem implements Serializable
{
	String Id;
	String TypeId;
	String GameId;
	String Face;
	/**
	 * Sort is text, so ordering by it compares characters unless callers parse it; for example,
	 * "10" sorts before "9" as text.
	 */
	String Sort;
	String NickName;
	/**
	 * Consume is also kept as text, exactly as received.
	 */
	String Consume;
	
	public void setTypeId(String attr)
	{
		TypeId = attr;
	}
	public String getTypeId()
	{
		return TypeId;
	}
    
	public void setId(String attr)
	{
		Id = attr;
	}
	public String getId()
	{
		return Id;
	}
    
	public void setGameId(String attr)
	{
		GameId = attr;
	}
	public String getGameId()
	{
		return GameId;
	}
	
	public void setFace(String attr)
	{
		Face = attr;
	}
	public String getFace()
	{
		return Face;
	}
	
	public void setSort(String attr)
	{
		Sort = attr;
	}
	public String getSort()
	{
		return Sort;
	}
	
	public void setNickName(String attr)
	{
		NickName = attr;
	}
	public String getNickName()
	{
		return NickName;
	}
	
	public void setConsume(String attr) 
	{
		Consume = attr;
	}
	public String getConsume() 
	{
		return Consume;
	}

}
