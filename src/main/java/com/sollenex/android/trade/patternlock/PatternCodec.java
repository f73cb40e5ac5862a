/*
 * Converts a lock pattern (a list of grid cells) to and from one byte per cell, and derives the
 * stored form by SHA-1 hashing those bytes and Base64-encoding the digest. toBytes feeds both the
 * Base64 round trip and the hash path, so changing its cell numbering changes every hash and makes
 * previously saved patterns stop matching.
 */
package com.sollenex.android.trade.patternlock;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PatternCodec {
    private static String encodeBase64(byte[] data) {
        // NO_WRAP keeps the encoded digest on one line with no trailing newline, so the stored
        // string compares equal character for character.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static byte[] toBytes(List<PatternView.PatternCell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            PatternView.PatternCell cell = pattern.get(i);
            // Cells are numbered row by row on a three-column grid: row 2, column 1 becomes 2 * 3
            // + 1 = 7.
            bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        return bytes;
    }

    public static List<PatternView.PatternCell> fromBytes(byte[] bytes) {
        List<PatternView.PatternCell> pattern = new ArrayList<>();
        for (byte aByte : bytes) {
            // Reverses toBytes: 7 / 3 gives row 2 and 7 % 3 gives column 1.
            pattern.add(PatternView.PatternCell.of(aByte / 3, aByte % 3));
        }
        return pattern;
    }

    @Deprecated
    public static String toBase64String(List<PatternView.PatternCell> pattern) {
        return encodeBase64(toBytes(pattern));
    }

    @Deprecated
    public static List<PatternView.PatternCell> fromBase64String(String data) {
        return fromBytes(decodeBase64(data));
    }

    private static byte[] sha1(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return digest.digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] hashPattern(List<PatternView.PatternCell> pattern) {
        return sha1(PatternCodec.toBytes(pattern));
    }

    public static String hashPatternToString(List<PatternView.PatternCell> pattern) {
        return encodeBase64(hashPattern(pattern));
    }
}
