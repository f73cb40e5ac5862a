/*
 * Reads a user list response: the object's users, followers or friends array becomes a Group of
 * User through UserListGroupParser and UserParser, optionally wrapped in a PagedGroup carrying
 * page numbers. UserListGroupParser unwraps entries whose user sits under a friend or follower key
 * before parsing.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.Group;
import com.sollenex.android.model.PagedGroup;
import com.sollenex.android.model.SnowBallType;
import com.sollenex.android.model.User;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListParser implements Parser {

	@Override
	public SnowBallType parse(JSONObject json) throws JSONException {
		Group<User> users = null;
		// Only the first of users, followers and friends that is present is used; with none of
		// them, a count or rs key yields an empty group and anything else leaves the result null.
		if (json.has("users") && json.getJSONArray("users") != null) {
			users = parse(json.getJSONArray("users"));
		} else if (json.has("followers")
				&& json.getJSONArray("followers") != null) {
			users = parse(json.getJSONArray("followers"));
		} else if (json.has("friends") && json.getJSONArray("friends") != null) {
			users = parse(json.getJSONArray("friends"));
		} else if (json.has("count") || json.has("rs")) {
			users = new Group<User>();
		}
		// Paging needs both page and maxPage, and the wrapper is built around whatever users holds
		// at this point, null included.
		if (json.has("maxPage") && json.has("page")) {
			PagedGroup<User> pagedUsers = new PagedGroup<User>(users);
			pagedUsers.setCurrentPage(json.getInt("page"));
			pagedUsers.setMaxPage(json.getInt("maxPage"));
			users = pagedUsers;
		}
		return users;
	}

	@Override
	public Group<User> parse(JSONArray jsonArray) {
		GroupParser groupParser = new UserListGroupParser(new UserParser());
		return groupParser.parse(jsonArray);
	}

	/**
	 * UserList 返回结果中，会有friend/follower关键字
	 *
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	static class UserListGroupParser extends GroupParser {

	    public UserListGroupParser(Parser<? extends SnowBallType> subParser) {
	        super(subParser);
	    }

	    @Override
	    @SneakyThrows
	    protected void parse(Group group, JSONArray jsonArray){
	        // Every array slot adds one entry, so the group's size equals the array length, and a
	        // slot that is not a JSONObject adds null. @SneakyThrows lets the JSONException from
	        // get escape without a throws clause.
	        int count = jsonArray.length();
	        for (int i = 0; i < count; i++) {
	            SnowBallType snowBallType = null;
	            Object o = jsonArray.get(i);
	            if (o instanceof JSONObject) {
	                JSONObject obj = (JSONObject) o;
	                if (obj.has("friend")) {
	                    JSONObject friendObj = obj.getJSONObject("friend");
	                    snowBallType = mSubParser.parse(friendObj);
	                }else if(obj.has("follower")) {
	                    JSONObject friendObj = obj.getJSONObject("follower");
	                    snowBallType = mSubParser.parse(friendObj);
	                }else {
	                    snowBallType = mSubParser.parse(obj);
	                }
	            }
	            group.add(snowBallType);
	        }
	    }

	}

}
