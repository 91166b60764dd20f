/*
 * Serializable record of twelve string fields with unchecked accessors: a group of seven raw
 * values followed by a group of five name, week and date fields.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>秒杀记录项
 * 
 */
@SuppressWarnings("serial")
public class SpikeRecordItem implements Serializable {
	String Status;
	String Coin;
	String Type;
	String ShopType;
	String CreateTime;
	String OrderId;
	/**
	 * PayMoney and Coin are text; parse them before any arithmetic.
	 */
	String PayMoney;
		
	/**
	 * The name fields are set independently of Status and ShopType, so they can differ from the
	 * raw values if only one side is set.
	 */
	String ShopTypeName;
	String StatusName;
	/**
	 * PayTypeName has no matching raw PayType field in this class; Type is the only other type
	 * field.
	 */
	String PayTypeName;
	String Week;
	String Date;
	
	public void setStatus(String attr) {
		Status = attr;
	}
	public String getStatus() {
		return Status;
	}
	
	public void setCoin(String attr) {
		Coin= attr;
	}
	public String getCoin() {
		return Coin;
	}
	
	public void setType(String attr) {
		Type= attr;
	}
	public String getType() {
		return Type;
	}
	
	
	public void setShopType(String attr) {
		ShopType = attr;
	}
	public String getShopType() {
		return ShopType;
	}
	
	public void setCreateTime(String attr) {
		CreateTime = attr;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	
	public void setOrderId(String attr) {
		OrderId = attr;
	}
	public String getOrderId() {
		return OrderId;
	}
	
	public void setPayMoney(String attr) {
		PayMoney = attr;
	}
	public String getPayMoney() {
		return PayMoney;
	}
	
		
	public void setShopTypeName(String attr) {
		ShopTypeName= attr;
	}
	public String getShopTypeName() {
		return ShopTypeName;
	}
	
	public void setStatusName(String attr) {
		StatusName= attr;
	}
	public String getStatusName() {
		return StatusName;
	}
	
	public void setPayTypeName(String attr) {
		PayTypeName= attr;
	}
	public String getPayTypeName() {
		return PayTypeName;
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
