/*
 * Serializable message record of six string fields, with setters and getters that store and return
 * values unchanged.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>消息项
 * 
 */
@SuppressWarnings("serial")
public class MessageItem implements Serializable {
	String Id;
	String Title;
	String Time;
	String Content;
	/**
	 * Status and Type are strings, so checks against them need equals, and either can be null
	 * until set.
	 */
	String Status;
	String Type;
		
	public void setId(String attr) {
		Id = attr;
	}
	public String getId() {
		return Id;
	}
	
	public void setTitle(String attr) {
		Title = attr;
	}
	public String getTitle() {
		return Title;
	}
	
	public void setTime(String attr) {
		Time = attr;
	}
	public String getTime() {
		return Time;
	}
	
	public void setContent(String attr) {
		Content = attr;
	}
	public String getContent() {
		return Content;
	}
	
	public void  setStatus(String attr) {
		Status= attr;
	}
	public String getStatus() {
		return Status;
	}
	
	public void  setType(String attr) {
		Type= attr;
	}
	public String getType() {
		return Type;
	}
	
}
