/*
 * Reads this app's versionName and compares dotted version strings segment by segment as integers.
 */
package com.obdeno.iddgame.mkt.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本号比较
 */
public class VersionManagementUtil {

    /**
     * @return 当前应用的 versionName
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup returns "".
            return "";
        }
    }

    /**
     * 按点分隔逐段比较
     *
     * @return 1 表示 version1 较新，-1 表示 version2 较新，0 表示相同
     */
    public static int VersionComparison(String version1, String version2) {
        String[] a = version1.split("\\.");
        String[] b = version2.split("\\.");
        // Missing or non-numeric segments count as 0: "1.2.10" against "1.2.9" gives 1, and "1.0"
        // against "1" gives 0.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? StrUtil.str2Int(a[i]) : 0;
            int y = i < b.length ? StrUtil.str2Int(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }
}
