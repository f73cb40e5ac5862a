/*
 * Builds GET requests for fund detail, growth over a number of days, and paged nav history, all
 * through the shared HTTP service. The fund code is formatted into the path, and each response
 * body is parsed as a raw JsonObject for the listener.
 */
package com.sollenex.android.stockmodule;

import com.google.gson.JsonObject;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;

import java.util.HashMap;
import java.util.Map;

public class FundApi {

    public HttpRequest<JsonObject> fetchFundDetail(String code, ResponseListener<JsonObject> responseListener) {
        // Passing null means no query parameters are sent.
        return FoundationConfig.getInstance().getHttpService().get(String.format("/dj/open/fund/%1$s", code),
                null, responseListener, new ResponseParser<>(JsonObject.class));
    }

    public HttpRequest<JsonObject> fetchFundGrowth(String code, int day, ResponseListener<JsonObject> responseListener) {
        Map<String, String> requestParams = new HashMap<String, String>();
        // The number of days goes as a query parameter, while the code stays in the path.
        requestParams.put("day",String.valueOf(day));
        return FoundationConfig.getInstance().getHttpService().get(String.format("/dj/open/fund/growth/%1$s", code),
                requestParams, responseListener, new ResponseParser<>(JsonObject.class));
    }

    public HttpRequest<JsonObject> fetchFundNavHistory(String code, int page, ResponseListener<JsonObject> responseListener) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("page", String.valueOf(page));
        // Page size is fixed at 20 per request; only the page number comes from the caller.
        requestParams.put("size", String.valueOf(20));
        return FoundationConfig.getInstance().getHttpService().get(String.format("/dj/open/fund/nav/history/%1$s", code),
                requestParams, responseListener, new ResponseParser<>(JsonObject.class));
    }

}
