/*
 * Exercises FundApi.requestWithClient against a MockWebServer set as HttpClient's base URL. One
 * test sends a GET whose parameters go into the query; the other sends a POST that the server
 * answers with status 500. The callback helper records each onSuccess element, or the string
 * "failure", in the shared answers list. The tests call awaitAnswer, which idles the main looper
 * until something is recorded, before reading that list. Setup also initialises AppContext and the
 * foundation client before any request, and the class runs under a plain Application through
 * @Config.
 */
package com.sollenex.android.stockmodule.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.AppContext;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.android.PathDispatcher;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The stock module's fund requests go to the fund host with the fund parameters and hand the reply
 * (or the failure) to the caller's FundCallback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FundApiTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);
    /**
     * Filled by callbacks in arrival order; each test reads only index 0.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // The trailing slash from url("/") is dropped, so request paths starting with "/" join
        // cleanly.
        HttpClient.setBaseUrl(url.substring(0, url.length() - 1));
        AppContext.init(RuntimeEnvironment.getApplication());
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
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), client);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Each call returns a new callback that writes to the same list. The "failure" string lets one
     * list hold both outcomes.
     */
    private FundApi.FundCallback callback() {
        return new FundApi.FundCallback() {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                answers.add(jsonElement);
            }

            @Override
            public void onFailure() {
                answers.add("failure");
            }
        };
    }

    /**
     * Allows at most 500 rounds of 10 ms, idling the main looper each round. If nothing arrives it
     * returns quietly and leaves answers empty, so the following get(0) fails with an index error.
     */
    private void awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    @Test
    public void aRequestGoesToTheFundHostAndItsReplyReachesTheCallback() throws Exception {
        paths.answer("/index_eva/dj", "{\"data\":{\"size\":3}}");
        JsonObject params = new JsonObject();
        params.addProperty("page", 1);
        JsonObject nested = new JsonObject();
        nested.addProperty("a", 1);
        // The parameters are page=1 and a nested object t holding a=1.
        params.add("t", nested);

        // The method is given in lower case, and the GET assertion below shows it still produces a
        // GET request.
        FundApi.requestWithClient("/index_eva/dj", "get", params, callback(), () -> true);

        RecordedRequest request = paths.take("/index_eva/dj");
        assertEquals("GET", request.getMethod());
        // Decoding the path lets the nested object be matched as plain JSON text.
        String path = URLDecoder.decode(request.getPath(), "UTF-8");
        assertTrue(path, path.startsWith("/index_eva/dj"));
        assertTrue(path, path.contains("page=1"));
        // The nested JsonObject is sent as its JSON text: t={"a":1}.
        assertTrue(path, path.contains("t={\"a\":1}"));
        awaitAnswer();
        // The reply reaches the callback as parsed JSON, so data.size reads back as 3.
        assertEquals(3, ((JsonElement) answers.get(0)).getAsJsonObject().getAsJsonObject("data").get("size").getAsInt());
    }

    @Test
    public void aFailedPostReportsAFailure() throws Exception {
        // Status 500 for this path; the test expects onFailure, recorded as "failure".
        paths.answer("/coupon/product/batch", new MockResponse().setResponseCode(500).setBody("{}"));

        // An upper-case method with null parameters.
        FundApi.requestWithClient("/coupon/product/batch", "POST", null, callback(), () -> true);

        assertEquals("POST", paths.take("/coupon/product/batch").getMethod());
        awaitAnswer();
        assertEquals("failure", answers.get(0));
    }
}
