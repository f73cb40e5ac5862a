package com.zalnolia.tools.crypto;

/**
 * Final class of static helpers; no instance state.
 */
public final class CryptoHelper {

    public static final byte[] getDefaultKey() {
        return null;
    }

    public static final byte[] getSalt() {
        return null;
    }

    public static final byte[] getIv() {
        return null;
    }

    public static final byte[] getNonce() {
        return null;
    }

    public static final byte[] randomBytes()
    {
        return null;
    }

    private static byte[] deriveKey(byte[] baseData, byte[] salt, int saltRepeat, String algorithm) {
        return null;
    }

    private static byte[] xorBytes(byte[] plain, byte[] options) {
        return null;
    }

    /**
     * Two encrypt overloads: one for raw bytes, one for String text.
     */
    public static byte[] encrypt(byte[] plain, byte[] options, String algorithm) {
        return null;
    }

    /**
     * Converts a single byte, not an array, to hex text.
     */
    private static String toHex(byte b) {
        return null;
    }

    public static String encrypt(String txt, byte[] options, String algorithm) {
      return null;
    }

    public static byte[] digest(byte[] txt) {
        return null;
    }

    public static byte[] transformBytes(byte[] data) {
        return null;
    }

    /**
     * Varargs, so callers pass any number of arrays to join.
     */
    public static byte[] concat(byte[]... items)
    {
        return null;
    }

    public static byte[] mixBytes(byte[] items, byte[] chunk1, byte[] chunk2, int sub)
    {
        return null;
    }

    public static String toBase64(byte[] json)
    {
        return null;
    }

}
