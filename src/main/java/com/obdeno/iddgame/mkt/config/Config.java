/*
 * Builds signed request URLs and local storage paths for the app, and on start-up restores saved
 * login accounts. onInit fills the shared query template with channel, sub-channel, hashed device
 * id, app id and version, all read from the static PF, which must be assigned beforehand. getUrl
 * then appends that template to each path and adds a per-call time and an MD5 signature. When the
 * login-history database is empty, onInit scans the login folder on external storage, reads each
 * text file and inserts the account it holds.
 */
package com.obdeno.iddgame.mkt.config;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obdeno.iddgame.mkt.db.LoginHistoryHelper;
import com.obdeno.iddgame.mkt.entity.LoginUserInfoData;
import com.obdeno.iddgame.mkt.utils.FileUtil;
import com.obdeno.iddgame.mkt.utils.Md5Util;
import com.obdeno.iddgame.mkt.utils.PhoneInfoUtil;
import com.obdeno.iddgame.mkt.utils.SDcardUtil;
import com.obdeno.iddgame.mkt.utils.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class Config {
    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object.
     */
    private static Config mInstance = new Config();
    public static final String API_VER = "v1.0.0";
    public static final String API_HOST = "http://api.gamehub.example/App/";
    public static final String API_HOST_MAKEMONEY = "http://m.gamehub.example/app.php?do=inviteDetail";
    public static final String API_HOST_IMAGE = "http://img0.gamehub.example/";
    public static final int SECONDS = 1000;
    public static final int CODE_ALL_TIME = 60000;

    /**
     * Public and static but never assigned here, while onInit, getUrl, buildHash and the path
     * getters all dereference it, so it must be set before any of them runs.
     */
    public static PfConfig PF;
    /**
     * Shared, mutable query template that replace edits in place. Once a placeholder is filled it
     * stays filled for all later URLs, while {time} and {hash} stay in the buffer and are swapped
     * only in each returned copy.
     */
    private static StringBuffer API_PARAMS = new StringBuffer("?appid={appid}&format=json&deviceid={deviceid}&channel={channel}&schannel={schannel}&time={time}&hash={hash}&ver={ver}");
    private static final String TIME = "{time}";
    private static final String HASH = "{hash}";

    private static final String APPID = "{appid}";
    private static final String LOGUID = "{loguid}";
    private static final String SESSIONID = "{sessionid}";
    private static final String VER = "{ver}";

    private static final String APPKEY = "{appkey}";
    private static final String DEVICEID = "{deviceid}";
    private static final String CHANNELKEY = "{channel}";
    private static final String SCHANNELKEY = "{schannel}";
    private static final String UUID = "{uuid}";

    private static final String UUIDKEY = "&uuid=";
    private static final String CHANNELAPIKEY = "&channel=";
    private static final String VNKEY = "&vn=";
    private static final String VCKEY = "&vc=";


    public static Config getInstance() {
        return mInstance;
    }

    public void onInit(Context context) {
        String deviceId = PhoneInfoUtil.getDeviceId(context);
        // Each replace hits only the first occurrence, and after the first run these placeholders
        // are gone, so a second onInit leaves the template as it was.
        replace(API_PARAMS, CHANNELKEY, PF.getChannel());
        replace(API_PARAMS, SCHANNELKEY, PF.getSChannel());
        String md5Uuid = PhoneInfoUtil.md5Uuid(context);
        // The query's deviceid is the hashed UUID, while the raw device id is only stored on PF.
        // buildHash signs with PF.getUUID, which is set to this same hashed value below.
        replace(API_PARAMS, DEVICEID, md5Uuid);
        replace(API_PARAMS, APPID, PF.getAPPID());
        replace(API_PARAMS, VER, PF.getCPVer());
        PF.setDeviceId(deviceId);
        PF.setUUID(md5Uuid);

        LoginHistoryHelper loginDb = new LoginHistoryHelper(context);
        //获取登入历史账户
        List<LoginUserInfoData> searchHistoryList = loginDb.getSearchHistoryList();
        // The import from storage runs only when the database has no rows, so a non-empty database
        // is left alone.
        if (searchHistoryList.size() == 0) {

            //数据库为空时，从sd卡中读取登入历史账户存入数据库
            searchHistoryUserFromSd(context);
        }

    }


    /**
     * @param sb  原向量
     * @param src 关键字，需要被替换的对象
     * @param des 目的字符串，用于替换源数据中关键字
     * @return boolean true为替换成功
     */
    private static boolean replace(StringBuffer sb, String src, String des) {
        boolean isReplaceSuccess = false;
        // Example: sb "?v={ver}", src "{ver}" and des "2" give "?v=2" and true. If src is absent,
        // the buffer is untouched and false is returned.
        int index = sb.indexOf(src);
        if (index != -1) {
            sb.replace(index, index + src.length(), des);
            isReplaceSuccess = true;
        }

        return isReplaceSuccess;
    }

    /**
     * 将restful化后的API path转为真正的url链接
     *
     * @param path
     * @return 完整的链接地址，包含queryStr
     */
    public static String getUrl(Context context, String path) {
        // Seconds, not milliseconds: 12345678 ms becomes "12345". The same string goes into both
        // the signature and the {time} slot, so the two always match.
        String time = "" + System.currentTimeMillis() / 1000L;
        String hash = buildHash(path, PF.getChannel(), PF.getSChannel(), time, PF.getCPVer());
        String url = API_HOST + API_VER + "/" + path + API_PARAMS.toString();

        // A leftover {appid} means onInit has not filled the template yet. The template is filled
        // here instead, and the hash and URL are rebuilt from it.
        if (url.indexOf(APPID) != -1) {
            replace(API_PARAMS, CHANNELKEY, PF.getChannel());
            replace(API_PARAMS, SCHANNELKEY, PF.getSChannel());
            String md5Uuid = PhoneInfoUtil.md5Uuid(context);
            replace(API_PARAMS, DEVICEID, md5Uuid);
            replace(API_PARAMS, APPID, PF.getAPPID());
            replace(API_PARAMS, VER, PF.getCPVer());
            hash = buildHash(path, PF.getChannel(), PF.getSChannel(), time, PF.getCPVer());
            url = API_HOST + API_VER + "/" + path + API_PARAMS.toString();
        }
        // String.replace returns a copy, so the shared template keeps its {time} and {hash} slots
        // for the next call.
        return url.replace(TIME, time).replace(HASH, hash);
    }

    private static String buildHash(String action, String channel, String schannel, String time, String ver) {
        // Fields are joined with no separator in this fixed order, app key first and version last,
        // so changing the order or any field changes every signature.
        String rawText = PF.getAppKey() + API_VER + action + PF.getAPPID() + PF.getUUID() + channel + schannel + time + ver;
        String hash = Md5Util.MD5Encode(rawText);
        return hash;
    }

    /**
     * Paths live under SDcardUtil's root, and the folder is created before returning. Unlike the
     * other getters below, this path ends in a slash, so file names can be appended directly.
     */
    @NonNull
    public static String getCarshLogPath() {
        // 崩溃日志路径
        String crashLogPath = SDcardUtil.getRoot().getAbsolutePath() + "/" + "crashlog" + "/";
        FileUtil.createDirIfMissed(crashLogPath);
        return crashLogPath;
    }

    /**
     * Per-app folder keyed by PF's app id, returned without a trailing slash.
     */
    @NonNull
    public static String getDownloadPath() {
        // 下载路径
        String downloadPath = SDcardUtil.getRoot().getAbsolutePath() + "/" + "download" + "/" + PF.getAPPID();
        FileUtil.createDirIfMissed(downloadPath);
        return downloadPath;
    }

    /**
     * Same pattern as getDownloadPath but under a game subfolder, so game packages and other
     * downloads for one app id stay apart.
     */
    @NonNull
    public static String getGameDownloadPath() {
        // 下载游戏apk文件地址
        String downloadPath = SDcardUtil.getRoot().getAbsolutePath() + "/" + "download" + "/" + "game" + "/" + PF.getAPPID();
        FileUtil.createDirIfMissed(downloadPath);
        return downloadPath;
    }

    /**
     * searchHistoryUserFromSd lists and reads files here. The path has no trailing slash, hence
     * the "/" it adds before each file name.
     */
    @NonNull
    public static String geLoginPath() {
        // 登入信息路径
        String loginPath = SDcardUtil.getRoot().getAbsolutePath() + "/" + "login" + "/" + PF.getAPPID();
        FileUtil.createDirIfMissed(loginPath);
        return loginPath;
    }


    /**
     * 从sd卡存入数据库中
     *
     * @param context 上下文
     */

    private void searchHistoryUserFromSd(Context context) {
        // listFiles gives null when the path can't be listed as a directory, which ends the import
        // quietly.
        File root = new File(geLoginPath());
        //获取文件夹下所有文件
        File[] tempList = root.listFiles();
        if (tempList == null) {
            return;
        }

        for (File temp : tempList) {
            // Only plain .txt files count. The text before the first dot is the user name, so
            // "alice.txt" gives "alice".
            if (!temp.isDirectory() && temp.getName().endsWith(".txt")) {
                try {
                    String userName = temp.getName().split("\\.")[0];
                    //文件内容为 "密码长度:密码"
                    String userInfo = readSdFile(geLoginPath() + "/" + temp.getName());
                    String userPassword = userInfo.split(":")[1];
                    String userPwdLength = userInfo.split(":")[0];
                    insertAccountToDB(context, userName, userPassword, StrUtil.str2Int(userPwdLength));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }

    }

    /**
     * @param context   上下文
     * @param userName  用户信息名
     * @param pwd       用户密码
     * @param pwdlength 密码长度
     */
    private void insertAccountToDB(Context context, String userName, String pwd, int pwdlength) {
        // A new helper is opened for every account inserted.
        LoginHistoryHelper loginHistoryHelper = new LoginHistoryHelper(context);
        loginHistoryHelper.insert(userName, pwd, pwdlength);
    }

    /**
     * 读取sd卡中文件内容
     *
     * @param fileName sd卡内文件
     */
    public String readSdFile(String fileName) throws Exception {

        String res = "";
        try {
            FileInputStream fin = new FileInputStream(fileName);
            // The buffer is sized from available() and filled with a single read. Any failure is
            // printed, and the method returns whatever was decoded, which stays "" if decoding
            // never ran.
            int length = fin.available();

            byte[] buffer = new byte[length];
            fin.read(buffer);
            // 字节到字符
            res = EncodingUtils.getString(buffer, "UTF-8");

            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;

    }
}
