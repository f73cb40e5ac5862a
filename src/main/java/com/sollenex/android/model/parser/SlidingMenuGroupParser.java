/*
 * Builds a SlidingMenuGroup from one JSON object, copying id, name and order when they pass
 * hasKeyAndValueNotNull, and reads its nested menu entries.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.SlidingMenuGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class SlidingMenuGroupParser extends AbstractParser {

    @Override
    public Object parse(JSONObject obj) throws JSONException {
        return parseObject(obj);
    }

    @Override
    public SlidingMenuGroup parseObject(JSONObject jsonObj) throws JSONException {
        SlidingMenuGroup slidingMenuGroup = new SlidingMenuGroup();
        if (hasKeyAndValueNotNull(jsonObj, "id")) {
            slidingMenuGroup.setId(jsonObj.getInt("id"));
        }
        if (hasKeyAndValueNotNull(jsonObj, "name")) {
            slidingMenuGroup.setName(jsonObj.getString("name"));
        }
        if (hasKeyAndValueNotNull(jsonObj, "order")) {
            slidingMenuGroup.setOrder(jsonObj.getInt("order"));
        }
        if (hasKeyAndValueNotNull(jsonObj, "items")) {
            // The items array is parsed by a GroupParser paired with SlidingMenuItemParser, so
            // each object entry becomes a SlidingMenuItem in the returned Group. When the items
            // key is absent, setItems is never called, so the group is given no item list here.
            slidingMenuGroup.setItems(new GroupParser(new SlidingMenuItemParser()).parse(jsonObj.getJSONArray("items")));
        }
        return slidingMenuGroup;
    }

}
