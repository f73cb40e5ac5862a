/*
 * Computes MD5 or SHA-1 digests of a string's UTF-8 bytes and renders them as lowercase
 * hexadecimal text through toHexString, which both digest methods share. When the algorithm or the
 * encoding is unavailable, the error is logged and the method returns an empty string instead of a
 * hash, so an empty result is the only sign of failure a caller gets.
 */
package com.sollenex.android.stockmodule.util;

import com.rensara.framework.log.debug.LogManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digests {
    public static String md5Hex(String str) {
        MessageDigest digest = null;
        String md5str = "";
        try {
            digest = MessageDigest.getInstance("MD5");

            // Encoding as UTF-8 makes the hashed bytes independent of the platform default
            // charset; a null str throws NullPointerException here, and neither catch clause
            // handles it.
            byte[] input = str.getBytes("UTF-8");
            digest.update(input);
            md5str = toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            LogManager.instance.error("MD5 NoSuchAlgorithmException");
            LogManager.instance.error(e);
        } catch (UnsupportedEncodingException e) {
            LogManager.instance.error("to md5 string not support UTF-8 to bytes");
            LogManager.instance.error(e);

        }
        return md5str;

    }

    public static String sha1Hex(String str) {
        MessageDigest digest = null;
        String sha1 = "";
        try {
            digest = MessageDigest.getInstance("SHA1");

            byte[] input = str.getBytes("UTF-8");
            digest.update(input);
            sha1 = toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            LogManager.instance.error("MD5 NoSuchAlgorithmException");
            LogManager.instance.error(e);
        } catch (UnsupportedEncodingException e) {
            LogManager.instance.error("to md5 string not support UTF-8 to bytes");
            LogManager.instance.error(e);

        }
        return sha1;

    }

    /**
     * Emits exactly two characters per byte, so an MD5 result is 32 characters and a SHA-1 result
     * 40; an empty array gives an empty string.
     */
    public static String toHexString(byte[] data) {
        StringBuilder builder = new StringBuilder("");

        for (int i = 0; i < data.length; i ++) {
            // The mask drops the sign bits that the arithmetic shift copies in for negative bytes:
            // byte 0xAB is -85, the shift gives -6, and masking yields 10, which prints as 'a',
            // while the low nibble 11 prints as 'b', so the byte becomes "ab".
            int high = (data[i] >> 4) & 0x0F;
            int low = data[i] & 0x0F;
            // Nibble values 10 to 15 map to the lowercase letters a to f and 0 to 9 map to the
            // digit characters.
            if (high > 9) {
                high -= 10;
                high += 97;
            } else {
                high += 48;
            }
            builder.append((char)high);
            if (low > 9) {
                low -= 10;
                low += 97;
            } else {
                low += 48;
            }
            builder.append((char)low);
        }

        return builder.toString();
    }
}
