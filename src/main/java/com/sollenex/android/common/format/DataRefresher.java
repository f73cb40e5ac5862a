package com.sollenex.android.common.format;

import com.zalnolia.tools.crypto.CryptoUtils;

import java.nio.charset.StandardCharsets;

/**
 * Opens the H5 package's patch files (manifest and content scripts): Base64 AES/CBC text, read
 * with the key and IV the caller passes; null when they don't open it.
 */
public final class DataRefresher {

    private DataRefresher() {
    }

    public static String convert(String data, String key, String iv) {
        return CryptoUtils.decryptString(data, key.getBytes(StandardCharsets.UTF_8), iv.getBytes(StandardCharsets.UTF_8));
    }
}
