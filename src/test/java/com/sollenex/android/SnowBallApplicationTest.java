/*
 * Runs the application under Robolectric against a local HTTP server and checks what it does at
 * start: its receivers, theme, online state, event uploads, device id header, group loading and
 * messenger service. Each test gets a fresh server, and the client's API base is pointed at it.
 * The server records each request as "path body" in a queue and each path's device id in a map,
 * and answers with a status a test can change mid-test. Tests read the queue to wait for a
 * request, and run the main looper to receive the application's callbacks.
 */
package com.sollenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.util.ImageLoaderHolder;
import com.sollenex.android.util.TrackingEvent;
import com.sollenex.android.view.UpdatePasswordActivity;
import com.sun.net.httpserver.HttpServer;
import com.zalrino.message.client.MessengerService;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SnowBallApplicationTest {
    /**
     * Started fresh before each test and stopped after it.
     */
    private HttpServer server;
    /**
     * Each entry is the request path, a space, then the body as UTF-8 text, such as "/events.json
     * [{...}]".
     */
    private final LinkedBlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    /**
     * Read once per request, so a test can turn failures (500) on and off between requests.
     */
    private final AtomicInteger status = new AtomicInteger(200);
    /**
     * Keyed by path; a later request to the same path overwrites the earlier value.
     */
    private final Map<String, String> deviceIds = new ConcurrentHashMap<>();

    /** A local API: it records each request's path, body and device id and answers with {@link #status}. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress when apiBase is set;
        // backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so every request is recorded and answered.
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                bodies.add(exchange.getRequestURI().getPath() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // String.valueOf turns a missing header into the text "null", since
                // ConcurrentHashMap refuses null values.
                deviceIds.put(exchange.getRequestURI().getPath(), String.valueOf(exchange.getRequestHeaders().getFirst("X-Device-ID")));
            }
            // Only paths starting with /stocks/groups get a group list (one group with id 7);
            // every other path gets an empty JSON object.
            byte[] answer = (exchange.getRequestURI().getPath().startsWith("/stocks/groups")
                    ? "{\"groups\":[{\"id\":7,\"name\":\"mine\"}]}" : "{}").getBytes(StandardCharsets.UTF_8);
            // The length is the exact byte count of the answer, so the response is sent with a
            // fixed length.
            exchange.sendResponseHeaders(status.get(), answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Set after start so the port is known, and before any test code sends a request.
        SnowBallClient.apiBase = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server without waiting for open exchanges.
        server.stop(0);
    }

    private SnowBallApplication app() {
        return (SnowBallApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (Volley answers on the main thread). */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s; each round sleeps first so the network thread
        // can post its answer, then idles the looper to deliver it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test when the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startsWithItsReceiversAndARunningQueue() throws Exception {
        SnowBallApplication app = app();
        assertNotNull(ImageLoaderHolder.getInstance().imageLoader);
        // With no dark theme setting the mode is 2; the broadcast below switches it to 1.
        assertEquals(2, app.getThemeMode());
        // nobody is logged in: no messenger service
        assertFalse(app.isLoggedIn());
        assertNull(shadowOf(app).getNextStartedService());

        // the theme receiver and the system-dialog receiver are registered
        app.sendBroadcast(new Intent("intent_action_theme_changed").putExtra("extra_theme", 1));
        ShadowLooper.idleMainLooper();
        assertEquals(1, app.getThemeMode());
        app.setUserOnline(true);
        // The "homekey" reason is what makes the receiver mark the user offline.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertFalse(app.isUserOnline());

        // the request queue runs: a request reaches the server and its answer comes back
        final Object[] answer = new Object[1];
        // The event list goes out as a JSON array to /events.json; the server's "{}" comes back as
        // a JSONObject.
        app.getRequestManager().sendEvents(java.util.Collections.singletonList(new TrackingEvent("stock/search", "query", "label")),
                new ResponseListener() {
                    @Override
                    public void onResponse(Object response) {
                        answer[0] = response;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        answer[0] = error;
                    }
                });
        // Waits up to 5 s for the server thread to record the request.
        String request = bodies.poll(5, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("/events.json [{"));
        idleUntil(() -> answer[0] != null);
        assertTrue(answer[0] instanceof org.json.JSONObject);
    }

    @Test
    public void theStartedClientSendsTheDeviceId() throws Exception {
        // the start chain runs once per test JVM: run it again from a state with no device id yet
        FoundationConfig.getInstance().setTokenProvider(null);
        // The cleared token provider is set again by init, after which requests carry the
        // X-Device-ID header.
        AppInitializer.init(app());
        FoundationConfig.getInstance().getHttpService().get(SnowBallClient.apiBase + "/device", null, null, null);

        // The header value is recorded by the server, so the test waits for the request before
        // comparing it.
        idleUntil(() -> deviceIds.containsKey("/device"));
        assertEquals(NetworkUtil.getDeviceId(), deviceIds.get("/device"));
    }

    @Test
    public void goingOfflineAndOnlineReachesTheInAppListeners() throws Exception {
        SnowBallApplication app = app();
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.sollenex.android.intent.action.USER_OFFLINE");
        filter.addAction("com.sollenex.android.intent.action.USER_ONLINE");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        app.setUserOnline(true);
        // Screen off sends USER_OFFLINE; opening an activity below sends USER_ONLINE, and the list
        // checks that order.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Robolectric.buildActivity(UpdatePasswordActivity.class).setup();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("com.sollenex.android.intent.action.USER_OFFLINE",
                "com.sollenex.android.intent.action.USER_ONLINE"), heard);
    }

    @Test
    public void pendingEventsAreSentAtTheFiftyFirstAndKeptUntilAnUploadSucceeds() throws Exception {
        SnowBallApplication app = app();
        // Every upload in the first part fails, so pending events are never cleared there.
        status.set(500);
        // Fifty events stay below the sending point: nothing must reach the server within 300 ms.
        for (int i = 0; i < 50; i++) {
            app.addPendingEvent(new TrackingEvent("stock/search", "query", "label"));
        }
        assertNull(bodies.poll(300, TimeUnit.MILLISECONDS));
        app.addPendingEvent(new TrackingEvent("stock/search", "query", "label"));
        String request = bodies.poll(5, TimeUnit.SECONDS);
        // The substring drops the "path " prefix: "/events.json [ ... ]" becomes the array, whose
        // 51 entries are all pending events.
        assertEquals(51, new JSONArray(request.substring(request.indexOf(' ') + 1)).length());
        // Gives the failed answer time to arrive, then the looper delivers it; the events must
        // still be pending after the failure.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(51, app.pendingEvents.size());

        // the network comes back: the receiver sends them again, and a success clears them
        status.set(200);
        // The connectivity broadcast makes the application send the pending events again, now
        // answered with 200.
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertNotNull(bodies.poll(5, TimeUnit.SECONDS));
        idleUntil(() -> app.pendingEvents.isEmpty());
    }

    @Test
    public void aLoggedInStartLoadsTheGroupAndRunsTheMessengerService() throws Exception {
        SnowBallApplication app = app();
        // commit writes at once, so onCreate below reads the token and the dark theme setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("access_token", "token")
                .putBoolean(app.getString(R.string.setting_dark_theme_key), true)
                .commit();
        // Calling onCreate again runs the start with these settings on the already created
        // application.
        app.onCreate();

        assertTrue(app.isLoggedIn());
        assertEquals(1, app.getThemeMode());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MessengerService.class.getName(), started.getComponent().getClassName());
        String request = bodies.poll(5, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("/stocks/groups.json"));
        // The group list the server answered is written to this file; id 7 comes from that answer.
        File saved = new File(app.getFilesDir(), "my_group.json");
        idleUntil(saved::exists);
        assertEquals(7, new JSONArray(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)).getJSONObject(0).getInt("id"));

        // the started service connects: the stand-in connection reports it is not connected
        AtomicInteger lost = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lost.incrementAndGet();
            }
        }, new IntentFilter(MessengerService.INTENT_ACTION_CONNECTION_LOST));
        // The service is built with the intent the application started it with, then connects; the
        // test waits for a connection lost broadcast.
        ServiceController<MessengerService> service = Robolectric.buildService(MessengerService.class, started).create();
        idleUntil(() -> lost.get() > 0);
        service.destroy();
    }
}
