package com.pribevik.supportlib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class CodecUtil {

	/**
	 * Base64 text of data on one line.
	 */
	public static String encodeToString(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decodeToBytes(String encoded) {
		return Base64.decode(encoded, Base64.NO_WRAP);
	}

	/**
	 * Each byte of data XORed with the UTF-8 bytes of key, the key repeated as needed; applying it
	 * twice gives data back.
	 */
	public static byte[] xorWithKey(final byte[] data, final String key) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ k[i % k.length]);
		}
		return out;
	}

}
