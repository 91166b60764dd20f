/*
 * Serializable pair of string values, Coin and Date, each kept as text with no parsing or
 * validation.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>充值记录项
 * 
 */
@SuppressWarnings("serial")
public class BillingRecordItem implements Serializable {
	String Coin;
	String Date;
		
	public void setCoin(String attr) {
		Coin = attr;
	}
	public String getCoin() {
		return Coin;
	}
	
	public void setDate(String attr) {
		Date = attr;
	}
	public String getDate() {
		return Date;
	}
	
}
