/*
 * Plain holder whose public mutable fields group a capital breakdown, capital history, big-deal
 * data, one margin-trading item, dragon-tiger entries, an inclusion date and chart points, with no
 * logic of its own.
 */
package com.sollenex.android.stockmodule.model.longhu;

import com.sollenex.android.stockmodule.model.CapitalAssort;
import com.sollenex.android.stockmodule.model.CapitalHistory;
import com.sollenex.android.stockmodule.model.FundBigDealBean;
import com.sollenex.android.stockmodule.model.FundDragonTigerBean;
import com.sollenex.android.stockmodule.model.FundMarginTradingBean;
import com.sollenex.android.stockmodule.view.CapitalFlowLineChart;

import java.util.ArrayList;
import java.util.List;

public class FundBaseBean {

    public CapitalAssort capitalAssort;
    public CapitalHistory capitalHistory;
    public FundBigDealBean fundBigDealBean;
    public FundMarginTradingBean.FundMarginTradingItem fundMarginTradingItem;
    public ArrayList<FundDragonTigerBean> dragonTigerBeans;
    /**
     * Boxed Long, so it can stay null when no date is set.
     */
    public Long inclusion_date;
    public List<CapitalFlowLineChart.DataPoint> itemList;

    /**
     * Leaves every field null; callers assign fields directly and must null-check them before use.
     */
    public FundBaseBean() {
    }
}
