/*
 * Stores app, device, channel, login and account settings as key/value pairs through the PfUtil
 * singleton. Each constructor initialises PfUtil with a preferences file name, and the
 * one-argument form uses RECIPE_PF_NAME. Every accessor then reads or writes through
 * PfUtil.getInstance(), so the instance itself holds no state. Each getter passes a fixed default
 * for keys that were never written. The bind-phone flag is keyed per logged-in user, so it depends
 * on the stored login user id.
 */
package com.obdeno.iddgame.mkt.config;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obdeno.iddgame.mkt.utils.PfUtil;

public class BasePfConfig {
    /**
     * These are preference key names. The strings, not the constant names, are what get stored, so
     * renaming a constant is harmless, but changing its string leaves existing saved values
     * unreachable.
     */
    private static final String APPID = "APPID";
    private static final String APPKEY = "appkey";
    private static final String DEVICE_ID = "device_id";
    private static final String UUID = "uuid";
    public static final String CHANNEL = "channel";
    private static final String CHECK_BIND_PHONE = "check_bind_phone";
    public static final String SCHANNEL = "schannel";
    private static final String USERID = "login_userID";
    private static final String USER_NICK = "login_usernick";
    private static final String IS_AUTO_LOGIN = "is_auto_login";
    /**
     * File name handed to PfUtil by the one-argument constructor.
     */
    public static final String RECIPE_PF_NAME = "BaseAppPrefsFile";
    public static final String ACCOUNT_NAME = "account_name";
    public static final String LAST_SELECT_PAY_WAY = "last_select_pay_way";
    public static final String ACCOUNT_IS_BIND_MOBILE = "account_is_bind_mobile";
    public static final String ACCOUNT_AVATAR = "account_avatar";
    public static final String CPVER = "cp_ver";
    private static final String AUTH = "auth";
    public static final String KEFU = "kefu";
    public static final String ACCOUNT_PWD = "account_pwd";
    public static final String STATUS_HEIGHT = "status_height";
    public static final String DOWNLOADURL = "downloadurl";//第三方下载地址
    public static final String DOWNLOADFILEID = "downloadfileid";//第三方下载文件id
    public static final String ACCOUNT_PWD_COUNT = "account_pwd_count";
    /**
     * An object must be built before any accessor is used, because the accessors go through PfUtil
     * without initialising it themselves.
     */
    public BasePfConfig(@NonNull Context ctx) {
        /* 请注意初始化PfUtil **/
        PfUtil.getInstance().init(ctx, RECIPE_PF_NAME);
    }

    /**
     * Lets the caller pick the preferences file in place of RECIPE_PF_NAME.
     */
    public BasePfConfig(@NonNull Context ctx, String pfName) {
        /* 请注意初始化PfUtil **/
        PfUtil.getInstance().init(ctx, pfName);
    }

    public void setAPPID(String appid) {
        PfUtil.getInstance().putString(APPID, appid);
    }

    /**
     * Returns an empty string when no app id has been saved, and the other string getters use the
     * same default.
     */
    public String getAPPID() {
        return PfUtil.getInstance().getString(APPID, "");
    }

    public void setAppKey(String appkey) {
        PfUtil.getInstance().putString(APPKEY, appkey);
    }

    public String getAppKey() {
        return PfUtil.getInstance().getString(APPKEY, "");
    }

    public void setDeviceId(String deviceid) {
        PfUtil.getInstance().putString(DEVICE_ID, deviceid);
    }

    public String getDeviceId() {
        return PfUtil.getInstance().getString(DEVICE_ID, "");
    }

    public void setUUID(String uuid) {
        PfUtil.getInstance().putString(UUID, uuid);
    }

    public String getUUID() {
        return PfUtil.getInstance().getString(UUID, "");
    }

    public void setChannel(String channel) {
        PfUtil.getInstance().putString(CHANNEL, channel);
    }

    public String getChannel() {
        return PfUtil.getInstance().getString(CHANNEL, "");
    }

    public void setSChannel(String channel) {
        PfUtil.getInstance().putString(SCHANNEL, channel);
    }

    public String getSChannel() {
        return PfUtil.getInstance().getString(SCHANNEL, "");
    }

    //---------------------------------------
    public void setThirdPartyDownloadURL(String url) {
        // The URL and the file id sit under separate keys and are saved by separate calls, and
        // nothing here keeps them paired.
        PfUtil.getInstance().putString(DOWNLOADURL, url);
    }

