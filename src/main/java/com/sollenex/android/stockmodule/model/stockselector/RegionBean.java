/*
 * Wraps the JSON key areas as an untyped JsonElement, leaving its shape for the caller to inspect.
 */
package com.sollenex.android.stockmodule.model.stockselector;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegionBean {

    @SerializedName("areas")
    @Expose
    public JsonElement areas;

    public JsonElement getAreas() {
        return areas;
    }

    public void setAreas(JsonElement areas) {
        this.areas = areas;
    }
}
