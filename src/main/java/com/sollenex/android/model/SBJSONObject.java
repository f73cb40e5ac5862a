/*
 * JSONObject built by parsing a string and marked as SnowBallType; malformed input throws
 * JSONException.
 */
package com.sollenex.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SBJSONObject extends JSONObject implements SnowBallType {
    public SBJSONObject(String jsonString) throws JSONException {
        super(jsonString);
    }
}
