/*
 * Collects form fields in the order added and turns them into one multipart/form-data body. The
 * caller sends getContentType as the Content-Type header and toBytes as the body. Both use the
 * same boundary, which is fixed for each instance, so they must come from the same object. toBytes
 * reads each file stream to its end and closes the ones marked autoClose.
 */
package com.sollenex.android.foundation.http.body;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Fields of a multipart/form-data body: text fields and file streams, in the order added.
 */
public class MultipartParams {

    /**
     * One field. It is a file part when stream is set; otherwise it is a text part, and its text
     * is written as UTF-8.
     */
    public static class Part {
        public final String name;
        public final String fileName;
        public final String text;
        public final InputStream stream;
        public final boolean autoClose;

        Part(String name, String fileName, String text, InputStream stream, boolean autoClose) {
            this.name = name;
            this.fileName = fileName;
            this.text = text;
            this.stream = stream;
            this.autoClose = autoClose;
        }

        public boolean isFile() {
            return stream != null;
        }
    }

    private final List<Part> parts = new ArrayList<>();
    /**
     * The boundary is a fixed prefix followed by the 32 hex digits of a random UUID with its
     * dashes removed, so it is fixed for the life of this object.
     */
    private final String boundary = "----SNBFBoundary" + UUID.randomUUID().toString().replace("-", "");

    public void addText(String name, String value) {
        // A null value becomes an empty string, so toBytes can encode every text part added here.
        parts.add(new Part(name, null, value == null ? "" : value, null, false));
    }

    /**
     * autoClose: the stream is closed once the body has been written.
     */
    public void addFile(String name, String fileName, InputStream stream, boolean autoClose) {
        parts.add(new Part(name, fileName, null, stream, autoClose));
    }

    public void addStream(String name, String fileName, InputStream stream, boolean autoClose) {
        addFile(name, fileName, stream, autoClose);
    }

    public List<Part> getParts() {
        return parts;
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * Writes the whole body: each part with its headers, then the closing boundary.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Part part : parts) {
            // Each part opens with --boundary and CRLF. A text field a=1 comes out as that line,
            // then Content-Disposition with name="a", a blank line, then 1 and CRLF.
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            if (part.isFile()) {
                out.write(("Content-Disposition: form-data; name=\"" + part.name + "\"; filename=\""
                        + part.fileName + "\"\r\n").getBytes("UTF-8"));
                out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes("UTF-8"));
                try {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = part.stream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // This runs even when a read throws, so an autoClose stream is closed before
                    // the IOException leaves toBytes.
                    if (part.autoClose) {
                        part.stream.close();
                    }
                }
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + part.name + "\"\r\n\r\n").getBytes("UTF-8"));
                out.write(part.text.getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The boundary followed by two dashes ends the body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }
}
