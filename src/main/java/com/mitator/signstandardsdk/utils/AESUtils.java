package com.mitator.signstandardsdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The signing server's answers are base64 of AES/CBC/PKCS5 ciphertext: the key is made from the
 * request's access token, the iv from the partner id (each UTF-8, zero-padded or cut to 16 bytes).
 */
public class AESUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static SecretKeySpec getKey(String key) {
        return new SecretKeySpec(to16Bytes(key), "AES");
    }

    public static IvParameterSpec getIv(String iv) {
        return new IvParameterSpec(to16Bytes(iv));
    }

    public static String decryptString(SecretKeySpec key, IvParameterSpec iv, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] plain = cipher.doFinal(Base64.decode(base64, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static byte[] to16Bytes(String text) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 16);
    }
}
