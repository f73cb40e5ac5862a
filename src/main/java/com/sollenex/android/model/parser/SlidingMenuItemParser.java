/*
 * Maps one JSON object onto a SlidingMenuItem, the element type read for each entry of a menu
 * group's items array.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.SlidingMenuItem;

import org.json.JSONException;
import org.json.JSONObject;

public class SlidingMenuItemParser extends AbstractParser {
    @Override
    public Object parse(JSONObject obj) throws JSONException {
        // Forwards to parseObject; GroupParser reaches this method through the generic Parser
        // interface for each object element.
        return parseObject(obj);
    }

    @Override
    public SlidingMenuItem parseObject(JSONObject jsonObj) throws JSONException {
        SlidingMenuItem menuItem = new SlidingMenuItem();
        // Every field is optional: a key that fails hasKeyAndValueNotNull leaves its setter
        // uncalled.
        if (hasKeyAndValueNotNull(jsonObj, "id")) {
            menuItem.setId(jsonObj.getInt("id"));
        }
        if (hasKeyAndValueNotNull(jsonObj, "name")) {
            menuItem.setName(jsonObj.getString("name"));
        }
        if (hasKeyAndValueNotNull(jsonObj, "order")) {
            menuItem.setOrder(jsonObj.getInt("order"));
        }
        if (hasKeyAndValueNotNull(jsonObj, "islocal")) {
            // The islocal and isnew values are read as booleans, so getBoolean throws
            // JSONException for any value it cannot convert.
            menuItem.setLocal(jsonObj.getBoolean("islocal"));
        }
        if (hasKeyAndValueNotNull(jsonObj, "isnew")) {
            menuItem.setNew(jsonObj.getBoolean("isnew"));
        }
        if (hasKeyAndValueNotNull(jsonObj, "linkUrl")) {
            menuItem.setLinkUrl(jsonObj.getString("linkUrl"));
        }
        if (hasKeyAndValueNotNull(jsonObj, "icon")) {
            menuItem.setIcon(jsonObj.getString("icon"));
        }
        return menuItem;
    }
}
