/*
 * JSONArray built by parsing a string and marked as SnowBallType; malformed input throws
 * JSONException.
 */
package com.sollenex.android.model;

import org.json.JSONArray;
import org.json.JSONException;

public class SBJsonArray extends JSONArray implements SnowBallType {
    public SBJsonArray(String jsonString) throws JSONException {
        super(jsonString);
    }
}
