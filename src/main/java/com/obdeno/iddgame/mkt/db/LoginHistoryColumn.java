/*
 * Names the login-history table columns and lists them in PROJECTION, with index constants that
 * match each name's position in that array.
 */
package com.obdeno.iddgame.mkt.db;

import android.provider.BaseColumns;

/**
 * 登录历史列字段配置
 *
 */
public class LoginHistoryColumn implements BaseColumns{

	private LoginHistoryColumn() {}
	
	/**
	 * 表字段名
	 */
	public static final String 		ID = "dd_id";
	public static final String		NAME = "dd_name";
	public static final String		PWD = "dd_pwd";
	public static final String		PWD_COUNT = "dd_pwd_count";
	public static final String		DATE = "dd_date";
  	
  	/**
	 * 字段顺序
	 */
	public static final int 		ID_COLUMN = 0;
	/**
	 * Indices follow PROJECTION order, e.g. DATE_COLUMN = 0 + 4 = 4; getSearchHistoryList reads by
	 * its own SELECT order instead.
	 */
	public static final int 		NAME_COLUMN = ID_COLUMN + 1;
	public static final int 		PWD_COLUMN = ID_COLUMN + 2;
	public static final int 		PWD_COUNT_COLUMN = ID_COLUMN + 3;
	public static final int 		DATE_COLUMN = ID_COLUMN + 4;
	
	/**
     * 查询要显示的字段
     */
    public static final String[] PROJECTION = {
    	ID, 
    	NAME, 
    	PWD,
  	    PWD_COUNT,
        DATE
    };
	
}
