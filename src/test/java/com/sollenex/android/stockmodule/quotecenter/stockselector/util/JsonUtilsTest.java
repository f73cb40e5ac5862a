/*
 * Exercises JsonUtils in a round trip. A selected option is saved through buildSelectionParams and
 * toJson, read back by the screener helper's summary, then decoded with fromJson and applied by
 * applyCache to a fresh strategy. The strategy helper wraps the given options into one group of
 * one strategy, so applyCache has to find a saved choice by title among them. Further tests cover
 * null and undecodable caches and the one-sided range formats.
 */
package com.sollenex.android.stockmodule.quotecenter.stockselector.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.stockmodule.model.stockselector.CacheStrategyData;
import com.sollenex.android.stockmodule.model.stockselector.CreateStrategyData;
import com.sollenex.android.stockmodule.model.stockselector.CreateStrategyData.StrateGyData.ListBean.OptionsBean;
import com.sollenex.android.stockmodule.model.stockselector.StockSelectorFavItemBean;
import com.sollenex.android.stockmodule.quotecenter.stockselector.StockSelectorHelper;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A strategy's picked options are saved as Base64 JSON (the saved strategy's ext): the list shows
 * them from it, and opening the strategy again puts each choice back on the option of that title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonUtilsTest {

    /**
     * Options carry only a title, the field applyCache matches saved choices on.
     */
    private static OptionsBean option(String title) {
        OptionsBean option = new OptionsBean();
        option.setTitle(title);
        return option;
    }

    /**
     * Arrays.asList gives fixed-size lists. The strategy holds one group with the options in the
     * given order.
     */
    private static CreateStrategyData.StrateGyData strategy(OptionsBean... options) {
        CreateStrategyData.StrateGyData.ListBean group = new CreateStrategyData.StrateGyData.ListBean();
        group.setOptions(Arrays.asList(options));
        CreateStrategyData.StrateGyData strategy = new CreateStrategyData.StrateGyData();
        strategy.setList(Arrays.asList(group));
        return strategy;
    }

    @Test
    public void savedChoicesComeBackOnTheOptionsOfTheirTitle() {
        OptionsBean pe = option("市盈率(TTM)");
        pe.setHasSelected(true);
        pe.setHasEditedSubOption(true);
        pe.setMinCustomValue("0");
        pe.setMaxCustomValue("20");
        // formatRangeDesc gives 0~20倍, which the summary below shows. formatRangeValue gives 0_20,
        // so the request string is pettm=0_20.
        pe.setSubOptionDesc(JsonUtils.formatRangeDesc("0", "20", "倍"));
        pe.setRequestString("pettm=" + JsonUtils.formatRangeValue("0", "20", "倍"));
        // This saved string is exactly what item.ext holds, the form the summary helper decodes.
        String saved = JsonUtils.toJson(JsonUtils.buildSelectionParams(new LinkedList<>(Arrays.asList(pe))));

        StockSelectorFavItemBean item = new StockSelectorFavItemBean();
        item.ext = saved;
        assertEquals("市盈率(TTM)：0~20倍", StockSelectorHelper.buildStrategySummary(item));

        OptionsBean freshPe = option("市盈率(TTM)");
        OptionsBean other = option("市净率");
        LinkedList<OptionsBean> picked = new LinkedList<>();
        // The saved choice matches freshPe by title, not by object, so other stays unselected and
        // picked receives freshPe alone. The selection flag, edit flag, request string and max
        // value are then set on freshPe from the cache.
        JsonUtils.applyCache(picked, strategy(other, freshPe), JsonUtils.fromJson(saved, CacheStrategyData.class));
        assertEquals(Arrays.asList(freshPe), picked);
        assertTrue(freshPe.isHasSelected());
        assertTrue(freshPe.isHasEditedSubOption());
        assertEquals("pettm=0_20", freshPe.getRequestString());
        assertEquals("20", freshPe.getMaxCustomValue());
        assertFalse(other.isHasSelected());
    }

    @Test
    public void noOrUndecodableCacheLeavesTheStrategyUnpicked() {
        // fromJson returns null for null input and for input it cannot decode rather than
        // throwing.
        assertNull(JsonUtils.fromJson(null, CacheStrategyData.class));
        assertNull(JsonUtils.fromJson("not base64 json", CacheStrategyData.class));
        OptionsBean pe = option("市盈率(TTM)");
        LinkedList<OptionsBean> picked = new LinkedList<>();
        // fillOptions with a null cache adds nothing to picked and leaves the option unselected.
        JsonUtils.fillOptions(picked, strategy(pe), null);
        assertTrue(picked.isEmpty());
        assertFalse(pe.isHasSelected());
    }

    @Test
    public void aRangeWithOneSideOpenShowsAsABound() {
        // An empty max gives >min, and an empty min gives <max. The value form keeps the empty
        // side, so 5 with no max gives 5_.
        assertEquals(">5%", JsonUtils.formatRangeDesc("5", "", "%"));
        assertEquals("<5%", JsonUtils.formatRangeDesc("", "5", "%"));
        assertEquals("5_", JsonUtils.formatRangeValue("5", "", "%"));
    }
}
