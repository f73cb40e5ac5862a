package com.sollenex.fund.commonlib.model;

import java.util.List;

/**
 * A ranking list on the home page, with the funds it holds.
 */
public class IndexRankItemBean {
    public int id;
    public String logo_url;
    public String title;
    public String sub_title;
    public List<Item> items;

    /** A fund of the ranking. */
    public static class Item {
        public String fd_code;
        public String yield;
        public String yield_name;
    }
}
