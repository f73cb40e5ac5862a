package com.sollenex.fund.commonlib.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to binding a bank card: the bound card's id.
 */
public class OpenAccount {
    @SerializedName("id")
    public String id;
}
