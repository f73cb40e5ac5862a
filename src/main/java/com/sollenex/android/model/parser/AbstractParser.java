package com.sollenex.android.model.parser;

import com.sollenex.android.model.Group;
import com.sollenex.android.model.SnowBallType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the parsers of the old API's JSON. A parser overrides parse(JSONObject) or
 * parseObject(JSONObject) (each defaults to the other); an array is parsed element by element.
 */
public abstract class AbstractParser<T> implements Parser<T> {

    @Override
    public T parse(JSONObject json) throws JSONException {
        return parseObject(json);
    }

    public T parseObject(JSONObject json) throws JSONException {
        return parse(json);
    }

    /**
     * Object elements go through parse(JSONObject); others are skipped.
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Group parse(JSONArray array) throws JSONException {
        Group group = new Group();
        for (int i = 0; i < array.length(); i++) {
            Object next = array.get(i);
            if (next instanceof JSONObject) {
                group.add((SnowBallType) parse((JSONObject) next));
            }
        }
        return group;
    }

    /**
     * The key is present and its value is not JSON null.
     */
    public static boolean hasKeyAndValueNotNull(JSONObject json, String key) {
        return json != null && json.has(key) && !json.isNull(key);
    }
}
