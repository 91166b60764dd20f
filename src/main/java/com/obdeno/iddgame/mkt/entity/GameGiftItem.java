/*
 * Serializable record of fifteen string fields, each with one setter and one getter. Setters store
 * the argument as is, so null and any text are accepted, and counts and times stay unparsed for
 * callers to interpret.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>礼包项
 * 
 *
 */
@SuppressWarnings("serial")
public class GameGiftItem implements Serializable {
	/**
	 * Fields are package-private, so code in this package can read or set them without the
	 * accessors.
	 */
	String GameGiftId;
	String GameId;
	String GameIcon;
	String Thumb;
	String Description;
	String Name;
	String Use;
	/**
	 * Use and Total are strings, so any arithmetic on them needs parsing by the caller.
	 */
	String Total;
	/**
	 * Start and end times for both windows are stored as received, with no check that a start
	 * comes before its end.
	 */
	String StartTime;
	String EndTime;
	String UseStartTime;
	String UseEndTime;
	String PackageCode;
	String ReceivedTime;
	/**
	 * IsValid is a String, not a boolean, so testing it needs equals rather than a truth check.
	 */
	String IsValid;
		
	public void setGameGiftId(String attr) {
		GameGiftId= attr;
	}
	public String getGameGiftId() {
		return GameGiftId;
	}
	
	public void setGameId(String attr) {
		GameId= attr;
	}
	public String getGameId() {
		return GameId;
	}
	
	public void setGameIcon(String attr) {
		GameIcon = attr;
	}
	public String getGameIcon() {
		return GameIcon;
	}
	
	public void setThumb(String attr) {
		Thumb = attr;
	}
	public String getThumb() {
		return Thumb;
	}
	
	public void setDescription(String attr) {
		Description = attr;
	}
	public String getDescription() {
		return Description;
	}
	
	public void setName(String attr) {
		Name = attr;
	}
	public String getName() {
		return Name;
	}
	
	public void setUse(String attr) {
		Use = attr;
	}
	public String getUse() {
		return Use;
	}
	
	public void setTotal(String attr) {
		Total = attr;
	}
	public String getTotal() {
		return Total;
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
	
	public void setUseStartTime(String attr) {
		UseStartTime = attr;
	}
	public String getUseStartTime() {
		return UseStartTime;
	}
	
	public void setUseEndTime(String attr) {
		UseEndTime = attr;
	}
	public String getUseEndTime() {
		return UseEndTime;
	}
	
	public void setPackageCode(String attr) {
		PackageCode = attr;
	}
	public String getPackageCode() {
		return PackageCode;
	}
	
	public void setReceivedTime(String attr) {
		ReceivedTime = attr;
	}
	public String getReceivedTime() {
		return ReceivedTime;
	}

	public void setIsValid(String attr) {
		IsValid = attr;
	}
	public String getIsValid() {
		return IsValid;
	}
	
}
