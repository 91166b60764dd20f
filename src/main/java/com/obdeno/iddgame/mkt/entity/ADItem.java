/*
 * Serializable holder for three string values with plain getters and setters. No serialVersionUID
 * is declared, so the computed default changes when fields change.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>广告项
 * 
 */
@SuppressWarnings("serial")
public class ADItem implements Serializable {
	String Name;
	String Href;
	String Image;
		
	public void setName(String attr) {
		Name = attr;
	}
	public String getName() {
		return Name;
	}
	
	public void setHref(String attr) {
		Href = attr;
	}
	public String getHref() {
		return Href;
	}
	
	public void setImage(String attr) {
		Image = attr;
	}
	public String getImage() {
		return Image;
	}
	
}
