/*
 * Reports a stock tracking event carrying symbol, type and name to the event facade.
 */
package com.sollenex.android.stockmodule;

import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

public class StockEventReporter {
    public static void reportStockEvent(String symbol, int type, String name) {
        TrackEvent event = new TrackEvent(1200, 57);
        event.addProperty("symbol", symbol);
        // -1 marks an absent type and is sent as an empty string rather than "-1".
        if (type != -1){
            event.addProperty("type", String.valueOf(type));
        } else {
            event.addProperty("type", "");
        }
        event.addProperty("name", name);
        EventFacade.report(event);
    }
}
