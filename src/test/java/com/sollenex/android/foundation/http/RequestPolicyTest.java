/*
 * Builds a request policy and applies it to a plain GET, then checks each effect on the Volley
 * request: priority, timeout, the retry budget and caching. It also checks the null cases for
 * policy and priority. A separate test builds a multipart upload body from one text part and one
 * file part, and checks its boundary framing and that the file stream gets closed.
 */
package com.sollenex.android.foundation.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.sollenex.android.client.SNBFRequest;
import com.sollenex.android.foundation.http.body.MultipartParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * What a request policy changes on a request (priority, timeout, retries, cache), and the
 * multipart body of an upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestPolicyTest {

    @Test
    public void policySetsPriorityTimeoutRetriesAndCache() {
        // The policy combines HIGH priority, a 10000 ms timeout, a retry filter of 3 and a cache
        // filter. Filters are added after the timeout is set.
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        policy.setTimeoutPolicy(new TimeoutPolicy(10_000));
        policy.addFilter(new RetryPolicy(3));
        policy.addFilter(new CachePolicy());

        SNBFRequest<String> request = SNBFRequest.get("https://a.example/x", null, null, null);
        // A plain GET does not cache before the policy is applied, so the later shouldCache true
        // comes from the cache filter.
        assertFalse(request.shouldCache());
        request.setPolicy(policy);

        assertEquals(Request.Priority.HIGH, request.getPriority());
        assertEquals(10_000, request.getTimeoutMs());
        assertTrue(request.shouldCache());
        // the retry filter keeps the timeout set before it and retries 3 times
        int attempts = 1;
        try {
            while (true) {
                request.getRetryPolicy().retry(new com.android.volley.TimeoutError());
                attempts++;
            }
        } catch (com.android.volley.VolleyError e) {
            assertEquals(4, attempts);
        }
    }

    @Test
    public void requestWithoutPolicyIsNormal() {
        SNBFRequest<String> request = SNBFRequest.get("https://a.example/x", null, null, null);
        // With a null policy the request keeps Volley's NORMAL priority.
        request.setPolicy(null);
        assertEquals(Request.Priority.NORMAL, request.getPriority());
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        // A null priority on the policy reads back as NORMAL rather than null.
        policy.setPriority(null);
        assertEquals(SNBFRequestPolicy.Priority.NORMAL, policy.getPriority());
    }

    @Test
    public void multipartBodyHasEachPartAndClosesItsStreams() throws IOException {
        // A one-element array lets the anonymous stream subclass record the close, since a
        // captured local must be effectively final.
        final boolean[] closed = {false};
        ByteArrayInputStream file = new ByteArrayInputStream("PNGDATA".getBytes(StandardCharsets.UTF_8)) {
            @Override
            public void close() throws IOException {
                closed[0] = true;
                super.close();
            }
        };
        MultipartParams params = new MultipartParams();
        params.addText("tag", "udata");
        // The file part is added with its last argument true. By the time the body is built, the
        // stream's close override has run.
        params.addFile("file", "a.png", file, true);

        // The boundary is everything after "boundary=" in the content type; the marker is 9
        // characters, hence the + 9.
        String boundary = params.getContentType().substring(params.getContentType().indexOf("boundary=") + 9);
        String body = new String(params.toBytes(), StandardCharsets.UTF_8);

        // Each part opens with "--" plus the boundary, then its header lines, a blank line, the
        // content and a CRLF. The text part carries only a Content-Disposition header.
        assertTrue(body.startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"tag\"\r\n\r\nudata\r\n"));
        // The file part names its file, is typed as application/octet-stream, and holds the
        // stream's bytes unchanged.
        assertTrue(body.contains("name=\"file\"; filename=\"a.png\"\r\nContent-Type: application/octet-stream\r\n\r\nPNGDATA\r\n"));
        // The body closes with the boundary between double dashes and a final CRLF.
        assertTrue(body.endsWith("--" + boundary + "--\r\n"));
        assertTrue(closed[0]);
    }
}
