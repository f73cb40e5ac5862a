package com.sollenex.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a search asked for, as the parameters of its tracking event: only the fields that were
 * set go in.
 */
public class SearchParams {
    public String query;
    public String keyword;
    public String stockCode;
    public int page;
    public int count;
    public int size;
    public String statusId;

    public JSONObject build() {
        JSONObject json = new JSONObject();
        try {
            if (query != null) {
                json.put("query", query);
            }
            if (keyword != null) {
                json.put("keyword", keyword);
            }
            if (stockCode != null) {
                json.put("stock_code", stockCode);
            }
            if (page > 0) {
                json.put("page", page);
            }
            if (count > 0) {
                json.put("count", count);
            }
            if (size > 0) {
                json.put("size", size);
            }
            if (statusId != null) {
                json.put("status_id", statusId);
            }
        } catch (JSONException e) {
            // keys are plain strings: put does not fail
        }
        return json;
    }
}
