/*
 * Keeps one eagerly built instance that owns a native Cipher, and provides a static hex encoder
 * for byte arrays.
 */
package com.sollenex.fund.djbasiclib.utils.cypher;

public class CipherUtil {
    static String charset = "utf-8";
    private static CipherUtil instance = new CipherUtil();
    private static String appKey = "YOUR_APP_KEY";
    static byte marker = 0;
    private Cipher cipher;

    private CipherUtil() {
        cipher = new Cipher();
    }


    /**
     * Masks each byte to 0–255 and pads it to two lowercase digits, so -1 gives "ff" and 10 gives
     * "0a"; the output is always twice the input length.
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            int v = b & 0xff;
            if (v < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

}
