/*
 * Builds a fixed lookup table that EventBus consults to learn which methods of each stock-module
 * subscriber receive which event types, and how, without scanning those classes. The static
 * initializer fills one map, keyed by subscriber class, through putIndex, and getSubscriberInfo
 * only reads it afterwards. Each entry pairs a class with its handler names, parameter event
 * types, delivery thread, priority and sticky flag. A class with no entry gets null, which leaves
 * EventBus to find its handlers by reflection or through another index.
 */
package com.sollenex.android.event;

import com.sollenex.android.stockmodule.option.OptionListActivity;
import com.sollenex.android.stockmodule.option.OptionListHorizontalActivity;
import com.sollenex.android.stockmodule.portfolio.AddPortfolioItemActivity;
import com.sollenex.android.stockmodule.portfolio.event.SwitchHolder;
import com.sollenex.android.stockmodule.portfolio.event.ToggleHolder;
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioFragment;
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioItemFragment;
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioListFragment;
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioManageFragment;
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioStockListFragment;
import com.sollenex.android.stockmodule.portfolio.fragment.StockPortfolioItemEmptyRecommendFragment;
import com.sollenex.android.stockmodule.portfolio.fragment.StockQuoteSubscriptionFragment;
import com.sollenex.android.stockmodule.portfolio.fragment.StockSortController;
import com.sollenex.android.stockmodule.portfolio.view.StockMultiMarketIndexQuoteViewOnTop;
import com.sollenex.android.stockmodule.quotecenter.activity.BigDealListDetailActivity;
import com.sollenex.android.stockmodule.quotecenter.activity.KCBF10ListDetailActivity;
import com.sollenex.android.stockmodule.quotecenter.activity.SingleStockMarginActivity;
import com.sollenex.android.stockmodule.stockdetail.BrokerDetailActivity;
import com.sollenex.android.stockmodule.stockdetail.Level2DetailActivity;
import com.sollenex.android.stockmodule.stockdetail.Level2PanKouHistoryActivity;
import com.sollenex.android.stockmodule.stockdetail.StockBigChartActivity;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.android.stockmodule.stockdetail.fragment.BigEventFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.LargeOrderFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.Level2DetailZBWTFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.Level2PankouZBCJFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.StockHeaderFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.StockPriceStatisticsFragment;
import com.sollenex.android.stockmodule.stockdetail.fund.FundFragment;
import com.sollenex.android.stockmodule.stockdetail.model.CounterHolder;
import com.sollenex.android.stockmodule.stockdetail.model.EmptyMarker;
import com.sollenex.android.stockmodule.stockdetail.model.EmptyPlaceholder;
import com.sollenex.android.stockmodule.stockdetail.model.Placeholder;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.KcbF10Fragment;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNStockBigEventView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10StockBigEventView;
import com.sollenex.android.stockmodule.stockdetail.view.PrePostPankouView;
import com.sollenex.android.stockmodule.stockdetail.view.StockBigEventView;
import com.sollenex.android.stockmodule.stockdetail.view.StockIndexQuoteView;
import com.sollenex.android.stockmodule.stockdetail.view.StockPrePostView;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.TradeHolder;
import com.sollenex.temp.stock.tradedata.BrokerPair;
import com.sollenex.temp.stock.tradedata.TradeFilterState;
import com.sollenex.android.stockmodule.stockdetail.fund.holder.FundDetailHolder;
import com.sollenex.android.stockmodule.stockdetail.model.StateChangeEvent;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.headericon.HeaderIconGroup;
import com.sollenex.android.stockmodule.symbol.PackageMarker;
import com.sollenex.temp.stock.TradeBucket;
import com.sollenex.temp.stock.tradedata.QuoteUpdateConfig;
import com.sollenex.temp.stock.tradedata.StockTradeHolder;
import com.sollenex.temp.stock.tradedata.TextValue;
import com.sollenex.gear.common.event.EventTag;
import com.sollenex.privilege.model.UserPrivilegeManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * EventBus subscriber index mapping each subscriber class to its event handler methods.
 */
