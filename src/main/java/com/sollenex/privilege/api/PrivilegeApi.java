/*
 * Issues a privilege query through the shared HTTP service, with no parameters, and decodes the
 * reply as a raw JSON object for the listener.
 */
package com.sollenex.privilege.api;

import com.google.gson.JsonObject;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;

import java.util.Map;

public class PrivilegeApi {
    public static HttpRequest<JsonObject> fetchUserPrivilege(ResponseListener<JsonObject> listener) {
        // The cast gives null a static Map type, so the call binds to the request variant that
        // takes a parameter map.
        return FoundationConfig.getInstance().getHttpService().request("/stock/privilege/userprivilege/query", (Map<String, String>) null, listener, new ResponseParser<>(JsonObject.class));
    }
}
