/*
 * Builds outgoing requests as an endpoint name, a cancel flag and a UTF-8 JSON body, all fixed at
 * construction. Quote-side factories go through subscription, which names the endpoint by
 * Endpoint.name(), so each get and cancel pair differs only in the flag. Chat factories go through
 * json, which names the endpoint by a literal and never cancels. description() adds the flag and
 * the endpoint to the REQUEST label.
 */
package com.zalrino.messageplatform.io;

import java.nio.charset.Charset;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalrino.messageplatform.data.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to an endpoint: a subscription (or its cancel) with the callers' parameters as a
 * UTF-8 JSON body.
 */
public class Request extends Command {

    private final String endpoint;
    private final boolean cancel;
    private final byte[] body;

    /**
     * Takes the body array as given; nothing checks that it is JSON or that the endpoint is known.
     */
    public Request(String endpoint, boolean cancel, byte[] body) {
        super(Type.REQUEST);
        this.endpoint = endpoint;
        this.cancel = cancel;
        this.body = body;
    }

    public static Request getQuotesSub(String symbol, int requestType) {
        return subscription(Endpoint.QUOTE, false, symbol, requestType);
    }

    public static Request cancelQuotesSub(String symbol, int requestType) {
        return subscription(Endpoint.QUOTE, true, symbol, requestType);
    }

    public static Request getPankouSub(String symbol, int requestType) {
        return subscription(Endpoint.PANKOU, false, symbol, requestType);
    }

    public static Request cancelPankouSub(String symbol, int requestType) {
        return subscription(Endpoint.PANKOU, true, symbol, requestType);
    }

    public static Request getTradeDelegationSub(String symbol, int requestType) {
        return subscription(Endpoint.TRADE_DELEGATION, false, symbol, requestType);
    }

    public static Request cancelTradeDelegationSub(String symbol, int requestType) {
        return subscription(Endpoint.TRADE_DELEGATION, true, symbol, requestType);
    }

    /*
     * Requests of the chat screen. The IM server's wire form is shown nowhere in this tree: each
     * names its request by the factory's name and carries the callers' parameters as a JSON body
     * (names are guesses). MessageService hands them to its connection.
     */
    public static Request getMessages(long talkId, boolean group, int limit, Long sinceId, Long until) {
        // sinceId and until may be null; Gson's addProperty then stores a JSON null under that
        // key.
        JsonObject json = new JsonObject();
        json.addProperty("talkId", talkId);
        json.addProperty("group", group);
        json.addProperty("limit", limit);
        json.addProperty("sinceId", sinceId);
        json.addProperty("until", until);
        return json("getMessages", json);
    }

    public static Request getUserMenu(long userId) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", userId);
        return json("getUserMenu", json);
    }

    public static Request clickMenu(long talkId, long menuItemId) {
        JsonObject json = new JsonObject();
        json.addProperty("talkId", talkId);
        json.addProperty("menuItemId", menuItemId);
        return json("clickMenu", json);
    }

    public static Request sendMessages(List<Message> messages) {
        JsonObject json = new JsonObject();
        // Gson serializes each Message field by field, writing its card and image byte arrays as
        // arrays of numbers.
        json.add("messages", new Gson().toJsonTree(messages));
        return json("sendMessages", json);
    }

    /** Receipts for delivered messages (their ids), in the session that got them. */
    public static Request sendReceipts(List<String> messageIds, String sessionId) {
        JsonObject json = new JsonObject();
        json.add("messageIds", new Gson().toJsonTree(messageIds));
        json.addProperty("sessionId", sessionId);
        return json("sendReceipts", json);
    }

    /**
     * The body is the JsonObject's compact text, so key order follows the order of the addProperty
     * calls.
     */
    private static Request json(String endpoint, JsonObject json) {
        return new Request(endpoint, false, json.toString().getBytes(Charset.forName("UTF-8")));
    }

    /**
     * For example, getQuotesSub("X", 1) yields endpoint QUOTE, cancel false and body
     * {"symbol":"X","requestType":1}; a null symbol drops the symbol key, because org.json's put
     * removes a key whose value is null.
     */
    private static Request subscription(Endpoint endpoint, boolean cancel, String symbol, int requestType) {
        JSONObject json = new JSONObject();
        try {
            json.put("symbol", symbol);
            json.put("requestType", requestType);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so the factories need no throws
            // clause.
            throw new IllegalArgumentException(e);
        }
        return new Request(endpoint.name(), cancel, json.toString().getBytes(Charset.forName("UTF-8")));
    }

    public String getEndpoint() {
        return endpoint;
    }

    public boolean isCancel() {
        return cancel;
    }

    /**
     * Returns the array itself, so a caller that writes into it changes the request's body.
     */
    public byte[] getBody() {
        return body;
    }

    @Override
    public String description() {
        // A cancelled quote subscription reads REQUEST cancel QUOTE, and a chat request reads
        // REQUEST getMessages.
        return super.description() + (cancel ? " cancel " : " ") + endpoint;
    }
}
