/*
 * Returns null for both inputs; JSONUtils.consume checks for this class and builds an SBJSONObject
 * from the string itself.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.Group;
import com.sollenex.android.model.SBJSONObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class SBJsonObjectPaser implements Parser<SBJSONObject>{

	@Override
	public SBJSONObject parse(JSONObject obj) {
		return null;
	}

	@Override
	public Group parse(JSONArray arr) {
		return null;
	}

}
