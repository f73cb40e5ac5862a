/*
 * Wires the app's HTTP stack to a local MockWebServer for each Robolectric test and offers helpers
 * to read and wait on the UI. Tests register bodies with answer and origins with origin while
 * building the rule, before before() runs. before() installs a dispatcher that records every
 * request and answers with the first registered key that matches, then points AppConfig and
 * FoundationConfig at the server through a client wrapped once per origin. after() clears the
 * server URL and stops the server. shows, texts and await let tests poll the decor view until the
 * expected text is laid out.
 */
package com.sollenex.android.community;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.HttpService;
import com.sollenex.android.OriginRedirect;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: the app's API client talks to a MockWebServer that answers each path prefix (or "/a?k=v" as PathDispatcher)
 * with its body (else 404); requests to the absolute URLs of the origins given come to it too.
 */
public class ApiServerRule extends ExternalResource {

    private final MockWebServer server = new MockWebServer();
    /**
     * Insertion order matters because the dispatcher returns the first matching entry. A specific
     * key with a query must be registered before a shorter key that would also match, as
     * CommentDetailDialogActivityTest does.
     */
    private final Map<String, String> bodies = new LinkedHashMap<>();
    /**
     * Holds every request path in arrival order. It is copy-on-write because the dispatcher adds
     * from the server's threads while tests read from the test thread.
     */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    /** Each request's path with its body (a form's fields). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /**
     * Read only in before(), so origin has any effect only while the rule is being built.
     */
    private final List<String> origins = new CopyOnWriteArrayList<>();

    /**
     * Registering the same key again replaces its body but keeps its first position in the
     * matching order.
     */
    public ApiServerRule answer(String pathPrefix, String body) {
        bodies.put(pathPrefix, body);
        return this;
    }

    /** Requests to absolute URLs of origin (https://host) come to this server too (OriginRedirect). */
    public ApiServerRule origin(String origin) {
        origins.add(origin);
        return this;
    }

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Both lists are filled before matching, so requests that end in a 404 are still
                // recorded.
                paths.add(request.getPath());
                // Reading a clone of the body buffer leaves the recorded request's own body
                // unread. A request with no body leaves the path followed by a single space.
                requests.add(request.getPath() + " " + request.getBody().clone().readUtf8());
                for (Map.Entry<String, String> e : bodies.entrySet()) {
                    if (com.sollenex.android.PathDispatcher.matches(request, e.getKey())) {
                        return new MockResponse().setBody(e.getValue());
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // shouldIntercept always returns false and every error callback does nothing.
        SNBFClientImpl client = new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication())
                .setConfig(new ErrorInterceptor() {
                    @Override
                    public boolean shouldIntercept(String errorCode) {
                        return false;
                    }

                    @Override
                    public void onErrorIntercept(SNBFApiError apiError) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onGc() {
                    }
                }).build();
        HttpService service = client;
        // Each origin wraps the service built so far. With several origins the redirects nest, and
        // the last one registered is outermost.
        for (String origin : origins) {
            service = OriginRedirect.to(service, origin, url.substring(0, url.length() - 1));
        }
        // The possibly wrapped service, not the bare client, is handed to FoundationConfig.
        // ApiManager is set up only after that.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), service);
        ApiManager.ensureInitialized();
    }

    @Override
    protected void after() {
        // Clearing the URL keeps later code from using this server's address once it stops.
        AppConfig.getInstance().setServerUrl(null);
        try {
            // A shutdown failure is swallowed so it cannot replace the test's own result.
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** True when a shown TextView under root (laid out at 480x800) holds text. */
    public static boolean shows(View root, String text) {
        // Adapter-backed lists such as ListView create their rows during layout. This fixed
        // 480x800 pass puts freshly loaded rows into the tree before find searches it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return find(root, text);
    }

    /** The shown texts under root, for failure messages. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped along with its whole subtree, matching what find
        // treats as shown.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and each other text is bracketed, for example [bob][年报读后].
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static boolean find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // This is a substring test, so "me too" also matches a view showing "me too!".
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (find(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (at most about 3 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 rounds of a 10 ms sleep plus a main-looper idle, about 3 s. It returns
        // silently when time runs out, so callers follow it with their own assertion.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // The sleep gives the server and background threads time to respond; idle() then runs
            // whatever they posted to the main thread.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
