/*
 * Holds one themed activity's display data: two titles, a thumbnail, a description, start and end
 * times, a state code and a link. Each field is a plain mutable value written and read through a
 * paired setter and getter, with no checks or conversion.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

public class ThematicActivityItem implements Serializable {

	 String Title;
	 String ShortTitle;
	 String Thumb;
	 String Description;
	 /**
	  * Start and end times stay as text; nothing here parses or orders them.
	  */
	 String StartTime;
	 String EndTime; 
	 /**
	  * State is the only numeric field and reads 0 until set; the string fields read null until
	  * set.
	  */
	 int State; 
	 String Url;

	 public void setTitle(String Title){
	  this.Title=Title;
	 }
	 public String  getTitle(){
	  return Title;
	 }


	 public void setShortTitle(String ShortTitle){
	  this.ShortTitle=ShortTitle;
	 }
	 public String  getShortTitle(){
	  return ShortTitle;
	 }



	 public void setThumb(String Thumb){
	  this.Thumb=Thumb;
	 }
	 public String  getThumb(){
	  return Thumb;
	 }


	 public void setDescription(String Description){
	  this.Description=Description;
	 }
	 public String  getDescription(){
	  return Description;
	 }


	 public void setStartTime(String StartTime){
	  this.StartTime=StartTime;
	 }
	 public String  getStartTime(){
	  return StartTime;
	 }

	 public void setEndTime(String EndTime){
	  this.EndTime=EndTime;
	 }
	 public String  getEndTime(){
	  return EndTime;
	 }

	 public void setState(int State){
	  this.State=State;
	 }
	 public int  getState(){
	  return State;
	 }


	 public void setUrl(String Url){
	  this.Url=Url;
	 }
	 public String  getUrl(){
	  return Url;
	 }
	}
