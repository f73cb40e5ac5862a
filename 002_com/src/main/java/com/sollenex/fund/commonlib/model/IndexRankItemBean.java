package com.sollenex.fund.commonlib.model;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * A ranking list on the home page, with the funds it holds.
 */
public class IndexRankItemBean {
    public int id;
    public String logo_url;
    public String title;
    public String sub_title;
    public List<JsonObject> items;
}
