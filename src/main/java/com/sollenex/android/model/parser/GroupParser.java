/*
 * Turns JSON into Group collections by handing every element to a sub-parser given at
 * construction, so one class serves any element type. An object input is read key by key: a type
 * key labels the group, and every other key must hold an array whose elements are all appended to
 * that same group.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.Group;
import com.sollenex.android.model.SnowBallType;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupParser extends AbstractParser{
	/**
	 * Element parser shared by every call; it decides what each entry becomes.
	 */
	protected Parser<? extends SnowBallType> mSubParser;
	
	public GroupParser(Parser<? extends SnowBallType> subParser) {
		super();
		mSubParser = subParser;
	}

    @Override
    public Object parse(JSONObject obj) throws JSONException {
        return parseObject(obj);
    }

    @Override
	public Group<SnowBallType> parseObject(JSONObject json)
			throws JSONException {
		Group<SnowBallType> groups = new Group<SnowBallType>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if(key.equals("type")){
				groups.setType(json.getString(key));
			}else{
				Object next = json.get(key);
				if (next instanceof JSONArray) {
					JSONArray arr = (JSONArray) next;
					parse(groups, arr);
				} else {
					// A non-array value under any key other than type ends the whole parse with
					// this exception.
					throw new JSONException("Could not parse data.");
				}
			}
			
		}
		return groups;
	}

	@Override
	public Group parse(JSONArray jArray) {
		Group groups = new Group();
		parse(groups, jArray);
		return groups;
	}
	
	protected void parse(Group groups, JSONArray jArray){
		try {
			int length = jArray.length();
			for (int i = 0; i < length; i++) {
				Object next = jArray.get(i);
				if (next instanceof JSONArray) {
					JSONArray arr = (JSONArray) next;
					// A nested array goes to the sub-parser's array method, so the element added
					// here is whatever that method returns.
					groups.add(mSubParser.parse(arr));
				} else {
					SnowBallType iterator = mSubParser.parse((JSONObject) next);
					groups.add(iterator);
				}
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
		
	}

	// Rethrows a checked exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
