/*
 * Serializable login-user record with public fields and no accessors. getSearchHistoryList fills
 * only UserName, Pwd and PwdCount and leaves the rest null or 0.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>登录后的用户信息
 * 
 */
@SuppressWarnings("serial")
public class LoginUserInfoData implements Serializable {

    public String UserId;
    public String UserNick;
    public String Avatar;
    public String UserName;
    public String Auth;
    public String Pwd;
    public int PwdCount;
    public int MobileBinded;//手机是否绑定 1是  0否
    
}
