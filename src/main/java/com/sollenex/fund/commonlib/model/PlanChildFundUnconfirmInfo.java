/*
 * Pairs a content text with a type text, read from JSON keys of the same names.
 */
package com.sollenex.fund.commonlib.model;

import com.google.gson.annotations.SerializedName;

public class PlanChildFundUnconfirmInfo {

    public  @SerializedName("content")
    String content;

    public  @SerializedName("type")
    String type;


}
