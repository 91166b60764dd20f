/*
 * MD5 of a string's UTF-8 bytes as 32 lowercase hex chars, or "" on failure.
 */
package com.obdeno.iddgame.mkt.utils;

import java.security.MessageDigest;

/**
 * MD5 工具
 */
public class Md5Util {

    /**
     * @return 32 位小写十六进制 MD5
     */
    public static String MD5Encode(String origin) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 and %02x pads it, so -1 becomes "ff"
                // and 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
