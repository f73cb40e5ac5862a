/*
 * Compares Base64Codec with java.util.Base64 on random data. Also checks encoding from an offset
 * into a buffer, skipping line breaks, stopping at padding, and refusing characters outside the
 * alphabet.
 */
package com.zalnolia.tools.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Base64;
import java.util.Random;

import org.junit.Test;

public class Base64CodecTest {

    @Test
    public void encodesAndDecodesLikeJavaUtilBase64() {
        Random random = new Random(7);
        // Lengths 0 to 39 from a fixed seed cover every remainder mod 3, so output with no
        // padding, one padding character and two padding characters are all exercised.
        for (int length = 0; length < 40; length++) {
            byte[] data = new byte[length];
            random.nextBytes(data);
            String expected = Base64.getEncoder().encodeToString(data);

            assertEquals(expected, Base64Codec.encode(data));
            assertArrayEquals(data, Base64Codec.decode(expected));
        }
    }

    @Test
    public void encodesAPartOfTheBytesAfterWhatTheBufferHolds() {
        StringBuffer result = new StringBuffer("x:");

        // Only bytes 2 to 4 of the seven are encoded, and they are appended after the buffer's
        // existing prefix.
        Base64Codec.encodeInto("--Man--".getBytes(), 2, 3, result);

        assertEquals("x:TWFu", result.toString());
    }

    @Test
    public void decodingSkipsLineBreaksAndStopsAtPadding() {
        assertArrayEquals("Many hands".getBytes(), Base64Codec.decode("TWFueSBo\r\nYW5kcw==ignored"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aCharacterOutsideTheAlphabetIsRefused() {
        Base64Codec.decode("TW-u");
    }
}
