/*
 * Wraps another HttpEntity so a listener hears how many body bytes have been written so far while
 * the entity is sent. Every header and content method forwards straight to the wrapped entity.
 * Only writeTo differs: it hands the wrapped entity a counting stream, which forwards each write
 * to the real stream and then reports the size through notifyProgress.
 */
package com.sollenex.android.base.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class CountingHttpEntity implements HttpEntity {
    private HttpEntity wrapped;
    private ProgressListener listener;
    /**
     * Running byte total. It only advances when a listener is set and is never reset, so a second
     * writeTo on the same instance keeps counting from the earlier total.
     */
    private int bytesWritten;

    public CountingHttpEntity(HttpEntity wrapped, ProgressListener listener) {
        this.wrapped = wrapped;
        this.listener = listener;
    }

    @Override
    public void consumeContent() throws IOException {
        wrapped.consumeContent();
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        return wrapped.getContent();
    }

    @Override
    public Header getContentEncoding() {
        return wrapped.getContentEncoding();
    }

    @Override
    public long getContentLength() {
        return wrapped.getContentLength();
    }

    @Override
    public Header getContentType() {
        return wrapped.getContentType();
    }

    @Override
    public boolean isChunked() {
        return wrapped.isChunked();
    }

    @Override
    public boolean isRepeatable() {
        return wrapped.isRepeatable();
    }

    @Override
    public boolean isStreaming() {
        return wrapped.isStreaming();
    }

    @Override
    public void writeTo(OutputStream stream) throws IOException {
        // Each write goes to the destination first and is counted only after it returns, so a
        // write that throws is not reported. The three write overloads call out directly instead
        // of FilterOutputStream's byte-at-a-time defaults, so each byte is counted once.
        class CountingOutputStream extends FilterOutputStream {

            public CountingOutputStream(OutputStream out) {
                super(out);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                notifyProgress(1);
            }

            @Override
            public void write(byte[] buffer) throws IOException {
                out.write(buffer);
                notifyProgress(buffer.length);
            }

            @Override
            public void write(byte[] buffer, int offset, int length)
                    throws IOException {
                out.write(buffer, offset, length);
                notifyProgress(length);
            }

            @Override
            public void flush() throws IOException {
                out.flush();
            }

            @Override
            public void close() throws IOException {
                out.close();
            }
        }
        wrapped.writeTo(new CountingOutputStream(stream));
    }

    protected void notifyProgress(int bytes) {
        if (listener != null) {
            bytesWritten += bytes;
            // The total is the wrapped length narrowed to int. For example, writes of 4096 and
            // 1000 bytes of a 10000-byte body report (4096, 10000) and then (5096, 10000). A
            // length the wrapped entity gives as unknown arrives as a negative total.
            listener.onProgress(bytesWritten, (int) getContentLength());
        }
    }

    public interface ProgressListener {
        void onProgress(int progress, int total);
    }
}
