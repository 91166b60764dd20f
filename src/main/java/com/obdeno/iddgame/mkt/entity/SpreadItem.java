/*
 * Serializable record of eight string fields, with setters and getters that store and return
 * values unchanged.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>推广游戏项
 * 
 *
 */
@SuppressWarnings("serial")
public class SpreadItem implements Serializable {
	/**
	 * Id and GameId are distinct fields, so a record carries its own id separately from the
	 * game's.
	 */
	String Id;
	String GameId;
	String Name;
	String Icon;
	/**
	 * Size is kept as text, exactly as received.
	 */
	String Size;
	String SpreadTitle;
	String SpreadContent;
	/**
	 * SpreadUrl is kept as plain text, with no parsing or checking of its format.
	 */
	String SpreadUrl;
		
	public void setId(String attr) {
		Id = attr;
	}
	public String getId() {
		return Id;
	}
	
	public void setGameId(String attr) {
		GameId = attr;
	}
	public String getGameId() {
		return GameId;
	}
	
	public void setName(String attr) {
		Name = attr;
	}
	public String getName() {
		return Name;
	}
	
	public void setIcon(String attr) {
		Icon = attr;
	}
	public String getIcon() {
		return Icon;
	}
	
	public void setSize(String attr) {
		Size = attr;
	}
	public String getSize() {
		return Size;
	}
	
	public void setSpreadTitle(String attr) {
		SpreadTitle = attr;
	}
	public String getSpreadTitle() {
		return SpreadTitle;
	}
	
	public void setSpreadContent(String attr) {
		SpreadContent = attr;
	}
	public String getSpreadContent() {
		return SpreadContent;
	}
	
	public void setSpreadUrl(String attr) {
		SpreadUrl = attr;
	}
	public String getSpreadUrl() {
		return SpreadUrl;
	}

	
	
}
