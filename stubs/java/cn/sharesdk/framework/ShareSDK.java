/*
 * Stand-in for the ShareSDK share and sign-in service (no registry serves it). initSDK sets up a
 * few platforms; the app's share page lists them and hands the chosen one the content.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Platform[] platforms;

    public static void initSDK(Context context) {
        platforms = new Platform[]{new Platform("Wechat"), new Platform("WechatMoments"),
                new Platform("QQ"), new Platform("SinaWeibo")};
    }

    /** The platforms set up by initSDK (none before it). */
    public static Platform[] getPlatformList() {
        return platforms == null ? new Platform[0] : platforms;
    }
}
