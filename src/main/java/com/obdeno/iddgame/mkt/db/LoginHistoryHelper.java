/*
 * Reads and writes login records in one table, using the database opened by the parent constructor
 * and keyed by the name column. insert asks select whether a row exists for the name; it adds a
 * row only when none exists and otherwise updates the matching rows. On each write the date column
 * is set to the current time, and updateMobile renames rows the same way. Call setmTableName
 * before other methods to use a table other than the default, and call closeConnect when done.
 */
package com.obdeno.iddgame.mkt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obdeno.iddgame.mkt.entity.LoginUserInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录记录操作类
 *
 */
public class LoginHistoryHelper extends DBConnectHelper {

	private String mTableName = "dd_user_table";

	public LoginHistoryHelper(Context context) {
		super(context);
	}
	
	public void setmTableName(String mTableName) {
		this.mTableName = mTableName;
	}
	
	public List<LoginUserInfoData> getSearchHistoryList() {
		ArrayList<LoginUserInfoData> dataList = new ArrayList<LoginUserInfoData>();
		// Rows come newest first by dd_date. The indices below follow this SELECT list (name 0,
		// pwd 1, count 2), and the date is selected but not copied.
		String sql = "SELECT dd_name, dd_pwd, dd_pwd_count, dd_date FROM "+ mTableName + " ORDER BY dd_date DESC";
		Cursor cursor = db.rawQuery(sql, null);
		// getCount() > 0 ensures moveToFirst lands on a row, so the do-while can read before it
		// advances; an empty table returns an empty list.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				LoginUserInfoData userInfoData = new LoginUserInfoData();
				userInfoData.UserName = cursor.getString(0);
				userInfoData.Pwd = cursor.getString(1);
				userInfoData.PwdCount = cursor.getInt(2);
				dataList.add(userInfoData);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return dataList;
	}

	/**
	 * 添加或更新一条登录记录，按时间排序显示
	 * 
	 * @param name
	 * @param pwd
	 * @param pwdCount
	 */
	public void insert(String name, String pwd, int pwdCount) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(LoginHistoryColumn.NAME, name);
		initialValues.put(LoginHistoryColumn.PWD, pwd);
		initialValues.put(LoginHistoryColumn.PWD_COUNT, Integer.valueOf(pwdCount));
		// The current millisecond count, stored as decimal text.
		String lastTime = "" + System.currentTimeMillis();
		initialValues.put(LoginHistoryColumn.DATE, lastTime);

		//不存在则添加，存在则更新
		if(!select(name)){
			db.insert(mTableName, null, initialValues);
		}else{
			// Sets all four values on every row whose name matches.
			db.update(mTableName, initialValues, LoginHistoryColumn.NAME + "=? ", new String[]{name});
		}
	}
	
	public void updateMobile(String oldMobile,String  newMobile){
		ContentValues initialValues = new ContentValues();
		initialValues.put(LoginHistoryColumn.NAME, newMobile);

		String lastTime = "" + System.currentTimeMillis();
		initialValues.put(LoginHistoryColumn.DATE, lastTime);
		db.update(mTableName, initialValues, LoginHistoryColumn.NAME + "=? ", new String[]{oldMobile});
	}
	
	/**
	 * 是否存在
	 * @param name
	 * @return
	 */
	public boolean select(String name){
		name = "'".equals(name) ? "''" : name;
		String sql = "SELECT * FROM " + mTableName + " WHERE " + LoginHistoryColumn.NAME +"=?";
		String[] str = {name};
		Cursor cursor = db.rawQuery(sql , str);
		boolean isExist = false;
		if(cursor != null && cursor.getCount() > 0){
			isExist = true;
		}
		if(cursor != null){
			cursor.close();
		}
		return isExist;
	}
	
	/**
	 * 删除登录记录
	 * @return
	 */
	public boolean deleteForUserName(String username){
		return db.delete(mTableName, LoginHistoryColumn.NAME+"=?", 
				new String[]{username}) > 0;
	}

	/**
	 * 清空登录记录
	 * @return
	 */
	public boolean clearHistory(){
		return db.delete(mTableName, null, null) > 0;
	}
}
