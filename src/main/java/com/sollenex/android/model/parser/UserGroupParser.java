/*
 * Maps one user-group JSON object onto a UserGroup, copying name, group id, user id, order and
 * member count whenever hasKeyAndValueNotNull accepts each key; the ids are read as long values
 * and the order and count as int values.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.UserGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGroupParser extends AbstractParser {

	@Override
	public UserGroup parse(JSONObject json) throws JSONException {
		UserGroup userGroup = new UserGroup();

		if (hasKeyAndValueNotNull(json, "name")) {
			userGroup.setName(json.getString("name"));
		}

		if (hasKeyAndValueNotNull(json, "id")) {
			userGroup.setGroupId(json.getLong("id"));
		}
		
		if (hasKeyAndValueNotNull(json, "user_id")) {
			userGroup.setUserId(json.getLong("user_id"));
		}

		if (hasKeyAndValueNotNull(json, "order_id")) {
			userGroup.setOrderId(json.getInt("order_id"));
		}
		
		if (hasKeyAndValueNotNull(json, "member_count")) {
			userGroup.setMemberCount(json.getInt("member_count"));
		}
		return userGroup;
	}

}
