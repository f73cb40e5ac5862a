package com.sollenex.android.stockmodule.quotecenter.stockselector;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.sollenex.android.stockmodule.model.stockselector.StockSelectorFavItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The stock screener's saved strategies and result cells: a saved strategy's row shows its picked
 * options decoded from the Base64 JSON it was saved with; a result cell shows its raw value as the
 * field wants it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StockSelectorHelperTest {

    private static StockSelectorFavItemBean saved(String json) {
        StockSelectorFavItemBean item = new StockSelectorFavItemBean();
        item.ext = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
        return item;
    }

    @Test
    public void savedStrategySummaryListsTheOptionsWithTheirChoice() {
        StockSelectorFavItemBean item = saved("{\"selectedOptions\":["
                + "{\"title\":\"市盈率(TTM)\",\"subOptionDesc\":\"0~20倍\"},"
                + "{\"title\":\"沪深港通\"}]}");
        assertEquals("市盈率(TTM)：0~20倍  |  沪深港通", StockSelectorHelper.buildStrategySummary(item));
    }

    @Test
    public void undecodableSavedStrategyHasAnEmptySummary() {
        StockSelectorFavItemBean item = saved("not json");
        assertEquals("", StockSelectorHelper.buildStrategySummary(item));
    }

    @Test
    public void resultCellsFollowTheirField() {
        JsonObject desc = new JsonObject();
        assertEquals("创业板", StockSelectorHelper.formatFieldValue(desc, "exchange", "cyb"));
        assertEquals("是", StockSelectorHelper.formatFieldValue(desc, "rzrq", "1"));
        assertEquals("+3.46%", StockSelectorHelper.formatFieldValue(desc, "pct", "3.456"));
        assertEquals("12.3万", StockSelectorHelper.formatFieldValue(desc, "volume", "123456"));
        assertEquals("1.50%", StockSelectorHelper.formatFieldValue(desc, "tr", "1.5"));
        // a value that is no number shows the placeholder
        assertEquals("--", StockSelectorHelper.formatFieldValue(desc, "pct", "n/a"));
    }
}
