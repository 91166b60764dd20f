/*
 * String-to-number helpers with differing failure rules.
 */
package com.obdeno.iddgame.mkt.utils;

/**
 * 字符串工具
 */
public class StrUtil {

    /**
     * @return 转换失败时为 0
     */
    public static int str2Int(String str) {
        try {
            // Trims first; null or unparsable text gives 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double str2double(String str) {
        // Unlike str2Int, bad or null text throws.
        return Double.parseDouble(str.trim());
    }

    /**
     * 是否只由数字组成
     */
    public static boolean isNumeric(String str) {
        // "[0-9]*" also matches the empty string, so "" counts as numeric.
        return str != null && str.matches("[0-9]*");
    }
}
