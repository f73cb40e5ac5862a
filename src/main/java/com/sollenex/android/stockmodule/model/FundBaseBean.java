/*
 * Mutable container that groups many kinds of capital data (chart points, big deals, short
 * selling, margin trading, dragon-tiger rows and more) in public fields. Callers fill only the
 * parts they need, so every field stays null except HKShortSellings, which starts as an empty
 * list, and needRestoreIndexRange, which starts false.
 */
package com.sollenex.android.stockmodule.model;

import com.sollenex.android.stockmodule.view.CapitalFlowLineChart;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日资金时间线 和 融资融券时间线 数据
 */
public class FundBaseBean {
    public List<CapitalFlowLineChart.DataPoint> itemList;
    public FundBigDealBean fundBigDealBean;
    public CapitalDistribution capitalDistribution;
    public ShortSellingBean.ShortSelling shortSelling;
    public ShareHoldingBean.ShareHolding shareHolding;
    public FundMarginTradingBean.FundMarginTradingItem fundMarginTradingItem;
    public ArrayList<FundDragonTigerBean> dragonTigerBeans;
    public CapitalHistory capitalHistory;
    public ArrayList<ArrayList<ShortSellingBean.ShortSelling>> HKShortSellings = new ArrayList<>(); // 港股时间范围对应的沽空队列；
    public Long inclusion_date;
    public boolean needRestoreIndexRange = false;     // 是否需要恢复K线的 indexRange
}
