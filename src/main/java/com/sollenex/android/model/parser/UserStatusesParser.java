/*
 * Extracts the statuses array from a response object and parses each element with StatusParser
 * through GroupParser, returning a Group of Status; a response without a statuses key yields null.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.Group;
import com.sollenex.android.model.SnowBallType;
import com.sollenex.android.model.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusesParser implements Parser {

    @Override
    public SnowBallType parse(JSONObject json) throws JSONException {
        Group<Status> statuses = null;
        if (json.has("statuses") && json.getJSONArray("statuses") != null) {
            statuses = parse(json.getJSONArray("statuses"));
        }
        return statuses;
    }

    @Override
    public Group<Status> parse(JSONArray json) {
        GroupParser groupParser = new GroupParser(new StatusParser());
        return groupParser.parse(json);
    }
}
