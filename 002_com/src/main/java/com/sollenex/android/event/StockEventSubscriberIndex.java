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
import com.sollenex.android.stockmodule.stockdetail.fund.FundChartView;
import com.sollenex.android.stockmodule.stockdetail.fund.FundFragment;
import com.sollenex.android.stockmodule.stockdetail.fund.FundHeadEvent;
import com.sollenex.android.stockmodule.stockdetail.model.CounterHolder;
import com.sollenex.android.stockmodule.stockdetail.model.EmptyMarker;
import com.sollenex.android.stockmodule.stockdetail.model.EmptyPlaceholder;
import com.sollenex.android.stockmodule.stockdetail.model.FollowInfoQueriedEvent;
import com.sollenex.android.stockmodule.stockdetail.model.FundUpdateEvent;
import com.sollenex.android.stockmodule.stockdetail.model.Placeholder;
import com.sollenex.android.stockmodule.stockdetail.model.ShowTipsEvent;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailFragment;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.headericon.HeaderIconRefreshEvent;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.KcbF10Fragment;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNStockBigEventView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10StockBigEventView;
import com.sollenex.android.stockmodule.stockdetail.view.PrePostPankouView;
import com.sollenex.android.stockmodule.stockdetail.view.StockBigEventView;
import com.sollenex.android.stockmodule.stockdetail.view.StockIndexQuoteView;
import com.sollenex.android.stockmodule.stockdetail.view.StockIndexView;
import com.sollenex.android.stockmodule.stockdetail.view.StockPrePostView;
import com.sollenex.android.stockmodule.click.IconContainerClickEvent;
import com.sollenex.android.stockmodule.event.ExpandStatusEvent;
import com.sollenex.android.stockmodule.event.NotifyUpdateEvent;
import com.sollenex.android.stockchart.event.Level2TipsEvent;
import com.sollenex.android.stockchart.event.MinuteHistoryActionEvent;
import com.sollenex.android.stockchart.event.MinuteHistoryShowEvent;
import com.sollenex.android.stockchart.event.MinuteHistoryUpdateEvent;
import com.sollenex.temp.stock.PrePostDetailEvent;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.TradeHolder;
import com.sollenex.temp.stock.tradedata.BrokerPair;
import com.sollenex.temp.stock.tradedata.KeyActionEvent;
import com.sollenex.temp.stock.tradedata.MarketStatusEvent;
import com.sollenex.temp.stock.tradedata.PankouUpdateEvent;
import com.sollenex.temp.stock.tradedata.TradeDetailEvent;
import com.sollenex.temp.stock.tradedata.TradeFilterState;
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
     * Keys are exact subscriber classes, so a subclass of a listed class is not found under its
     * parent's entry and gets its own lookup.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Filled only in the static initializer and never changed afterwards. Class initialization
        // makes the finished map visible to every thread, so the unsynchronized HashMap is read
        // without a lock.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The boolean passed to SimpleSubscriberInfo tells EventBus to also search superclasses
        // for handlers. A two-argument SubscriberMethodInfo uses the defaults: ThreadMode.POSTING,
        // priority 0, not sticky. So colorChange runs on whatever thread posted the EventTag.
        putIndex(new SimpleSubscriberInfo(StockPortfolioItemEmptyRecommendFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("colorChange", EventTag.class),
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        // Sticky: on register, the last sticky BrokerPair posted is delivered to updateBrokerList
        // at once. The activity therefore gets current data before any new event arrives.
        putIndex(new SimpleSubscriberInfo(BrokerDetailActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("updateBrokerList", BrokerPair.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(OptionListHorizontalActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(F10CNStockBigEventView.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("notifyDataSetChanged", Placeholder.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BigDealListDetailActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        // EventBus finds each handler by method name and event parameter type when the subscriber
        // registers. Renaming a handler, or changing its parameter type, without updating this
        // entry makes registration fail. The five-argument form is thread mode, priority, sticky.
        // Priority 0 is the default, so only the sticky flag differs here.
        putIndex(new SimpleSubscriberInfo(PortfolioItemFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("taskEvent", SwitchHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("updateStockColor", EmptyMarker.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("updateStockSetting", EmptyPlaceholder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("updateStockFollowLists", CounterHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("showFieldChange", StockSortController.SortChangeEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        // Sticky, so the view receives the most recent sticky TradeHolder as soon as it registers.
        putIndex(new SimpleSubscriberInfo(StockPrePostView.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("updateStockQuotec", TradeHolder.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(PortfolioStockListFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(Level2DetailZBWTFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDetailUpdate", TradeFilterState.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(LargeOrderFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("updatePricilegeUpdate", UserPrivilegeManager.PrivilegeChangedEvent.class, ThreadMode.MAIN),
        }));

        // No thread mode is given, so receiveEditFinishEvent runs on the posting thread. That is
        // the main thread only if the poster is on it.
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

        // Each event type has at most one handler in this class. All handlers are MAIN: a post
        // from a background thread is queued to the main thread, and a post from the main thread
        // calls the handler directly.
        putIndex(new SimpleSubscriberInfo(StockDetailFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onExpandStatusEvent", ExpandStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("minuteHistoryShowEvent", MinuteHistoryShowEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("updateMinuteHistory", MinuteHistoryUpdateEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("minuteHistoryAction", MinuteHistoryActionEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("fundHeadEvent", FundHeadEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMarketStatus", MarketStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("fundUpdate", FundUpdateEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("iconContainerClick", IconContainerClickEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SingleStockMarginActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        // Every handler here runs on the posting thread, unlike most entries. Any view work in
        // them relies on the events being posted from the main thread.
        putIndex(new SimpleSubscriberInfo(PortfolioFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onPortfolioListChange", PortfolioListFragment.ListChangeEvent.class),
                new SubscriberMethodInfo("onClosePortfolioHKDelayTips", PortfolioFragment.CloseHKDelayTipsEvent.class),
                new SubscriberMethodInfo("onNotifyUpdate", NotifyUpdateEvent.class),
                new SubscriberMethodInfo("setStockIndexQuoteCurrentMarket", PortfolioFragment.CurrentMarketEvent.class),
                new SubscriberMethodInfo("UpdateIndexChangeEvent", PortfolioFragment.IndexChangeEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(OptionListActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(Level2PanKouHistoryActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        // Four of these handlers are sticky. A freshly registered header immediately receives the
        // last PankouUpdateEvent, FollowInfoQueriedEvent, BrokerPair and HeaderIconRefreshEvent
        // that were posted sticky. MarketStatusEvent and ShowTipsEvent arrive only when posted
        // after registration.
        putIndex(new SimpleSubscriberInfo(StockHeaderFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("updatePankouList", PankouUpdateEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("onStockFollowInfoQueried", FollowInfoQueriedEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("updateBrokerList", BrokerPair.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("onMarketStatus", MarketStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("refreshHeaderIcon", HeaderIconRefreshEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("showTips", ShowTipsEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(Level2DetailActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        // Mixed modes: the two full-screen click handlers run on the posting thread; the rest are
        // delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(StockDetailActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onKeyEventAction", KeyActionEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onFullScreenClick", StockHeaderFragment.FullScreenClickEvent.class),
                new SubscriberMethodInfo("onFundFullScreenClick", FundChartView.FullScreenClickEvent.class),
                new SubscriberMethodInfo("showLevel2Tips", Level2TipsEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(StockIndexView.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AddPortfolioItemActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));

        // PrePostPankouView and Level2PankouZBCJFragment both use a handler named onDetailUpdate.
        // The parameter type (PrePostDetailEvent vs TradeDetailEvent) decides which events each
        // receives.
        putIndex(new SimpleSubscriberInfo(PrePostPankouView.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDetailUpdate", PrePostDetailEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(Level2PankouZBCJFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDetailUpdate", TradeDetailEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(F10StockBigEventView.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("notifyDataSetChanged", Placeholder.class, ThreadMode.MAIN),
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

        // FundFragment and StockHeaderFragment share the sticky HeaderIconRefreshEvent. Both
        // receive the same last-posted instance when they register.
        putIndex(new SimpleSubscriberInfo(FundFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("refreshHeaderIcon", HeaderIconRefreshEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(BigEventFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("notifyDataSetChanged", Placeholder.class, ThreadMode.MAIN),
        }));

        // taskEvent here takes ToggleHolder, while PortfolioItemFragment's taskEvent takes
        // SwitchHolder. The event type, not the method name, selects the handler.
        putIndex(new SimpleSubscriberInfo(StockMultiMarketIndexQuoteViewOnTop.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("taskEvent", ToggleHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMarketStatus", MarketStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQuotecUpdate", QuoteUpdateEvent.class, ThreadMode.MAIN),
        }));
    }

    /**
     * Keyed by the class the info reports. A second put for the same class replaces the first, so
     * only the later entry takes effect.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Returning null for an unlisted class makes EventBus try its other indexes and then fall back
     * to reflection for that class.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Both branches return the map lookup as is, so the result is null exactly when the class
        // was never put.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
