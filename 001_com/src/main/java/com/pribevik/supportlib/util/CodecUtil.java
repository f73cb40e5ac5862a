package com.pribevik.supportlib.util;

public class CodecUtil {

	public static String encodeToString(byte[] data) {
		return null;
	}

	public static byte[] decodeToBytes(String encoded) {
		return null;
	}

	public static byte[] xorWithKey(final byte[] data, final String key) {
		return null;
	}

}
