package com.sollenex.android.stockmodule.util;

import static org.junit.Assert.assertEquals;

import com.sollenex.android.stockmodule.model.F10IndustryCompareBean;

import org.junit.Test;

/**
 * The industry comparison shows returns and growth as signed percents, rates as plain percents,
 * amounts in 万/亿 units, and "--" for a missing value or an unknown metric.
 */
public class IndustryCompareUtilTest {

    @Test
    public void formatsEachMetricKindAndMissingValues() {
        F10IndustryCompareBean.DataBean bean = new F10IndustryCompareBean.DataBean();
        bean.setPt20(3.456);
        bean.setAvgRoe(12.0);
        bean.setMarketCapital(250000000.0);

        assertEquals("+3.46%", IndustryCompareUtil.formatMetricValue("pt20", bean));
        assertEquals("12.00%", IndustryCompareUtil.formatMetricValue("avg_roe", bean));
        assertEquals("2.50亿", IndustryCompareUtil.formatMetricValue("market_capital", bean));
        assertEquals("--", IndustryCompareUtil.formatMetricValue("pt60", bean));
        assertEquals("--", IndustryCompareUtil.formatMetricValue("unknown", bean));
    }
}
