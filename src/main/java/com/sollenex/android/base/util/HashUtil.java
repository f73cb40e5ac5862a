/*
 * Computes MD5 and SHA-1 digests of strings and renders them as lowercase hex. Both hash methods
 * encode the input as UTF-8, digest it with MessageDigest and pass the bytes to toHex. On a digest
 * or encoding failure they log the error and return an empty string instead of throwing.
 */
package com.sollenex.android.base.util;

import com.rensara.framework.log.debug.LogManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * 根据字符得到 MD5值.
     */
    public static String md5(String string) {
        String encryptStr = "";
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // A null input throws NullPointerException here, because only the two checked
            // exceptions are caught.
            instance.update(string.getBytes("UTF-8"));
            byte[] md = instance.digest();
            encryptStr = toHex(md);
        } catch (NoSuchAlgorithmException e) {
            LogManager.instance.error("MD5 NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            LogManager.instance.error("to md5 string not support UTF-8 to bytes", e);
        }
        return encryptStr;
    }

    /**
     * 根据字符串得到SHA-1值.
     */
    public static String sha1(String string) {
        String encryptStr = "";
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA1");
            instance.update(string.getBytes("UTF-8"));
            byte[] md = instance.digest();
            encryptStr = toHex(md);
        } catch (NoSuchAlgorithmException e) {
            LogManager.instance.error("MD5 NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            LogManager.instance.error("to md5 string not support UTF-8 to bytes", e);
        }
        return encryptStr;
    }

    /***
     * 将字节数组转换为十六进制字符串
     */
    public static String toHex(byte[] bytes) {
        StringBuilder hexStr = new StringBuilder("");
        for (int i = 0, len = bytes.length; i < len; i++) {
            // The mask is needed because >> keeps the sign. For the byte 0xAB (-85), -85 >> 4 is
            // -6, and -6 & 0x0f gives 10.
            int high = (bytes[i] >> 4) & 0x0f;
            int low = bytes[i] & 0x0f;

            // Nibbles 10 to 15 map to 'a' to 'f' (97 is 'a') and 0 to 9 map to '0' to '9' (48 is
            // '0'), so 0xAB becomes "ab" and every byte yields exactly two characters.
            if (high > 9)
                hexStr.append((char) (high - 10 + 97));
            else
                hexStr.append((char) (high + 48));

            if (low > 9)
                hexStr.append((char) (low - 10 + 97));
            else
                hexStr.append((char) (low + 48));
        }
        return hexStr.toString();
    }
}
