/*
 * Serializable record of a platform-coin recharge: six string fields with plain accessors and no
 * parsing.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>平台币充值项
 * 
 */
@SuppressWarnings("serial")
public class PlatformCoinRechargeItem implements Serializable {
	
	String Type;
	String PlatformCoin;
	/**
	 * PayMoney and PlatformCoin are independent text values; no rate links them here.
	 */
	String PayMoney;
	/**
	 * PaySuccTime, Date and Week are stored separately, so keeping them consistent is up to the
	 * code that fills them.
	 */
	String PaySuccTime;
	String Date;
	String Week;
		
	public void setType(String attr) {
		Type = attr;
	}
	public String getType() {
		return Type;
	}
	
	public void setPlatformCoin(String attr) {
		PlatformCoin= attr;
	}
	public String getPlatformCoin() {
		return PlatformCoin;
	}
	
	public void setPayMoney(String attr) {
		PayMoney = attr;
	}
	public String getPayMoney() {
		return PayMoney;
	}
	
	public void setPaySuccTime(String attr) {
		PaySuccTime = attr;
	}
	public String getPaySuccTime() {
		return PaySuccTime;
	}
	
	public void setWeek(String attr) {
		Week = attr;
	}
	public String getWeek() {
		return Week;
	}
	
	public void setDate(String attr) {
		Date = attr;
	}
	public String getDate() {
		return Date;
	}

}