public class StockEventSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the concrete subscriber class, and lookup is an exact class match, so a subclass of
     * a listed class is not found under its parent's key. The map is written only while the class
     * is being initialized and only read after that, and the JVM's class-initialization rules make
     * the filled map visible to every thread that calls getSubscriberInfo.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Every change to the map happens in this static block, and putIndex is private, so no
        // other code can add entries.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The two-argument method form takes the library defaults: ThreadMode.POSTING, priority 0
        // and not sticky. So colorChange runs on whichever thread posted the EventTag, while
        // onQuotecUpdate is moved to the main thread. The true argument is the
        // shouldCheckSuperclass flag, and every entry here sets it the same way.
        putIndex(new SimpleSubscriberInfo(StockPortfolioItemEmptyRecommendFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("colorChange", EventTag.class),
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        // The five-argument form sets priority 0 and sticky true. When BrokerDetailActivity
        // registers, it at once receives the most recent BrokerPair posted as sticky, if there is
        // one, before any newer posts.
        putIndex(new SimpleSubscriberInfo(BrokerDetailActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("updateBrokerList", BrokerPair.class, ThreadMode.MAIN, 0, true),
        }));

        // Each handler name must match a method declared on that exact class that takes exactly
        // the listed event type. EventBus resolves the name with getDeclaredMethod when it builds
        // subscriptions, so renaming the method or changing its parameter makes registration
        // throw.
        putIndex(new SimpleSubscriberInfo(OptionListHorizontalActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        // This Placeholder is the stockdetail.model type, which is a different class from the
        // stockchart Placeholder used by StockDetailActivity. Events are routed by class, so a
        // post of one never reaches handlers of the other.
        putIndex(new SimpleSubscriberInfo(F10CNStockBigEventView.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("notifyDataSetChanged", Placeholder.class, ThreadMode.MAIN),
        }));

        // onQuotecUpdate taking QuoteUpdateEvent on the main thread is the most common entry in
        // this index. A single QuoteUpdateEvent post reaches every registered instance of each
        // class listed with it.
        putIndex(new SimpleSubscriberInfo(BigDealListDetailActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        // Two of these six handlers, the ones for EmptyMarker and SortChangeEvent, are sticky. A
        // fragment registered after such a post still gets the latest one. SwitchHolder,
        // EmptyPlaceholder and CounterHolder reach it only if they are posted while it is
        // registered.
        putIndex(new SimpleSubscriberInfo(PortfolioItemFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("taskEvent", SwitchHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("updateStockColor", EmptyMarker.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("updateStockSetting", EmptyPlaceholder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("updateStockFollowLists", CounterHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("showFieldChange", StockSortController.SortChangeEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        // TradeHolder is sticky, so a StockPrePostView registered after a TradeHolder was posted
        // as sticky receives that last value at registration, without waiting for the next post.
        putIndex(new SimpleSubscriberInfo(StockPrePostView.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("updateStockQuotec", TradeHolder.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(PortfolioStockListFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        // The name onDetailUpdate is shared with PrePostPankouView and Level2PankouZBCJFragment,
        // but this handler takes TradeFilterState, so it only gets posts of that type.
        putIndex(new SimpleSubscriberInfo(Level2DetailZBWTFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDetailUpdate", TradeFilterState.class, ThreadMode.MAIN, 0, true),
        }));

        // LargeOrderFragment and StockPriceStatisticsFragment both listen for
        // UserPrivilegeManager's nested PrivilegeChangedEvent. One post of it reaches both
        // whenever both are registered.
        putIndex(new SimpleSubscriberInfo(LargeOrderFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("updatePricilegeUpdate", UserPrivilegeManager.PrivilegeChangedEvent.class, ThreadMode.MAIN),
        }));

        // No thread mode is given, so receiveEditFinishEvent runs on whatever thread posts the
        // EditFinishEvent.
        putIndex(new SimpleSubscriberInfo(PortfolioManageFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("receiveEditFinishEvent", PortfolioManageFragment.EditFinishEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(StockIndexQuoteView.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(StockQuoteSubscriptionFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(KcbF10Fragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(StockPriceStatisticsFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("updatePricilegeUpdate", UserPrivilegeManager.PrivilegeChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SingleStockMarginActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        // All five PortfolioFragment handlers use the default posting thread, so each one runs on
        // the caller's thread. Code in them that must run on the main thread depends on posters
        // doing so.
        putIndex(new SimpleSubscriberInfo(PortfolioFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onPortfolioListChange", PortfolioListFragment.PortfolioListChangeEvent.class),
                new SubscriberMethodInfo("onClosePortfolioHKDelayTips", PortfolioFragment.HKDelayTipsCloseEvent.class),
                new SubscriberMethodInfo("onNotifyUpdate", PackageMarker.class),
                new SubscriberMethodInfo("setStockIndexQuoteCurrentMarket", PortfolioFragment.CurrentMarketEvent.class),
                new SubscriberMethodInfo("UpdateIndexChangeEvent", PortfolioFragment.IndexChangeEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(OptionListActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(Level2PanKouHistoryActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(Level2DetailActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        // StockDetailActivity mixes modes. onKeyEventAction, onQuotecUpdate and showLevel2Tips are
        // delivered on the main thread, while the two full-screen handlers run on the posting
        // thread. showLevel2Tips takes the stockchart Placeholder, written fully qualified because
        // the stockdetail.model Placeholder is already imported.
        putIndex(new SimpleSubscriberInfo(StockDetailActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onKeyEventAction", TextValue.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onFullScreenClick", StockHeaderFragment.FullScreenClickEvent.class),
                new SubscriberMethodInfo("onFundFullScreenClick", FundDetailHolder.class),
                new SubscriberMethodInfo("showLevel2Tips", com.sollenex.android.stockchart.holder.Placeholder.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AddPortfolioItemActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        // PrePostPankouView and Level2PankouZBCJFragment both use a handler named onDetailUpdate.
        // The parameter type (TradeBucket vs QuoteUpdateConfig) decides which events each
        // receives.
        putIndex(new SimpleSubscriberInfo(PrePostPankouView.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDetailUpdate", TradeBucket.class, ThreadMode.MAIN, 0, true),
        }));

        // Sticky: when this fragment registers, it at once receives the last QuoteUpdateConfig
        // posted as sticky, if one exists.
        putIndex(new SimpleSubscriberInfo(Level2PankouZBCJFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDetailUpdate", QuoteUpdateConfig.class, ThreadMode.MAIN, 0, true),
        }));

        // F10StockBigEventView and BigEventFragment handle StateChangeEvent under
        // notifyDataSetChanged, while F10CNStockBigEventView and StockBigEventView take
        // Placeholder under the same name. The two pairs are therefore refreshed by different
        // posts.
        putIndex(new SimpleSubscriberInfo(F10StockBigEventView.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("notifyDataSetChanged", StateChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(KCBF10ListDetailActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(StockBigChartActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(StockBigEventView.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("notifyDataSetChanged", Placeholder.class, ThreadMode.MAIN),
        }));

        // Sticky: a freshly registered FundFragment gets the last HeaderIconGroup posted.
        putIndex(new SimpleSubscriberInfo(FundFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("refreshHeaderIcon", HeaderIconGroup.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(BigEventFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("notifyDataSetChanged", StateChangeEvent.class, ThreadMode.MAIN),
        }));

        // This class's taskEvent takes ToggleHolder, unlike PortfolioItemFragment's taskEvent,
        // which takes SwitchHolder. Sharing the name does not tie the two classes to the same
        // posts, and all three handlers here run on the main thread.
        putIndex(new SimpleSubscriberInfo(StockMultiMarketIndexQuoteViewOnTop.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("taskEvent", ToggleHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMarketStatus", StockTradeHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));
    }

    /**
     * HashMap.put overwrites, so a second call for the same class would replace the earlier entry.
     * Each class is registered only once in the block above, so no entry is lost.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this when an object of the given class registers. A null result means this
     * index has no entry, and EventBus then asks any other index added to its builder or falls
     * back to reflective lookup.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches return what the map lookup produced, so for every input the result equals
        // SUBSCRIBER_INDEX.get(subscriberClass), with null for unlisted classes.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
