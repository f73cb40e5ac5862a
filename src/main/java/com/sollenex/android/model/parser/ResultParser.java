/*
 * Reduces a response object to its success flag, treating a missing flag as false; arrays always
 * yield null.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser implements Parser<Object>{

	@Override
	public Object parse(JSONObject obj) throws JSONException {
		if(obj.has("success")){
			return obj.getBoolean("success");
		}else{
			return false;
		}
	}

	@Override
	public Group parse(JSONArray arr) {
		return null;
	}

}
