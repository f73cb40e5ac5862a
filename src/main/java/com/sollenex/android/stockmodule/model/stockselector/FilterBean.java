/*
 * Holds one name/value pair for JSON; both fields start as "", which Gson keeps when a key is
 * missing.
 */
package com.sollenex.android.stockmodule.model.stockselector;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FilterBean {
    public FilterBean() {
    }

    @SerializedName("name")
    @Expose
    public String name = "";
    @SerializedName("value")
    @Expose
    public String value = "";
}
