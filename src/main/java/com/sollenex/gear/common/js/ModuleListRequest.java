/*
 * Sends a GET for the server's module list through the shared HTTP service, with the comma-joined
 * domain names as the app query parameter. The body is parsed into a JsonObject and handed to the
 * given listener; the caller ignores the returned request.
 */
package com.sollenex.gear.common.js;

import com.google.gson.JsonObject;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;

import java.util.HashMap;

class ModuleListRequest {

    static HttpRequest<JsonObject> requestModules(ResponseListener<JsonObject> rl, String param) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("app", param);
        final String url = "https://open.app.example/mpaas/app/mobile_modules";

        return FoundationConfig.getInstance().getHttpService().get(
                url,
                params,
                rl,
                new ResponseParser(JsonObject.class)
        );
    }
}
