/*
 * AES/CBC encryption with PKCS#5 padding for byte arrays and for text. The String methods convert
 * through UTF-8 and Base64Codec, the byte methods call run, and run builds a cipher for the chosen
 * mode through createCipher. Every failure to build or finish the cipher comes back as null.
 */
package com.zalnolia.tools.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {

    /**
     * None of these methods reads the salt, IV or key fields; callers pass the key and IV
     * explicitly.
     */
    public static byte[] saltOne;
    public static byte[] ivOne;
    public static byte[] saltTwo;
    public static byte[] ivTwo;
    public static byte[] keyOne;
    public static byte[] keyTwo;

    /**
     * AES in CBC mode with PKCS#5 padding; null when key or IV do not fit.
     */
    private static Cipher createCipher(byte[] InitializationVector, byte[] key, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key must be 16, 24 or 32 bytes and the IV 16 bytes; a wrong length is a
            // GeneralSecurityException and yields null.
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(InitializationVector));
            return cipher;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static byte[] run(byte[] data, byte[] key, byte[] iv, int mode) {
        Cipher cipher = createCipher(iv, key, mode);
        try {
            // Wrong padding on decrypt, for example from a wrong key, throws BadPaddingException,
            // which is caught here and turned into null.
            return cipher == null ? null : cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * The String forms take and give the cipher text as Base64; null when it does not decrypt.
     */
    public static String decryptString(String encrypted, byte[] key, byte[] InitializationVector) {
        // Text containing a non-Base64 character makes decode throw IllegalArgumentException
        // before any decryption starts.
        byte[] plain = decryptBytes(Base64Codec.decode(encrypted), key, InitializationVector);
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    public static byte[] decryptBytes(byte[] encrypted, byte[] key, byte[] iv) {
        return run(encrypted, key, iv, Cipher.DECRYPT_MODE);
    }

    public static String encryptString(String plain, byte[] key, byte[] iv) {
        // The cipher text is returned as Base64, so decryptString can take it back unchanged with
        // the same key and IV.
        byte[] encrypted = encryptBytes(plain.getBytes(StandardCharsets.UTF_8), key, iv);
        return encrypted == null ? null : Base64Codec.encode(encrypted);
    }

    public static byte[] encryptBytes(byte[] plain, byte[] key, byte[] iv) {
        return run(plain, key, iv, Cipher.ENCRYPT_MODE);
    }
}
