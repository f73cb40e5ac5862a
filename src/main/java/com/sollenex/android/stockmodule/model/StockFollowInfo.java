/*
 * Gson model of follow state: key count fills followCount and hasExist fills isFollowing, giving 0
 * and false when absent.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockFollowInfo {
    @Expose
    @SerializedName("count")
    public int followCount;

    @Expose
    @SerializedName("hasExist")
    public boolean isFollowing;
}
