/*
 * Data holder for one ad entry: image and link strings, type, today and isIndex strings,
 * start_time and end_time longs, and an int timer.
 */
package com.sollenex.fund.commonlib.model.appconf;

/**
 * 普通的广告
 */
public class AD {
    public int id;
    public String updatedAt;     // 修改时间
    public String imgUrl;      // 广告的图片地址
    public String linkUrl;     // 图片对应的链接
    public String type;        // 广告类型
    public String today;
    public String isIndex;
    public long start_time;
    public long end_time;
    public int timer;
}
