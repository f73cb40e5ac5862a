/*
 * Holds an HTTP response's input stream and Content-Type, and copies the whole stream into a byte
 * buffer through writeTo, closing the stream when done.
 */
package com.sollenex.fund.commonlib.http.body;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResponseBody2 {

    /**
     * 默认编码
     */
    protected static String defaultCharset = "UTF-8";

    /**
     * HTTP 响应输入流
     */
    private InputStream inputStream;

    /**
     * 响应体的 Content-Type
     */
    private String contentType;


    /**
     * Content-Type 的编码拼接为 "; charset="
     */
    public static String withCharset(String contentType, String charset) {
        // For example, withCharset("text/plain", "UTF-8") gives "text/plain; charset=UTF-8".
        return contentType + "; charset=" + charset;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getInputStream() throws IOException {
        return inputStream;
    }

    /**
     * 将输入流全部写入输出流，写完后关闭输入流
     *
     * @param byteArrayOutputStream 接收数据的输出流
     */
    public void writeTo(ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        InputStream byteStream = getInputStream();
        // If either the target or the stream is null, the method returns without copying anything.
        if (byteArrayOutputStream == null || byteStream == null) {
            return;
        }

        try {
            // Reads in 4 KiB chunks. read returns -1 only at end of stream, so each pass writes
            // exactly the len bytes just read.
            byte[] buf = new byte[4 * 1024];
            int len;
            while ((len = byteStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, len);
            }
        } finally {
            // 关闭🔒输入流
            byteStream.close();
        }
    }
}
