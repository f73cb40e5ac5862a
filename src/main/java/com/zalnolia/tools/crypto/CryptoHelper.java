package com.zalnolia.tools.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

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

    /**
     * A fresh IV for AES/CBC (CryptoUtils): 16 random bytes, kept by the caller with its cipher text.
     */
    public static final byte[] getIv() {
        return randomBytes();
    }

    public static final byte[] getNonce() {
        return null;
    }

    /**
     * 16 bytes (one AES block) from a SecureRandom.
     */
    public static final byte[] randomBytes()
    {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    private static byte[] deriveKey(byte[] baseData, byte[] salt, int saltRepeat, String algorithm) {
        return null;
    }

    private static byte[] xorBytes(byte[] plain, byte[] options) {
        return null;
    }

    /**
     * Two encrypt overloads: one for raw bytes, one for String text. options is the key, algorithm
     * the cipher's transformation (e.g. "AES/ECB/PKCS5Padding"); null when they do not fit.
     */
    public static byte[] encrypt(byte[] plain, byte[] options, String algorithm) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(options, algorithm.split("/")[0]));
            return cipher.doFinal(plain);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Converts a single byte, not an array, to hex text.
     */
    private static String toHex(byte b) {
        return Integer.toHexString((b & 0xff) | 0x100).substring(1);
    }

    /**
     * The cipher text of txt's UTF-8 bytes as lower-case hex.
     */
    public static String encrypt(String txt, byte[] options, String algorithm) {
        byte[] encrypted = encrypt(txt.getBytes(StandardCharsets.UTF_8), options, algorithm);
        if (encrypted == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : encrypted) {
            hex.append(toHex(b));
        }
        return hex.toString();
    }

    /**
     * The MD5 digest of txt (16 bytes, so also an AES-128 key).
     */
    public static byte[] digest(byte[] txt) {
        try {
            return MessageDigest.getInstance("MD5").digest(txt);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static byte[] transformBytes(byte[] data) {
        return null;
    }

    /**
     * Varargs, so callers pass any number of arrays to join.
     */
    public static byte[] concat(byte[]... items)
    {
        int length = 0;
        for (byte[] item : items) {
            length += item.length;
        }
        byte[] joined = new byte[length];
        int offset = 0;
        for (byte[] item : items) {
            System.arraycopy(item, 0, joined, offset, item.length);
            offset += item.length;
        }
        return joined;
    }

    public static byte[] mixBytes(byte[] items, byte[] chunk1, byte[] chunk2, int sub)
    {
        return null;
    }

    public static String toBase64(byte[] json)
    {
        return Base64Codec.encode(json);
    }

}
