package com.sollenex.fund.commonlib.model;

/**
 * A row of a home page ranking: logo, titles, yield and the link it opens.
 */
public class IndexWarbandItemBean {
    public String logo_url;
    public String title;
    public String sub_title;
    public String yield;
    public String yield_name;
    public String link_url;
}
