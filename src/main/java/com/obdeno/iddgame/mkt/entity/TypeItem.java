/*
 * Describes one category entry (id, icon, type, name, sort key, status and creation time), all
 * kept as strings behind plain setter and getter pairs with no checks.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

public class TypeItem implements Serializable {

	 String TypeId;
	 String Icon;
	 String Type;
	 String Name;
	 /**
	  * Sort and Status are strings, so any numeric ordering or status test has to parse them
	  * outside this class.
	  */
	 String Sort;
	 String Status;
	 String CreateTime;

	 public void setTypeId(String TypeId){
	  this.TypeId=TypeId;
	 }
	 public String  getTypeId(){
	  return TypeId;
	 }


	 public void setIcon(String Icon){
	  this.Icon=Icon;
	 }
	 public String  getIcon(){
	  return Icon;
	 }


	 public void setType(String Type){
	  this.Type=Type;
	 }
	 public String  getType(){
	  return Type;
	 }


	 public void setName(String Name){
	  this.Name=Name;
	 }
	 public String  getName(){
	  return Name;
	 }

	 public void setSort(String Sort){
	  this.Sort=Sort;
	 }
	 public String  getSort(){
	  return Sort;
	 }


	 public void setStatus(String Status){
	  this.Status=Status;
	 }
	 public String  getStatus(){
	  return Status;
	 }


	 public void setCreateTime(String CreateTime){
	  this.CreateTime=CreateTime;
	 }
	 public String  getCreateTime(){
	  return CreateTime;
	 }

}
