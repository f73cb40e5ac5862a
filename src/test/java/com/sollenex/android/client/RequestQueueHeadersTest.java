/*
 * Checks how ExpandableAdapterBase adds its queue-wide headers to each request as it is added. The
 * cookie goes only to the listed hosts and their subdomains, a null value removes a header, and a
 * header the request set itself wins over the queue's.
 */
package com.sollenex.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.android.volley.Network;
import com.android.volley.toolbox.NoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * The client's queue adds its headers to every request, but the login cookie only to the app's own
 * hosts, and never over a header the request set itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestQueueHeadersTest {

    /**
     * The queue is never started. add() only decorates the request, and any attempt to send
     * through this network fails the test.
     */
    private final Network network = request -> {
        throw new AssertionError("queue is not started");
    };

    @Test
    public void cookieGoesOnlyToOwnHosts() throws Exception {
        // The only own host is "company.example". The cache is a NoCache, and null is passed as
        // the last argument.
        ExpandableAdapterBase queue = new ExpandableAdapterBase(Arrays.asList("company.example"), new NoCache(), network, null);
        queue.setHeader("Cookie", "xq_a_token=t");
        queue.setHeader("User-Agent", "ua");

        SNBFRequest<String> own = SNBFRequest.get("https://api.company.example/a", null, null, null);
        // "evil-company.example" ends with the same characters as the own host but is not a
        // subdomain of it, so it must not get the cookie.
        SNBFRequest<String> other = SNBFRequest.get("https://evil-company.example/a", null, null, null);
        queue.add(own);
        queue.add(other);

        assertEquals("xq_a_token=t", own.getHeaders().get("Cookie"));
        assertNull(other.getHeaders().get("Cookie"));
        // Headers other than the cookie go to every host.
        assertEquals("ua", other.getHeaders().get("User-Agent"));
    }

    @Test
    public void requestHeaderWinsAndNullRemovesQueueHeader() throws Exception {
        ExpandableAdapterBase queue = new ExpandableAdapterBase(Collections.<String>emptyList(), new NoCache(), network, null);
        queue.setHeader("User-Agent", "ua");
        queue.setHeader("X-Gone", "1");
        // Setting null removes a header set earlier, so "X-Gone" never reaches the request.
        queue.setHeader("X-Gone", null);

        SNBFRequest<String> request = SNBFRequest.get("https://any.example/a", null, null, null);
        // The request's own User-Agent is kept over the queue's "ua".
        request.addHeaders(Collections.singletonMap("User-Agent", "mine"));
        queue.add(request);

        assertEquals("mine", request.getHeaders().get("User-Agent"));
        assertFalse(request.getHeaders().containsKey("X-Gone"));
    }
}
