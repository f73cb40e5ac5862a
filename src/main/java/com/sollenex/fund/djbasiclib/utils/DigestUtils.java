/*
 * Hashes a string's UTF-8 bytes with MD5 or SHA-1 and renders the digest as lowercase hex through
 * toHexString; both return an empty string if the algorithm or encoding is unavailable.
 */
package com.sollenex.fund.djbasiclib.utils;

import com.logging.core.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    /**
     * MD5's 16-byte digest becomes 32 hex characters.
     */
    public static String md5(String str) {

        String output = "";

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes("UTF-8"));
            byte[] rs = digest.digest();
            output = toHexString(rs);

        } catch (NoSuchAlgorithmException e) {
            Logger.d("MD5", "MD5 NoSuchAlgorithmException");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Logger.d("MD5", "to md5 string not support UTF-8 to bytes");
            e.printStackTrace();
        }

        return output;
    }

    /**
     * SHA-1's 20-byte digest becomes 40 hex characters.
     */
    public static String sha1(String str) {

        String output = "";

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA1");
            digest.update(str.getBytes("UTF-8"));
            byte[] rs = digest.digest();
            output = toHexString(rs);

        } catch (NoSuchAlgorithmException e) {
            Logger.d("MD5", "MD5 NoSuchAlgorithmException");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Logger.d("MD5", "to md5 string not support UTF-8 to bytes");
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Each byte becomes two characters, high nibble first; 0-9 add 48 to reach '0'-'9' and 10-15
     * add 87 to reach 'a'-'f', so 0xA3 gives a=10 -> 'a' and v=3 -> '3', i.e. "a3".
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // The mask drops the sign bits that >> copies in for negative bytes: (byte)0xF0 >> 4
            // is -1, and & 0xf turns it into 15.
            int a = (b[i]>>4)&0xf;

            int v = b[i] & 0xf;
            if (a>9) {
                a = a-10+97;
            }
            else {
                a = a+48;
            }
            sb.append( (char)(a) );

            if (v>9) {
                v = v-10+97;
            }
            else {
                v = v+48;
            }
            sb.append( (char)(v) );
        }

        return sb.toString();
    }

}
