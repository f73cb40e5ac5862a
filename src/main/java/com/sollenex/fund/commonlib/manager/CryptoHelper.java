package com.sollenex.fund.commonlib.manager;

import android.util.Base64;

import com.sollenex.gear.common.util.StringByteConverter;

/**
 * Encrypts what the fund module keeps on the device (masked account fields, tokens, the lock
 * pattern) with the install's store cipher. decodeToBytes/encodeToString go to and from blob
 * columns; encrypt/decrypt to and from Base64 text. Null or empty text gives "" back.
 */
public class CryptoHelper {
    private static final CryptoHelper instance = new CryptoHelper();

    public static CryptoHelper getInstance() {
        return instance;
    }

    public byte[] decodeToBytes(String text) {
        return StringByteConverter.getInstance().encrypt(text);
    }

    public String encodeToString(byte[] bytes) {
        return StringByteConverter.getInstance().decrypt(bytes);
    }

    public String encrypt(String text) {
        return Base64.encodeToString(decodeToBytes(text), Base64.NO_WRAP);
    }

    public String decrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            return encodeToString(Base64.decode(text, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
