/*
 * Contract for turning either a JSON object or a JSON array into model data.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T> {
	public T parse(JSONObject obj)throws JSONException;
	public Group parse(JSONArray arr)throws JSONException;
}
