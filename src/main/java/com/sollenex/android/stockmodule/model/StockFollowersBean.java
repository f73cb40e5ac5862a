/*
 * Gson model pairing follower strings with a count, which is 0 when absent.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class StockFollowersBean {
    @Expose
    public ArrayList<String> followers;
    @Expose
    public long count;
}
