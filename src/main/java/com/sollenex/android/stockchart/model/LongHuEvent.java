package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

/**
 * An event of a trading day as the event endpoint sends it in its "item" list: the dragon-tiger
 * list (龙虎榜) and buy/sell signal flags, and, for ex-right days, the text of the dividend plan.
 */
public class LongHuEvent {

    @Expose public long timestamp;
    @Expose public boolean longhu;
    @Expose public boolean bb;
    @Expose public boolean bs;
    @Expose public String dividend;
}
