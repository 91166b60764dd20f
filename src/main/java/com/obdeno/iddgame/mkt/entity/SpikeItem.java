/*
 * Serializable bean for one flash-sale product: id, name, thumbnail, counts, price, platform coin
 * amount, and start and end time, all stored as strings exactly as set. Nothing here parses or
 * checks them, so the caller must convert numeric or time values; StrUtil.str2Int, for instance,
 * turns unparsable text into 0. Every field is null until its setter runs.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>秒杀商品项
 * 
 */
@SuppressWarnings("serial")
public class SpikeItem implements Serializable {
	String Id;
	String Name;
	String Thumb;
	String Total;
	String Use;
	String Money;
	String PlatformCoin;
	String StartTime;
	String EndTime;

	public void setId(String attr) {
		Id = attr;
	}
	public String getId() {
		return Id;
	}

	public void setName(String attr) {
		Name = attr;
	}
	public String getName() {
		return Name;
	}

	public void setThumb(String attr) {
		Thumb = attr;
	}
	public String getThumb() {
		return Thumb;
	}

	public void setTotal(String attr) {
		Total = attr;
	}
	public String getTotal() {
		return Total;
	}

	public void setUse(String attr) {
		Use = attr;
	}
	public String getUse() {
		return Use;
	}

	public void setMoney(String attr) {
		Money = attr;
	}
	public String getMoney() {
		return Money;
	}

	public void setPlatformCoin(String attr) {
		PlatformCoin = attr;
	}
	public String getPlatformCoin() {
		return PlatformCoin;
	}

	public void setStartTime(String attr) {
		StartTime = attr;
	}
	public String getStartTime() {
		return StartTime;
	}

	public void setEndTime(String attr) {
		EndTime = attr;
	}
	public String getEndTime() {
		return EndTime;
	}
}
