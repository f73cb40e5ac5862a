/*
 * Reads the trade server's envelope: a result_code other than the success code either throws an
 * SNBFApiError or yields null. On success it maps result_data, or one named field inside it, to
 * the parser's type through the shared Gson.
 */
package com.sollenex.xueying.trade.dispatch;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.foundation.error.SNBFApiError;

import java.lang.reflect.Type;

/**
 * 协议 (JsonNode)
 * <pre>
 * {
 *  "result_data" : {xxx json obj}
 *  "msg": "错误信息",
 *  "result_code":"60000" | "错误代码"
 * }
 * </pre>
 */
public class ResponseParser<T> extends com.sollenex.android.client.parser.ResponseParser<T> {
    public ResponseParser(Type type) {
        super(type);
    }

    public ResponseParser(String name, Type type) {
        super(name, type);
    }

    @Override
    public T parse(String responseBody) {
        JsonObject responseJson = GsonProvider.getGson().fromJson(responseBody, JsonObject.class);
        String resultCode = responseJson.get("result_code").getAsString();
        // A failure code with an empty msg returns null instead of throwing, so the caller sees no
        // data and no error.
        if (!"60000".equals(resultCode)) {
            if (!TextUtils.isEmpty(responseJson.get("msg").getAsString())) {
                SNBFApiError snbfApiError = new SNBFApiError();
                snbfApiError.setErrorCode(responseJson.get("result_code").getAsString());
                snbfApiError.setErrorDescription(responseJson.get("msg").getAsString());
                // The raw result_data is kept as JSON text so the error's handler can read details
                // beyond the message.
                if (responseJson.get("result_data") != null && !responseJson.get("result_data").isJsonNull()) {
                    snbfApiError.setData(responseJson.get("result_data").toString());
                }
                throw snbfApiError;
            }
            return null;
        }

        // With a name, result_data must be an object and only that field is mapped; for example,
        // the name "list" reads result_data.list.
        if (getName() != null && getName().length() > 0) {
            JsonObject object = responseJson.get("result_data").getAsJsonObject();
            return GsonProvider.getGson().fromJson(object.get(getName()), getType());
        } else {
            JsonElement data = responseJson.get("result_data");
            // A JSON null result_data returns null without calling Gson.
            return data.isJsonNull() ? null : GsonProvider.getGson().fromJson(data, getType());
        }
    }
}
