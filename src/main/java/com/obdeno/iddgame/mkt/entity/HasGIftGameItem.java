/*
 * Serializable summary of a game together with a package count and the newest package's id and
 * description. It has eight string fields, each set and returned unchanged through its accessor
 * pair.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>游戏项
 * 
 *
 */
@SuppressWarnings("serial")
public class HasGIftGameItem implements Serializable {
	String GameId;
	String GameName;
	String GameIcon;
	/**
	 * GameSize is text as received, with no unit conversion here.
	 */
	String GameSize;
	String GameThumb;
	/**
	 * PackageCount is a string, so callers parse it before comparing or adding.
	 */
	String PackageCount;
	/**
	 * The newest package id and description are set separately, so they can disagree if only one
	 * setter is called.
	 */
	String NewestPackageId;
	String NewestPackageDescription;

		
	public void setGameId(String attr) {
		GameId = attr;
	}
	public String getGameId() {
		return GameId;
	}
	
	public void setGameName(String attr) {
		GameName = attr;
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
	
	public void setGameSize(String attr) {
		GameSize = attr;
	}
	public String getGameSize() {
		return GameSize;
	}
	
	public void setGameThumb(String attr) {
		GameThumb = attr;
	}
	public String getGameThumb() {
		return GameThumb;
	}
	
	public void setPackageCount(String attr) {
		PackageCount = attr;
	}
	public String getPackageCount() {
		return PackageCount;
	}
	
	public void setNewestPackageId(String attr) {
		NewestPackageId = attr;
	}
	public String getNewestPackageId() {
		return NewestPackageId;
	}
	
	public void setNewestPackageDescription(String attr) {
		NewestPackageDescription = attr;
	}
	public String getNewestPackageDescription() {
		return NewestPackageDescription;
	}
	
	
}
