package com.sollenex.fund.djbasiclib.json.decode;

import com.sollenex.fund.djbasiclib.json.GsonHolder;

/**
 * Decodes JSON text into a model with the fund module's Gson.
 */
public class ModelDecoder {

    /** The model, or null for null or empty text; malformed JSON throws. */
    public static Object decode(ModelType modelType, String json) {
        return GsonHolder.getGson().fromJson(json, modelType.type);
    }
}
