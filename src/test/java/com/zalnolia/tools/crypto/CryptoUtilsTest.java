/*
 * Checks CryptoUtils against a javax.crypto AES/CBC/PKCS5Padding cipher with the same key and IV,
 * with Base64 text as output and null on failure. Also checks CryptoHelper's hex encryption with a
 * cipher named by the caller, its byte joining and its Base64.
 */
package com.zalnolia.tools.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptoUtilsTest {

    /**
     * Sixteen ASCII bytes each, so the key selects AES-128 and the IV matches the 16-byte AES
     * block.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void encryptsWithAesCbcAndDecryptsBack() throws Exception {
        Cipher reference = Cipher.getInstance("AES/CBC/PKCS5Padding");
        reference.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        // A non-ASCII text checks that strings become UTF-8 bytes before encryption, the same
        // bytes the reference cipher gets.
        String expected = Base64.getEncoder().encodeToString(reference.doFinal("账户 42".getBytes(StandardCharsets.UTF_8)));

        String encrypted = CryptoUtils.encryptString("账户 42", KEY, IV);

        assertEquals(expected, encrypted);
        assertEquals("账户 42", CryptoUtils.decryptString(encrypted, KEY, IV));
        assertArrayEquals(new byte[]{1, 2, 3}, CryptoUtils.decryptBytes(CryptoUtils.encryptBytes(new byte[]{1, 2, 3}, KEY, IV), KEY, IV));
    }

    @Test
    public void aWrongKeyOrAKeyOfNoAesLengthGivesNull() {
        String encrypted = CryptoUtils.encryptString("secret", KEY, IV);

        assertNull(CryptoUtils.decryptString(encrypted, "fedcba9876543210".getBytes(StandardCharsets.US_ASCII), IV));
        // Five bytes is none of the AES key lengths of 16, 24 or 32 bytes, so encryption fails and
        // gives null instead of throwing.
        assertNull(CryptoUtils.encryptString("secret", new byte[5], IV));
    }

    @Test
    public void theHelperEncryptsWithTheNamedCipherAsHexAndJoinsBytes() throws Exception {
        Cipher reference = Cipher.getInstance("AES/ECB/PKCS5Padding");
        reference.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        StringBuilder expected = new StringBuilder();
        for (byte b : reference.doFinal("pin".getBytes(StandardCharsets.UTF_8))) {
            // The helper's output is expected as lowercase hex, two digits per byte.
            expected.append(String.format("%02x", b));
        }

        assertEquals(expected.toString(), CryptoHelper.encrypt("pin", KEY, "AES/ECB/PKCS5Padding"));
        assertNull(CryptoHelper.encrypt("pin", KEY, "NoSuchCipher"));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, CryptoHelper.concat(new byte[]{1}, new byte[0], new byte[]{2, 3, 4}));
        assertEquals("AQID", CryptoHelper.toBase64(new byte[]{1, 2, 3}));
    }
}
