package com.zalrino.messageplatform.io;

import java.nio.charset.Charset;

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

    private static Request subscription(Endpoint endpoint, boolean cancel, String symbol, int requestType) {
        JSONObject json = new JSONObject();
        try {
            json.put("symbol", symbol);
            json.put("requestType", requestType);
        } catch (JSONException e) {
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

    public byte[] getBody() {
        return body;
    }

    @Override
    public String description() {
        return super.description() + (cancel ? " cancel " : " ") + endpoint;
    }
}
