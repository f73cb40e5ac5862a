package com.sollenex.android.stockmodule.model;

/**
 * 每日逐笔 和 季度周期 数据
 */
public class FundShareBaseBean {

    /**
     * Defaults to false, the periodic case, until set.
     */
    public boolean isTime;   // true 分时； false 周期

}
