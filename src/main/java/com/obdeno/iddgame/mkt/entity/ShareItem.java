/*
 * Serializable record of thirteen string fields with setters and getters that pass values through
 * unchanged. Amounts, rate, type and time values all stay as text.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>分成收益项
 * 
 */
@SuppressWarnings("serial")
public class ShareItem implements Serializable {
	/**
	 * UserId and OrderId are plain text keys with no format checks.
	 */
	String UserId;
	String GameId;
	/**
	 * Money, Profit and Rate are separate strings. Nothing here derives Profit from Money and
	 * Rate, so a caller computing it must parse all three.
	 */
	String Money;
	String Profit;
	String OrderId;
	String Rate;
	String CreateTime;
	/**
	 * Type and ProfitType are distinct fields, each set by its own setter.
	 */
	String Type;
	String ProfitType;
	String GameName;
	String GameIcon;
	/**
	 * Week and Date are stored alongside CreateTime and are not derived from it.
	 */
	String Week;
	String Date;
	
		
	public void setUserId(String attr) {
		UserId = attr;
	}
	public String getUserId() {
		return UserId;
	}
	
	public void setGameId(String attr) {
		GameId= attr;
	}
	public String getGameId() {
		return GameId;
	}
	
	public void setMoney(String attr) {
		Money = attr;
	}
	public String getMoney() {
		return Money;
	}
	
	public void setProfit(String attr) {
		Profit = attr;
	}
	public String getProfit() {
		return Profit;
	}
	
	public void setOrderId(String attr) {
		OrderId = attr;
	}
	public String getOrderId() {
		return OrderId;
	}
	
	public void setRate(String attr) {
		Rate = attr;
	}
	public String getRate() {
		return Rate;
	}
	
	public void setCreateTime(String attr) {
		CreateTime = attr;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	
	public void setType(String attr) {
		Type = attr;
	}
	public String getType() {
		return Type;
	}
	
	public void setProfitType(String attr) {
		ProfitType= attr;
	}
	public String getProfitType() {
		return ProfitType;
	}
	
	public void setGameName(String attr) {
		GameName= attr;
	}
	public String getGameName() {
		return GameName;
	}
	
	public void setGameIcon(String attr) {
		GameIcon = attr;
	}
	public String getGameIcon() {
		return GameIcon;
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
