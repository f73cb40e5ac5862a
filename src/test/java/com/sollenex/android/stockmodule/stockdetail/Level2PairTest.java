/*
 * Builds Level2Pair rows from a PankouHolder around a StockTradePankou, with a quote whose tick
 * size is 0.01 and last close 10.20. It checks each side's text, colour, volume, count and queue
 * details. Colour codes come from the PrivilegeConfig singleton, which colours() fills before
 * every test that asserts colours.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sollenex.android.stockmodule.stockdetail.view.level2.Level2Pair;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockTradePankou;
import com.sollenex.temp.stock.tradedata.PankouHolder;
import com.sollenex.util.PrivilegeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** The level-2 panel row: both sides' prices against the last close, volumes, counts and queued orders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Level2PairTest {

    /**
     * Three distinct codes, so each colour assertion can tell which comparison with the close was
     * made.
     */
    private static final int RISE = 11;
    private static final int FALL = 22;
    private static final int FLAT = 33;

    private static StockQuote quote() {
        StockQuote quote = new StockQuote();
        // A tick size of 0.01 gives two decimals, so a price of 10.5 is shown as 10.50.
        quote.setTickSize(0.01);
        quote.setLastClose(10.20);
        return quote;
    }

    private static void colours() {
        PrivilegeConfig.Config config = new PrivilegeConfig.Config();
        config.greaterCode = RISE;
        config.lessCode = FALL;
        config.equalCode = FLAT;
        // PrivilegeConfig is a singleton, so this source stays set for later tests in the same
        // run.
        PrivilegeConfig.getInstance().setSource(config);
    }

    @Test
    public void rowOfTheTradeItemsFillsBothSides() {
        colours();
        StockTradePankou.PankouTradeItem item = new StockTradePankou.PankouTradeItem();
        item.setSellPrice(10.5);
        item.setBuyPrice(10.0);
        item.setSellVolume(1200L);
        item.setSellNumber(3);
        item.setBuyVolume(800L);
        item.setBuyNumber(2);
        StockTradePankou pankou = new StockTradePankou();
        pankou.setTradeItems(Collections.singletonList(item));
        pankou.setAsk1(Arrays.asList("100", "200"));
        pankou.setBid1(Collections.singletonList("300"));

        // bidSide is expected to take the sell price, volume and count plus the ask1 queue;
        // askSide takes the buy fields plus the bid1 queue.
        Level2Pair pair = Level2Pair.buildFromPankou(new PankouHolder(pankou), 1, quote());

        assertEquals("10.50", pair.bidSide.getText());
        // 10.50 is above the 10.20 close, so it gets the rise code; 10.00 on the other side is
        // below it and gets the fall code.
        assertEquals(RISE, pair.bidSide.getColor());
        assertEquals(1200L, pair.bidSide.getVolume());
        assertEquals(3, pair.bidSide.getCount());
        assertEquals(2, pair.bidSide.getDetails().size());
        // The queued orders keep ask1's order, so the second detail is 200.
        assertEquals("200", pair.bidSide.getDetails().get(1).getValue());
        assertEquals("10.00", pair.askSide.getText());
        assertEquals(FALL, pair.askSide.getColor());
        assertEquals(800L, pair.askSide.getVolume());
        assertEquals("300", pair.askSide.getDetails().get(0).getValue());
    }

    @Test
    public void missingPriceShowsDashesInTheFlatColourAndZeroPriceIsFlat() {
        colours();
        StockTradePankou.PankouTradeItem item = new StockTradePankou.PankouTradeItem();
        // The sell price is never set and the buy price is 0.0. The unset price is shown as
        // dashes, and both sides get the flat code rather than a fall.
        item.setBuyPrice(0.0);
        item.setSellVolume(0L);
        item.setSellNumber(0);
        item.setBuyVolume(0L);
        item.setBuyNumber(0);
        StockTradePankou pankou = new StockTradePankou();
        pankou.setTradeItems(Collections.singletonList(item));

        Level2Pair pair = Level2Pair.buildFromPankou(new PankouHolder(pankou), 1, quote());

        assertEquals("--", pair.bidSide.getText());
        assertEquals(FLAT, pair.bidSide.getColor());
        assertEquals(FLAT, pair.askSide.getColor());
    }

    @Test
    public void noQuoteGivesNoSides() {
        // With a null quote, buildFromPankou still returns a pair, but both sides stay null.
        Level2Pair pair = Level2Pair.buildFromPankou(new PankouHolder(new StockTradePankou()), 1, null);
        assertNull(pair.bidSide);
        assertNull(pair.askSide);
    }
}
