/*
 * Turns a raw JSON string into a result, choosing how to read it from the parser's class, and
 * wraps any JSONException in an unchecked RuntimeException.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.SBJSONObject;
import com.sollenex.android.model.SBJsonArray;
import com.sollenex.android.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	private static final String TAG = "JSONUtils";
	
	public static Object consume(Parser<?> parser, String json){
		DebugLog.d();
		if(parser == null){
			return null;
		}
		try {
			// Group parsers need a top-level array; the two SBJson parsers only select a wrapper
			// type and are never called.
			if(parser instanceof GroupParser){
				JSONArray arr = new JSONArray(json);
				return parser.parse(arr);
			}if(parser instanceof SBJsonObjectPaser){
				return new SBJSONObject(json);
			}if(parser instanceof SBJsonArrayPaser){
				return new SBJsonArray(json);
			}else{
				JSONObject obj = new JSONObject(json);
				return parser.parse(obj);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
