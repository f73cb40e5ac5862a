/*
 * Holds a response's content type and body stream, and drains that stream into an in-memory buffer
 * in 4096-byte chunks, closing it when done.
 */
package com.sollenex.android.foundation.http.body;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResponseBody2 {

    protected static String defaultCharset = "UTF-8";

    public static String contentTypeWithCharset(String contentType, String charset) {
        // For example, "text/html" and "UTF-8" give "text/html; charset=UTF-8".
        return contentType + "; charset=" + charset;
    }

    private String contentType;
    private InputStream inputStream;

    public String getContentType() {
        return contentType;
    }

    public InputStream getInputStream() throws IOException {
        return inputStream;
    }

    /**
     * Does nothing when either stream is null; otherwise reads until read returns -1, and the
     * finally block closes the input even if a read or write throws.
     */
    public void copyTo(ByteArrayOutputStream outputStream) throws IOException {
        InputStream inputStream = getInputStream();
        if (outputStream == null || inputStream == null) {
            return;
        }
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }
    }
}
