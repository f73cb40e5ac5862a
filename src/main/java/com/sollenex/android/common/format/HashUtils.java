/*
 * Turns text into lowercase hex digests. md5 and sha1 encode the string as UTF-8, feed the bytes
 * to a MessageDigest and pass the result to toHexString. Either checked exception is logged
 * through LogUtils and printed, and the method then returns an empty string instead of throwing.
 */
package com.sollenex.android.common.format;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {


    /**
     * MD5计算
     */
    public static String md5(String str) {
        // Keeps its initial empty value when either catch block runs, so the caller gets an empty
        // string rather than an exception.
        String digest = "";
        try {
            MessageDigest algrithm = MessageDigest.getInstance("MD5");
            // str must be non-null; a null argument throws NullPointerException here, and neither
            // catch block handles it.
            algrithm.update(str.getBytes("UTF-8"));
            byte messageDigest[] = algrithm.digest();//message digest for md5
            // MD5 yields 16 bytes, so a successful result is always 32 hex characters.
            digest = toHexString(messageDigest);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logMessage("MD5", "MD5 NoSuchAlgorithmException");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            LogUtils.logMessage("MD5", "to md5 string not support UTF-8 to bytes");
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * SHA1计算
     */
    public static String sha1(String str) {
        String digest = "";
        try {
            MessageDigest algrithm = MessageDigest.getInstance("SHA1");
            algrithm.update(str.getBytes("UTF-8"));
            byte messageDigest[] = algrithm.digest();//message digest for sha1
            // SHA-1 yields 20 bytes, so a successful result is 40 hex characters.
            digest = toHexString(messageDigest);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logMessage("MD5", "MD5 NoSuchAlgorithmException");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            LogUtils.logMessage("MD5", "to md5 string not support UTF-8 to bytes");
            e.printStackTrace();
        }
        return digest;
    }

    // to lowercase hex string
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < b.length; i++) {
            int highNibble = (b[i] >> 4) & 0x0f;
            int lowNibble = b[i] & 0x0f;
            // Nibbles 10 to 15 become 'a' to 'f' by offsetting from 'a', and 0 to 9 become '0' to
            // '9'.
            if (highNibble > 9) {
                highNibble -= 10;
                highNibble += 'a';
            } else {
                highNibble += '0';
            }
            sb.append((char) highNibble);
            if (lowNibble > 9) {
                lowNibble -= 10;
                lowNibble += 'a';
            } else {
                lowNibble += '0';
            }
            sb.append((char) lowNibble);
        }
        return sb.toString();
    }

}
