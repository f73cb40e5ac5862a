package com.zalnolia.tools.crypto;

import java.io.ByteArrayOutputStream;

public final class Base64Codec {

    /**
     * Standard Base64 alphabet: each character's index is the 6-bit value it encodes, e.g. 'A'=0,
     * 'a'=26, '0'=52, '/'=63.
     */
    final static char[] alphabet = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'};

    public static String encode(byte[] bytes) {
        return null;
    }

    public static StringBuffer encodeInto(byte[] bytes, int start, int length, StringBuffer result) {
        return null;
    }

    public static byte[] decode(String encoded) {
        return null;
    }

    private static ByteArrayOutputStream decodeToStream(String encoded) {
        return null;
    }

    static int decodeChar(char character) {
        return (0);
    }
}
