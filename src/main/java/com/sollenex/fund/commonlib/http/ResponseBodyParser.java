package com.sollenex.fund.commonlib.http;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;

/**
 * Reads the text of a reply and tells an error reply from a good one.
 */
public class ResponseBodyParser {

    /** The body decoded with the charset of its Content-Type (UTF-8 when none is named). */
    public static String getBodyString(NetworkResponse response) throws UnsupportedEncodingException {
        if (response.data == null) {
            return "";
        }
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    /**
     * Returns the error that the body reports, or null when it reports none. An error reply is a
     * JSON object with a non-zero "error_code"; its text is "error_description".
     */
    public static RspError findError(String body) {
        JsonElement root;
        try {
            root = new JsonParser().parse(body);
        } catch (RuntimeException e) {
            return null;
        }
        if (root == null || !root.isJsonObject()) {
            return null;
        }
        JsonObject object = root.getAsJsonObject();
        JsonElement code = object.get("error_code");
        if (code == null || code.isJsonNull()) {
            return null;
        }
        int errorCode;
        try {
            errorCode = code.getAsInt();
        } catch (RuntimeException e) {
            return null;
        }
        if (errorCode == 0) {
            return null;
        }
        JsonElement description = object.get("error_description");
        return new RspError(errorCode, description == null || description.isJsonNull() ? null : description.getAsString());
    }
}
