/*
 * Holds one withdrawal record: ids for the record, admin, user and payer, the amount, type,
 * remark, status with its message, payment and creation times, and week and date labels. Every
 * field is a string exposed through a setter and getter pair with no checks, so callers convert
 * any numbers or times themselves.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

public class WithdrawItem implements Serializable {

	 String Id;
	 String AdminId;
	 String UserId;
	 /**
	  * Money stays as text; no parsing or rounding happens here.
	  */
	 String Money;
	 String Type;
	 String PayUserId;
	 String Remark;
	 String Status;
	 String PayTime;
	 String CreateTime;
	 /**
	  * StatusMsg is stored apart from Status; nothing here keeps the two consistent.
	  */
	 String StatusMsg;
	 /**
	  * Week and Date are separate from CreateTime and PayTime and are never derived from them
	  * here.
	  */
	 String Week;
	 String Date;

	 public void setId(String Id){
	  this.Id=Id;
	 }
	 public String  getId(){
	  return Id;
	 }

	 public void setAdminId(String AdminId){
	  this.AdminId=AdminId;
	 }
	 public String  getAdminId(){
	  return AdminId;
	 }

	 public void setUserId(String UserId){
	  this.UserId=UserId;
	 }
	 public String  getUserId(){
	  return UserId;
	 }

	 public void setMoney(String Money){
	  this.Money=Money;
	 }
	 public String  getMoney(){
	  return Money;
	 }

	 public void setType(String Type){
	  this.Type=Type;
	 }
	 public String  getType(){
	  return Type;
	 }

	 public void setPayUserId(String PayUserId){
	  this.PayUserId=PayUserId;
	 }
	 public String  getPayUserId(){
	  return PayUserId;
	 }

	 public void setRemark(String Remark){
	  this.Remark=Remark;
	 }
	 public String  getRemark(){
	  return Remark;
	 }

	 public void setStatus(String Status){
	  this.Status=Status;
	 }
	 public String  getStatus(){
	  return Status;
	 }

	 public void setPayTime(String PayTime){
	  this.PayTime=PayTime;
	 }
	 public String  getPayTime(){
	  return PayTime;
	 }

	 public void setCreateTime(String CreateTime){
	  this.CreateTime=CreateTime;
	 }
	 public String  getCreateTime(){
	  return CreateTime;
	 }

	 public void setStatusMsg(String StatusMsg){
	  this.StatusMsg=StatusMsg;
	 }
	 public String  getStatusMsg(){
	  return StatusMsg;
	 }

	 public void setWeek(String Week){
	  this.Week=Week;
	 }
	 public String  getWeek(){
	  return Week;
	 }

	 public void setDate(String Date){
	  this.Date=Date;
	 }
	 public String  getDate(){
	  return Date;
	 }

}
