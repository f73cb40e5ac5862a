/*
 * Final static utility with one method that takes an HttpURLConnection and its InputStream and
 * returns a byte array.
 */
package com.android.dazhihui.net;

import java.io.InputStream;
import java.net.HttpURLConnection;

public final class HttpResponseReader {
    public static byte[] readResponseBytes(HttpURLConnection conn, InputStream inputStream) {
        return null;
    }
}
