/*
 * Builds initials from Chinese text: each char with a pinyin reading becomes the first letter of
 * its first reading, and other chars stay as they are, so "王者A" gives "wzA".
 */
package com.obdeno.iddgame.mkt.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音
 */
public class Cn2SpellUtil {

    /**
     * @return 每个汉字取拼音首字母，其它字符原样保留
     */
    public static String getPinYinHeadChar(String str) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
        }
        return sb.toString();
    }
}
