/*
 * Gson model for a shareholder summary; the primitive numbers decode as 0 when absent, while
 * institution_num and chg_date arrive as strings.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

public class F10HoldBean {
    @Expose
    public long timestamp;
    @Expose
    public float chg; // 股东户数上次增长率
    @Expose
    public float price; // 平均流通股股价
    @Expose
    public String chg_date; // 股东户数公告时间
    @Expose
    public String institution_num; // 股东户数
    @Expose
    public float held_ratio; // 前十大股东总净持股数合计排名 前十大流通股持股（%）
}
