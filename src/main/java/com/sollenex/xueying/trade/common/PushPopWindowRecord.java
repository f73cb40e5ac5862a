/*
 * Keeps a running record of shown popup ids in one stored string, appending a _id_ token on each
 * call, so recording 42 then 7 adds _42__7_ after any existing text; recording an id twice stores
 * it twice.
 */
package com.sollenex.xueying.trade.common;

import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

public class PushPopWindowRecord {

    private static PushPopWindowRecord instance;

    public static PushPopWindowRecord getInstance() {
        if (instance == null) {
            instance = new PushPopWindowRecord();
        }
        return instance;
    }

    public void recordShown(long id) {
        String shownRecord = XYTradeStorageHelp.getInstance().getString(
                "general_push_pop_window_showed_record", "") + buildKeySuffix(id);

        XYTradeStorageHelp.getInstance().putString("general_push_pop_window_showed_record",
                shownRecord);
    }

    /**
     * Underscores on both sides keep ids distinct in the record, so _4_ does not appear inside
     * _42_.
     */
    private String buildKeySuffix(long id) {
        return String.format("_%s_", id);
    }
}
