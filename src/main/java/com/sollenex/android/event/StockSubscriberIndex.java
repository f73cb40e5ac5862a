/*
 * EventBus subscriber index for three stock classes. TradeDetailLoader and QuoteDetailSubscriber
 * each register onReceiveEventRefreshDetailHttp for TradeText, delivered sticky on the posting
 * thread. HeartbeatController registers onHeartBeatTimeout for StockTradeStub on the main thread.
 * getSubscriberInfo returns the entry for a registered class and null for any other.
 */
package com.sollenex.android.event;

import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.QuoteDetailSubscriber;
import com.sollenex.temp.stock.StockTradeStub;
import com.sollenex.temp.stock.TradeDetailLoader;
import com.sollenex.temp.stock.tradedata.TradeText;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class StockSubscriberIndex implements SubscriberInfoIndex {

    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<>();

        // POSTING runs the handler on whichever thread posted the TradeText, so the handler cannot
        // assume it is on the main thread.
        putIndex(new SimpleSubscriberInfo(TradeDetailLoader.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onReceiveEventRefreshDetailHttp", TradeText.class, ThreadMode.POSTING, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(QuoteDetailSubscriber.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onReceiveEventRefreshDetailHttp", TradeText.class, ThreadMode.POSTING, 0, true),
        }));

        // The three-argument SubscriberMethodInfo leaves priority at 0 and sticky at false, so
        // unlike the entries above, this handler is not sticky.
        putIndex(new SimpleSubscriberInfo(HeartbeatController.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onHeartBeatTimeout", StockTradeStub.class, ThreadMode.MAIN),
        }));

    }

    /**
     * The map is keyed by subscriber class, so a second entry for the same class would replace the
     * first.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
