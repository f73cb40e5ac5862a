/*
 * Contract for parsers that map an org.json object to one typed value and an array to a raw list.
 */
package com.sollenex.android.stockmodule.model.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T> {
	
	public T parse(JSONObject json) throws JSONException;
	
	public ArrayList parse(JSONArray array) throws JSONException;

}
