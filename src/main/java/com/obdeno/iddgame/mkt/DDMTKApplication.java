/*
 * Application subclass that, when the process starts, loads the app id and key from manifest
 * metadata into the shared PfConfig, initialises Config, ShareSDK and the asynchronous start
 * request, then starts TalkingData with a label built from app id and channels. initTalkingData
 * calls init first so Config.PF exists before its download URL and channels are read.
 */
package com.obdeno.iddgame.mkt;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.config.PfConfig;
import com.obdeno.iddgame.mkt.utils.ChannelUtil;
import com.obdeno.iddgame.mkt.utils.ManifestMetaDataUtil;
import com.tendcloud.tenddata.TCAgent;

public class DDMTKApplication extends Application {
    private static final String TalkingData_GA_APP_ID = "YOUR_TALKINGDATA_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        initTalkingData(this);
    }

    private void initTalkingData(Context context) {
        init();
        TCAgent.LOG_ON = true;

        String APPID = ManifestMetaDataUtil.getString(context, "DDGAME_APPID");
        String url = Config.PF.getThirdPartyDownloadURL();
        // The suffix is the last segment after the final slash, appended with no separator; for
        // example "a/b/x7" gives APPID_channel_schannelx7.
        String[] urls = url.split("/");
        // An empty URL or the "ddurl" marker of a consumed URL adds no suffix.
        if (TextUtils.isEmpty(url) || url.equals("ddurl")) {
            TCAgent.init(context, TalkingData_GA_APP_ID,
                    APPID
                            + "_" + Config.PF.getChannel()
                            + "_" + Config.PF.getSChannel());
        } else {
            TCAgent.init(context, TalkingData_GA_APP_ID,
                    APPID
                            + "_" + Config.PF.getChannel()
                            + "_" + Config.PF.getSChannel() + urls[urls.length - 1]);
        }

        TCAgent.setReportUncaughtExceptions(true);
    }


    public void init() {
        // PF is created only when absent, so a second init call reuses the same instance.
        if (Config.PF == null) {
            Config.PF = new PfConfig(this);
        }

        ChannelUtil.init(this);
        String APPID = ManifestMetaDataUtil.getString(this, "DDGAME_APPID");
        String APPKEY = ManifestMetaDataUtil.getString(this, "DDGAME_APPKEY");

        // If either value is empty only a toast appears, and Config, ShareSDK and the start
        // request are all skipped.
        if (TextUtils.isEmpty(APPID) || TextUtils.isEmpty(APPKEY)) {
            Toast.makeText(this, "APPID或者APPKEY不能为空", Toast.LENGTH_SHORT).show();
        } else {
            Config.PF.setAPPID(APPID);
            Config.PF.setAppKey(APPKEY);

            Config.getInstance().onInit(this);
            ShareSDK.initSDK(this);

            ApiManager.start(this); // 请求是否要禁用
        }

    }
}
