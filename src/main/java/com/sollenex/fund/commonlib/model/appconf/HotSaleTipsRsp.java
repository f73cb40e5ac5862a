/*
 * Data holder for a tip with title, tag, link_url and expired_at.
 */
package com.sollenex.fund.commonlib.model.appconf;

public class HotSaleTipsRsp {
    public String title;
    public String tag;
    public String link_url;
    public long expired_at;
}
