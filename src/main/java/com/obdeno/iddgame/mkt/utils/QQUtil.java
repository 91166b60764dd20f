/*
 * Opens a chat with the given number through the mqqwpa URI scheme; if no installed app handles
 * it, a short toast asks the user to install QQ instead of crashing.
 */
package com.obdeno.iddgame.mkt.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 打开 QQ 与客服聊天
 */
public class QQUtil {

    public static void startQQchat(Context context, String qq) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "请先安装QQ", Toast.LENGTH_SHORT).show();
        }
    }
}
