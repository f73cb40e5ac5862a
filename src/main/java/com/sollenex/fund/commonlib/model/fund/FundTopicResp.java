/*
 * Holds a fund topic's text, media links and funds, with the funds also grouped under named
 * categories.
 */
package com.sollenex.fund.commonlib.model.fund;

import com.sollenex.fund.commonlib.model.IndexDiscovery;

import java.util.List;

public class FundTopicResp {

    public int id;
    /**
     * title, subTitle, content and detail start as empty strings; the other strings start null.
     */
    public String title = "";
    public String planTypes;
    public String subTitle = "";
    public String content = "";
    public String detail = "";
    public String ttype;
    public String srcRemark;
    public String videoUrl;
    public String detailUrl;
    public String coverImg;
    public List<Category> categories;
    public List<IndexDiscovery.ItemTopic.Fund> funds;

    public static class Category {
        public String category;
        public IndexDiscovery.ItemTopic.Fund[] items;
    }
}
