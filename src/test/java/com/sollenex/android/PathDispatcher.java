package com.sollenex.android;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Test helper: a MockWebServer's dispatcher that answers by path and keeps the requests, so a test
 * finds its own by path. Background requests of the start chain (the like config request that
 * AppInitializer.init sends) and of earlier tests may reach any test's server: they get a 404.
 * A request is one of "/a" when its path starts with "/a", of "/a?k=v&..." when its path is /a and
 * it has each query parameter given.
 */
public class PathDispatcher extends Dispatcher {
    private final Map<String, Deque<MockResponse>> answers = new LinkedHashMap<>();
    private final List<RecordedRequest> untaken = new ArrayList<>();

    /** A dispatcher that answers server's requests. */
    public static PathDispatcher on(MockWebServer server) {
        PathDispatcher dispatcher = new PathDispatcher();
        server.setDispatcher(dispatcher);
        return dispatcher;
    }

    /** Answers the requests of path with these answers in turn, the last from then on. */
    public synchronized PathDispatcher answer(String path, MockResponse... responses) {
        answers.put(path, new ArrayDeque<>(Arrays.asList(responses)));
        return this;
    }

    public PathDispatcher answer(String path, String... bodies) {
        MockResponse[] responses = new MockResponse[bodies.length];
        for (int i = 0; i < bodies.length; i++) {
            responses[i] = new MockResponse().setBody(bodies[i]);
        }
        return answer(path, responses);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        untaken.add(request);
        for (Map.Entry<String, Deque<MockResponse>> answer : answers.entrySet()) {
            if (matches(request, answer.getKey())) {
                return answer.getValue().size() > 1 ? answer.getValue().poll() : answer.getValue().peek();
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** Whether a request of path came that is not yet taken. */
    public synchronized boolean got(String path) {
        for (RecordedRequest request : untaken) {
            if (matches(request, path)) {
                return true;
            }
        }
        return false;
    }

    /** The first request of path not yet taken, waiting up to 5 s for it; else null. */
    public RecordedRequest take(String path) throws InterruptedException {
        return take(path, 5000);
    }

    public RecordedRequest take(String path, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; ; Thread.sleep(10)) {
            synchronized (this) {
                for (Iterator<RecordedRequest> i = untaken.iterator(); i.hasNext(); ) {
                    RecordedRequest request = i.next();
                    if (matches(request, path)) {
                        i.remove();
                        return request;
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
        }
    }

    public static boolean matches(RecordedRequest request, String path) {
        int query = path.indexOf('?');
        if (query < 0) {
            return request.getPath().startsWith(path);
        }
        if (!request.getRequestUrl().encodedPath().equals(path.substring(0, query))) {
            return false;
        }
        for (String pair : path.substring(query + 1).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (!keyValue[1].equals(request.getRequestUrl().queryParameter(keyValue[0]))) {
                return false;
            }
        }
        return true;
    }
}
