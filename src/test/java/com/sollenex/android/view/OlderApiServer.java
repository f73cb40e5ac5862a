package com.sollenex.android.view;

import static org.junit.Assert.assertTrue;

import com.sollenex.android.api.SnowBallClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test rule: the older screens' API (SnowBallClient.apiBase) is a MockWebServer that answers each
 * path with its body (else {}), and keeps every request as "METHOD path body".
 */
public class OlderApiServer extends ExternalResource {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public OlderApiServer answer(String path, String body) {
        answers.put(path, body);
        return this;
    }

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                requests.add(request.getMethod() + " " + path + " " + request.getBody().readUtf8());
                int query = path.indexOf('?');
                String answer = answers.get(query < 0 ? path : path.substring(0, query));
                return new MockResponse().setBody(answer == null ? "{}" : answer);
            }
        });
        server.start();
        String url = server.url("/").toString();
        SnowBallClient.apiBase = url.substring(0, url.length() - 1);
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (java.io.IOException e) {
            // the next test starts its own server
        }
    }

    /**
     * The first request to this path ("METHOD path?query body"), or null.
     */
    public String find(String method, String path) {
        for (String request : requests) {
            if (request.startsWith(method + " " + path + "?") || request.startsWith(method + " " + path + " ")) {
                return request;
            }
        }
        return null;
    }

    /**
     * Lets the background tasks and the main looper run until the condition holds (20 s at most:
     * the machine may be busy).
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
