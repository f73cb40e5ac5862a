/*
 * Returns null for both inputs; JSONUtils.consume checks for this class and builds an SBJsonArray
 * from the string itself.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.Group;
import com.sollenex.android.model.SBJsonArray;

import org.json.JSONArray;
import org.json.JSONObject;

public class SBJsonArrayPaser implements Parser<SBJsonArray>{

	@Override
	public SBJsonArray parse(JSONObject obj) {
		return null;
	}

	@Override
	public Group parse(JSONArray arr) {
		return null;
	}

}
