/*
 * Wraps the app's HTTP API in Volley requests. Each public call builds an anonymous ApiRequest
 * with a url from url(), adds it to the shared queue and returns it. That call's parse() then
 * turns the answer text into the object handed to the caller's listener. The access token and
 * apiBase are both read when the url is built, so changing either affects only requests built
 * afterwards.
 */
package com.sollenex.android.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.message.model.TalkSessionList;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.SBJSONObject;
import com.sollenex.android.util.TrackingEvent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the app's API: requests go through the Volley queue and answer on the main
 * thread; the ClientStack serves the blocking calls.
 */
public class SnowBallClient extends SnowBallApiCalls {
    /**
     * Base of every API url; a setting (tests, a local server) may point it elsewhere.
     */
    public static String apiBase = "https://api.example";

    /**
     * The queue takes the requests of sendEvents, GroupService and MessageApi, and its version
     * name is sent in each ApiRequest's headers.
     */
    final SnowBallRequestQueue queue;
    final ClientStack clientStack;
    final Context context;

    public final GroupService groupService = new GroupService();
    public final MessageApi messageApi = new MessageApi();

    public SnowBallClient(SnowBallRequestQueue queue, ClientStack clientStack, Context context) {
        this.queue = queue;
        this.clientStack = clientStack;
        this.context = context;
    }

    /**
     * Sends the events in one JSON array.
     */
    public Request<?> sendEvents(List<TrackingEvent> events, ResponseListener listener) {
        // Events go into the array in list order; an empty list sends the body "[]".
        JSONArray body = new JSONArray();
        for (TrackingEvent event : events) {
            body.put(event.toJson());
        }
        // The body string is sent as UTF-8 by getBody, and the whole answer comes back to the
        // listener as a JSONObject.
        return queue.add(new ApiRequest(Request.Method.POST, url("/events.json"), body.toString(), listener) {
            @Override
            Object parse(String text) throws JSONException {
                return new JSONObject(text);
            }
        });
    }

    public final class GroupService {
        /**
         * The groups of the user who is logged in, one JSON object each.
         */
        public Request<?> loadGroup(ResponseListener listener) {
            return queue.add(new ApiRequest(Request.Method.GET, url("/stocks/groups.json"), null, listener) {
                @Override
                Object parse(String text) throws JSONException {
                    // getJSONArray throws when "groups" is missing, and parseNetworkResponse turns
                    // that into a ParseError.
                    JSONArray items = new JSONObject(text).getJSONArray("groups");
                    Group<SBJSONObject> group = new Group<SBJSONObject>();
                    for (int i = 0; i < items.length(); i++) {
                        // Each item is serialized and parsed again into an SBJSONObject, keeping
                        // the server's order.
                        group.add(new SBJSONObject(items.getJSONObject(i).toString()));
                    }
                    return group;
                }
            });
        }
    }

    public final class MessageApi {
        /**
         * How many requests to join the user's groups wait ("count"). The tree names no path: one
         * of our own beside the apply list's /im/groups/applies.json.
         */
        public Request<?> getGroupApplyCount(ResponseListener<TalkSessionList> listener) {
            // With a null body, getBody returns null and the GET carries no payload.
            return queue.add(new ApiRequest(Request.Method.GET, url("/im/groups/applies/count.json"), null, listener) {
                @Override
                Object parse(String text) throws JSONException {
                    // optInt gives 0 when "count" is missing or not a number, so that case reads
                    // as zero waiting requests rather than an error.
                    return new TalkSessionList(new JSONObject(text).optInt("count"));
                }
            });
        }
    }

    /**
     * The path must not carry its own query, since "?" is appended. For example, "/events.json"
     * with token "abc" gives apiBase + "/events.json?access_token=abc"; a null or empty token adds
     * nothing.
     */
    static String url(String path) {
        String token = SnowBallApplication.getAccessToken();
        return apiBase + path + (token == null || token.isEmpty() ? "" : "?access_token=" + token);
    }

    /**
     * A request whose answer is parsed from the JSON text by parse().
     */
    abstract class ApiRequest extends Request<Object> {
        /**
         * Null for GET calls, meaning no request body.
         */
        private final String body;
        private final ResponseListener listener;

        ApiRequest(int method, String url, String body, ResponseListener listener) {
            super(method, url, listener);
            this.body = body;
            this.listener = listener;
            // Answers are not kept in Volley's cache, even though parseNetworkResponse still
            // computes cache headers.
            setShouldCache(false);
        }

        abstract Object parse(String text) throws JSONException;

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>();
            // Each request sends the app version held by the queue.
            headers.put("X-Client-Version", queue.getVersionName());
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            try {
                return body == null ? null : body.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header, falling back to UTF-8 when none
                // is given.
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                // parse() runs on Volley's worker thread; a JSONException it throws becomes a
                // ParseError here instead of escaping the dispatcher.
                return Response.success(parse(text), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(Object response) {
            // The parsed object reaches the listener given to the call unchanged.
            listener.onResponse(response);
        }
    }
}
