/*
 * A timeline page parsed by Gson: entries come through the ListResponse base, and the addition
 * array is kept as a raw, unparsed JsonArray.
 */
package com.sollenex.business.community.model;

import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.client.parser.ListResponse;

/**
 * 时间线列表
 */

public class CommunityTimelineList extends ListResponse<CommunityTimelineItem> {

    @Expose
    @SerializedName("addition")
    private JsonArray addition;

}
