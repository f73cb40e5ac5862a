/*
 * Single callback asking the implementer to refresh; it takes and returns nothing.
 */
package com.android.dazhihui.trade.entrusttoday;

public interface EntrustRefreshListener {

    public void refresh();
}
