/*
 * Serializable recharge record of ten string fields with unchecked setters and getters. Money
 * amounts, times, date and week are all kept as text, exactly as received.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>游戏充值项
 * 
 */
@SuppressWarnings("serial")
public class GameRechargeItem implements Serializable {
	
	String GameId;
	String GameName;
	/**
	 * PayMoney and PlatMoney are separate text values; nothing here converts between them or
	 * checks that they agree.
	 */
	String PayMoney;
	String Type;
	String PayType;
	String PlatMoney;
	/**
	 * CreateTime, Date and Week are stored independently, so nothing keeps them consistent with
	 * one another.
	 */
	String CreateTime;
	String Icon;
	String Date;
	String Week;
		
	public void setPlatMoney(String attr) {
		PlatMoney = attr;
	}
	public String getPlatMoney() {
		return PlatMoney;
	}
	
	public void setType(String attr) {
		Type= attr;
	}
	public String getType() {
		return Type;
	}
	
	public void setCreateTime(String attr) {
		CreateTime = attr;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	
	public void setPayMoney(String attr) {
		PayMoney = attr;
	}
	public String getPayMoney() {
		return PayMoney;
	}
	
	public void setGameId(String attr) {
		GameId = attr;
	}
	public String getGameId() {
		return GameId;
	}
	
	public void setPayType(String attr) {
		PayType = attr;
	}
	public String getPayType() {
		return PayType;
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
	/**
	 * The accessors for GameName and Icon use this. explicitly but behave the same as the others.
	 */
	public void setGameName(String attr) {
		this.GameName = attr;
	}
	public String getGameName() {
		return this.GameName;
	}
	

	public void setIcon(String attr) {
		this.Icon = attr;
	}
	public String getIcon() {
		return this.Icon;
	}

}
