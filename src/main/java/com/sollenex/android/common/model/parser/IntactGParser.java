/*
 * Gson-based response parser for envelopes carrying an integer error_code. Code 0 unwraps the
 * payload under outDataName, optionally one level deeper under the parser's name, and maps it to
 * the target type. Any other code throws SNBFApiError when a non-empty error_description is
 * present; otherwise parse returns null.
 */
package com.sollenex.android.common.model.parser;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.foundation.error.SNBFApiError;

import java.lang.reflect.Type;

public class IntactGParser<T> extends ResponseParser<T> {

    /**
     * Envelope key holding the payload; only the three-argument constructor changes it from
     * "data".
     */
    private String outDataName = "data";

    public IntactGParser(String outDataName, String name, Type t) {
        super(name, t);
        this.outDataName = outDataName;
    }
    public IntactGParser(String name, Type type) {
        super(name, type);
    }

    public IntactGParser(Type type) {
        super(type);
    }

    private final static int DEFAULT_ERROR_CODE = 0;

    @Override
    public T parse(String json) {
        JsonObject object = GsonHolder.getGson().fromJson(json, JsonObject.class);
        // error_code must exist and be numeric, otherwise this line throws before any branch is
        // taken.
        int errorCode = object.get("error_code").getAsInt();
        if (errorCode == DEFAULT_ERROR_CODE) {
            T result;
            // With name "user", the result comes from data.user; with no name, the whole data
            // element is mapped.
            if (getName() != null && getName().length() > 0) {
                JsonObject outData = object.get(outDataName).getAsJsonObject();
                result = GsonHolder.getGson().fromJson(outData.get(getName()),
                        getType());
            } else {
                result = GsonHolder.getGson().fromJson(object.get(outDataName),
                        getType());
            }
            return result;
        } else {
            // The description must be present, not JSON null and non-empty; an error code without
            // one falls through to return null rather than throwing.
            if (object.get("error_description") != null && !object.get("error_description").isJsonNull()
                    && !TextUtils.isEmpty(object.get("error_description").getAsString())) {
                SNBFApiError error = new SNBFApiError();
                error.setErrorCode(object.get("error_code").getAsString());
                error.setErrorDescription(object.get("error_description").getAsString());
                // The raw payload is kept as JSON text on the error so callers can inspect it.
                if (object.get(outDataName) != null && !object.get(outDataName).isJsonNull()) {
                    error.setData(object.get(outDataName).toString());
                }
                throw error;
            }
        }
        return null;
    }
}
