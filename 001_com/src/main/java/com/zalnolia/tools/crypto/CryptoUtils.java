package com.zalnolia.tools.crypto;

import javax.crypto.Cipher;

/**
 * Final utility class; key material lives in public static arrays shared process-wide.
 */
public final class CryptoUtils {

    public static byte[] saltOne;
    public static byte[] ivOne;
    public static byte[] saltTwo;
    public static byte[] ivTwo;
    public static byte[] keyOne;
    public static byte[] keyTwo;

    private static Cipher createCipher(byte[] InitializationVector, byte[] key, int mode) {
        return null;
    }

    /**
     * All four entry points take the key before the IV.
     */
    public static String decryptString(String encrypted, byte[] key, byte[] InitializationVector) {
        return null;
    }

    public static byte[] decryptBytes(byte[] encrypted, byte[] key, byte[] iv) {
        return null;
    }

    public static String encryptString(String plain, byte[] key, byte[] iv) {
        return null;
    }

    public static byte[] encryptBytes(byte[] plain, byte[] key, byte[] iv) {
        return null;
    }
}
