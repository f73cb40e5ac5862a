/*
 * Checks community requests against a local mock web server, with each test registering a canned
 * answer for a path, making one call and then reading the recorded request for that path. Setup
 * points the app's server URL at the mock server and installs a client whose error interceptor
 * intercepts nothing. Calls that report through a listener put either the value or the error into
 * a shared list. The test then idles the main looper until that list has an entry, and checks the
 * first entry.
 */
package com.sollenex.android.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.base.AdClickReporter;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.config.AppConfig;
import com.rensara.framework.AppContext;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.android.PathDispatcher;

import java.util.ArrayList;
import java.util.List;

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
 * Community requests: the recommend timeline (public_timeline_by_category), where each item's
 * original status carries the item's recommend fields and a recommend-person item's data becomes
 * the status's recommended user; an ad click reported by its id;
 * a comment like posted by its id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommunityHttpApiTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets its own server,
     * dispatcher and answer list.
     */
    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);
    /**
     * Holds either the parsed value or the SNBFClientException, whichever the listener got; tests
     * read only index 0.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // the request path reads the network state through AppEngine: set it up, whatever ran before
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The interceptor returns false from shouldIntercept for every error code and does nothing
        // in its other callbacks.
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
        // Clears the server URL so no later test keeps the address of this server after it shuts
        // down.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recommendTimelineItemsCarryTheirRecommendFields() throws Exception {
        // A JSON object escaped twice, once for Java and once for JSON, so the item's "data" field
        // holds it as a string: user id 9 with one status of id 3.
        String person = "{\\\"recommend_user\\\":{\\\"id\\\":9,\\\"screen_name\\\":\\\"ann\\\"},\\\"recommend_user_status\\\":[{\\\"id\\\":3}]}";
        // Item 11 has category 0, a data string naming a related stock, and an original status of
        // id 5. Item 12 has category 19 and the person data. The top-level query_id is 77.
        paths.answer("/v4/statuses/public_timeline_by_category.json", "{\"query_id\":77,\"next_max_id\":40,\"list\":["
                + "{\"id\":11,\"category\":0,\"column\":\"c\",\"data\":\"{\\\"relatedStock\\\":\\\"SH600000\\\"}\","
                + "\"original_status\":{\"id\":5,\"title\":\"t\"}},"
                + "{\"id\":12,\"category\":19,\"data\":\"" + person + "\"}]}");
        // Each listener callback adds its argument to answers, so a failure is stored as an error
        // object instead of being lost.
        new CommunityHttpApi().fetchPublicTimelineByCategory(0, 0, 10, 6, null, 0, 1, false,
                new ResponseListener<ArrayList<Status>>() {
                    @Override
                    public void onResponse(ArrayList<Status> value) {
                        answers.add(value);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        answers.add(error);
                    }
                });
        RecordedRequest request = paths.take("/v4/statuses/public_timeline_by_category.json");
        // The request must carry a query string after the path, so its parameters go in the URL.
        assertTrue(request.getPath(), request.getPath().startsWith("/v4/statuses/public_timeline_by_category.json?"));
        // Waits up to 500 rounds of 10 ms, about five seconds, and idles the main looper each
        // round so callbacks posted there can run. If nothing arrives, answers.get(0) below
        // throws.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        // If the listener got an error instead of a list, this cast fails with a
        // ClassCastException.
        ArrayList<Status> list = (ArrayList<Status>) answers.get(0);
        assertEquals(2, list.size());
        Status first = list.get(0);
        // The status id is 5 from original_status and not 11 from the item. The item id shows up
        // as the recommend id, and query_id 77 is copied onto the status.
        assertEquals(5L, first.getStatusId());
        assertEquals(11L, first.getRecommendId());
        assertEquals(77L, first.getQueryId());
        assertEquals("SH600000", first.getRelatedStock());
        // Item 11 is category 0, so it has no recommended person.
        assertNull(first.getTimelineRecommendPerson());
        Status second = list.get(1);
        assertEquals(19, second.getRecommendCategory());
        assertEquals(9L, second.getTimelineRecommendPerson().getRecommendPerson().getUserId());
        assertEquals(3L, second.getTimelineRecommendPerson().getRecommendUserStatus().get(0).getStatusId());
    }

    @Test
    public void aClickedAdIsReportedByItsId() throws Exception {
        // reportClick takes no listener, so the test checks only the request that went out.
        paths.answer("/v4/ads/display/click.json", "{\"success\":true}");
        AdClickReporter.getInstance().reportClick(42L);
        RecordedRequest request = paths.take("/v4/ads/display/click.json");
        assertEquals("GET", request.getMethod());
        // The exact path shows that ads_id=42 is the only query parameter.
        assertEquals("/v4/ads/display/click.json?ads_id=42", request.getPath());
    }
    @Test
    public void aLikedCommentIsPostedByItsIdAndItsAnswerRead() throws Exception {
        // The server answers with success false, and the test expects this to reach onResponse as
        // a result and not as an error.
        paths.answer("/comments/like.json", "{\"success\":false}");
        new CommunityHttpApi().likeComment(7L, new ResponseListener<RequestResult2>() {
            @Override
            public void onResponse(RequestResult2 value) {
                answers.add(value);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                answers.add(error);
            }
        });
        RecordedRequest request = paths.take("/comments/like.json");
        assertEquals("POST", request.getMethod());
        // The path has no query string, so the id has to be in the form body.
        assertEquals("/comments/like.json", request.getPath());
        String body = request.getBody().readUtf8();
        // Matches id=7 only as a whole form field. "id=7" and "a=1&id=7&b=2" pass; "comment_id=7"
        // and "id=70" fail.
        assertTrue(body, body.matches("(.*&)?id=7(&.*)?"));
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals(false, ((RequestResult2) answers.get(0)).getSuccess());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSymbolSearchWithoutHitsGivesAnEmptyLastPage() throws Exception {
        // The answer has counts of zero and no list field at all.
        paths.answer("/query/v1/symbol/search/status.json", "{\"count\":0,\"maxPage\":0}");
        new CommunityHttpApi().searchSymbolStatuses("q", 0L, "SH600000", null, 1, 10, -1L, null, false, -1,
                new ResponseListener<ArrayList<Status>>() {
                    @Override
                    public void onResponse(ArrayList<Status> value) {
                        answers.add(value);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        answers.add(error);
                    }
                });
        // The request is taken, but its contents are not checked.
        paths.take("/query/v1/symbol/search/status.json");
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        // The message argument prints the answer, so a failure shows the error that came back in
        // place of a list.
        assertTrue(String.valueOf(answers), answers.get(0) instanceof ArrayList);
        assertTrue(((ArrayList<Status>) answers.get(0)).isEmpty());
    }
}
