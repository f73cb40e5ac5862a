/*
 * Standard Base64 using the A–Z, a–z, 0–9, '+' and '/' alphabet. encode groups the input into
 * three-byte blocks and writes four characters per block. decode packs six-bit values back into
 * bytes and stops at the first '='.
 */
package com.zalnolia.tools.crypto;

import java.io.ByteArrayOutputStream;

public final class Base64Codec {

    final static char[] alphabet = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'};

    public static String encode(byte[] bytes) {
        // Passing a null array throws.
        return encodeInto(bytes, 0, bytes.length, new StringBuffer()).toString();
    }

    /**
     * Appends the Base64 text of length bytes from start, padded with '=' to whole groups of 4.
     */
    public static StringBuffer encodeInto(byte[] bytes, int start, int length, StringBuffer result) {
        int end = start + length;
        // Each pass takes up to three bytes into a 24-bit value n, from which it writes four
        // six-bit characters.
        for (int i = start; i < end; i += 3) {
            int n = (bytes[i] & 0xff) << 16;
            if (i + 1 < end) {
                n |= (bytes[i + 1] & 0xff) << 8;
            }
            if (i + 2 < end) {
                n |= bytes[i + 2] & 0xff;
            }
            result.append(alphabet[n >> 18 & 63]).append(alphabet[n >> 12 & 63]);
            // A missing second or third byte becomes '='. For example, the two bytes 0x4D 0x61
            // give n = 0x4D6100, whose indices 19, 22 and 4 produce "TWE=".
            result.append(i + 1 < end ? alphabet[n >> 6 & 63] : '=');
            result.append(i + 2 < end ? alphabet[n & 63] : '=');
        }
        return result;
    }

    public static byte[] decode(String encoded) {
        return decodeToStream(encoded).toByteArray();
    }

    /**
     * Skips line breaks and blanks; the first '=' ends the data.
     */
    private static ByteArrayOutputStream decodeToStream(String encoded) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 0;
        int count = 0;
        for (int i = 0; i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            if (c == '=') {
                break;
            }
            // Spaces, newlines and any other character at or below ' ' are skipped, so wrapped
            // text decodes the same as unwrapped text.
            if (c <= ' ') {
                continue;
            }
            n = n << 6 | decodeChar(c);
            if (++count == 4) {
                // ByteArrayOutputStream.write keeps only the low eight bits, so the higher bits of
                // n need no mask.
                out.write(n >> 16);
                out.write(n >> 8);
                out.write(n);
                n = 0;
                count = 0;
            }
        }
        // A tail of three characters carries 18 bits: 16 data bits plus 2 filler bits. For
        // example, "TWE" gives n = 79236, then n >> 10 = 77 and the low byte of n >> 2 is 97. A
        // lone leftover character is dropped.
        if (count == 3) {
            out.write(n >> 10);
            out.write(n >> 2);
        } else if (count == 2) {
            out.write(n >> 4);
        }
        return out;
    }

    static int decodeChar(char character) {
        if (character >= 'A' && character <= 'Z') {
            return character - 'A';
        } else if (character >= 'a' && character <= 'z') {
            return character - 'a' + 26;
        } else if (character >= '0' && character <= '9') {
            return character - '0' + 52;
        } else if (character == '+') {
            return 62;
        } else if (character == '/') {
            return 63;
        }
        // Any other character makes decode throw rather than return partial bytes.
        throw new IllegalArgumentException("Not a Base64 character: " + character);
    }
}
