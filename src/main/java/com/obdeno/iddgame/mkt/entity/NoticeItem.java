/*
 * Serializable bean for one notice, holding its title, description and link as plain strings with
 * paired setters and getters; each field stays null until it is set.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>公告项
 * 
 */
@SuppressWarnings("serial")
public class NoticeItem implements Serializable {
	String Title;
	String Description;
	String Link;

	public void setTitle(String attr) {
		Title = attr;
	}
	public String getTitle() {
		return Title;
	}

	public void setDescription(String attr) {
		Description = attr;
	}
	public String getDescription() {
		return Description;
	}

	public void setLink(String attr) {
		Link = attr;
	}
	public String getLink() {
		return Link;
	}
}
