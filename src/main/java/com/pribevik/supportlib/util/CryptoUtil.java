/*
 * Holds a settable static Certificate, a shared zero-length byte array and a lowercase hex digit
 * table.
 */
package com.pribevik.supportlib.util;

import java.security.cert.Certificate;

public class CryptoUtil {
	public static Certificate certificate = null;

	static final byte[] EMPTY_BYTES = new byte[0];

	private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

}
