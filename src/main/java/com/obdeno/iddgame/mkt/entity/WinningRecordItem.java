/*
 * Records one winning entry as three strings (time, IP address and name), each set and read
 * through plain accessors without validation.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

public class WinningRecordItem implements Serializable {

	 String Time;
	 String Ip;
	 String Name;

	 public void setTime(String Time){
	  this.Time=Time;
	 }
	 public String  getTime(){
	  return Time;
	 }


	 public void setIp(String Ip){
	  this.Ip=Ip;
	 }
	 public String  getIp(){
	  return Ip;
	 }

	 public void setName(String Name){
	  this.Name=Name;
	 }
	 public String  getName(){
	  return Name;
	 }

	}
