/*
 * Prebuilt EventBus subscriber index for PankouView, so the bus finds its handlers in this table
 * rather than by reflection. It maps the view class to two main-thread handlers: onPankouUpdate
 * for PankouHolder and onDetailUpdate for QuoteUpdateConfig. Lookups for any other class return
 * null.
 */
package com.sollenex.android.event;

import com.sollenex.android.stockchart.view.pankou.PankouView;
import com.sollenex.temp.stock.tradedata.PankouHolder;
import com.sollenex.temp.stock.tradedata.QuoteUpdateConfig;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class PankouSubscriberIndex implements SubscriberInfoIndex {

    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<>();

        // The true after the class tells EventBus to also check superclass info. Each method entry
        // has priority 0 and sticky true, so on registration the handler also receives the last
        // sticky event of its type.
        putIndex(new SimpleSubscriberInfo(PankouView.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onPankouUpdate", PankouHolder.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("onDetailUpdate", QuoteUpdateConfig.class, ThreadMode.MAIN, 0, true),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // The map is filled only in the static block and never changed afterwards, so reads need
        // no locking, and classes that are not registered fall through to null.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
