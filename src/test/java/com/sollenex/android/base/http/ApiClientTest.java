/*
 * Each test stubs one path on a MockWebServer, calls an ApiClient method, and checks both the
 * recorded request and the parsed answer collected by listener(). start points AppConfig and
 * FoundationConfig at the server before every test, and stop clears the URL and shuts the server
 * down. take and awaitAnswer are separate waits: take waits for the outgoing request, and
 * awaitAnswer waits for the callback on the main looper.
 */
package com.sollenex.android.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.google.gson.JsonObject;
import com.sollenex.android.community.model.FriendshipGroup;
import com.sollenex.android.community.model.RoadShowFetchData;
import com.sollenex.android.common.model.parser.PagedIdList;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.StatusArrayList;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.common.model.DeepLinkData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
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
 * ApiClient's requests go through the app's HTTP client to the server that AppConfig names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiClientTest {

    /**
     * A fresh server per test instance, started in start and shut down in stop.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Shared by every listener this class creates. Each test reads only the first entry.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * Path-to-response map read by the dispatcher. It is concurrent because the server's threads
     * read it while the test thread writes.
     */
    private final Map<String, MockResponse> bodies = new ConcurrentHashMap<>();

    @Before
    public void start() throws Exception {
        // Answers by path: background requests of earlier tests may reach this server too.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matched on the encoded path alone, so query parameters do not affect the lookup.
                // Unknown paths get 404.
                MockResponse answer = bodies.get(request.getRequestUrl().encodedPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The interceptor intercepts nothing and ignores errors, so failures go to the listener's
        // onErrorResponse.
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
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    private void answer(String path, MockResponse answer) {
        // A later call for the same path replaces the earlier response.
        bodies.put(path, answer);
    }

    /** This test's request to the path, among all the server got. */
    private RecordedRequest take(String path) throws InterruptedException {
        // Each takeRequest waits up to five seconds, and requests for other paths are skipped. The
        // method returns null once the server has been idle for five seconds. The callers then
        // fail with a NullPointerException.
        for (RecordedRequest request; (request = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (request.getRequestUrl().encodedPath().equals(path)) {
                return request;
            }
        }
        return null;
    }

    /**
     * Success values and SNBFClientException errors go to the same list, so an error shows up as a
     * failed cast or assert, not a timeout.
     */
    private <T> ResponseListener<T> listener() {
        return new ResponseListener<T>() {
            @Override
            public void onResponse(T value) {
                answers.add(value);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                answers.add(error);
            }
        };
    }

    private void awaitAnswer() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper so the response
        // callback can run.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    @Test
    public void friendshipGroupsOfAUserAreReadFromTheGroupsArray() throws Exception {
        // The JSON field checked maps to isMember: true for the first group and false for the
        // second.
        answer("/friendships/groups/user.json", new MockResponse().setBody("{\"groups\":[{\"id\":5,\"name\":\"friends\",\"order_id\":2,\"checked\":true},"
                + "{\"id\":6,\"name\":\"funds\",\"order_id\":1,\"checked\":false}]}"));

        new ApiClient().getFriendshipGroups(42L, this.<List<FriendshipGroup>>listener());

        RecordedRequest request = take("/friendships/groups/user.json");
        assertEquals("GET", request.getMethod());
        // The user id goes in the uid query parameter of a GET request.
        assertEquals("/friendships/groups/user.json?uid=42", request.getPath());
        awaitAnswer();
        List<?> groups = (List<?>) answers.get(0);
        assertEquals(2, groups.size());
        FriendshipGroup first = (FriendshipGroup) groups.get(0);
        assertEquals(5L, first.getId());
        assertEquals("friends", first.getName());
        assertEquals(2, first.getOrderId());
        assertTrue(first.isMember());
        assertFalse(((FriendshipGroup) groups.get(1)).isMember());
    }

    @Test
    public void followingAUserPostsItsId() throws Exception {
        // followUser is expected to parse this body into a RequestResult2 whose getSuccess is
        // true.
        answer("/friendships/create.json", new MockResponse().setBody("{\"success\":true}"));

        new ApiClient().followUser(7L, this.<com.sollenex.gear.common.net.RequestResult2>listener());

        RecordedRequest request = take("/friendships/create.json");
        assertEquals("POST", request.getMethod());
        assertEquals("/friendships/create.json", request.getPath());
        // Volley ends each form pair with "&".
        assertEquals("id=7&", request.getBody().readUtf8());
        awaitAnswer();
        assertTrue(((com.sollenex.gear.common.net.RequestResult2) answers.get(0)).getSuccess());
    }

    @Test
    public void followingACubeEmitsTheAnswersDataFlag() throws Exception {
        answer("/v5/stock/portfolio/stock/add.json", new MockResponse().setBody("{\"data\":true}"));
        // RequestHelper turns the add.json answer's data flag into one Boolean emission. The body
        // must carry the symbol and category 3.
        RequestHelper.requestBoolean(new ApiClient(), "ZH100").subscribe(new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean followed) {
                answers.add(followed);
            }
        });

        RecordedRequest request = take("/v5/stock/portfolio/stock/add.json");
        assertEquals("/v5/stock/portfolio/stock/add.json", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("symbols=ZH100") && body.contains("category=3"));
        awaitAnswer();
        assertEquals(Boolean.TRUE, answers.get(0));
    }

    @Test
    public void aSecretWordIsResolvedToItsDeepLink() throws Exception {
        // The three fields map to getType, getUrl and getPicUrl of DeepLinkData.
        answer("/resolveSecretWord.json", new MockResponse().setBody("{\"type\":\"jump\",\"url\":\"/p/ZH1\",\"picurl\":\"/a.png\"}"));

        new ApiClient().resolveSecretWord("active-abc", this.<DeepLinkData>listener());

        RecordedRequest request = take("/resolveSecretWord.json");
        assertEquals("/resolveSecretWord.json?secretWord=active-abc", request.getPath());
        awaitAnswer();
        DeepLinkData data = (DeepLinkData) answers.get(0);
        assertEquals("jump", data.getType());
        assertEquals("/p/ZH1", data.getUrl());
        assertEquals("/a.png", data.getPicUrl());
    }

    @Test
    public void remoteConfigSyncSendsTheKeysWithTheirUpdateTimes() throws Exception {
        answer("/mpaas/config/content.json", new MockResponse().setBody("{\"comment_strategy_text\":{\"update_type\":1}}"));

        // The two comma-separated lists line up by position: comment_strategy_text goes with 0,
        // and search_result_config goes with the second value.
        new ApiClient().fetchMpaasConfig("comment_strategy_text,search_result_config", "0,1700000000", this.<JsonObject>listener());

        RecordedRequest request = take("/mpaas/config/content.json");
        assertEquals("/mpaas/config/content.json", request.getRequestUrl().encodedPath());
        assertEquals("comment_strategy_text,search_result_config", request.getRequestUrl().queryParameter("keys"));
        assertEquals("0,1700000000", request.getRequestUrl().queryParameter("last_update"));
        awaitAnswer();
        // The answer is handed over as a raw JsonObject, so the test only checks that the key is
        // present.
        assertTrue(((JsonObject) answers.get(0)).has("comment_strategy_text"));
    }

    @Test
    public void roadShowsAreReadFromTheDataArray() throws Exception {
        // The list is read from the data array, and each element's status is kept as an int.
        answer("/query/v1/road_show/fetch.json", new MockResponse().setBody("{\"data\":[{\"id\":7,\"title\":\"live\",\"status\":1}]}"));

        new ApiClient().fetchRoadShowList(this.<List<RoadShowFetchData>>listener());

        assertEquals("/query/v1/road_show/fetch.json", take("/query/v1/road_show/fetch.json").getPath());
        awaitAnswer();
        List<?> shows = (List<?>) answers.get(0);
        assertEquals(1, shows.size());
        assertEquals(1, ((RoadShowFetchData) shows.get(0)).getStatus());
    }

    @Test
    public void commentsOfAStatusSendTheThreadIdsOnlyWhenSet() throws Exception {
        answer("/statuses/v3/comments.json", new MockResponse().setBody("{\"comments\":[{\"id\":11},{\"id\":12}],\"next_max_id\":12}"));

        // Only max_id and the thread ids are zero here. max_id is still sent as "0", but
        // comment_id and current_comment_id are left out, which is the "only when set" rule.
        new ApiClient().getComments(100L, 0L, 0L, 0L, 20, 1, 0, this.<PagedIdList<Comment>>listener());

        RecordedRequest request = take("/statuses/v3/comments.json");
        assertEquals("/statuses/v3/comments.json", request.getRequestUrl().encodedPath());
        assertEquals("100", request.getRequestUrl().queryParameter("id"));
        assertEquals("0", request.getRequestUrl().queryParameter("max_id"));
        assertEquals("1", request.getRequestUrl().queryParameter("type"));
        assertEquals("0", request.getRequestUrl().queryParameter("child_type"));
        assertNull(request.getRequestUrl().queryParameter("comment_id"));
        assertNull(request.getRequestUrl().queryParameter("current_comment_id"));
        awaitAnswer();
        PagedIdList<?> page = (PagedIdList<?>) answers.get(0);
        assertEquals(2, page.getList().size());
        assertEquals(11L, ((Comment) page.getList().get(0)).getId());
        // next_max_id is read from the answer into the page's cursor, 12 here.
        assertEquals(12L, page.getNextMaxId());
    }

    @Test
    public void excellentStatusesOfATopicAreReadFromTheListWithTheirCursor() throws Exception {
        answer("/statuses/hashtag/excellent_status.json", new MockResponse().setBody("{\"list\":[{\"id\":7}],\"next_max_id\":-1}"));

        // Zero for since_id and max_id means neither parameter is sent, as the two null checks
        // show.
        new ApiClient().getExcellentStatuses("topic", 0L, 0L, 1, this.<java.util.ArrayList<Status>>listener());

        RecordedRequest request = take("/statuses/hashtag/excellent_status.json");
        assertEquals("/statuses/hashtag/excellent_status.json", request.getRequestUrl().encodedPath());
        assertEquals("topic", request.getRequestUrl().queryParameter("tag"));
        assertNull(request.getRequestUrl().queryParameter("since_id"));
        assertNull(request.getRequestUrl().queryParameter("max_id"));
        awaitAnswer();
        // The answer is a StatusArrayList, which carries the -1 cursor along with the list.
        StatusArrayList statuses = (StatusArrayList) answers.get(0);
        assertEquals(1, statuses.size());
        assertEquals(7L, statuses.get(0).getStatusId());
        assertEquals(-1L, statuses.getNextMaxId());
    }

    @Test
    public void requestFollowAsksWhetherAFollowedUsersUpdatesAreSubscribed() throws Exception {
        answer("/friendships/get_remind.json", new MockResponse().setBody("{\"success\":true}"));

        // Of the two ids, only 42 is checked, as target_user_id on a GET. A success flag of true
        // comes back as Boolean.TRUE.
        new ApiClient().requestFollow(7L, 42L, this.<Boolean>listener());

        RecordedRequest request = take("/friendships/get_remind.json");
        assertEquals("GET", request.getMethod());
        assertEquals("/friendships/get_remind.json", request.getRequestUrl().encodedPath());
        assertEquals("42", request.getRequestUrl().queryParameter("target_user_id"));
        awaitAnswer();
        assertEquals(Boolean.TRUE, answers.get(0));
    }
}
