/*
 * Turns a raw JSON response envelope into a typed result with Gson. An error_code of 0 means
 * success: the payload is read from the outDataName member, or from its child named by getName()
 * when that name is non-empty. Any other code with a non-empty error_description is thrown as an
 * SNBFApiError carrying the code, the description and any non-null payload text.
 */
package com.sollenex.android.stockmodule.model.parser;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.foundation.error.SNBFApiError;

import java.lang.reflect.Type;

public class IntactGParser<T> extends ResponseParser<T> {

    private static final int DEFAULT_ERROR_CODE = 0;
    /**
     * Key of the envelope member that holds the payload; only the three-argument constructor
     * changes it from "data".
     */
    private String outDataName = "data";

    public IntactGParser(String name, Type type) {
        super(name, type);
    }

    public IntactGParser(Type type) {
        super(type);
    }

    public IntactGParser(String outDataName, String name, Type type) {
        super(name, type);
        this.outDataName = outDataName;
    }

    @Override
    public T parse(String rawResultContent) {
        JsonObject jsonObject = GsonHolder.GsonProvider.getGson().fromJson(rawResultContent, JsonObject.class);

        // getAsInt needs error_code to be present and numeric; Gson's get returns null for an
        // absent key.
        int errorCode = jsonObject.get("error_code").getAsInt();
        if (errorCode == DEFAULT_ERROR_CODE) {//成功
            if (getName() != null && getName().length() > 0) {

                // On this path the payload must be an object; the named child may be absent, and
                // Gson then maps a null element.
                JsonObject dataJson = jsonObject.get(outDataName).getAsJsonObject();
                JsonElement jsonElement = dataJson.get(getName());
                return GsonHolder.GsonProvider.getGson().fromJson(jsonElement, getType());
            }
            JsonElement jsonElement = jsonObject.get(outDataName);
            return GsonHolder.GsonProvider.getGson().fromJson(jsonElement, getType());
        }

        String errorDesc = jsonObject.get("error_description").getAsString();
        if (!TextUtils.isEmpty(errorDesc)) {
            SNBFApiError apiError = new SNBFApiError();
            apiError.setErrorCode(jsonObject.get("error_code").getAsString());
            apiError.setErrorDescription(jsonObject.get("error_description").getAsString());
            if (jsonObject.get(outDataName) != null && !jsonObject.get(outDataName).isJsonNull()) {
                apiError.setData(jsonObject.get(outDataName).toString());
            }
            throw apiError;
        }
        // Reached when the code is non-zero but the description is empty, so the caller gets null
        // rather than an exception.
        return null;
    }
}
