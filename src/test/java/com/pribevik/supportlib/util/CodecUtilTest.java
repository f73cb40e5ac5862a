/*
 * Checks that CodecUtil.xorWithKey masks bytes with a key repeated along the data, that a second
 * pass with the same key restores them, and that encodeToString gives standard Base64.
 */
package com.pribevik.supportlib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CodecUtilTest {

    @Test
    public void xorWithARepeatedKeyIsUndoneByTheSameKeyAndTravelsAsBase64() {
        byte[] data = "transfer 1000 to 6222".getBytes(StandardCharsets.UTF_8);

        byte[] masked = CodecUtil.xorWithKey(data, "k3y");
        String text = CodecUtil.encodeToString(masked);

        // The key has three characters, so byte 3 is masked by the key's first character again:
        // 't' ^ 'k' at index 0 and 'n' ^ 'k' at index 3 of "transfer".
        assertEquals('t' ^ 'k', masked[0]);
        assertEquals('n' ^ 'k', masked[3]);
        // Decoding the Base64 text and masking again with the same key gives back the original
        // bytes exactly.
        assertArrayEquals(data, CodecUtil.xorWithKey(CodecUtil.decodeToBytes(text), "k3y"));
        assertEquals(java.util.Base64.getEncoder().encodeToString(masked), text);
    }
}