    public String getThirdPartyDownloadURL() {
        return PfUtil.getInstance().getString(DOWNLOADURL, "");
    }
    public void setThirdPartyDownloadFileId(int filID) {
        PfUtil.getInstance().putInt(DOWNLOADFILEID, filID);
    }

    public int getThirdPartyDownloadFileId() {
        // Falls back to 100000, not 0, when no file id has been stored.
        return PfUtil.getInstance().getInt(DOWNLOADFILEID, 100000);
    }

    public void setAccountName(String name) {
        PfUtil.getInstance().putString(ACCOUNT_NAME, name);
    }

    public String getAccountName() {
        return PfUtil.getInstance().getString(ACCOUNT_NAME, "");
    }
    public void setAccountPWD(String name) {
        PfUtil.getInstance().putString(ACCOUNT_PWD, name);
    }

    public String getAccountPWD() {
        return PfUtil.getInstance().getString(ACCOUNT_PWD, "");
    }
    public void setLastSelectPayWay(int name) {
        PfUtil.getInstance().putInt(LAST_SELECT_PAY_WAY, name);
    }

    public int getLastSelectPayWay() {
        // Defaults to pay way 1 when none has been saved.
        return PfUtil.getInstance().getInt(LAST_SELECT_PAY_WAY, 1);
    }


    public void setAccountPWDCount(int count) {
        PfUtil.getInstance().putInt(ACCOUNT_PWD_COUNT, count);
    }

    public int getAccountPWDCount() {
        // Reads 0 until setAccountPWDCount writes a value. Nothing here increments it, so callers
        // pass the full new count.
        return PfUtil.getInstance().getInt(ACCOUNT_PWD_COUNT, 0);
    }
    public void setCPVer(String ver) {
        PfUtil.getInstance().putString(CPVER, ver);
    }

    public String getCPVer() {
        return PfUtil.getInstance().getString(CPVER, "");
    }

    public void setAuth(String auth) {
        PfUtil.getInstance().putString(AUTH, auth);
    }

    public String getAuth() {
        return PfUtil.getInstance().getString(AUTH, "");
    }

    public void setUserNick(String userNick) {
        PfUtil.getInstance().putString(USER_NICK, userNick);
    }

    public String getUserNick() {
        return PfUtil.getInstance().getString(USER_NICK, "");
    }

    /**
     * The bind-phone key below is built from the user id that Config.PF returns.
     */
    public void setLoginUserId(String userId) {
        PfUtil.getInstance().putString(USERID, userId);
    }

    public String getLoginUserId() {
        return PfUtil.getInstance().getString(USERID, "");
    }

    public void setCheckBindPhone(boolean isBindPhone) {
        // The key is the base key plus the login user id from Config.PF, so id 42 gives
        // check_bind_phone42. Each user therefore keeps a separate flag, and setLoginUserId must
        // run first for the flag to land under the right user.
        PfUtil.getInstance().putBoolean(CHECK_BIND_PHONE + Config.PF.getLoginUserId(), isBindPhone);
    }

    public boolean getCheckBindPhone() {
        // Reads the same per-user key, and a user with no saved flag gets true.
        return PfUtil.getInstance().getBoolean(CHECK_BIND_PHONE + Config.PF.getLoginUserId(), true);
    }

    public void setIsAutoLogin(boolean isAutoLogin) {
        PfUtil.getInstance().putBoolean(IS_AUTO_LOGIN, isAutoLogin);
    }

    public boolean getIsAutoLogin() {
        // Auto-login stays off unless it has been enabled explicitly.
        return PfUtil.getInstance().getBoolean(IS_AUTO_LOGIN, false);
    }

    public void setIsBindMobile(int isBindMobile) {
        PfUtil.getInstance().putInt(ACCOUNT_IS_BIND_MOBILE, isBindMobile);
    }

    public void getIsBindMobile() {
        PfUtil.getInstance().getInt(ACCOUNT_IS_BIND_MOBILE, 0);
    }

    public void setAvatar(String avatar) {
        PfUtil.getInstance().putString(ACCOUNT_AVATAR, avatar);
    }

    public String getAvatar() {
        return PfUtil.getInstance().getString(ACCOUNT_AVATAR, "");
    }

    public void setStatusHeight(int height) {
        PfUtil.getInstance().putInt(STATUS_HEIGHT, height);
    }

    public int getStatusHeight() {
        // Returns 0 until a height has been saved.
        return PfUtil.getInstance().getInt(STATUS_HEIGHT, 0);
    }
}
