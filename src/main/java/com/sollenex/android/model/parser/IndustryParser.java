/*
 * Maps one JSON object onto an Industry, setting name, id and order_id only for keys that pass
 * hasKeyAndValueNotNull; parse forwards to parseObject so that generic callers get the same
 * result.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.Industry;

import org.json.JSONException;
import org.json.JSONObject;

public class IndustryParser extends AbstractParser {

    @Override
    public Object parse(JSONObject obj) throws JSONException {
        return parseObject(obj);
    }

    @Override
    public Industry parseObject(JSONObject json) throws JSONException {
        Industry industry = new Industry();
        if (hasKeyAndValueNotNull(json, "name")) {
            industry.setName(json.getString("name"));
        }
        if (hasKeyAndValueNotNull(json, "id")) {
            // getInt throws JSONException when the id value cannot be read as a number.
            industry.setId(json.getInt("id"));
        }
        if (hasKeyAndValueNotNull(json, "order_id")) {
            industry.setOrderId(json.getInt("order_id"));
        }
        return industry;
    }
}
