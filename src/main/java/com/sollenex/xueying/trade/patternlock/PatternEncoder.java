/*
 * Converts a list of pattern cells to and from a byte array with one byte per cell. It also builds
 * Base64 strings, either from those raw bytes or from their SHA-1 digest. patternDigest is the
 * form that PatternLockHelper stores and compares. encodePattern and decodePattern are the
 * reversible Base64 pair.
 */
package com.sollenex.xueying.trade.patternlock;

import com.sollenex.android.trade.patternlock.PatternView;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PatternEncoder {

    private static String encodeBase64(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    private static byte[] decodeBase64(String input) {
        return Base64.decode(input, 0);
    }

    public static byte[] toBytes(List<PatternView.PatternCell> pattern) {
        byte[] res = new byte[pattern.size()];
        for (int i = 0; i < res.length; i++) {
            PatternView.PatternCell p = pattern.get(i);
            // Row-major index on a 3x3 grid: row 1, column 2 gives 1*3+2 = 5. Indices run from 0
            // to 8, and the drawing order is kept.
            res[i] = (byte) (p.getRow() * 3 + p.getColumn());
        }
        return res;
    }

    public static List<PatternView.PatternCell> fromBytes(byte[] arr) {
        List<PatternView.PatternCell> res = new ArrayList<PatternView.PatternCell>();
        for (byte b : arr) {
            // Reverses toBytes: byte 5 gives row 5/3 = 1 and column 5%3 = 2.
            res.add(PatternView.PatternCell.of(b / 3, b % 3));
        }
        return res;
    }

    @Deprecated
    public static String encodePattern(List<PatternView.PatternCell> pattern){
        return encodeBase64(toBytes(pattern));
    }

    @Deprecated
    public static List<PatternView.PatternCell> decodePattern(String pattern){
        return fromBytes(decodeBase64(pattern));
    }

    private static byte[] sha1(byte[] input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            return messageDigest.digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] hashPattern(List<PatternView.PatternCell> pattern) {
        return sha1(toBytes(pattern));
    }

    public static String patternDigest(List<PatternView.PatternCell> pattern) {
        return encodeBase64(hashPattern(pattern));
    }
}
