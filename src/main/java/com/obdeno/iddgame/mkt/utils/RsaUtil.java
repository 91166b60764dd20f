/*
 * Encrypts text with a fixed RSA public key and returns Base64 without line breaks, or "" when any
 * step fails.
 */
package com.obdeno.iddgame.mkt.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（密码、金额、签名），服务器用对应私钥解密
 */
public class RsaUtil {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCxRh98yDsdqXZsDEC+5ld2lN74mjT3f1x/GOKLrOnbq/tRAmOoB2Tj3ufW0CpPWE5D3mJAyd8lPzk399c+tHSGwdly1NqBvuvySVaWgj2yeQOxtUGCqkjI7i+oMxuIdp53i8FV5wVuk+0nmGeus+P6FB0QY/HJolLPTte0qOHgIwIDAQAB";

    /**
     * @return 公钥加密后的 base64 文本，失败时为 ""
     */
    public static String encryptByPublic(String content) {
        try {
            // The key is parsed again from its Base64 X.509 form on each call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11; longer UTF-8
            // content makes doFinal throw, so the result is "".
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            DDLog.Log(e.toString());
            return "";
        }
    }
}
