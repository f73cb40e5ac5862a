/*
 * Gson response parser for envelopes keyed by a string result_code. Only "60000" counts as
 * success: result_data, or result_data.name when a name is set, is mapped to the target type.
 * Other codes throw SNBFApiError, carrying the code, msg and any result_data text. The exception
 * is a response with empty msg and absent result_data, which yields null.
 */
package com.sollenex.android.common.model.parser;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.gear.util.JsonFieldReader;

import java.lang.reflect.Type;

public class TradeGParser<T> extends ResponseParser<T> {

    public TradeGParser(Type type) {
        super(type);
    }

    public TradeGParser(String name, Type type) {
        super(name, type);
    }

    @Override
    public T parse(String json) {
        JsonObject object = GsonHolder.getGson().fromJson(json, JsonObject.class);
        // result_code must be present; getAsString also accepts a numeric code, so 60000 as a
        // number matches too.
        String resultCode = object.get("result_code").getAsString();
        if ("60000".equals(resultCode)) {
            T result;
            if (getName() != null && getName().length() > 0) {
                JsonObject resultData = object.get("result_data").getAsJsonObject();
                result = GsonHolder.getGson().fromJson(resultData.get(getName()),
                        getType());
            } else {
                result = GsonHolder.getGson().fromJson(object.get("result_data"),
                        getType());
            }
            return result;
        }
        else {
            SNBFApiError error = new SNBFApiError();
            // Both conditions must hold to return null; an empty msg with result_data present
            // still throws.
            if (TextUtils.isEmpty(JsonFieldReader.getString(object, "msg"))) {
                if (JsonFieldReader.isAbsent(object, "result_data")) {
                    return null;
                }
            }
            error.setErrorCode(object.get("result_code").getAsString());
            error.setErrorDescription(JsonFieldReader.getString(object, "msg"));
            // The raw result_data is attached as JSON text so callers can read details from the
            // failed response.
            if (!JsonFieldReader.isAbsent(object, "result_data")) {
                error.setData(object.get("result_data").toString());
            }

            throw error;
        }
    }
}
