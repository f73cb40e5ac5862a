/*
 * Stand-in for the chat server's newer connection (com.zalrino.message.io.net), whose wire format
 * is in no file of the tree, like the older ConnectionClient's: it answers MessageService's
 * requests as a plain chat server does for one user, computing each answer from the requests of
 * this connection's life (the run), and prints each request and its answer ("chat server: ...").
 * "sendMessages" takes each message, giving it an id (1, 2, ...) and the time it was taken, and
 * answers 200 with [{"message": the message taken}]; "getMessages" answers 200 with the talk's
 * history: the messages taken to that talk (toId, toGroup) from sinceId on and before until, the
 * latest limit of them, oldest first; "sendReceipts" succeeds (200); "getUserMenu" answers 200 with
 * an empty body (no service menu). Other requests (menu clicks, quote subscriptions) are no chat
 * server's: 404. Nothing arrives from other users, so no command ever arrives and no session starts.
 * Only the members MessageService and CommandHandler call.
 */
package com.zalrino.message.io.net;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class MessageConnection {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The messages taken, in the order taken. */
    private final List<JsonObject> taken = new ArrayList<>();

    public Observable<Response> send(Request request) {
        Response response = answer(request);
        System.out.println("chat server: " + request.getEndpoint() + " "
                + (request.getBody() == null ? "" : new String(request.getBody(), UTF8)) + " -> " + response.getStatus()
                + " " + new String(response.getBody(), UTF8));
        return Observable.just(response);
    }

    private synchronized Response answer(Request request) {
        String endpoint = request.getEndpoint();
        if ("sendMessages".equals(endpoint)) {
            JsonArray answer = new JsonArray();
            for (JsonElement element : body(request).getAsJsonArray("messages")) {
                JsonObject message = element.getAsJsonObject();
                message.addProperty("messageId", taken.size() + 1L);
                message.addProperty("timestamp", System.currentTimeMillis());
                taken.add(message);
                JsonObject entry = new JsonObject();
                entry.add("message", message);
                answer.add(entry);
            }
            return ok(endpoint, answer.toString());
        } else if ("getMessages".equals(endpoint)) {
            JsonObject query = body(request);
            long talkId = query.get("talkId").getAsLong();
            boolean group = query.get("group").getAsBoolean();
            int limit = query.get("limit").getAsInt();
            long sinceId = query.get("sinceId").isJsonNull() ? 0 : query.get("sinceId").getAsLong();
            long until = query.get("until").isJsonNull() ? Long.MAX_VALUE : query.get("until").getAsLong();
            List<JsonObject> history = new ArrayList<>();
            for (JsonObject message : taken) {
                if (message.get("toId").getAsLong() == talkId && message.get("toGroup").getAsBoolean() == group
                        && message.get("messageId").getAsLong() >= sinceId && message.get("timestamp").getAsLong() < until) {
                    history.add(message);
                }
            }
            JsonArray answer = new JsonArray();
            for (JsonObject message : history.subList(Math.max(0, history.size() - limit), history.size())) {
                answer.add(message);
            }
            return ok(endpoint, answer.toString());
        } else if ("sendReceipts".equals(endpoint)) {
            return ok(endpoint, "{}");
        } else if ("getUserMenu".equals(endpoint)) {
            return ok(endpoint, "");
        }
        return new Response(404, endpoint, new byte[0]);
    }

    private static JsonObject body(Request request) {
        return new Gson().fromJson(new String(request.getBody(), UTF8), JsonObject.class);
    }

    private static Response ok(String endpoint, String body) {
        return new Response(200, endpoint, body.getBytes(UTF8));
    }

    /** No session starts: nothing arrives from other users. */
    public String getSessionId() {
        return null;
    }
}
