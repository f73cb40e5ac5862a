package com.sollenex.gear.common.util;

import android.content.SharedPreferences;
import android.util.Base64;

import com.rensara.framework.AppContext;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns the strings the app keeps on the device (access token, trade session, trade key, account
 * history) into encrypted bytes and back: AES/CBC with a random IV in front of the cipher text,
 * under a key made once per install and kept in the app's preferences. Empty in, empty out.
 */
public class StringByteConverter {

    private static final String PREFS = "string_byte_converter";
    private static final String KEY = "key";
    private static final int IV_LEN = 16;
    private static StringByteConverter instance;

    private final SecretKeySpec key;

    StringByteConverter(byte[] rawKey) {
        key = new SecretKeySpec(rawKey, "AES");
    }

    public static synchronized StringByteConverter getInstance() {
        if (instance == null) {
            SharedPreferences prefs = AppContext.get().getSharedPreferences(PREFS, 0);
            String saved = prefs.getString(KEY, null);
            byte[] raw;
            if (saved == null) {
                raw = new byte[16];
                new SecureRandom().nextBytes(raw);
                prefs.edit().putString(KEY, Base64.encodeToString(raw, Base64.NO_WRAP)).apply();
            } else {
                raw = Base64.decode(saved, Base64.NO_WRAP);
            }
            instance = new StringByteConverter(raw);
        }
        return instance;
    }

    /**
     * The password as the fund server receives it: Base64 (NO_WRAP) of its UTF-8 text. Nothing in
     * the tree shows the fund server's password format.
     */
    public static String convert(String password) {
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public byte[] encrypt(String text) {
        if (text == null || text.isEmpty()) {
            return new byte[0];
        }
        try {
            byte[] iv = new byte[IV_LEN];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LEN + body.length);
            System.arraycopy(body, 0, out, IV_LEN, body.length);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "" for empty bytes or bytes that are not this install's cipher text. */
    public String decrypt(byte[] bytes) {
        if (bytes == null || bytes.length <= IV_LEN) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bytes, 0, IV_LEN));
            return new String(cipher.doFinal(bytes, IV_LEN, bytes.length - IV_LEN), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public byte[] encode(String text) {
        return encrypt(text);
    }

    public String decode(byte[] bytes) {
        return decrypt(bytes);
    }

    public byte[] stringToBytes(String text) {
        return encrypt(text);
    }

    public String bytesToString(byte[] bytes) {
        return decrypt(bytes);
    }
}
